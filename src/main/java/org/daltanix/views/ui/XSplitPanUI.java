/*
 * Replaces the split pane's divider with one that paints no background. It draws a 1-pixel line
 * down its middle, kept 5 pixels from each end, and a 5-by-5 square at its centre.
 */
package org.daltanix.views.ui;

import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.daltanix.views.ColorManager;

public class XSplitPanUI extends BasicSplitPaneUI {

	/**
	 * 分割面板UI
	 */

	@Override
	public BasicSplitPaneDivider createDefaultDivider() {

		BasicSplitPaneDivider divider = new BasicSplitPaneDivider(this) {
			private static final long serialVersionUID = 1L;

			int gap = 5;

			@Override
			public void paint(Graphics g) {

				g.setColor(ColorManager.WHITE_ALPHA_100);

				if (XSplitPanUI.this.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
					// For a horizontal split, a divider 10 wide and 300 high gets its line at x 5
					// from y 5 to 295 and its square at (3, 148).
					g.fillRect(XSplitPanUI.this.getDivider().getWidth() / 2, gap, 1,
							XSplitPanUI.this.getDivider().getHeight() - gap * 2);
				} else {
					g.fillRect(gap, XSplitPanUI.this.getDivider().getHeight() / 2,
							XSplitPanUI.this.getDivider().getWidth() - gap * 2, 1);
				}

				g.fillRect(getWidth() / 2 - 2, getHeight() / 2 - 2, 5, 5);

			}
		};

		return divider;
	}

}

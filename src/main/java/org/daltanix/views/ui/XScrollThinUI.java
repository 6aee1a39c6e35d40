/*
 * Draws a slim scrollbar with no arrow buttons and no track, showing only a rounded WHITE_ALPHA_30
 * thumb. Both arrow buttons are zero-sized and unfocusable, so they take no room along the bar and
 * never get keyboard focus.
 */
package org.daltanix.views.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.daltanix.views.ColorManager;

public class XScrollThinUI extends BasicScrollBarUI {

	static final Dimension zero = new Dimension(0, 0);

	@Override
	protected JButton createIncreaseButton(int orientation) {
		JButton bt = new JButton();
		bt.setFocusable(false);
		bt.setPreferredSize(zero);
		bt.setMinimumSize(zero);
		bt.setMaximumSize(zero);
		return bt;
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		JButton bt = new JButton();
		bt.setFocusable(false);
		bt.setPreferredSize(zero);
		bt.setMinimumSize(zero);
		bt.setMaximumSize(zero);
		return bt;
	}

	/**
	 * Nothing is drawn for the track, so only the thumb appears.
	 */
	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {

		g.translate(thumbBounds.x, thumbBounds.y);
		g.setColor(ColorManager.WHITE_ALPHA_30);

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The thumb is inset 2 pixels across the bar and 1 along it, with corner arc 6. A vertical
		// thumb 10 wide and 50 high is drawn 6 by 48.
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			g2d.fillRoundRect(2, 1, thumbBounds.width - 4, thumbBounds.height - 2, 6, 6);
		}

		if (scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
			g2d.fillRoundRect(1, 2, thumbBounds.width - 2, thumbBounds.height - 4, 6, 6);
		}
	}

}

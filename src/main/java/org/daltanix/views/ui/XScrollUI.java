/*
 * Base scrollbar look: zero-sized unfocusable arrow buttons, a DARKER_GREY track and a rounded
 * WINDOW_GREY thumb. TimelineScrollUI extends it and replaces both painting methods for the
 * timeline's bar.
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

public class XScrollUI extends BasicScrollBarUI {

	/**
	 * 滚动条UI
	 */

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

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		g.setColor(ColorManager.DARKER_GREY);
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			// The fill starts after the increase button's extent along the bar; horizontally it
			// runs 100 pixels past the track width.
			g.fillRect(0, incrButton.getHeight(), trackBounds.width, trackBounds.height);
		}

		if (scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
			g.fillRect(incrButton.getWidth(), 0, trackBounds.width + 100, trackBounds.height);
		}
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {

		g.translate(thumbBounds.x, thumbBounds.y);
		g.setColor(ColorManager.WINDOW_GREY);

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The thumb is inset 3 pixels across the bar and 1 along it, with corner arc 10. A
		// vertical thumb 12 wide and 40 high becomes 6 by 38.
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			g2d.fillRoundRect(3, 1, thumbBounds.width - 6, thumbBounds.height - 2, 10, 10);
		}

		if (scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
			g2d.fillRoundRect(1, 3, thumbBounds.width - 2, thumbBounds.height - 6, 10, 10);
		}

	}

}

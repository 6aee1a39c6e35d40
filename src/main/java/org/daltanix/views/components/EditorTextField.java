/*
 * Dark text field that paints a live character count in a translucent box at its right edge. The
 * count turns to a different colour once the text length reaches the threshold read from
 * Preference on every paint. setGap and setWidth change the box's inset and size from the next
 * repaint.
 */
package org.daltanix.views.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;

import org.daltanix.preference.Preference;
import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;

public class EditorTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private int gap = 3;

	private int width = 30;

	public EditorTextField() {
		setFont(FontManager.GENERAL14);
		setBorder(null);
		setCaretColor(ColorManager.TEXT);
		setForeground(ColorManager.BLOCK_TEXT);
		setBackground(ColorManager.DARK_GREY);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(ColorManager.BLACKE_ALPHA_50);
		// The box is inset gap pixels from the top, bottom and right; with the defaults on a
		// 30-pixel-high field it starts 33 px from the right edge and is 30 wide and 24 tall.
		g.fillRect(getWidth() - width - gap, gap, width, getHeight() - gap * 2);

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// The test uses >=, so a length equal to the threshold already counts as too long.
		if (getText().length() >= Preference.getPreference()
				.getText_too_long_threshold()) {
			g2d.setColor(ColorManager.LIST_LENGTH_NUM_LONG);
		} else {
			g2d.setColor(ColorManager.LIST_LENGTH_NUM);
		}
		g2d.setFont(FontManager.TIMECODE14);
		// The count starts at the box's left edge, so a number wider than width spills past the
		// box.
		g2d.drawString(getText().length() + "", getWidth() - width,
				getHeight() / 2 + 6);
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}

/*
 * List cell that previews a font by name. setName stores the name and builds a 16-point plain Font
 * from it, and paintComponent uses both. Heights of 35 or less get a compact layout showing only
 * the name. Taller cells get a sample box, the name, and coloured dots for each CJK script the
 * font can fully display. When hover is set from outside, they also get shading and a glyph count.
 */
package org.daltanix.views.components;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;

public class FontListCell extends JComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * The default name comes with no font, so until setName is called the cell shows neither a
	 * sample nor script dots.
	 */
	private String name = "Arial";

	private Font font = null;

	private boolean hover = false;

	private static final String ascii = "AaBb1234";
	private static final String cjk = "字型の아름답다";

	/**
	 * Width in pixels of the sample box in the tall layout; the name, glyph count and dots are
	 * placed just to its right.
	 */
	private static final int preview = 80;
	private static final Dimension defaultDimension = new Dimension(200, 45);

	public FontListCell() {
		setPreferredSize(defaultDimension);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle clip = g2d.getClipBounds();
		// drawString throws on a null string, so a null name is replaced in the field itself,
		// while font keeps whatever setName built.
		if (name == null) {
			name = "No name";
		}
		// Compact layout: name only, with no hover shading, sample or script dots.
		if (getHeight() <= 35) {
			g2d.setFont(FontManager.GENERAL14);
			g2d.setColor(ColorManager.BLOCK_TEXT);
			g2d.drawString(name, 5, getHeight() / 2 + 7);
		} else {

			if (hover) {
				g2d.setColor(ColorManager.WHITE_ALPHA_30);
				g2d.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
				if (font != null) {
					g2d.setFont(FontManager.GENERAL12);
					g2d.setColor(ColorManager.BLACKE_ALPHA_100);
					g2d.drawString(font.getNumGlyphs() + "字形", 85,
							getHeight() - 2);
				}
			}

			g2d.setFont(FontManager.GENERAL14);
			g2d.setColor(ColorManager.BLOCK_TEXT);
			g2d.drawString(name, 85, getHeight() / 2 + 5);

			g2d.setColor(ColorManager.WHITE_ALPHA_200);
			g2d.fillRect(1, 1, preview - 1, getHeight() - 2);
			g2d.setColor(ColorManager.BLACKE_ALPHA_180);
			g2d.drawRect(1, 1, preview - 2, getHeight() - 3);

			// Clipping to the sample box keeps large glyphs from spilling onto the name; the saved
			// clip is restored right after.
			g2d.setClip(clip.createIntersection(new Rectangle(1, 1, preview - 2,
					getHeight() - 3)));

			if (font != null) {
				g2d.setFont(font);
				g2d.drawString(ascii, 2, 19);
				g2d.drawString(cjk, 2, 38);
			}

			g2d.setClip(clip);

			if (font != null) {
				int xp = 5;
				// canDisplayUpTo returns -1 only when every character can be shown, so a dot means
				// full coverage of that sample string; each dot shifts the next one 7 px right.
				if (font.canDisplayUpTo("汉语文字") == -1) {
					g2d.setColor(ColorManager.CJK_SC);
					g2d.fillOval(preview + xp, 3, 5, 5);
					xp += 7;
				}
				if (font.canDisplayUpTo("繁體字") == -1) {
					g2d.setColor(ColorManager.CJK_TC);
					g2d.fillOval(preview + xp, 3, 5, 5);
					xp += 7;
				}
				if (font.canDisplayUpTo("のビスです") == -1) {
					g2d.setColor(ColorManager.CJK_J);
					g2d.fillOval(preview + xp, 3, 5, 5);
					xp += 7;
				}
				if (font.canDisplayUpTo("아름답다") == -1) {
					g2d.setColor(ColorManager.CJK_K);
					g2d.fillOval(preview + xp, 3, 5, 5);
					xp += 7;
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// The Font is rebuilt on every call; an uninstalled name falls back to a default family
		// instead of failing, so font is non-null from here on.
		this.font = new Font(name, Font.PLAIN, 16);
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}
}

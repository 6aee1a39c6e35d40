/*
 * Paints one entry of a subtitle style list: a swatch on the left, sized from the cell height and
 * built from the style's back, outline and primary colors. It then draws the style name and, while
 * hovered, the font size and font name. Callers set the style and the hover flag; neither setter
 * repaints, so a repaint must follow for a change to show. With a null style, only the hover
 * background is drawn.
 */
package org.daltanix.views.components;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import org.daltanix.core.ass.ASSColor;
import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;

public class StyleListCell extends JComponent {
	private static final long serialVersionUID = 1L;

	private V4PlusStyle style = null;

	private final static Dimension defaultDimension = new Dimension(200, 40);

	private boolean hover = false;

	public StyleListCell() {
		setPreferredSize(defaultDimension);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		if (hover) {
			g2d.setColor(ColorManager.WHITE_ALPHA_30);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			g2d.setColor(ColorManager.WHITE_ALPHA_150);
			// The hover highlight shades the whole row and adds a brighter square over the swatch
			// area, which is as wide as the cell is tall.
			g2d.fillRect(0, 0, getHeight(), getHeight());
		}

		if (style != null) {
			int gap = 10;
			g2d.setColor(ASSColor.ASSToColor(style.getBackColour()));
			// Border style 3 draws the back and outline colors as squares, any other style as
			// circles. The back shape is offset by 3 pixels so it shows as a shadow behind the
			// outline; with a height of 40 and a gap of 10 the swatch is 20 pixels, with the back
			// at (13,13).
			if (style.getBorderStyle() == 3) {
				g2d.fillRect(gap + 3, gap + 3, getHeight() - gap * 2,
						getHeight() - gap * 2);
			} else {
				g2d.fillOval(gap + 3, gap + 3, getHeight() - gap * 2,
						getHeight() - gap * 2);
			}

			g2d.setColor(ASSColor.ASSToColor(style.getOutlineColour()));
			if (style.getBorderStyle() == 3) {
				g2d.fillRect(gap, gap, getHeight() - gap * 2 + 1,
						getHeight() - gap * 2 + 1);
			} else {
				g2d.setStroke(new BasicStroke(2));
				g2d.drawOval(gap, gap, getHeight() - gap * 2, getHeight() - gap
						* 2);
			}

			g2d.setColor(ASSColor.ASSToColor(style.getPrimaryColour()));
			// The primary fill is inset by 2 pixels on each side and drawn last, so it sits on top
			// of the outline shape.
			g2d.fillOval(gap + 2, gap + 2, getHeight() - gap * 2 - 4,
					getHeight() - gap * 2 - 4);

			g2d.setFont(FontManager.GENERAL16);
			g2d.setColor(ColorManager.BLOCK_TEXT);
			
			g2d.drawString(style.getStyleName(), getHeight() + 5,
					getHeight() / 2 + 5);

			if (hover) {
				g2d.setFont(FontManager.GENERAL12);
				g2d.setColor(ColorManager.BLACKE_ALPHA_100);
				// The detail line is drawn one pixel above the bottom edge, under the name, so it
				// does not overlap the name drawn at mid-height.
				g2d.drawString(String.format("%d pt,%s",style.getFontsize(),style.getFontname()), getHeight() + 5,
						getHeight() - 1);
			}

		}
	}

	public V4PlusStyle getStyle() {
		return style;
	}

	public void setStyle(V4PlusStyle style) {
		this.style = style;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

}

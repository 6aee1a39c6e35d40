/*
 * Renders each font-list cell with one reused FontListCell, setting its name to the cell's font
 * name and its hover look when the cell is selected. It remembers the last selected index so the
 * hover listener fires once per newly selected font, not on every repaint.
 */
package org.daltanix.views.ui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.daltanix.views.components.FontListCell;

public class FontListCellRenderer extends FontListCell implements ListCellRenderer {

	/**
	 * 字体列表渲染器
	 */

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no cell reported yet; setMouseOverFontCellIndex can reset it so the next selected
	 * cell notifies again.
	 */
	private int mouseOverFontCellIndex = -1;

	private FontHoverListener hoverListener;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		setName((String) value);

		if (isSelected && index != -1) {
			setHover(true);

			if (mouseOverFontCellIndex != index) {
				mouseOverFontCellIndex = index;
				if (getHoverListener() != null) {
					getHoverListener().FontHovered((String) value);
				}
			}
		} else {
			setHover(false);
		}

		return this;
	}

	public void setMouseOverFontCellIndex(int index) {
		mouseOverFontCellIndex = index;
	}

	public FontHoverListener getHoverListener() {
		return hoverListener;
	}

	public void setHoverListener(FontHoverListener hoverListener) {
		this.hoverListener = hoverListener;
	}

	public static interface FontHoverListener {

		public void FontHovered(String fontName);
	}
}

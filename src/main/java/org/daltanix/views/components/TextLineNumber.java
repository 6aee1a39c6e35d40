/*
 * Gutter panel that draws, for each document line, either its number or its character count,
 * right-aligned beside the line's first view row. Caret events repaint the highlight. Inserts and
 * removals also revalidate, because a change in line count can widen the gutter.
 */
package org.daltanix.views.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.daltanix.preference.Preference;

/**
 * 文本框左侧的行号栏：显示行号（高亮当前行），或每行字数（高亮超过“内容过长”阈值的行）。
 */
public class TextLineNumber extends JPanel implements CaretListener, DocumentListener {

	private static final long serialVersionUID = 1L;

	public enum MODE { LINE_NUM, LINE_LENGTH }

	private final JTextComponent component;
	private MODE currMode = MODE.LINE_NUM;
	/**
	 * Used for the caret's line in LINE_NUM mode and for over-threshold lines in LINE_LENGTH mode.
	 */
	private Color highlightForeground = Color.RED;

	public TextLineNumber(JTextComponent component) {
		this.component = component;
		setOpaque(true);
		component.addCaretListener(this);
		component.getDocument().addDocumentListener(this);
	}

	public void setCurrMode(MODE m) {
		currMode = m;
		repaint();
	}

	public void setHighlightForeground(Color c) {
		highlightForeground = c;
	}

	@Override
	public Dimension getPreferredSize() {
		if (component == null) return super.getPreferredSize();
		int lines = component.getDocument().getDefaultRootElement().getElementCount();
		FontMetrics fm = getFontMetrics(component.getFont());
		// At least three digits are reserved: 120 lines still use 999's width, while 1500 lines
		// give four. Twelve pixels of padding are added.
		int digits = Math.max(3, String.valueOf(Math.max(lines, 999)).length());
		return new Dimension(fm.charWidth('0') * digits + 12, component.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (component == null) return;
		g.setFont(component.getFont());
		FontMetrics fm = g.getFontMetrics();
		Element root = component.getDocument().getDefaultRootElement();
		int caretLine = root.getElementIndex(component.getCaretPosition());
		int threshold = Preference.getPreference().getText_too_long_threshold();
		Rectangle clip = g.getClipBounds();
		for (int i = 0; i < root.getElementCount(); i++) {
			Element line = root.getElement(i);
			Rectangle r;
			try {
				// Only the line's start is mapped, so a wrapped line is labelled on its first
				// visual row.
				r = component.modelToView(line.getStartOffset());
			} catch (BadLocationException e) {
				break;
			}
			// A null rectangle, as before layout, stops painting.
			if (r == null) break;
			// Lines lie in increasing y, so those above the clip are skipped and the loop ends at
			// the first one below it.
			if (r.y + r.height < clip.y) continue;
			if (r.y > clip.y + clip.height) break;
			String label;
			boolean highlight;
			if (currMode == MODE.LINE_LENGTH) {
				// The end offset includes the line's terminating newline, so "abc\n" counts 3.
				int length = line.getEndOffset() - line.getStartOffset() - 1;
				label = String.valueOf(length);
				highlight = length > threshold;
			} else {
				label = String.valueOf(i + 1);
				highlight = i == caretLine;
			}
			g.setColor(highlight ? highlightForeground : getForeground());
			// The label sits 6 pixels from the right edge, with its baseline at the row's top plus
			// the font ascent.
			g.drawString(label, getWidth() - fm.stringWidth(label) - 6, r.y + fm.getAscent());
		}
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		repaint();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		revalidate();
		repaint();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		revalidate();
		repaint();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// Attribute changes alter neither the line count nor the width, so a repaint is enough.
		repaint();
	}
}

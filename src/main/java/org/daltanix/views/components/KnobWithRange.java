/*
 * Draws a circular knob whose shown value is the committed value plus a drag offset that is still
 * in progress. The knob shows an arc for the value modulo 360, and the inner disc gets stronger
 * for each full turn. A mouse drag turns pointer movement since the press into that offset, scaled
 * by modifier keys and clamped to the min/max range. Release folds the offset into the value, and
 * a double click restores the default. Painting and getValue both read value plus dragvalue, so
 * every path that folds in or discards the offset also zeroes dragvalue.
 */
package org.daltanix.views.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

import org.daltanix.views.ColorManager;

public class KnobWithRange extends JComponent {
	private int value = 0;
	private int valueDefault = 0;
	private int valueMin = Integer.MIN_VALUE;
	private int valueMax = Integer.MAX_VALUE;
	private int helperValue = 0;
	private boolean paintLabel = true;
	private boolean resetOnRelease = false;
	private int padding = 5;
	private int colorIndex = 1;
	Color color1 = new Color(0, 200, 255, 60);
	Color color2 = new Color(255, 60, 40, 90);
	private static final long serialVersionUID = 1L;

	public KnobWithRange() {
		init();
	}

	public void setValue(int v) {
		this.value = v;
		repaint();
	}

	public int getValue() {
		// Includes the uncommitted drag offset, so callers polling during a drag see the live
		// position rather than the value from before the press.
		return (value + dragvalue);
	}

	public void setResetOnRelease(boolean r) {
		this.resetOnRelease = r;
	}

	public boolean isResetOnRelease() {
		return resetOnRelease;
	}

	/**
	 * sx, sy hold the press point; mx, my hold the latest drag point, and the offset is always
	 * measured from the press, not from the previous drag event.
	 */
	int sx, sy, mx, my; // for dnd

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(ColorManager.WHITE_ALPHA_30);
		g2d.fillOval(getPadding(), getPadding(), getWidth() - getPadding() * 2,
				getHeight() - getPadding() * 2);

		switch (colorIndex) {
		case 1:
			g2d.setColor(color1);
			break;
		case 2:
			g2d.setColor(color2);
			break;
		}

		// Counts complete turns, capped at five; for example 800 gives 2. The same inner oval is
		// filled once per turn, so the translucent color builds up and looks more opaque with each
		// turn.
		int l = Math.abs(value + dragvalue) / 360;
		if (l >= 5) {
			l = 5;
		}
		if (l >= 1) {
			for (int i = 0; i < l; i++) {
				g2d.fillOval(getPadding() * 3, getPadding() * 3,
						getWidth() - getPadding() * 6,
						getHeight() - getPadding() * 6);
			}
		}

		// Starts at 12 o'clock (90 degrees) and negates the extent so positive values sweep
		// clockwise. For example, 450 gives 90, drawn as a clockwise quarter; -90 gives a
		// counter-clockwise quarter.
		g2d.fillArc(getPadding(), getPadding(), getWidth() - getPadding() * 2,
				getHeight() - getPadding() * 2, 90,
				((value + dragvalue) % 360) * -1);
		if (isPaintLabel()) {
			g2d.setColor(Color.WHITE);
			g2d.drawString((value + dragvalue) + "\u00b0", getWidth() / 2,
					getHeight() / 2);
		}
		g2d.dispose();
	}

	int dragvalue = 0;

	private void init() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				sx = e.getX();
				sy = e.getY();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Commits the drag offset before clearing it, so getValue returns the same number
				// just before and just after the release.
				value += dragvalue;
				dragvalue = 0;

				// Resetting on release goes to zero, not to valueDefault; only the double click
				// uses the default.
				if (resetOnRelease) {
					value = 0;
					repaint();
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// Also clears dragvalue so a pending offset cannot be added back on the next
					// release.
					value = valueDefault;
					dragvalue = 0;
					repaint();
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				mx = e.getX();
				my = e.getY();
				if (e.isMetaDown() || e.isControlDown()) {
					// fine adjustment
					dragvalue = (int) (((float) ((mx + sy) - sx - my)) * 0.2);
				} else if (e.isShiftDown()) {
					dragvalue = ((mx + sy) - sx - my) * 10;
				} else {
					dragvalue = (mx + sy) - sx - my;
				}

				// Clamps the offset rather than the value, so value plus dragvalue stays within
				// valueMin..valueMax while the committed value is left untouched until release.
				if (value + dragvalue > valueMax) {
					dragvalue = valueMax - value;
				}

				if (value + dragvalue < valueMin) {
					dragvalue = valueMin - value;
				}

				repaint();
			}
		});
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public boolean isPaintLabel() {
		return paintLabel;
	}

	public void setPaintLabel(boolean paintLabel) {
		this.paintLabel = paintLabel;
	}

	public int getValueMin() {
		return valueMin;
	}

	public void setValueMin(int valueMin) {
		this.valueMin = valueMin;
	}

	public int getValueMax() {
		return valueMax;
	}

	public void setValueMax(int valueMax) {
		this.valueMax = valueMax;
	}

	public int getValueDefault() {
		return valueDefault;
	}

	public void setValueDefault(int valueDefault) {
		this.valueDefault = valueDefault;
	}

	public int getHelperValue() {
		return helperValue;
	}

	public void setHelperValue(int helperValue) {
		this.helperValue = helperValue;
	}
}

/*
 * Animates five coloured sine waves across the middle of the panel. A Swing timer shifts each
 * wave's phase every 25 ms and asks for a repaint. paintComponent draws each wave as a chain of
 * short segments, shaped by one of two envelopes. spread widens the drawn region on each paint.
 */
package org.daltanix.views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class WavePane extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Phase offsets in degrees, one per wave, starting out of step; the timer keeps each one above
	 * -360.
	 */
	float off1 = 0;
	float off2 = 60;
	float off3 = 138;
	float off4 = 211;
	float off5 = 299;

	int max = 100;

	Color c1 = new Color(24, 217, 137, 250);
	Color c2 = new Color(236, 57, 95, 220);
	Color c3 = new Color(0, 240, 255, 240);
	Color c4 = new Color(255, 198, 0, 200);
	Color c5 = new Color(230, 22, 180, 200);

	/**
	 * Right edge in pixels of the drawn region; it starts small so the waves sweep in from the
	 * left.
	 */
	private int spread = 5;
	private boolean useMiddle = false;

	public WavePane() {
		Timer timer = new Timer(25, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Each wave moves back by its own step, so the waves drift at different speeds.
				// The remainder runs only once a value reaches -360: off4 at -355 becomes -361,
				// and -361 % 360 is -1.
				off1 -= 4;
				if (off1 <= -360) {
					off1 %= 360;
				}
				off2 -= 5;
				if (off2 <= -360) {
					off2 %= 360;
				}
				off3 -= 3;
				if (off3 <= -360) {
					off3 %= 360;
				}
				off4 -= 6;
				if (off4 <= -360) {
					off4 %= 360;
				}
				off5 -= 2;
				if (off5 <= -360) {
					off5 %= 360;
				}
				repaint();
			}
		});
		timer.setRepeats(true);
		timer.start();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int m = getHeight() / 2;

		float v;
		float pv = 0;
		g2d.setColor(c5);
		g2d.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// The five passes draw c5 first and c1 last, so c1 ends up on top; they differ in sample
		// step, phase and segment start.
		for (float i = 0; i < spread; i += 20) {
			// i / 45 is the spatial phase in radians, and off / 360 * 2π converts the degree
			// offset to radians.
			v = (int) (Math.sin((i / 45.0f) + ((off5 / 360.0f) * 2.0f * Math.PI)) * max);
			if (useMiddle) {
				// The cubed half-sine is 0 at both edges and 1 at the centre.
				v *= Math.pow(Math.sin(i / getWidth() * Math.PI), 3);
			} else {
				// The amplitude ramps with x squared: at i = 200 the factor is 0.14, and at i =
				// 500 it is 0.875.
				v = v * 3.5e-6f * i * i;
			}
			g2d.drawLine((int) i - 3, (int) pv + m, (int) i, (int) v + m);
			pv = v;
		}
		// pv restarts at 0, so each wave's first segment begins on the centre line.
		pv = 0;
		g2d.setColor(c4);
		for (float i = 0; i < spread; i += 15) {
			v = (int) (Math.sin((i / 45.0f) + ((off1 / 360.0f) * 2.0f * Math.PI)) * max);
			if (useMiddle) {
				v *= Math.pow(Math.sin(i / getWidth() * Math.PI), 3);
			} else {
				v = v * 3.5e-6f * i * i;
			}
			g2d.drawLine((int) i - 1, (int) pv + m, (int) i, (int) v + m);
			pv = v;
		}
		g2d.setColor(c3);
		pv = 0;
		for (float i = 0; i < spread; i += 9) {
			v = (int) (Math.sin((i / 45.0f) + ((off2 / 360.0f) * 2.0f * Math.PI)) * max);
			if (useMiddle) {
				v *= Math.pow(Math.sin(i / getWidth() * Math.PI), 3);
			} else {
				v = v * 3.5e-6f * i * i;
			}
			g2d.drawLine((int) i - 4, (int) pv + m, (int) i, (int) v + m);
			pv = v;
		}
		pv = 0;
		g2d.setColor(c2);
		for (float i = 0; i < spread; i += 5) {
			v = (int) (Math.sin((i / 45.0f) + ((off3 / 360.0f) * 2.0f * Math.PI)) * max);
			if (useMiddle) {
				v *= Math.pow(Math.sin(i / getWidth() * Math.PI), 3);
			} else {
				v = v * 3.5e-6f * i * i;
			}
			g2d.drawLine((int) i, (int) pv + m, (int) i, (int) v + m);
			pv = v;
		}
		pv = 0;
		g2d.setColor(c1);
		for (float i = 0; i < spread; i += 15) {
			v = (int) (Math.sin((i / 45.0f) + ((off4 / 360.0f) * 2.0f * Math.PI)) * max);
			if (useMiddle) {
				v *= Math.pow(Math.sin(i / getWidth() * Math.PI), 3);
			} else {
				v = v * 3.5e-6f * i * i;
			}
			g2d.drawLine((int) i - 15, (int) pv + m, (int) i, (int) v + m);
			pv = v;
		}
		// Once spread passes the width it is pinned to the width, and then it alternates between
		// the width and the width plus 15.
		if (spread > getWidth()) {
			spread = getWidth();
		} else {
			spread += 15;
		}
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public boolean isUseMiddle() {
		return useMiddle;
	}

	public void setUseMiddle(boolean useMiddle) {
		this.useMiddle = useMiddle;
	}

}

/*
 * Renders a rounded panel button with a centred label. A cyan highlight fades in on hover and out
 * on exit, driven by a background thread. The mouse handlers set hover and start an Animate thread
 * only if none is running; the check and set are done under the button's monitor. The thread steps
 * alpha every 20 ms and posts repaints to the event thread. finishAnimation clears the running
 * flag only once alpha sits at the bound that the current hover state aims for. Painting layers
 * the parent background, the optional body fill, the highlight, the optional border, and a dark
 * overlay when switch mode is on.
 */
package org.daltanix.views.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;

public class XButton extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Arc width and height for every rounded fill and outline.
	 */
	private final int round = 5;

	JLabel label;

	private boolean switch_mode = false;
	private boolean switch_on = false;

	boolean hover = false;
	boolean animating = false;
	/**
	 * Highlight alpha, written by the Animate thread and read by paintComponent, moving between
	 * alpha_min and alpha_max.
	 */
	int alpha = 0;
	int alpha_min = 0;
	int alpha_max = 100;
	boolean alpha_reach_bound = false;

	private boolean allow_draw_border = false;

	public XButton(String t) {

		setFocusable(false);
		setLayout(new BorderLayout(0, 0));

		label = new JLabel(t);
		label.setFont(FontManager.GENERAL14);
		label.setForeground(ColorManager.BT_TEXT_NORMAL);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);

		add(label, BorderLayout.CENTER);

		init();
	}

	public XButton(String t,boolean useIconFont) {

		setFocusable(false);
		setLayout(new BorderLayout(0, 0));

		label = new JLabel(t);

		if (useIconFont) {
			label.setFont(FontManager.ICONFONT14);
		} else {
			label.setFont(FontManager.GENERAL14);
		}

		label.setForeground(ColorManager.BT_TEXT_NORMAL);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);

		add(label, BorderLayout.CENTER);

		init();
	}

	public String getText() {
		return label.getText();
	}

	public void setText(String t) {
		label.setText(t);
	}

	@Override
	public void setFont(Font font) {
		// JPanel's constructor can call setFont while installing its UI, before label is assigned,
		// so the null check avoids a NullPointerException there.
		if (label != null)
			label.setFont(font);
		super.setFont(font);
	}

	@Override
	protected void paintComponent(Graphics g) {

		// fill the corners outside the rounded shape with the parent's background
		g.setColor(getParent().getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Working on a copy keeps the antialiasing hint and colours away from the child label's
		// painting; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (isOpaque()) {
			g2d.setColor(ColorManager.BT_BACKGROUND);
			// Width and height are reduced by 1 so the outline's right and bottom edges stay
			// inside the bounds.
			g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, round, round);
		}

		// With alpha_max 100 out of 255, the highlight reaches at most about 40% opacity.
		g2d.setColor(new Color(0, 200, 240, alpha));
		g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, round, round);

		if (allow_draw_border) {

			if (hover)
				g2d.setColor(ColorManager.BT_BODER_HOVER);
			else
				g2d.setColor(ColorManager.BT_BODER);
			g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, round, round);

		}

		if (switch_mode && switch_on) {
			g2d.setColor(ColorManager.BLACKE_ALPHA_50);
			g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, round, round);
			g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, round, round);
		}

		g2d.dispose();
	}

	private void init() {

		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				label.setForeground(ColorManager.BT_TEXT_ON);

				hover = true;

				// This locks the same monitor as the synchronized isAnimating, setAnimating and
				// finishAnimation methods. A new thread therefore cannot start while one is
				// finishing; a running thread simply follows the new hover value.
				synchronized (XButton.this) {
					if (!isAnimating()) {
						setAnimating(true);
						new Animate().start();
					}
				}
			}

			public void mouseExited(MouseEvent e) {
				label.setForeground(ColorManager.BT_TEXT_NORMAL);

				hover = false;

				synchronized (XButton.this) {
					if (!isAnimating()) {
						setAnimating(true);
						new Animate().start();
					}
				}
			}
		});
	}

	class Animate extends Thread {
		public void run() {
			try {
				setAnimating(true);

				// The inner loop steps alpha to a bound. The outer loop repeats when hover flipped
				// during that run, so alpha then heads for the other bound.
				do {
				alpha_reach_bound = false;

				while (!alpha_reach_bound) {

					// A fade-in takes 10 steps (about 200 ms) and a fade-out takes 20 steps (about
					// 400 ms).
					if (hover)
						alpha += 10;
					else
						alpha -= 5;

					// out of bound
					if (alpha <= alpha_min) {
						alpha_reach_bound = true;
						alpha = alpha_min;
					}

					if (alpha >= alpha_max) {
						alpha_reach_bound = true;
						alpha = alpha_max;
					}

					// The alpha change happens on this thread, but the repaint is queued to the
					// Swing event thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							repaint();
						}
					});

					sleep(20);
				}

				} while (!finishAnimation());

				// if hover, keep current alpha, otherwise set to min alpha
				if (!hover)
					alpha = alpha_min;

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						repaint();
					}
				});
			} catch (InterruptedException e) {
			}
		}
	}

	public synchronized boolean isAnimating() {
		return animating;
	}

	public synchronized void setAnimating(boolean animating) {
		this.animating = animating;
	}

	/**
	 * The result depends on hover and alpha together. If alpha hits 100 while fading in and the
	 * mouse then leaves, hover is false and alpha is above 0. That returns false, so the thread
	 * fades back down instead of stopping.
	 */
	private synchronized boolean finishAnimation() {
		if (hover ? alpha < alpha_max : alpha > alpha_min)
			return false;
		animating = false;
		return true;
	}

	public boolean isSwitch_mode() {
		return switch_mode;
	}

	public void setSwitch_mode(boolean mode) {

		// Repaints only on a real change, through invokeLater, so this can be called from any
		// thread.
		if (switch_mode != mode) {
			switch_mode = mode;

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					repaint();
				}
			});
		}

	}

	public boolean isSwitch_on() {
		return switch_on;
	}

	public void setSwitch_on(boolean on) {
		if (switch_on != on) {
			switch_on = on;

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					repaint();
				}
			});
		}
	}

	public boolean isAllow_draw_border() {
		return allow_draw_border;
	}

	/**
	 * Takes effect on the next repaint; none is requested here.
	 */
	public void setAllow_draw_border(boolean allow_draw_border) {
		this.allow_draw_border = allow_draw_border;
	}
}

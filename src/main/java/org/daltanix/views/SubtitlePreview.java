/*
 * Shows a borderless, always-on-top floating window that previews subtitle text, with a small side
 * label for extra information such as timecodes. An inner panel draws the window as a translucent
 * rectangle, which is rounded unless the window has been stretched to screen width. Pressing the
 * mouse records the drag origin and starts a background worker that pulses a red border until the
 * button is released. Dragging moves the window, a double click toggles screen-width mode, and a
 * right click switches between two font sizes. Callers push content through setText, which splits
 * main text from side info on the marker @@@.
 */
package org.daltanix.views;

import com.explodingpixels.widgets.WindowUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class SubtitlePreview extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Screen position of the last mouse press (sx, sy) and the window's location at that moment
	 * (wsx, wsy); every drag move is computed as an offset from these.
	 */
	private int sx, sy, wsx, wsy;
	private boolean fullwidth = false;
	/**
	 * Loop flag for the border-pulse worker: set on press, cleared on release, and read by the
	 * worker on each cycle.
	 */
	private boolean animating = false;
	/**
	 * Opacity of the red border, from 0 to 200, written by the worker and read when painting; at 0
	 * no border is drawn.
	 */
	private int alpha = 0;
	private JLabel text;
	private JLabel info;

	public SubtitlePreview() {
		this.setIconImage(IMG.ICON);
		this.setAlwaysOnTop(true);
		this.setUndecorated(true);
		this.setBackground(ColorManager.DARK);
		// Keeps the preview from taking keyboard focus when it is shown or clicked.
		this.setFocusableWindowState(false);
		WindowUtils.makeWindowNonOpaque(this);
		if (RuntimeUtil.isMac()) {
			// Turns off macOS dragging of the window by its background, leaving moves to the
			// listeners added in initDrag.
			this.getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
		}
		// Must come before initComponents, because JDialog forwards add calls to the content pane,
		// so the labels land inside the custom Panel.
		this.setContentPane(new Panel());

		this.initComponents();
		this.initContent();
		this.initDrag();
		this.pack();
	}

	private void initComponents() {
		text = new JLabel();
		text.setHorizontalAlignment(SwingConstants.CENTER);
		text.setFont(FontManager.GENERAL32);
		text.setForeground(Color.WHITE);
		this.add(text, BorderLayout.CENTER);

		info = new JLabel();
		info.setFont(FontManager.TIMECODE12);
		info.setForeground(ColorManager.BORDER_ON);
		this.add(info, BorderLayout.EAST);

	}

	public void initContent() {
		text.setText(new StringBuilder()
				.append("<html><center><font size=6 color=#3da67b>欢迎使用</font>")
				.append("<img width=\"111\" height=\"26\" src=\"").append(getClass().getResource("/org/daltanix/views/img/logo@2x.png"))
				.append("\"></center></html>").toString());
		info.setText("<html>" + "Ready<br>" + "00:00:00,000<br>" + "00:00:00,000" + "</html>");
		// In screen-width mode the current size is kept instead of shrinking to fit the welcome
		// content.
		if (!fullwidth)
			pack();
	}

	class Panel extends JPanel {
		private static final long serialVersionUID = 1L;

		public Panel() {
			this.setFocusable(false);
			this.setBackground(ColorManager.DARK_GREY);
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.clearRect(0, 0, getWidth(), getHeight());
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setStroke(new BasicStroke(2f));
			g2d.setColor(ColorManager.BLACKE_ALPHA_180);
			if (fullwidth) {
				// The Src composite replaces the pixels with the translucent fill instead of
				// blending it over what was there, so the non-opaque window keeps a fixed
				// transparency.
				g2d.setComposite(AlphaComposite.Src);
				g2d.fillRect(0, 0, getWidth(), getHeight());
				g2d.setComposite(AlphaComposite.SrcOver);
				if (alpha != 0) {
					g2d.setColor(new Color(240, 0, 0, alpha));
					g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				}
			} else {
				g2d.setComposite(AlphaComposite.Src);
				g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
				g2d.setComposite(AlphaComposite.SrcOver);
				if (alpha != 0) {
					g2d.setColor(new Color(240, 0, 0, alpha));
					// Inset by one pixel, with the size reduced by three, so the 2-pixel stroke
					// stays inside the rounded fill.
					g2d.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, 10, 10);
				}
			}
			g2d.dispose();
		}
	}

	/**
	 * Pulses the border while the mouse is held: every 50 ms alpha becomes |sin(c)| times 200,
	 * with c growing by 0.2. For example, c = 0.2 gives 39, and one full pulse takes about 16
	 * steps, roughly 0.8 s.
	 */
	class Winkler extends SwingWorker<Void, Integer> {

		@Override
		protected Void doInBackground() throws Exception {
			double c = 0;
			while (animating) {
				Thread.sleep(50);
				alpha = Math.abs((int) (Math.sin(c) * 200));
				// publish carries no values; it only makes process run on the event dispatch
				// thread, where the repaint happens.
				this.publish();

				c += 0.2;
			}
			return null;
		}

		@Override
		protected void process(List<Integer> chunks) {
			repaint();
		}

		@Override
		protected void done() {
			// Once the press ends, the border is cleared.
			alpha = 0;
			repaint();
		}
	}

	public void initDrag() {
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click stretches the window across the screen width at a height of 60
				// px, with x pinned at 0, or restores the packed size.
				if (e.getClickCount() == 2) {
					if (!fullwidth) {
						setLocation(0, getY());
						setSize(Toolkit.getDefaultToolkit().getScreenSize().width, 60);
						fullwidth = true;
					} else {
						fullwidth = false;
						pack();
					}
				}
				if (e.getButton() == MouseEvent.BUTTON3) {
					// Compared by reference: any font other than GENERAL32 switches back to
					// GENERAL32.
					if (text.getFont() == FontManager.GENERAL32) {
						text.setFont(FontManager.GENERAL16);
					} else {
						text.setFont(FontManager.GENERAL32);
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				sx = e.getXOnScreen();
				sy = e.getYOnScreen();
				wsx = getX();
				wsy = getY();
				// The guard keeps a new worker from starting while the flag is still set.
				if (!animating) {
					animating = true;
					new Winkler().execute();
				}

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				animating = false;
			}

		});

		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				int ty = wsy + (e.getYOnScreen() - sy);// y 坐标限定
				if (ty < 0) {
					ty = 0;
				}
				// In screen-width mode only vertical movement is allowed. Example: pressed at
				// screen y 500 with the window at y 300, dragging to y 450 puts the window at y
				// 250.
				if (fullwidth) {
					setLocation(0, ty);
				} else {
					setLocation(wsx + (e.getXOnScreen() - sx), ty);
				}

			}
		});
	}

	public void setText(String t) {
		// Text before @@@ goes to the main label and text after it to the side label. Parts past a
		// second marker are dropped. A string ending in @@@ leaves the side label empty, because
		// the split keeps trailing empty parts.
		if (t.contains("@@@")) {
			String[] p = t.split("@@@", -1);
			text.setText(new StringBuilder().append("<html>").append(p[0]).append("</html>").toString());
			info.setText(new StringBuilder().append("<html>").append(p[1]).append("</html>").toString());
		} else {
			text.setText(new StringBuilder().append("<html>").append(t).append("</html>").toString());
			info.setText("");
		}

		// Resizes to fit only when not at screen width and the text is non-empty, so clearing the
		// text keeps the last size.
		if (!fullwidth && !t.equals("")) {
			pack();
		}
		if (this.isVisible()) {
			repaint();
		}
	}

	/**
	 * Returns the label text, including the HTML wrapper added by setText.
	 */
	public String getText() {
		return text.getText();
	}

}

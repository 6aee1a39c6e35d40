/*
 * A small undecorated dialog that trails the mouse pointer and shows the current Timeline line in
 * a translucent rounded box. It observes ToolManager: a Tool-Change notice shows it when the tool
 * state is 2000 and hides it otherwise. Showing it starts a Follow thread, which posts an update
 * to the event thread every 40 ms until the dialog is hidden; each update refreshes the text and
 * eases the dialog toward a point above the pointer.
 */
package org.daltanix.views;

import com.explodingpixels.widgets.WindowUtils;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.daltanix.core.Timeline;
import org.daltanix.main.ToolManager;
import org.daltanix.views.font.FontManager;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

/**
 * 跟随鼠标的小窗口.
 *
 */
public class FollowPop extends JDialog implements Observer {

	private static final long serialVersionUID = 1L;

	private BackPane backPane;
	private JLabel content;

	public FollowPop() {
		initComponents();
		ToolManager.getTM().addObserver(this);
	}

	private void initComponents() {
		setUndecorated(true);
		setBounds(100, 100, 72, 33);
		// Showing the popup does not take keyboard focus from other windows.
		setFocusableWindowState(false);
		WindowUtils.makeWindowNonOpaque(this);//透明化

		if(RuntimeUtil.isMac()){//非要加个苹果条件
			getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
		}

		backPane = new BackPane();
		backPane.setLayout(new BorderLayout());
		backPane.setBorder(new EmptyBorder(5,10,5,10));
		setContentPane(backPane);

		content = new JLabel();
		content.setHorizontalAlignment(JLabel.CENTER);
		content.setVerticalAlignment(JLabel.CENTER);
		content.setFont(FontManager.GENERAL18);
		content.setForeground(ColorManager.BLOCK_TEXT);
		getContentPane().add(content,BorderLayout.CENTER);

	}

	@Override
	public void setVisible(boolean b) {
		// Each call with true starts another Follow thread, and a thread ends once it sees the
		// dialog hidden.
		super.setVisible(b);
		if(b){
			setAlwaysOnTop(true);
			new Follow().start();
		}
	}

	/**
	 * The text must not be null; each ⊂↹⊃ marker becomes an HTML line break, and pack resizes the
	 * dialog to the new label.
	 */
	public void setText(String in){
		if(in.contains("⊂↹⊃")){
			content.setText("<html>"+in.replace("⊂↹⊃", "<br>")+"</html>");
		}else {
			content.setText(in);
		}
		pack();
	}

	class BackPane extends JPanel{
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(ColorManager.BLACKE_ALPHA_180);
			// Src replaces pixels instead of blending them, so the box keeps the colour's own
			// alpha on the non-opaque window.
			g2d.setComposite(AlphaComposite.Src);
			g2d.fillRoundRect(0, 0, getWidth()-1, getHeight()-1, 12, 12);
			g2d.dispose();
		}
	}

	class Follow extends Thread{
		private Point mousePoint;
		private int wx, wy, tx, ty;
		/**
		 * Screen rectangles are captured once when the thread is built, so later screen changes
		 * are not seen by it.
		 */
		private Rectangle[] bounds;

		public Follow() {
			GraphicsDevice[] sd = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
			bounds = new Rectangle[sd.length];
			for (int i = 0; i < sd.length; i++) {
				bounds[i] = sd[i].getDefaultConfiguration().getBounds();
			}
		}

		@Override
		public void run() {
			// The label, size and place are changed on the event thread only; this thread paces
			// the ticks.
			SwingUtilities.invokeLater(() -> {
				// The first step snaps the dialog to the pointer, so later easing starts from
				// there.
				mousePoint = MouseInfo.getPointerInfo().getLocation();
				FollowPop.this.setLocation(mousePoint.x, mousePoint.y);
			});

			while (FollowPop.this.isVisible()) {

				SwingUtilities.invokeLater(() -> {
					setText(Timeline.getTimeline().getLineFromTextarea(false));

					mousePoint = MouseInfo.getPointerInfo().getLocation();
					wx = FollowPop.this.getX();
					wy = FollowPop.this.getY();

					// Moving halfway each tick eases toward the pointer: with the pointer at x 500
					// and the window at x 100, the window goes to 300, then 400, then 450.
					tx = (mousePoint.x + wx) / 2;

					// Two-line text is placed 45 px above the halfway point instead of 30, which
					// leaves room for the taller label.
					if(content.getText().startsWith("<html>")){
						//设置两行字幕模式
						ty = (mousePoint.y + wy) / 2 - 45;
					}else {
						ty = (mousePoint.y + wy) / 2 - 30;
					}


					for (int i = 0; i < bounds.length; i++) {
						if(bounds[i].contains(mousePoint)){
							// Only the screen holding the pointer is checked, and a popup that
							// would spill past its right edge is pulled left: a 0–1920 screen,
							// width 72 and tx 1900 give 1848.
							if(mousePoint.x < bounds[i].x + bounds[i].width && tx + FollowPop.this.getWidth() > bounds[i].x + bounds[i].width){
								tx = bounds[i].x + bounds[i].width - FollowPop.this.getWidth();
							}

							break;
						}
					}

					FollowPop.this.setLocation(tx, ty);
				});

				try {
					sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println("字幕小窗停止跟随");
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		if(o instanceof ToolManager){
			if("Tool-Change".equals(arg)){
				if(ToolManager.getTM().getToolState() == 2000){
					setVisible(true);
				}else {
					setVisible(false);
				}
			}else if("Snap-Change".equals(arg)){

			}
		}
	}
}

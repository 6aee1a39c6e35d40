/*
 * Shows a single, undecorated, always-on-top toast that appears centred and hides itself after a
 * short time. ShowInfoPop sets the text, centres and shows the dialog on the event thread. Each
 * show resets a shared tick counter to 20, and a 100 ms timer counts it down, hiding the dialog
 * once it drops below zero. Calling ShowInfoPop again while the toast is visible restarts the
 * countdown.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import org.daltanix.utils.Utils;
import org.daltanix.views.font.FontManager;

/**
 * 短文本提示框，居中显示，停留约 20×100ms 后自动隐藏
 * 
 */
public class InfoPop extends JDialog {

	private static final long serialVersionUID = 1L;

	private JLabel contentLabel;

	/**
	 * The one instance, created when the class loads; the constructor is private.
	 */
	private static final InfoPop pop = new InfoPop();

	private static int counter = 0;
	private static Timer timer;

	public static void ShowInfoPop(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pop.setText(msg);
				// Centred after setText because pack in setText changes the size.
				Utils.setCenterOnScreen(pop);
				pop.setVisible(true);
			}
		});
	}

	private InfoPop() {
		setUndecorated(true);
		// Not focusable, so showing the toast doesn't take keyboard focus from the active window.
		setFocusableWindowState(false);
		setAlwaysOnTop(true);

		setBackground(Color.BLACK);
		getContentPane().setBackground(Color.BLACK);

		setSize(300, 30);

		contentLabel = new JLabel("Daltanix");
		contentLabel.setBorder(new EmptyBorder(5, 10, 5, 10));
		contentLabel.setFont(FontManager.GENERAL16);
		contentLabel.setForeground(ColorManager.TEXT);
		contentLabel.setHorizontalAlignment(JLabel.CENTER);

		getContentPane().add(contentLabel, BorderLayout.CENTER);

		timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starting from 20, the 21st tick takes the counter to -1, so the toast hides
				// about 2.1 s after the last show.
				counter--;
				if (counter < 0) {
					// This goes through the override with false, so the counter isn't reset and
					// the timer can stop.
					InfoPop.this.setVisible(false);
					timer.stop();
				}
			}
		});
		timer.setRepeats(true);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			counter = 20;
			if (!timer.isRunning()) {
				timer.start();
			}
		}
	}

	/**
	 * 设置提示文本并调整窗口大小
	 * 
	 * @param in
	 */
	public void setText(String in) {
		this.contentLabel.setText(in);
		// Resizes to the label's preferred size, replacing the 300×30 set in the constructor.
		pack();
	}
}

/*
 * Runs a sound-based reaction test in a dialog. The start button launches a PlayThread, which
 * counts down 3, 2, 1 in the large label, enables the stop button, then plays a chord once per
 * cycle, with a one-second pause before each chord. The loop runs while the shared running flag is
 * set and the thread is still the one stored in playThread. The stop button clears the flag and
 * resets both buttons.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfugue.Player;

public class ReactSpeed extends JDialog {

	private static final long serialVersionUID = 1L;
	private JLabel mainLbl;
	private boolean running= false;
	/**
	 * Holds the most recently started thread; each loop pass compares itself against this field,
	 * so a replaced thread leaves its loop.
	 */
	private volatile PlayThread playThread;
	private JButton startBtn;
	private JButton stopBtn;

	/**
	 * Create the dialog.
	 */
	public ReactSpeed() {
		setBounds(100, 100, 450, 300);
		
		mainLbl = new JLabel("yo");
		mainLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 56));
		mainLbl.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(mainLbl, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);
		
		startBtn = new JButton("开始测试");
		startBtn.setPreferredSize(new Dimension(200,32));
		panel.add(startBtn);
		
		stopBtn = new JButton("停止测试");
		// Stays disabled until PlayThread finishes the countdown and enables it.
		stopBtn.setEnabled(false);
		stopBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The play loop sees this only at its next check, after the current pause and
				// chord, so one more chord may still sound.
				running = false;
				stopBtn.setEnabled(false);
				startBtn.setText("开始测试");
				System.out.println("停止测试");
			}
		});
		stopBtn.setFocusable(false);
		stopBtn.setPreferredSize(new Dimension(100, 32));
		panel.add(stopBtn);
		startBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The running flag and the current playThread allow only one PlayThread at a time, so
				// repeated clicks during a test start nothing new.
				if(!running) {
					running = true;
					playThread = new PlayThread();
					playThread.start();
				}
			}
		});
	}
	
	class PlayThread extends Thread{
		
		public void run(){
			try {
				startBtn.setText("即将开始，听到声音后请按任意键");
				mainLbl.setText("3");
				sleep(1000);
				mainLbl.setText("2");
				sleep(1000);
				mainLbl.setText("1");
				sleep(1000);
				mainLbl.setText("-");
				startBtn.setText("测试中…");
				stopBtn.setEnabled(true);
			} catch (InterruptedException e) {
			}
			// One player is created after the countdown and reused for every chord.
			Player player = new Player();
			// Ends when stop clears running or when a newer PlayThread has replaced this one in
			// playThread.
			while(running && playThread == this){
				try {
					sleep(1000);
				} catch (InterruptedException e) {}
				// JFugue music string: a C major seventh chord in octave 5, held for a whole note.
				player.play("C5maj7w");
			}
		}
	}

}

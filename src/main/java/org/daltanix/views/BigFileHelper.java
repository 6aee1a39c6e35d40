/*
 * Lets the user pick a file and grows it in place to just over 80 GB by writing one zero byte at
 * offset 80,000,000,000. The big label then counts up from the file's old size, in whole
 * gigabytes, to 80. The sizeGb counter and the timer are shared between the click handler and the
 * timer callback, and both run on the event thread.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.daltanix.views.font.FontManager;

public class BigFileHelper extends JDialog {
	private static final long serialVersionUID = 1L;
	private JLabel lblgb;
	/**
	 * Displayed size in decimal gigabytes (10^9 bytes), advanced by the timer.
	 */
	int sizeGb;
	/**
	 * Animation timer, kept so that a new file choice can stop a previous run before starting
	 * another.
	 */
	Timer timer;

	/**
	 * Create the dialog.
	 */
	public BigFileHelper() {
		setTitle("Big File Helper");
		setBounds(100, 100, 433, 319);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		lblgb = new JLabel("80GB");
		lblgb.setForeground(new Color(0, 250, 154));
		lblgb.setFont(FontManager.GENERAL12.deriveFont(120f));
		lblgb.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(lblgb, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));

		JLabel lblTurn = new JLabel("将任何文件变成80GB，没有回头路。");
		lblTurn.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(lblTurn, BorderLayout.NORTH);

		JButton btnNewButton = new JButton("选择文件");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FileDialog dialog = new FileDialog(BigFileHelper.this,
						"请选择一个文件", FileDialog.LOAD);
				dialog.setModal(true);
				dialog.pack();
				dialog.setVisible(true);
				String file = dialog.getFile();
				if (file != null) {
					File f = new File(dialog.getDirectory(), dialog.getFile());
					try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
						// Stops an animation still running from an earlier file, so two timers
						// never increment the same counter.
						if (timer != null) {
							timer.stop();
						}
						// Integer division floors to whole gigabytes, so 2,500,000,000 bytes gives
						// 2. Files already at 80 GB or more are left untouched.
						sizeGb = (int) (raf.length() / 1000000000);
						if (sizeGb >= 80) {
							raf.close();
							return;
						}
						// Writing past the end extends the file to 80,000,000,001 bytes, while the
						// earlier content stays in place.
						raf.seek(80000000000L);
						raf.write(0);
						raf.close();
						// Ticks every 20 ms and adds one gigabyte per tick until it reaches 80.
						// Starting from 2, this takes 78 ticks, about 1.6 seconds.
						timer = new Timer(20, new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								sizeGb++;
								lblgb.setText(sizeGb + "GB");
								if (sizeGb == 80) {
									timer.stop();
								}
							}
						});
						timer.setRepeats(true);
						timer.start();
					} catch (FileNotFoundException e1) {
						return;
					} catch (IOException e1) {
						return;
					}
				}
			}
		});
		panel.add(btnNewButton, BorderLayout.CENTER);

		JLabel lblNewLabel = new JLabel("???");
		lblNewLabel
				.setToolTipText("<html>使用前建议备份原文件<br>修改完不可恢复<br>如果不理解，请不要使用<br>我们不会对结果承担任何责任</html>");
		panel.add(lblNewLabel, BorderLayout.WEST);
	}

}

/*
 * Shows a fixed-layout dialog of developer test actions, one per button: two transcode modes, an
 * fcpxml-with-PNG export, switching which side controls the playhead, a test thread, MOV export,
 * helper windows, and clearing subtitle blocks on either side of the playhead. Every button runs
 * its action and then disposes the dialog, so one opening allows one action. The dialog stays
 * above other windows and is centred on screen once all components are placed.
 */
package org.daltanix.views;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.daltanix.core.Timeline;
import org.daltanix.core.xml.XmlCore;
import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.utils.TestThread;
import org.daltanix.utils.Utils;
import org.monte.moviemaker.MovieMakerMain2;

public class DevHelper extends JDialog {

	private static final long serialVersionUID = 1L;

	public DevHelper() {
		setTitle("开发内部测试工具，普通用户请勿操作！");
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		// Absolute positions below assume this 532x348 size, which is why resizing is turned off
		// above and the content pane has no layout manager.
		setBounds(100, 100, 532, 348);
		getContentPane().setLayout(null);
		
		JButton btnSrt = new JButton("VLC转码Hybrid");
		btnSrt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// dispose follows the call on the same thread, so the dialog closes as soon as the
				// call returns; DISPOSE_ON_CLOSE gives the window's close box the same end.
				DaltaNix.getDaltanix().transcode("video-hybrid");
				dispose();
			}
		});
		btnSrt.setBounds(377, 47, 149, 29);
		getContentPane().add(btnSrt);
		
		JButton btnVlc = new JButton("VLC转码-标准");
		btnVlc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DaltaNix.getDaltanix().transcode("video-standard");
				dispose();
			}
		});
		btnVlc.setBounds(377, 88, 149, 29);
		getContentPane().add(btnVlc);
		
		JButton btnBdasr = new JButton("fcpxml+PNG");
		btnBdasr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				XmlCore.GenerateAll(XmlCore.XML_TYPE.FCPXML1_4_PNG);
				dispose();
			}
		});
		btnBdasr.setBounds(6, 47, 141, 29);
		getContentPane().add(btnBdasr);
		
		JButton btnTestThread = new JButton("启动测试线程");
		btnTestThread.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new TestThread is made per click, so each opening of the dialog can start
				// another separate thread.
				new TestThread().start();
				dispose();
			}
		});
		btnTestThread.setBounds(159, 129, 206, 29);
		getContentPane().add(btnTestThread);
		
		JButton btnDaltanix = new JButton("Arctime控制播放头");
		btnDaltanix.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false gives control of the playhead to Daltanix, and the Player button passes
				// true.
				Preference.getPreference().setPlay_controls_playhead(false);
				dispose();
			}
		});
		btnDaltanix.setBounds(159, 6, 206, 29);
		getContentPane().add(btnDaltanix);
		
		JButton btnFontwiki = new JButton("FontFav");
		btnFontwiki.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new FontFavorite().setVisible(true);
				dispose();
			}
		});
		btnFontwiki.setBounds(6, 88, 141, 29);
		getContentPane().add(btnFontwiki);
		
		JButton btnSp = new JButton("Player控制播放头");
		btnSp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pairs with the button placed above: both write the same preference flag, this
				// one with true and that one with false.
				Preference.getPreference().setPlay_controls_playhead(true);
				dispose();
			}
		});
		btnSp.setBounds(159, 47, 206, 29);
		getContentPane().add(btnSp);
		
		JButton btnmov = new JButton("导出MOV");
		btnmov.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new MovieMakerMain2().start();
				dispose();
			}
		});
		btnmov.setBounds(159, 88, 206, 29);
		getContentPane().add(btnmov);
		
		JLabel lblNewLabel = new JLabel("此窗口为开发内部测试工具，普通用户请勿操作！");
		lblNewLabel.setForeground(Color.RED);
		lblNewLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The warning spans the width less a 6-pixel margin on each side, under every button row.
		lblNewLabel.setBounds(6, 298, 520, 22);
		getContentPane().add(lblNewLabel);
		
		JButton btnEmpty = new JButton("effect help");
		btnEmpty.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AssEffectHelper().setVisible(true);
				dispose();
			}
		});
		btnEmpty.setBounds(6, 129, 141, 29);
		getContentPane().add(btnEmpty);
		
		JButton btnCompTest = new JButton("反应速度测试");
		btnCompTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ReactSpeed().setVisible(true);
				dispose();
			}
		});
		btnCompTest.setBounds(6, 6, 141, 29);
		getContentPane().add(btnCompTest);
		
		// The red label heads the right-hand column at x=377, above the two transcode buttons
		// placed at the same x.
		JLabel lblDeprecated = new JLabel("已弃用功能");
		lblDeprecated.setOpaque(true);
		lblDeprecated.setBackground(Color.RED);
		lblDeprecated.setForeground(Color.WHITE);
		lblDeprecated.setHorizontalAlignment(SwingConstants.CENTER);
		lblDeprecated.setBounds(377, 6, 149, 29);
		getContentPane().add(lblDeprecated);
		
		JButton btnClearBefore = new JButton("清除之前");
		btnClearBefore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current playhead time is the cut point and the boolean picks the side: false
				// clears blocks before it, true in the next button clears those after; the
				// returned count goes into the popup text.
				int removedCount = Timeline.getTimeline().removeBlocksBeforeOrAfter(Timeline.getTimeline().getCurrTime(), false);
				InfoPop.ShowInfoPop("清除了播放头之前的"+removedCount+"个字幕块");
				dispose();
			}
		});
		btnClearBefore.setBounds(6, 170, 141, 29);
		getContentPane().add(btnClearBefore);
		
		JButton btnClearAfter = new JButton("清除之后");
		btnClearAfter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int removedCount = Timeline.getTimeline().removeBlocksBeforeOrAfter(Timeline.getTimeline().getCurrTime(), true);
				InfoPop.ShowInfoPop("清除了播放头之后的"+removedCount+"个字幕块");
				dispose();
			}
		});
		btnClearAfter.setBounds(6, 211, 141, 29);
		getContentPane().add(btnClearAfter);
		
		// Called last, after setBounds has fixed the 532x348 size and every component is added.
		Utils.setCenterOnScreen(this);
	}

}

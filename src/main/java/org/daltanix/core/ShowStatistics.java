/*
 * Counts the timeline's subtitle blocks and shows the results in a dialog. run builds the report
 * off the Swing event thread and then opens the message dialog through invokeLater. statistics
 * reads the shared block list and the track-count and line-length preferences.
 */
package org.daltanix.core;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.views.Block;

/**
 * 统计时间轴上的字幕块（在线程中计算，菜单立即返回），结果显示在对话框中。
 */
public class ShowStatistics extends Thread {

	@Override
	public void run() {
		// The text is built on this worker thread, and only the dialog is handed to the event
		// thread.
		final String text = statistics();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(DaltaNix.tlx, text, "统计数据", JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	static String statistics() {
		Vector<Block> blocks = Timeline.getTimeline().getBlocks();
		int trackMax = Preference.getPreference().getTrack_max();
		int threshold = Preference.getPreference().getText_too_long_threshold();
		// Sized trackMax + 1 so the track number can be the index directly; slot 0 stays unused.
		int[] perTrack = new int[trackMax + 1];
		long chars = 0;
		long duration = 0;
		int tooLong = 0;
		for (int i = 0; i < blocks.size(); i++) {
			Block b = blocks.get(i);
			// Blocks on a layer outside 1..trackMax still count toward the total, characters and
			// duration, but not toward any per-track line.
			if (b.getLayer() >= 1 && b.getLayer() <= trackMax) perTrack[b.getLayer()]++;
			String text = b.getText(false, "");
			// Newlines are not counted as characters; "ab\ncd" counts 4 characters and two lines
			// of length 2.
			chars += text.replace("\n", "").length();
			duration += b.time_end - b.time_start;
			for (String line : text.split("\n")) {
				if (line.length() > threshold) tooLong++;
			}
		}
		DecimalFormat df = new DecimalFormat("0.00");
		StringBuilder sb = new StringBuilder();
		sb.append("字幕块总数：").append(blocks.size()).append('\n');
		for (int t = 1; t <= trackMax; t++) {
			sb.append("  第").append(t).append("轨：").append(perTrack[t]).append('\n');
		}
		sb.append("总字数：").append(chars).append('\n');
		// An empty timeline reports 0.00 instead of dividing by zero.
		sb.append("平均每块字数：").append(df.format(blocks.isEmpty() ? 0 : (double) chars / blocks.size())).append('\n');
		sb.append("字幕总时长：").append(df.format(duration / 1000.0)).append("秒\n");
		// Characters per second uses milliseconds, so 120 characters over 40000 ms gives 3.00;
		// zero total duration reports 0.00.
		sb.append("每秒字数：").append(df.format(duration == 0 ? 0 : chars * 1000.0 / duration)).append('\n');
		sb.append("超过").append(threshold).append("字的行数：").append(tooLong);
		return sb.toString();
	}
}

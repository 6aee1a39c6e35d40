/*
 * Builds three one-second blocks on two tracks, opens the statistics dialog from its menu and
 * checks each figure in its message against numbers worked out by hand.
 */
package org.daltanix.core;

import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.daltanix.TestApp;
import org.daltanix.preference.Preference;
import org.daltanix.views.Block;
import org.junit.Test;

/**
 * 检查 › 显示统计数据（F1）for three blocks on two tracks.
 */
public class StatisticsTest {

	@Test
	public void statisticsOfThreeBlocksOnTwoTracks() throws Exception {
		TestApp.start();
		// A long-line threshold of 5 characters, so only the six-character first line counts as
		// too long.
		Preference.getPreference().setText_too_long_threshold(5);
		TestApp.onEdt(() -> {
			Timeline.getTimeline().clearAllBlocks();
			String[] texts = { "一二三四五六", "abc", "你好世界" };
			int[] layers = { 1, 1, 2 };
			for (int i = 0; i < 3; i++) {
				Block b = new Block(texts[i]);
				// Block i spans i*2000 to i*2000+1000 ms: 0–1000, 2000–3000 and 4000–5000, one
				// second each, three seconds in all.
				b.time_start = i * 2000;
				b.time_end = i * 2000 + 1000;
				Timeline.getTimeline().add_block(b, layers[i], false);
			}
			return null;
		});
		TestApp.clickMenu("检查", "显示统计数据");
		JDialog dialog = TestApp.waitForDialog("统计数据");
		String message = TestApp.onEdt(() -> (String) TestApp.all(dialog, JOptionPane.class).get(0).getMessage());
		TestApp.onEdt(() -> { dialog.dispose(); return null; });
		assertTrue(message, message.contains("字幕块总数：3"));
		assertTrue(message, message.contains("第1轨：2") && message.contains("第2轨：1"));
		// 6 + 3 + 4 characters make 13; over three seconds that is 13 / 3 = 4.33 per second.
		assertTrue(message, message.contains("总字数：13"));
		assertTrue(message, message.contains("字幕总时长：3.00秒"));
		assertTrue(message, message.contains("每秒字数：4.33"));
		assertTrue(message, message.contains("超过5字的行数：1"));
		// Set back to 30 so later tests do not see the low threshold.
		Preference.getPreference().setText_too_long_threshold(30);
	}
}

package org.daltanix;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.daltanix.core.Timeline;
import org.daltanix.media.SDFileMRL;
import org.daltanix.preference.Preference;
import org.daltanix.utils.StringUtils;
import org.daltanix.views.Block;
import org.daltanix.views.DashboardNew;
import org.daltanix.views.DashPaneContent;
import org.daltanix.views.TimelinePane;
import org.junit.Test;

/**
 * The rules the jobs rest on: time to pixels at two zoom levels, the player's MRL, the script
 * pane's line filters and the editor's line merges.
 */
public class RulesTest {

	@Test
	public void blocksArePlacedByTimeAtTheCurrentZoom() throws Exception {
		TestApp.start();
		Block b = TestApp.onEdt(() -> {
			Timeline.getTimeline().clearAllBlocks();
			Block block = new Block("zoom");
			block.time_start = 2000;
			block.time_end = 3000;
			Timeline.getTimeline().add_block(block, 1, false);
			Preference.getPreference().setTime_unit_width(4);
			TimelinePane.getTLPane().refreshALL();
			return block;
		});
		assertEquals(80, b.getX());
		assertEquals(40, b.getWidth());
		TestApp.onEdt(() -> { Preference.getPreference().setTime_unit_width(8); TimelinePane.getTLPane().refreshALL(); return null; });
		assertEquals(160, b.getX());
		assertEquals(80, b.getWidth());
		TestApp.onEdt(() -> { Preference.getPreference().setTime_unit_width(4); return null; });
	}

	@Test
	public void mrlEncodesSpacesAndChineseInThePath() {
		assertEquals("file:///tmp/a%20b/%E8%A7%86%E9%A2%91%231.mp4", SDFileMRL.getMRL(new File("/tmp/a b/视频#1.mp4")));
	}

	@Test
	public void scriptLinesSkipBlankAndNonChineseLinesByPreference() throws Exception {
		TestApp.start();
		DashPaneContent pane = DashboardNew.getDashboard().paneContent;
		Preference p = Preference.getPreference();
		try {
			TestApp.onEdt(() -> { pane.setText("  \nEnglish only\n中文句子\n"); return null; });
			assertEquals("English only", TestApp.onEdt(() -> pane.getLine(false)));
			p.setGet_text_from_textarea_only_chinese(true);
			assertEquals("中文句子", TestApp.onEdt(() -> pane.getLine(false)));
			p.setGet_text_from_textarea_ignore_blank(false);
			p.setGet_text_from_textarea_only_chinese(false);
			assertEquals("  ", TestApp.onEdt(() -> pane.getLine(false)));
		} finally {
			p.setGet_text_from_textarea_ignore_blank(true);
			p.setGet_text_from_textarea_only_chinese(false);
		}
		assertEquals("a\nb", StringUtils.removeBlankLine("a\n \n\nb"));
	}

	@Test
	public void editorMergesTheCaretLineWithItsNeighbours() {
		String text = "one\ntwo\nthree";
		assertEquals("one two\nthree", StringUtils.mergeToPrevious(text, 5, " "));
		assertEquals("one\ntwo three", StringUtils.mergeToNext(text, 5, " "));
		assertEquals("first line unchanged", text, StringUtils.mergeToPrevious(text, 2, " "));
		assertEquals("last line unchanged", text, StringUtils.mergeToNext(text, 10, " "));
	}
}

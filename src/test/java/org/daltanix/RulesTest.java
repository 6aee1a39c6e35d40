/*
 * Tests that need the GUI start the program once through TestApp and do their Swing work through
 * onEdt. Tests that change shared preferences set them back afterwards, in a finally block or a
 * last step, so later tests see the defaults.
 */
package org.daltanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.core.ass.V4PlusStyle;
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
 * pane's line filters, the editor's line merges, timecodes, SRT strikeout and style copies.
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
		// At width 4, a start of 2000 ms lands at x = 80 and 1000 ms spans 40 pixels, which is 4
		// pixels per 100 ms. Width 8 doubles both values.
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
			// Blank lines are ignored by default, so the whitespace-only first line is skipped and
			// "English only" comes first.
			assertEquals("English only", TestApp.onEdt(() -> pane.getLine(false)));
			p.setGet_text_from_textarea_only_chinese(true);
			// The Chinese-only filter now skips the English line as well.
			assertEquals("中文句子", TestApp.onEdt(() -> pane.getLine(false)));
			p.setGet_text_from_textarea_ignore_blank(false);
			p.setGet_text_from_textarea_only_chinese(false);
			// With both filters off, the whitespace-only first line comes back as it is.
			assertEquals("  ", TestApp.onEdt(() -> pane.getLine(false)));
		} finally {
			p.setGet_text_from_textarea_ignore_blank(true);
			p.setGet_text_from_textarea_only_chinese(false);
		}
		// Consecutive blank and whitespace-only lines all disappear.
		assertEquals("a\nb", StringUtils.removeBlankLine("a\n \n\nb"));
	}

	@Test
	public void editorMergesTheCaretLineWithItsNeighbours() {
		String text = "one\ntwo\nthree";
		// Caret 5 is inside "two": the break at 3 joins it to "one", and the break at 7 joins
		// "three" to it.
		assertEquals("one two\nthree", StringUtils.mergeToPrevious(text, 5, " "));
		assertEquals("one\ntwo three", StringUtils.mergeToNext(text, 5, " "));
		// Caret 2 is on the first line and caret 10 on the last, so there is no neighbour to
		// merge.
		assertEquals("first line unchanged", text, StringUtils.mergeToPrevious(text, 2, " "));
		assertEquals("last line unchanged", text, StringUtils.mergeToNext(text, 10, " "));
	}

	@Test
	public void timecodesOfTenHoursKeepTwoHourDigitsAndFrameCountsKeepTheirSign() {
		// 36001500 ms is 10 h 0 min 1.5 s, and hours keep two digits.
		assertEquals("10:00:01,500", TimecodeUtils.formatTime(36001500, TimecodeUtils.TIMECODE_SRT, 25));
		assertEquals(36001500, TimecodeUtils.decodeTime("10:00:01,500", TimecodeUtils.TIMECODE_SRT, 25));
		assertEquals("10:00:01.500", TimecodeUtils.formatTime(36001500, TimecodeUtils.TIMECODE_WEBVTT, 25));
		// At 25 fps the 500 ms remainder is 12.5 frames, which the expectation truncates to 12.
		assertEquals("10:00:01:12", TimecodeUtils.formatTime(36001500, TimecodeUtils.TIMECODE_SMPTE, 25));
		// -5000 ms at 25 fps is -125 frames, and the sign survives both formatting and decoding.
		assertEquals("-125", TimecodeUtils.formatTime(-5000, TimecodeUtils.TIMECODE_FRAME, 25));
		assertEquals(-5000, TimecodeUtils.decodeTime("-125", TimecodeUtils.TIMECODE_FRAME, 25));
	}

	@Test
	public void strikeoutTagsOfAnSrtLineAreKeptAndClosedInAss() throws Exception {
		TestApp.start();
		Block b = TestApp.block("<s>划掉</s>", 0, 1000, 1);
		// What the SRT import does with each block's text.
		String ass = TestApp.onEdt(() -> { b.getStyleIns().decoFormatFromText("SRT"); return b.getStyleIns().StylizeText("划掉", "ASS"); });
		assertEquals("<s>划掉</s>", TestApp.onEdt(() -> b.getStyleIns().StylizeText("划掉", "SRT")));
		// The ASS text must open the strikeout with \s1 and close it with \s around the words.
		assertTrue(ass, ass.contains("\\s1}划掉{\\s}"));
	}

	@Test
	public void copyingAStyleWithACommaInItsNameKeepsItsFields() {
		// A comma, the field separator of ASS style lines, sits inside the name, yet the copy must
		// keep both the name and the font size.
		V4PlusStyle style = new V4PlusStyle("旁白,二");
		style.setFontsize(48);
		V4PlusStyle copy = style.cloneStyle(false);
		assertEquals("旁白,二-Copy", copy.getStyleName());
		assertEquals(48, copy.getFontsize());
	}
}

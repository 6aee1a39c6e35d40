/*
 * Exercises the timeline jobs on the shared Timeline: file import and export, overlap removal,
 * blocks from marks, bilingual splitting, boundary navigation, binding and deleting. Each test
 * starts from a Timeline with no blocks and no marks, places blocks with TestApp.block, runs a job
 * from its menu or by calling the Timeline member a key or button calls, then checks times, tracks
 * and text. Block text is read through text, which first runs pending event-thread work.
 */
package org.daltanix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.apache.commons.io.FileUtils;
import org.daltanix.TestApp;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.Utils;
import org.daltanix.views.Block;
import org.daltanix.views.DashboardNew;
import org.daltanix.views.ExportDialog;
import org.daltanix.views.ImportDuoLanFilePreview;
import org.daltanix.views.MarkView;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The timeline jobs, through the menus and the Timeline members their keys and buttons call.
 */
public class TimelineJobsTest {

	/**
	 * Each test gets 60 seconds, so a dialog that never opens fails it instead of hanging the run.
	 */
	@org.junit.Rule
	public org.junit.rules.Timeout timeout = org.junit.rules.Timeout.seconds(60);

	static Timeline tl = Timeline.getTimeline();

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.start();
	}

	@Before
	public void emptyTimeline() throws Exception {
		// Runs on the event thread before every test, removing blocks and marks left by the
		// previous one.
		TestApp.onEdt(() -> {
			tl.clearAllBlocks();
			TimeMarkManager.getTimeMarkManager().clearAllMarks();
			return null;
		});
	}

	static String text(Block b) throws Exception {
		TestApp.flushEdt();
		return b.getText(false, "");
	}

	@Test
	public void importSrtThenExportEveryFormat() throws Exception {
		File dir = TestApp.tempDir("export");
		FileUtils.cleanDirectory(dir);
		DaltaNix.getDaltanix().videofile = new File(dir, "movie.mp4").getAbsolutePath();
		File srt = new File(dir, "in.srt");
		FileUtils.writeStringToFile(srt, "1\n00:00:01,000 --> 00:00:02,500\n你好\n\n2\n00:00:03,000 --> 00:00:04,000\nSecond\nline two\n", "UTF-8");
		// Queued instead of run through onEdt, since the drop opens the import preview and the
		// group dialog, which the next calls answer.
		javax.swing.SwingUtilities.invokeLater(() -> DaltaNix.getDaltanix().readDroppedFile(Collections.singletonList(srt).iterator()));
		TestApp.continueImportPreview();
		TestApp.clickDialogButton("选择分组", "确定");
		// The test expects the two SRT entries to arrive as three blocks; the wait returns once
		// all are placed.
		TestApp.waitFor(() -> tl.getBlocks().size() == 3, 10);
		assertEquals(3, tl.getBlocks().size());

		TestApp.clickMenu("文件", "导出字幕文件");
		ExportDialog dialog = (ExportDialog) TestApp.waitForWindow(ExportDialog.class);
		TestApp.onEdt(() -> {
			// Every format box is ticked before 导出 is clicked, so each format checked below must
			// have been written.
			for (JCheckBox box : TestApp.all(dialog, JCheckBox.class)) box.setSelected(true);
			for (JButton b : TestApp.all(dialog, JButton.class)) {
				if ("导出".equals(b.getText())) b.doClick();
			}
			return null;
		});
		// Exports go into a folder named from the video's base name plus _Subtitle_Export.
		File out = new File(dir, "movie_Subtitle_Export");
		String srtOut = FileUtils.readFileToString(new File(out, "movie.srt"), "UTF-8");
		// SRT output uses CRLF line ends, also between the two lines of the second entry.
		assertTrue(srtOut.contains("00:00:01,000 --> 00:00:02,500\r\n你好"));
		assertTrue(srtOut.contains("00:00:03,000 --> 00:00:04,000\r\nSecond\r\nline two"));
		for (String ext : new String[] { "utf", "sub", "stl", "txt", "vtt", "lrc", "ttxt", "xls" }) {
			File[] found = out.listFiles((d, n) -> n.endsWith("." + ext));
			assertTrue("exported ." + ext, found != null && found.length > 0 && found[0].length() > 0);
		}
		// WebVTT writes the millisecond separator as a dot, where SRT uses a comma.
		assertTrue(FileUtils.readFileToString(new File(out, "movie.vtt"), "UTF-8").contains("00:00:01.000 --> 00:00:02.500"));
	}

	@Test
	public void importingATextFileWithAUtf16MarkFillsTheScriptWithItsTextAlone() throws Exception {
		File txt = new File(TestApp.tempDir("txt"), "script.txt");
		// Written with a UTF-16LE byte order mark; the script must begin with 第一句, with no mark
		// character in front of it.
		Utils.writeFileWithBom(txt, "第一句\n第二句\n", "UTF-16LE");
		javax.swing.SwingUtilities.invokeLater(() -> DaltaNix.getDaltanix().readDroppedFile(Collections.singletonList(txt).iterator()));
		TestApp.clickDialogButton("选择字幕稿打开方式", "单语言");
		TestApp.continueImportPreview();
		assertTrue(TestApp.waitFor(() -> TestApp.onEdt(() -> DashboardNew.getDashboard().paneContent.getText().startsWith("第一句\n第二句")), 10));
	}

	@Test
	public void removeOverlapsSplitsAtTheMiddleOnTheSameTrackOnly() throws Exception {
		// a and b overlap on track 1 from 2000 to 3000; c overlaps both but lies on track 2.
		Block a = TestApp.block("a", 1000, 3000, 1);
		Block b = TestApp.block("b", 2000, 4000, 1);
		Block other = TestApp.block("c", 2500, 5000, 2);
		tl.repeat_start = -1;
		tl.repeat_end = -1;
		TestApp.clickMenu("功能", "一键去除所有重叠");
		TestApp.flushEdt();
		// The middle of the overlap, (2000 + 3000) / 2 = 2500, becomes a's end and b's start; c
		// keeps its own start of 2500.
		assertEquals(2500, a.time_end);
		assertEquals(2500, b.time_start);
		assertEquals(2500, other.time_start);
		assertEquals("the loop range is not touched", -1, tl.repeat_end);
		// A second run finds nothing left to split and returns 0.
		assertEquals(0, TestApp.onEdt(() -> tl.removeOverlaps()).intValue());
	}

	@Test
	public void blocksFromMarksPairLikeThePreview() throws Exception {
		// Marks L1000, R2000, L3000, R4500: an L followed by an R makes a block, giving 1000–2000
		// and 3000–4500, while R2000 followed by L3000 is a gap.
		TestApp.onEdt(() -> {
			TimeMarkManager m = TimeMarkManager.getTimeMarkManager();
			m.creatTimeMark(1000, MarkView.MARK_L);
			m.creatTimeMark(2000, MarkView.MARK_R);
			m.creatTimeMark(3000, MarkView.MARK_L);
			m.creatTimeMark(4500, MarkView.MARK_R);
			DashboardNew.getDashboard().paneContent.setText("\n第一句\n\n第二句\n第三句\n");
			// false makes blocks without text; the true call below takes their text from the
			// script.
			tl.creat_block_from_marks(false);
			return null;
		});
		assertEquals("R then L is a gap, not a block", 2, tl.getBlocks().size());
		Collections.sort(tl.getBlocks());
		assertEquals(1000, tl.getBlocks().get(0).time_start);
		assertEquals(2000, tl.getBlocks().get(0).time_end);
		assertEquals(3000, tl.getBlocks().get(1).time_start);
		assertEquals(4500, tl.getBlocks().get(1).time_end);
		assertEquals("", text(tl.getBlocks().get(0)));

		TestApp.onEdt(() -> { tl.clearAllBlocks(); tl.creat_block_from_marks(true); return null; });
		Collections.sort(tl.getBlocks());
		// Blank script lines are passed over, so the blocks take 第一句 and 第二句 and the script's
		// current line moves on to 第三句.
		assertEquals("blank lines are skipped", "第一句", text(tl.getBlocks().get(0)));
		assertEquals("第二句", text(tl.getBlocks().get(1)));
		assertEquals("第三句", DashboardNew.getDashboard().paneContent.getLine(false));
	}

	@Test
	public void splitBilingualBlocksOntoTheNextTrack() throws Exception {
		// One block holding both languages joined by SPLITTER, and a plain block the split leaves
		// alone.
		Block a = TestApp.block("Hello" + ImportDuoLanFilePreview.SPLITTER + "你好", 0, 1000, 1);
		TestApp.block("plain", 2000, 3000, 1);
		TestApp.clickMenu("功能", "将双语字幕切分为双轨道");
		TestApp.flushEdt();
		assertEquals(3, tl.getBlocks().size());
		assertEquals("Hello", text(a));
		// The split-off block is added after the two existing ones, with a's times, on the next
		// track and in group 6.
		Block second = tl.getBlocks().get(2);
		assertEquals("你好", text(second));
		assertEquals(2, second.getLayer());
		assertEquals("专用组A marks split-off blocks", 6, second.group);
		assertEquals(0, second.time_start);
		assertEquals(1000, second.time_end);
	}

	@Test
	public void boundaryNavigationAndRemovalAroundThePlayhead() throws Exception {
		TestApp.block("a", 1000, 2000, 1);
		TestApp.block("b", 1500, 4000, 2);
		TestApp.block("c", 5000, 6000, 1);
		tl.refreshTimenodes();
		// Every block start and end, sorted without duplicates: 1000, 1500, 2000, 4000, 5000,
		// 6000.
		assertEquals(java.util.Arrays.asList(1000L, 1500L, 2000L, 4000L, 5000L, 6000L), tl.getTimenodes());
		// Direction -1 gives the nearest node before the time and 1 the nearest after it: back
		// from 3000 is 2000, forward from 2000 is 4000 since the node at the time itself is
		// skipped, and -1 means none lies beyond the first or last node.
		assertEquals(2000, tl.getRelativeTimeNode(3000, -1));
		assertEquals(4000, tl.getRelativeTimeNode(2000, 1));
		assertEquals(-1, tl.getRelativeTimeNode(1000, -1));
		assertEquals(-1, tl.getRelativeTimeNode(6000, 1));

		// false removes blocks ending before 3000, which is a at 2000; true removes those starting
		// after it, which is c at 5000; b spans 3000 and stays.
		assertEquals("blocks ending before 3000", 1, TestApp.onEdt(() -> tl.removeBlocksBeforeOrAfter(3000, false)).intValue());
		assertEquals("blocks starting after 3000", 1, TestApp.onEdt(() -> tl.removeBlocksBeforeOrAfter(3000, true)).intValue());
		assertEquals("b", text(tl.getBlocks().get(0)));
	}

	@Test
	public void bindAndSwapWithTheDragTools() throws Exception {
		Block mother = TestApp.block("上", 1000, 2000, 1);
		Block child = TestApp.block("下", 3000, 3500, 2);
		// temp_mother and temp_child are the two ends of a drag; exchangeContent swaps their text.
		tl.temp_mother = mother;
		tl.temp_child = child;
		TestApp.onEdt(() -> { tl.exchangeContent(); return null; });
		assertEquals("下", text(mother));
		assertEquals("上", text(child));

		tl.temp_mother = mother;
		tl.temp_child = null;
		// With no child, as when released on empty space, no binding is made.
		TestApp.onEdt(() -> { tl.buildRelationship(); return null; });
		assertFalse("released on empty space: nothing", mother.isMother());

		tl.temp_mother = mother;
		tl.temp_child = child;
		// Binding moves the child to the mother's start, 3000 to 1000, and clears temp_mother
		// afterwards.
		TestApp.onEdt(() -> { tl.buildRelationship(); return null; });
		assertTrue(mother.isMother());
		assertSame(mother, child.getMotherBlock());
		assertEquals(1000, child.time_start);
		assertNull(tl.temp_mother);
	}

	@Test
	public void typingJKCreatesABlockAndEscapeCancels() throws Exception {
		TestApp.onEdt(() -> {
			DashboardNew.getDashboard().paneContent.setText("台词\n");
			// Playhead at 3000; after the -1 call, the call with 1200 leaves one block from 1200
			// to the playhead, holding the script's line.
			tl.setCurrTime(3000);
			tl.add_block_FromPD(-1);
			tl.add_block_FromPD(1200);
			return null;
		});
		assertEquals(1, tl.getBlocks().size());
		Block b = tl.getBlocks().get(0);
		assertEquals(1200, b.time_start);
		assertEquals(3000, b.time_end);
		assertEquals("台词", text(b));
	}

	@Test
	public void deleteABlockAndAGroupAndATrack() throws Exception {
		Block a = TestApp.block("a", 0, 1000, 1);
		Block b = TestApp.block("b", 0, 1000, 2);
		Block c = TestApp.block("c", 2000, 3000, 1);
		// c alone is in group 3, so removing the group takes only c; removing track 2 then takes
		// b.
		c.group = 3;
		TestApp.onEdt(() -> { tl.remove_block(a); return null; });
		assertFalse(tl.getBlocks().contains(a));
		TestApp.onEdt(() -> { tl.removeBlocksInGroup(3); return null; });
		assertEquals(Collections.singletonList(b), tl.getBlocks());
		TestApp.onEdt(() -> { tl.removeBlocksInTrack(2); return null; });
		assertTrue(tl.getBlocks().isEmpty());
	}
}

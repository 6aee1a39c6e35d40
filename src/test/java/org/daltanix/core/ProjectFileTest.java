/*
 * Drives the project file through the running app and checks what a saved project brings back.
 * buildProject fills the shared Timeline and managers with a known state: blocks on two tracks,
 * one bound to another, a hidden styled block, a mark, a style, a memo, a playhead and a track
 * count. Every test builds that state first, then saves, reopens, drops or imports it and compares
 * the result. Menus and dialogs go through TestApp where a user would use them, and DaltaNix or
 * Timeline members are called directly elsewhere.
 */
package org.daltanix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.daltanix.TestApp;
import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.core.ass.V4PlusStyleManager;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.WorkspaceManager;
import org.daltanix.preference.Preference;
import org.daltanix.views.Block;
import org.daltanix.views.EditProjectComment;
import org.daltanix.views.MarkView;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The project file: save, new, open, save as, and the three imports from another project.
 */
public class ProjectFileTest {

	/**
	 * Each test gets 90 seconds, so a dialog that never opens fails the test instead of hanging
	 * the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(90);

	/**
	 * The single Timeline the app itself uses; the tests read and change it directly.
	 */
	static Timeline tl = Timeline.getTimeline();
	static File dir;
	static File video;
	static File second;

	@BeforeClass
	public static void makeVideo() throws Exception {
		TestApp.start();
		dir = TestApp.tempDir("project");
		// Emptied so files from an earlier run cannot satisfy the exists checks below.
		FileUtils.cleanDirectory(dir);
		video = new File(dir, "talk.mp4");
		// A three-second 160x120, 25 fps test pattern with a sine tone, encoded as H.264 and AAC;
		// -shortest ends the file at the shorter stream.
		TestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=25", "-f", "lavfi", "-i", "sine", "-t", "3",
				"-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath());
		second = new File(dir, "second.mp4");
		// A byte copy under another name gives a second video whose project, second.atpj, is kept
		// apart from talk.atpj.
		FileUtils.copyFile(video, second);
	}

	/** A project with blocks on two tracks (one bound to the other), a mark, a style and a memo. */
	static void buildProject() throws Exception {
		// Resets the app on the event thread, then points it at the test video and at talk.atpj
		// beside it, which later saves write to.
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().InitDaltanix(); return null; });
		DaltaNix.getDaltanix().videofile = video.getAbsolutePath();
		DaltaNix.getDaltanix().projectfile = new File(dir, "talk.atpj").getAbsolutePath();
		// a and b share the same times on tracks 1 and 2; c sits on track 1 after a ends at 2000.
		Block a = TestApp.block("第一句", 1000, 2000, 1);
		Block b = TestApp.block("first line", 1000, 2000, 2);
		Block c = TestApp.block("第二句", 2500, 2900, 1);
		TestApp.onEdt(() -> {
			// b becomes a's child, the binding checked after reopening with haveChild.
			a.addChild(b);
			c.setHidden(true);
			c.getStyleIns().setV4Style("Title");
			// One left mark at 1500 ms; after reopening the test expects exactly one mark, of this
			// type.
			TimeMarkManager.getTimeMarkManager().creatTimeMark(1500, MarkView.MARK_L);
			// Parsed from an ASS V4+ Style line, the form a style takes in a script file.
			V4PlusStyle title = V4PlusStyle.parase("Style: Title,Noto Sans CJK SC,60,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,-1,0,0,0,100.0,100.0,0.0,0.0,1,2.0,0.0,8,20,20,20,1");
			V4PlusStyleManager.getV4PlusStyleManager().addV4Style(title);
			return null;
		});
		// The memo, edited in its dialog (检查 › 编辑工程备忘信息) and saved with its button.
		TestApp.clickMenu("检查", "编辑工程备忘信息");
		// The memo dialog's first text area holds the memo text that openProjectFile must later
		// restore.
		EditProjectComment memo = (EditProjectComment) TestApp.waitForWindow(EditProjectComment.class);
		TestApp.onEdt(() -> { TestApp.all(memo, JTextArea.class).get(0).setText("第二场重录"); return null; });
		TestApp.clickDialogButton("编辑工程备忘信息", "保存");
		// The last play time starts at 0 and the playhead goes to 1800; after reopening the test
		// expects 1800 back as the last play time.
		tl.setLast_curr_time(0);
		TestApp.onEdt(() -> { tl.setCurrTime(1800); return null; });
		// A track count other than the one a new project gets: the new-project step expects 3,
		// reopening expects 4 again.
		Preference.getPreference().setTrack_max(4);
	}

	@Test
	public void saveNewAndOpenRestoreTheWholeProject() throws Exception {
		buildProject();
		File project = new File(DaltaNix.getDaltanix().projectfile);
		// Ctrl+S: 保存工程并生成ASS字幕
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().reGenASSAndProj(true, false); return null; });
		assertTrue(TestApp.waitFor(() -> project.exists(), 10));
		assertTrue(new File(dir, "talk.ass").exists());
		String saved = FileUtils.readFileToString(project, "UTF-8");

		TestApp.clickMenu("文件", "新建工程");
		TestApp.clickDialogButton("确认新建工程", "确定");
		// The new project runs after the confirmation, so the wait covers the blocks being
		// cleared.
		assertTrue(TestApp.waitFor(() -> tl.getBlocks().isEmpty(), 10));
		TestApp.flushEdt();
		assertEquals(3, Preference.getPreference().getTrack_max());

		// Another video by 导入音视频文件: its project is saved beside it, and the first stays as saved.
		TestApp.clickMenu("文件", "导入音视频文件");
		// The open dialog is answered with the copy; the wait ends once the app's video path has
		// switched to it.
		TestApp.answerFileDialog(second);
		assertTrue(TestApp.waitFor(() -> DaltaNix.getDaltanix().videofile.equals(second.getAbsolutePath()), 10));
		TestApp.block("另一段", 500, 900, 1);
		// This save writes second.atpj, named after the new video, and talk.atpj must still hold
		// the text saved earlier.
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().reGenASSAndProj(true, false); return null; });
		assertTrue(TestApp.waitFor(() -> new File(dir, "second.atpj").exists(), 10));
		assertEquals(saved, FileUtils.readFileToString(project, "UTF-8"));

		// The loop range is set to unset, so the last assertion shows whether opening the project
		// sets one.
		tl.repeat_start = -1;
		tl.repeat_end = -1;
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().openProjectFile(project); return null; });
		assertEquals(video.getAbsolutePath(), DaltaNix.getDaltanix().videofile);
		assertEquals(4, Preference.getPreference().getTrack_max());
		assertEquals("第二场重录", WorkspaceManager.getWM().getProjectComment());
		assertEquals(1800, tl.getLast_curr_time());
		assertEquals(1, TimeMarkManager.getTimeMarkManager().getMarks().size());
		assertEquals(MarkView.MARK_L, TimeMarkManager.getTimeMarkManager().getMarks().get(0).getMarkType());
		assertNotNull(V4PlusStyleManager.getV4PlusStyleManager().getStyleByName("Title"));
		assertEquals(3, tl.getBlocks().size());
		// Sorted with Block's natural order, which the test expects to put the blocks back as a, b
		// and c.
		Collections.sort(tl.getBlocks());
		Block a = tl.getBlocks().get(0), b = tl.getBlocks().get(1), c = tl.getBlocks().get(2);
		// Pending event-thread work runs before any block text is read.
		TestApp.flushEdt();
		assertEquals("第一句", a.getText(false, ""));
		assertEquals(2, b.getLayer());
		// The binding is checked through b's name, against the blocks read from the file.
		assertTrue(a.haveChild(b.getName()));
		assertEquals(2500, c.time_start);
		assertEquals(2900, c.time_end);
		assertTrue(c.isHidden());
		assertEquals("Title", c.getStyleIns().getV4Style());
		assertEquals("the loop range stays unset", -1, tl.repeat_end);
	}

	@Test
	public void droppingAVideoOpensTheProjectBesideIt() throws Exception {
		buildProject();
		// Saved under the name the drop looks for: talk.atpj beside talk.mp4.
		tl.SaveProject(new File(dir, "talk.atpj"));
		// Reset so the three blocks counted next can only come from the project found beside the
		// dropped video.
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().InitDaltanix(); return null; });
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().readDroppedFile(Collections.singletonList(video).iterator()); return null; });
		assertEquals(3, tl.getBlocks().size());
		assertEquals("第二场重录", WorkspaceManager.getWM().getProjectComment());
		assertEquals(video.getAbsolutePath(), DaltaNix.getDaltanix().videofile);
	}

	@Test
	public void afterSaveAsLaterSavesGoToTheNewFile() throws Exception {
		buildProject();
		File other = new File(dir, "copy.atpj");
		// Deleted first so the exists wait proves Save As wrote it.
		other.delete();
		TestApp.clickMenu("文件", "工程文件另存为");
		TestApp.answerFileDialog(other);
		assertTrue(TestApp.waitFor(() -> other.exists(), 10));
		// One block goes after Save As; SaveProject(null) saves to the current project file, and
		// the count of 2 in copy.atpj shows that file is now the copy.
		TestApp.onEdt(() -> { tl.remove_block(tl.getBlocks().get(0)); return null; });
		tl.SaveProject(null);
		assertEquals(2, JsonBlocks.count(other));
		// The exit prompt names the file the saves go to.
		javax.swing.SwingUtilities.invokeLater(() -> DaltaNix.getDaltanix().Exit());
		javax.swing.JDialog prompt = TestApp.waitForDialog("退出时是否要保存工程");
		String message = TestApp.onEdt(() -> (String) TestApp.all(prompt, javax.swing.JOptionPane.class).get(0).getMessage());
		TestApp.clickDialogButton("退出时是否要保存工程", "取消");
		assertTrue(message, message.endsWith(other.getAbsolutePath()));
	}

	@Test
	public void importBlocksTextAndStylesFromAnotherProject() throws Exception {
		buildProject();
		// The built project saved once more as the source of all three imports.
		File source = new File(dir, "source.atpj");
		tl.SaveProject(source);
		TestApp.onEdt(() -> {
			// Reset and stripped of styles, so each import below is the only thing that can bring
			// its data back.
			DaltaNix.getDaltanix().InitDaltanix();
			V4PlusStyleManager.getV4PlusStyleManager().removeAllStyles();
			return null;
		});
		// Two target blocks at the times of a and c on track 1; importing text fills them from the
		// source.
		TestApp.block("旧一", 1000, 2000, 1);
		TestApp.block("旧二", 2500, 2900, 1);

		// Only the text changes: the first block by time reads 第一句 instead of 旧一.
		TestApp.onEdt(() -> { tl.importTextContent(source); return null; });
		TestApp.flushEdt();
		Collections.sort(tl.getBlocks());
		assertEquals("第一句", tl.getBlocks().get(0).getText(false, ""));

		TestApp.onEdt(() -> { tl.importAssStyles(source); return null; });
		assertNotNull(V4PlusStyleManager.getV4PlusStyleManager().getStyleByName("Title"));

		// Adds the source's three blocks to the two here, 2 + 3 = 5; each name must look up its
		// own block, so no added block reuses an id.
		TestApp.onEdt(() -> { tl.importTimeBlocks(source); return null; });
		assertEquals(5, tl.getBlocks().size());
		for (Block x : tl.getBlocks()) assertEquals("ids stay unique", x, tl.getBlockByHash(x.getName()));
	}

	/** Counts the blocks a saved project holds. */
	static class JsonBlocks {
		/**
		 * Counts the top-level blocks array of the saved JSON, so it checks the file as written
		 * and not the Timeline.
		 */
		static int count(File project) throws Exception {
			return new com.google.gson.JsonParser().parse(FileUtils.readFileToString(project, "UTF-8")).getAsJsonObject()
					.getAsJsonArray("blocks").size();
		}
	}
}

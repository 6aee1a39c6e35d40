/*
 * Drives block and track actions on the shared Timeline through menu items, synthesised key events
 * and direct undo manager calls, each test starting from an emptied timeline and capped at 60 s by
 * the Timeout rule. Key events are dispatched on the event thread and followed by TestApp.flushEdt
 * before results are read. Tests that change a preference, the auto-bind flag or the track count,
 * set it back at their end.
 */
package org.daltanix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.daltanix.TestApp;
import org.daltanix.core.Timeline;
import org.daltanix.preference.Preference;
import org.daltanix.views.components.EditorTextField;
import org.daltanix.views.components.TextLineNumber;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Block and track jobs: translation copies, a script line into a block, undo of typing, tracks,
 * and the advanced script editor.
 */
public class BlockJobsTest {

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * The singleton timeline, read by every test.
	 */
	static Timeline tl = Timeline.getTimeline();

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.start();
	}

	@Before
	public void emptyTimeline() throws Exception {
		TestApp.clearTimeline();
	}

	@Test
	public void translationCopiesAreBoundOnTheNextTrack() throws Exception {
		Block a = TestApp.block("原句", 1000, 2000, 1);
		TestApp.clickMenu("功能", "为所有字幕块创建用于翻译的副本");
		// The menu action runs on the event thread, so it is drained before the blocks are
		// counted.
		TestApp.flushEdt();
		assertEquals(2, tl.getBlocks().size());
		// The copy is the second block, after the original.
		Block copy = tl.getBlocks().get(1);
		assertEquals(2, copy.getLayer());
		assertEquals("原句", copy.getText(false, ""));
		assertTrue(a.haveChild(copy.getName()));
		assertEquals("专用组B marks translation copies", 7, copy.group);
	}

	@Test
	public void altEnterInTheEditorMovesTheRestIntoABoundBlockBelow() throws Exception {
		Block a = TestApp.block("前半后半", 1000, 2000, 1);
		boolean bind = Preference.getPreference().isAuto_bind_on_break_line();
		// With auto-bind on, the split-off block is bound to the original; the old value saved
		// above is set back at the end.
		Preference.getPreference().setAuto_bind_on_break_line(true);
		EditorTextField editor = TestApp.all(a, EditorTextField.class).get(0);
		// Enter on the block starts editing its text.
		TestApp.onEdt(() -> {
			a.dispatchEvent(new KeyEvent(a, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		TestApp.flushEdt();
		TestApp.onEdt(() -> {
			// Caret 2 splits "前半后半" into "前半", kept, and "后半", moved to the block below.
			editor.setCaretPosition(2);
			editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		TestApp.flushEdt();
		assertEquals("前半", a.getText(false, ""));
		assertEquals(2, tl.getBlocks().size());
		Block below = tl.getBlocks().get(1);
		assertEquals("后半", below.getText(false, ""));
		assertEquals(2, below.getLayer());
		assertTrue(a.haveChild(below.getName()));
		Preference.getPreference().setAuto_bind_on_break_line(bind);
	}

	@Test
	public void altDownTakesTheNextScriptLine() throws Exception {
		Block b = TestApp.block("", 1000, 2000, 1);
		TestApp.onEdt(() -> {
			// The script pane holds the lines; Alt+Down gives its first line to the block and
			// leaves the next one as current.
			DashboardNew.getDashboard().paneContent.setText("取来的一句\n下一句\n");
			b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		TestApp.flushEdt();
		assertEquals("取来的一句", b.getText(false, ""));
		assertEquals("下一句", DashboardNew.getDashboard().paneContent.getLine(false));
	}

	@Test
	public void typingInABlockCanBeUndoneAndRedone() throws Exception {
		Block b = TestApp.block("原文", 1000, 2000, 1);
		EditorTextField editor = TestApp.all(b, EditorTextField.class).get(0);
		// discardAllEdits leaves only this edit; setText replaces the text as a removal then an
		// insertion, two edits, hence two undo and two redo steps.
		TestApp.onEdt(() -> { tl.um.discardAllEdits(); editor.setText("改了"); return null; });
		assertTrue(tl.um.canUndo());
		TestApp.onEdt(() -> { tl.um.undo(); tl.um.undo(); return null; });
		assertEquals("原文", editor.getText());
		TestApp.onEdt(() -> { tl.um.redo(); tl.um.redo(); return null; });
		assertEquals("改了", editor.getText());
	}

	@Test
	public void appendAndRemoveATrack() throws Exception {
		int tracks = Preference.getPreference().getTrack_max();
		// The block sits on the last track, so removing that track must remove it too.
		TestApp.block("最后一轨", 1000, 2000, tracks);
		LayerControlPane layers = TestApp.all(org.daltanix.main.DaltaNix.tlx.getContentPane(), LayerControlPane.class).get(0);
		JMenuItem append = null, remove = null;
		// The track column's popup items are found by their text.
		for (java.awt.Component c : layers.menu.getComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals("在底部插入新轨道")) append = (JMenuItem) c;
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals("移除最后一条轨道")) remove = (JMenuItem) c;
		}
		// Effectively final copies for use inside the lambdas.
		JMenuItem appendItem = append, removeItem = remove;
		TestApp.onEdt(() -> { appendItem.doClick(); return null; });
		assertEquals(tracks + 1, Preference.getPreference().getTrack_max());
		// Two removals take the appended track and then the original last one, leaving tracks - 1;
		// each is posted with invokeLater because its confirmation waits for an answer.
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeLater(() -> removeItem.doClick());
			TestApp.clickDialogButton("确定要删除最后一条轨道吗？", "确定");
			TestApp.flushEdt();
		}
		assertEquals(tracks - 1, Preference.getPreference().getTrack_max());
		assertEquals("the last track's block went with it", 0, tl.getBlocks().size());
		// Restores the track count the other tests expect.
		TestApp.onEdt(() -> { Preference.getPreference().setTrack_max(tracks); return null; });
	}

	@Test
	public void advancedEditorMergesLinesAndShowsTheGutter() throws Exception {
		DashPaneContent pane = DashboardNew.getDashboard().paneContent;
		TestApp.onEdt(() -> { pane.setText("第一行\n第二行"); return null; });
		// Shown through invokeLater so this thread can go on to find the window.
		SwingUtilities.invokeLater(() -> new TextEditor(TestApp.all(pane, javax.swing.JTextArea.class).get(0)).setVisible(true));
		TextEditor editor = (TextEditor) TestApp.waitForWindow(TextEditor.class);
		TestApp.onEdt(() -> {
			// The editing area is the scroll view whose row header is a TextLineNumber, so finding
			// it also proves the gutter is there.
			JScrollPane scroll = TestApp.all(editor.getContentPane(), JScrollPane.class).stream()
					.filter(s -> s.getRowHeader() != null && s.getRowHeader().getView() instanceof TextLineNumber).findFirst().get();
			org.jdesktop.swingx.JXTextArea area = (org.jdesktop.swingx.JXTextArea) scroll.getViewport().getView();
			area.setCaretPosition(area.getText().indexOf("第二行"));
			// F2 with the caret at the start of the second line joins it to the first with a
			// space.
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
			assertEquals("第一行 第二行", area.getText());
			editor.dispose();
			return null;
		});
	}
}

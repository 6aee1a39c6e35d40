/*
 * Sends key presses and mouse clicks to the timeline pane, the main time label and the track
 * column, then checks the playhead time, the new block, the clipboard and track visibility. Each
 * test calls TestApp.start and clears the timeline first. key is public and static; MediaJobsTest
 * uses it for the Alt+Shift+F1 shortcut.
 */
package org.daltanix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.daltanix.TestApp;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.views.components.MainTimeLabel;
import org.junit.Before;
import org.junit.Test;

/**
 * Keys on the timeline, the time label and the track column.
 */
public class NavigationTest {

	static Timeline tl = Timeline.getTimeline();

	@Before
	public void start() throws Exception {
		TestApp.start();
		TestApp.clearTimeline();
	}

	/** Presses and releases the key on the timeline, as the user does. */
	public static void key(int code, int modifiers) throws Exception {
		TestApp.onEdt(() -> {
			TimelinePane p = TimelinePane.getTLPane();
			// Press and release are sent as a pair, both on the timeline pane.
			p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
			p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_RELEASED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	@Test
	public void bracketsJumpBetweenBlockBoundaries() throws Exception {
		TestApp.block("a", 1000, 2000, 1);
		TestApp.block("b", 3000, 4000, 1);
		TestApp.onEdt(() -> { tl.setCurrTime(1500); return null; });
		// From 1500, ] goes to the next boundary, 2000 at the end of a, then 3000 at the start of
		// b; [ goes back to 2000.
		key(KeyEvent.VK_CLOSE_BRACKET, 0);
		assertEquals(2000, tl.getCurrTime());
		key(KeyEvent.VK_CLOSE_BRACKET, 0);
		assertEquals(3000, tl.getCurrTime());
		key(KeyEvent.VK_OPEN_BRACKET, 0);
		assertEquals(2000, tl.getCurrTime());
	}

	@Test
	public void ctrlVPastesTheClipboardAsABlockAtThePlayhead() throws Exception {
		// The system clipboard is filled first; Ctrl+V reads it.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("粘贴的字幕"), null);
		TestApp.onEdt(() -> { tl.setCurrTime(5000); return null; });
		key(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(1, tl.getBlocks().size());
		assertEquals("粘贴的字幕", tl.getBlocks().get(0).getText(false, ""));
		assertEquals(5000, tl.getBlocks().get(0).time_start);
		// The new block lasts the preference's default block length.
		assertEquals(5000 + Preference.getPreference().getDefault_block_length(), tl.getBlocks().get(0).time_end);
	}

	@Test
	public void clickingTheTimeLabelCopiesTheTimecode() throws Exception {
		// 61500 ms is 1 minute, 1 second and 500 ms, shown as 00:01:01,500.
		TestApp.onEdt(() -> { tl.setCurrTime(61500); return null; });
		TestApp.flushEdt();
		String copied = TestApp.onEdt(() -> {
			MainTimeLabel label = TestApp.all(DaltaNix.tlx.getContentPane(), MainTimeLabel.class).get(0);
			// The label reacts through its mouse listeners, so a left click is handed to each
			// directly.
			for (java.awt.event.MouseListener l : label.getMouseListeners())
				l.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		});
		assertEquals("00:01:01,500", copied);
	}

	@Test
	public void clickingATrackInTheColumnHidesAndShowsIt() throws Exception {
		Preference p = Preference.getPreference();
		// The ruler height plus one track plus half a track lands in the middle of the second
		// track row, the layer checked at index 2 below.
		int y = p.getRuler_hight() + p.getTrack_hight() + p.getTrack_hight() / 2;
		Runnable click = () -> {
			LayerControlPane layers = TestApp.all(DaltaNix.tlx.getContentPane(), LayerControlPane.class).get(0);
			for (java.awt.event.MouseListener l : layers.getMouseListeners())
				l.mouseClicked(new MouseEvent(layers, MouseEvent.MOUSE_CLICKED, 0, 0, 5, y, 1, false));
		};
		TestApp.onEdt(() -> { click.run(); return null; });
		// The first click hides the track and the second shows it again.
		assertFalse(tl.layer_visiable[2]);
		TestApp.onEdt(() -> { click.run(); return null; });
		assertTrue(tl.layer_visiable[2]);
	}
}

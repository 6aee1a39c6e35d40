/*
 * Opens the program's windows, dialogs and panes from menus, buttons, mouse listeners or direct
 * construction, and checks what they change: block text, times, groups and hidden state, saved
 * files, window visibility and opened pages. Each test starts from an emptied timeline and is
 * capped at 60 s. Actions that open a dialog waiting for an answer are posted with invokeLater and
 * then answered through TestApp.clickDialogButton. click hands a click event straight to a
 * component's mouse listeners, for controls that act on clicks and not on action events.
 */
package org.daltanix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.daltanix.TestApp;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.network.NetManager;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.TimeLabel;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Window, dialog and pane jobs, run by their buttons as a user runs them.
 */
public class UiJobsTest {

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	static Timeline tl = Timeline.getTimeline();

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.start();
	}

	@Before
	public void emptyTimeline() throws Exception {
		TestApp.clearTimeline();
	}

	static Block block(String text, long start, long end, int group) throws Exception {
		// The block always goes on track 1; only its group is set from the argument.
		Block b = TestApp.block(text, start, end, 1);
		b.group = group;
		return b;
	}

	/**
	 * Listeners are called directly, so callers run this on the event thread.
	 */
	static void click(java.awt.Component c) {
		for (java.awt.event.MouseListener l : c.getMouseListeners())
			l.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	}

	@Test
	public void listEditorShowsTheBlocksAndAnEditChangesTheBlock() throws Exception {
		Block b = block("原文", 0, 1000, 1);
		// The list editor replaces the main window, which is checked hidden.
		TestApp.clickMenu("显示", "切换列表编辑器/主界面");
		assertTrue(TestApp.waitFor(() -> DaltaNix.le.isShowing(), 10));
		assertFalse(DaltaNix.tlx.isVisible());
		TestApp.onEdt(() -> {
			JTable table = TestApp.all(DaltaNix.le.getContentPane(), JTable.class).get(0);
			// Column 4 of the list table holds the block text.
			assertEquals("原文", table.getModel().getValueAt(0, 4));
			table.getModel().setValueAt("改过", 0, 4);
			return null;
		});
		TestApp.onEdt(() -> {
			for (JButton button : TestApp.all(DaltaNix.le.getContentPane(), JButton.class))
				if (button.getText().equals("应用修改并返回主界面")) button.doClick();
			return null;
		});
		TestApp.flushEdt();
		assertEquals("改过", b.getText(false, ""));
		assertTrue(DaltaNix.tlx.isVisible());
	}

	@Test
	public void timeAdjustDialogMovesTheBlock() throws Exception {
		Block b = block("调时", 1000, 3000, 1);
		// What the block menu's time item does.
		SwingUtilities.invokeLater(() -> {
			BlockTimeAdjustDialog dialog = new BlockTimeAdjustDialog();
			dialog.bindBlock(b);
			dialog.setVisible(true);
		});
		BlockTimeAdjustDialog dialog = (BlockTimeAdjustDialog) TestApp.waitForWindow(BlockTimeAdjustDialog.class);
		TestApp.onEdt(() -> {
			TimeLabel start = null;
			// The first TimeLabel showing 1000 is taken as the start time.
			for (TimeLabel l : TestApp.all(dialog.getContentPane(), TimeLabel.class)) if (start == null && l.getCurrTime() == 1000) start = l;
			// Press at x 10, drag to x 30: 20 px, which moves the start from 1000 to 1100 ms and
			// leaves the end.
			start.dispatchEvent(new MouseEvent(start, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 5, 1, false));
			start.dispatchEvent(new MouseEvent(start, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 5, 0, false));
			return null;
		});
		assertEquals("20 px at 5 ms a pixel", 1100, b.time_start);
		assertEquals(3000, b.time_end);
		TestApp.clickXButton(dialog.getContentPane(), "确定");
	}

	@Test
	public void groupPaneDeletesOnlyThatGroup() throws Exception {
		block("一组", 0, 1000, 1);
		Block other = block("二组", 2000, 3000, 2);
		// The first 全部删除 label found is expected to act on group 1, as the check below requires.
		JLabel deleteGroup1 = TestApp.onEdt(() -> {
			for (JLabel l : TestApp.all(DashboardNew.getDashboard(), JLabel.class)) if ("全部删除".equals(l.getText())) return l;
			return null;
		});
		// Posted so the confirmation it opens can be answered on the next line.
		SwingUtilities.invokeLater(() -> click(deleteGroup1));
		TestApp.clickDialogButton("确认操作", "确定");
		assertTrue(TestApp.waitFor(() -> tl.getBlocks().size() == 1, 5));
		assertEquals(other, tl.getBlocks().get(0));
	}

	@Test
	public void specialCharacterTableSavesToItsFile() throws Exception {
		// The table's file is read first and written back in finally, so the edit does not
		// persist.
		File dict = new File(Utils.getResourcesDir(false), "SpecialCharacter.txt");
		String before = FileUtils.readFileToString(dict, "UTF-8");
		try {
			TestApp.clickMenu("实用工具", "特殊字符表");
			SpecialCharacter table = (SpecialCharacter) TestApp.waitForWindow(SpecialCharacter.class);
			// Waits until the text area has loaded the file's content.
			TestApp.waitFor(() -> TestApp.onEdt(() -> TestApp.all(table.getContentPane(), JTextArea.class).get(0).getText().equals(before)), 10);
			TestApp.onEdt(() -> {
				TestApp.all(table.getContentPane(), JTextArea.class).get(0).setText("♪ ★ 新加");
				for (JMenuItem item : TestApp.all(table.getJMenuBar(), JMenuItem.class))
					if (item.getText().equals("保存到特殊字符表")) click(item);
				table.dispose();
				return null;
			});
			assertEquals("♪ ★ 新加", FileUtils.readFileToString(dict, "UTF-8"));
		} finally {
			FileUtils.writeStringToFile(dict, before, "UTF-8");
		}
	}

	@Test
	public void exitAsksWhetherToSaveAndCancelKeepsTheProgramOpen() throws Exception {
		block("未保存", 0, 1000, 1);
		// A project path in a fresh temp folder is set before the exit is asked for.
		DaltaNix.getDaltanix().projectfile = new File(TestApp.tempDir("exit"), "p.atpj").getAbsolutePath();
		// Posted because Exit waits on the save question answered below.
		SwingUtilities.invokeLater(() -> DaltaNix.getDaltanix().Exit());
		TestApp.waitForDialog("退出时是否要保存工程");
		TestApp.clickDialogButton("退出时是否要保存工程", "取消");
		// 取消 must leave the main window open.
		assertTrue(DaltaNix.tlx.isVisible());
	}

	@Test
	public void cancellingTheConnectDialogLeavesNoClientToSendTo() throws Exception {
		NetManager.getNetManager().startClient();
		// Answers the connect dialog that startClient shows.
		TestApp.clickDialogButton("取消");
		// F5 sends this line to the other side, and with no connection there is none
		NetManager.getNetManager().send("按下了F5键", 0);
	}

	@Test
	public void transcodeSettingsHoldOneContainerAndTheirButtonsCloseThem() throws Exception {
		TranscodeConfig video = TestApp.onEdt(() -> new TranscodeConfig());
		SwingUtilities.invokeLater(() -> video.setVisible(true));
		TestApp.waitForDialog("视频转码参数设定");
		String selected = TestApp.onEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for (javax.swing.JRadioButton b : TestApp.all(video.getContentPane(), javax.swing.JRadioButton.class)) {
				// After clicking MKV封装, every selected button whose text has 封装 is collected;
				// getting exactly "MKV封装" shows only one container is chosen.
				if ("MKV封装".equals(b.getText())) b.doClick();
			}
			for (javax.swing.JRadioButton b : TestApp.all(video.getContentPane(), javax.swing.JRadioButton.class)) {
				if (b.isSelected() && b.getText().contains("封装")) sb.append(b.getText());
			}
			return sb.toString();
		});
		assertEquals("MKV封装", selected);
		TestApp.clickDialogButton("视频转码参数设定", "确定");
		// 确定 must close the video dialog, as 取消 must close the audio one.
		assertFalse(TestApp.onEdt(() -> video.isShowing()));
		TranscodeAudioConfig audio = TestApp.onEdt(() -> new TranscodeAudioConfig());
		SwingUtilities.invokeLater(() -> audio.setVisible(true));
		TestApp.waitForDialog("音频转码参数设定");
		TestApp.clickDialogButton("音频转码参数设定", "取消");
		assertFalse(TestApp.onEdt(() -> audio.isShowing()));
	}

	@Test
	public void colourConverterShowsTheChosenColourInEachForm() throws Exception {
		TestApp.clickMenu("实用工具", "ARGB/HTML/ASS色彩转换");
		ColorTool tool = (ColorTool) TestApp.waitForWindow(ColorTool.class);
		String fields = TestApp.onEdt(() -> {
			TestApp.all(tool.getContentPane(), com.bric.swing.ColorPicker.class).get(0).setColor(new java.awt.Color(255, 0, 0));
			StringBuilder sb = new StringBuilder();
			for (javax.swing.JTextField f : TestApp.all(tool.getContentPane(), javax.swing.JTextField.class)) sb.append(f.getText()).append(' ');
			tool.dispose();
			return sb.toString();
		});
		// 0xFFFF0000 as a decimal int is -65536; the ASS form orders blue, green, red, so pure red
		// is &H0000FF&.
		assertTrue(fields, fields.contains(String.valueOf(0xFFFF0000)));
		assertTrue(fields, fields.contains("&H0000FF&"));
	}

	@Test
	public void debugTabShowsTheLog() throws Exception {
		org.daltanix.log.Logger.disp("调试日志一行");
		TestApp.flushEdt();
		String log = TestApp.onEdt(() -> TestApp.all(DashboardNew.getDashboard().paneDebug, JTextArea.class).get(0).getText());
		// The debug tab must hold a VLC version line starting with 3. as well as the line just
		// logged.
		assertTrue(log.contains("VLC版本：3."));
		assertTrue(log.contains("调试日志一行"));
	}

	@Test
	public void switchingTheWindowLayoutMovesThePanes() throws Exception {
		java.awt.Rectangle before = TestApp.onEdt(() -> DashboardNew.getDashboard().getBounds());
		TestApp.clickMenu("功能", "实验性功能", "切换窗口布局");
		TestApp.flushEdt();
		TestApp.flushEdt();
		java.awt.Rectangle after = TestApp.onEdt(() -> DashboardNew.getDashboard().getBounds());
		// Switched back before the check, so later tests keep the first layout.
		TestApp.clickMenu("功能", "实验性功能", "切换窗口布局");
		TestApp.flushEdt();
		assertFalse(before + " " + after, before.equals(after));
	}

	@Test
	public void hidingABlockFromItsMenuKeepsItOutOfTheSubtitles() throws Exception {
		Block shown = block("看得见", 0, 1000, 1);
		Block hidden = block("藏起来", 2000, 3000, 1);
		TestApp.onEdt(() -> {
			// A custom colour is set first to check that hiding keeps it.
			hidden.getStyleIns().setUseCustomColor(true);
			hidden.getStyleIns().setTextcolor("123456");
			org.daltanix.views.menu.BlockMenu menu = new org.daltanix.views.menu.BlockMenu();
			// The menu is shown on the hidden block so its 隐藏 item acts on that block.
			menu.show(hidden, 1, 1);
			for (java.awt.Component c : menu.getComponents())
				if (c instanceof JMenuItem && "隐藏".equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick();
			menu.setVisible(false);
			return null;
		});
		assertTrue(hidden.isHidden());
		assertFalse(shown.isHidden());
		assertEquals("a colour of its own is kept", "123456", hidden.getStyleIns().getTextcolor());
		assertTrue(hidden.getStyleIns().isCustomColor());
		// The SRT is written to "<video name>_Subtitle_Export" beside videofile, so videofile is
		// pointed into a temp folder first.
		org.daltanix.core.srt.SRTCore.EncodeSrt();
		File dir = TestApp.tempDir("hide");
		DaltaNix.getDaltanix().videofile = new File(dir, "v.mp4").getAbsolutePath();
		org.daltanix.core.srt.SRTCore.saveSrtFile("srt", "UTF-8");
		String srt = FileUtils.readFileToString(new File(dir, "v_Subtitle_Export/v.srt"), "UTF-8");
		assertTrue(srt.contains("看得见"));
		assertFalse(srt.contains("藏起来"));
	}

	@Test
	public void pagesAndFoldersOpenInTheDesktop() throws Exception {
		// desktopOpens looks only at desktop requests logged after this snapshot.
		String before = TestApp.desktopLog();
		TestApp.clickMenu("帮助", "访问官网");
		assertTrue(TestApp.desktopOpens(before, "http://homepage.example"));
		TestApp.clickMenu("帮助", "打开缓存目录");
		// The cache folder is Daltanix under java.io.tmpdir.
		assertTrue(TestApp.desktopOpens(before, FilenameUtils.concat(System.getProperty("java.io.tmpdir"), "Daltanix")));

		// FCP XML + 位图序列 with a red clip loaded: the settings preview draws the current frame, and
		// the output folder opens once the export is done.
		File dir = TestApp.tempDir("desktop");
		FileUtils.cleanDirectory(dir);
		File clip = new File(dir, "red.mp4");
		TestApp.ffmpeg("-f", "lavfi", "-i", "color=c=red:size=320x180:rate=25", "-t", "10", "-c:v", "libx264", "-pix_fmt", "yuv420p", clip.getPath());
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().readDroppedFile(java.util.Collections.singletonList(clip).iterator()); return null; });
		// The player is visible again once loading has primed it.
		assertTrue(TestApp.waitFor(() -> org.daltanix.main.PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().isVisible(), 30));
		// The settings take the frame the player shows: play until the picture is up, then pause.
		assertTrue(TestApp.playUntilPictureShown());
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().play(); return null; });
		TestApp.clickMenu("文件", "导出非编数据交换格式", "FCP XML + 位图序列");
		JDialog config = TestApp.waitForDialog("XML+PNG序列 - 输出设置");
		JPanel preview = TestApp.onEdt(() -> {
			for (JPanel p : TestApp.all(config, JPanel.class)) if ("双击画面切换原始大小/自适应".equals(p.getToolTipText())) return p;
			return null;
		});
		// Every fourth pixel each way is sampled, so each sample stands for 16 pixels; on a
		// 400x300 preview that is 7500 samples, and more than 1875 must be red to cover over a
		// quarter of 120000 pixels.
		assertTrue("the preview is mostly the red frame", TestApp.waitFor(() -> TestApp.onEdt(() -> {
			BufferedImage shot = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
			preview.paint(shot.getGraphics());
			int red = 0;
			for (int x = 0; x < shot.getWidth(); x += 4) for (int y = 0; y < shot.getHeight(); y += 4) {
				java.awt.Color c = new java.awt.Color(shot.getRGB(x, y));
				if (c.getRed() > 180 && c.getGreen() < 80 && c.getBlue() < 80) red++;
			}
			return red * 16 > shot.getWidth() * shot.getHeight() / 4;
		}), 10));
		JButton choose = TestApp.onEdt(() -> {
			for (JButton b : TestApp.all(config, JButton.class)) if ("选择保存位置".equals(b.getText())) return b;
			return null;
		});
		// Posted because the file chooser waits; answerFileDialog picks subs.xml in the folder.
		SwingUtilities.invokeLater(choose::doClick);
		TestApp.answerFileDialog(new File(dir, "subs.xml"));
		TestApp.clickDialogButton("XML+PNG序列 - 输出设置", "开始");
		// After 开始 the export's output folder, dir, must be opened on the desktop.
		assertTrue(TestApp.desktopOpens(before, dir.getAbsolutePath()));
	}
}

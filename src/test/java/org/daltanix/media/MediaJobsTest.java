/*
 * Runs the program's media jobs on one generated clip and checks their results. loadClip has
 * ffmpeg build a 6-second 320x240 video with a 440 Hz sine track, drops it on the window, and
 * waits until the wave is extracted and the player is visible. The static dir and clip are shared
 * by all the tests, and each job writes beside the clip in a folder named after it, so results are
 * found by path. probe runs ffprobe and returns codec names and duration one per line; several
 * tests poll it with TestApp.waitFor until the expected streams appear, and TranscodeCancelTest
 * reuses it.
 */
package org.daltanix.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collections;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;

import org.daltanix.TestApp;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.WorkspaceManager;
import org.daltanix.media.wave.SpectrumManager;
import org.daltanix.utils.FFMPEGUtils;
import org.apache.commons.io.FileUtils;
import org.daltanix.views.Block;
import org.daltanix.views.MediaInfoTool;
import org.daltanix.views.NavigationTest;
import org.daltanix.views.WatermarkDialog;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The media jobs on a 6 s clip with a 440 Hz tone, each started as its menu item starts it.
 */
public class MediaJobsTest {

	/**
	 * The working folder, emptied in loadClip so that no earlier output can satisfy a check.
	 */
	static File dir;
	static File clip;

	@BeforeClass
	public static void loadClip() throws Exception {
		TestApp.start();
		dir = TestApp.tempDir("media");
		FileUtils.cleanDirectory(dir);
		// The name holds spaces and CJK characters, so every job below has to carry such a path
		// through file names and ffmpeg arguments.
		clip = new File(dir, "clip a 视频.mp4");
		// Both lavfi sources never end on their own; -t 6 stops the output at 6 s, which gives the
		// videolength of about 6000 ms checked below.
		TestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=frequency=440",
				"-t", "6", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", clip.getPath());
		// Dropping a media file on the window loads it.
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().readDroppedFile(Collections.singletonList(clip).iterator()); return null; });
		// The wave field is filled when audio extraction ends; up to 30 s is allowed for it.
		assertTrue(TestApp.waitFor(() -> AudioExtractFFmpegToWave.wave != null, 30));
		// PrepareBeforePlay hides the player while it primes it, and shows it when done.
		assertTrue(TestApp.waitFor(() -> org.daltanix.main.PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().isVisible(), 30));
	}

	/** ffprobe's answer for one file: stream codec names and duration. */
	static String probe(File f) throws Exception {
		// With csv=p=0 each value is printed bare on its own line: for the burnt clip this is
		// "h264", "aac", then the duration in seconds.
		Process p = new ProcessBuilder(FFMPEGUtils.getFFprobeFileFullPath(), "-v", "error", "-show_entries",
				"stream=codec_name:format=duration", "-of", "csv=p=0", f.getPath()).start();
		StringBuilder sb = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) sb.append(line).append('\n');
		}
		// The output is read to its end before waitFor, so ffprobe cannot stall on a full pipe.
		p.waitFor();
		return sb.toString();
	}

	@Test
	public void loadingMediaExtractsTheWaveAndSetsTheLength() throws Exception {
		assertEquals(clip.getAbsolutePath(), DaltaNix.getDaltanix().videofile);
		// videolength is in milliseconds and must be within 50 of 6000.
		assertEquals(6000, DaltaNix.getDaltanix().videolength, 50);
		assertEquals(11, Timeline.getTimeline().time_total);
		short[] amplitudes = AudioExtractFFmpegToWave.wave.getAmplitudes();
		// At 6000 samples a second, 6 s of audio gives 36000 amplitudes; 600 of slack is 1%.
		assertEquals(6000, AudioExtractFFmpegToWave.wave.getWaveHeader().getSampleRate());
		assertEquals(36000, amplitudes.length, 600);
		short max = 0;
		for (short a : amplitudes) max = (short) Math.max(max, Math.abs(a));
		// The peak is taken as an absolute value, so it has to be above 10 for the tone to be
		// there and at most 128.
		assertTrue("the tone is in the wave, centred on 0", max > 10 && max <= 128);
	}

	@Test
	public void rateComboSetsThePlayersRate() throws Exception {
		// The rate combo is the one whose selected item is "1x", so this lookup works only while
		// the rate is at 1x.
		javax.swing.JComboBox<?> rate = TestApp.onEdt(() -> {
			for (javax.swing.JComboBox<?> c : TestApp.all(DaltaNix.tlx.getContentPane(), javax.swing.JComboBox.class))
				if ("1x".equals(c.getSelectedItem())) return c;
			return null;
		});
		TestApp.onEdt(() -> { rate.setSelectedItem("2x"); return null; });
		uk.co.caprica.vlcj.player.MediaPlayer player = org.daltanix.main.PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer();
		// The player takes the new rate on its own schedule, so it is polled for up to 5 s.
		assertTrue(TestApp.waitFor(() -> player.getRate() == 2f, 5));
		// Puts the player back at 1x for the tests that play the clip later.
		TestApp.onEdt(() -> { rate.setSelectedItem("1x"); return null; });
	}

	@Test
	public void extractAudioAsWav() throws Exception {
		TestApp.clickMenu("文件", "提取音频");
		TestApp.clickDialogButton("WAV");
		// The export goes to a "<name>_Audio_Export" folder beside the clip, keeping the base
		// name.
		File out = new File(dir, "clip a 视频_Audio_Export/clip a 视频.wav");
		// pcm_s16le is the 16-bit PCM codec of a WAV file; the check retries until ffprobe can
		// read it.
		assertTrue(TestApp.waitFor(() -> probe(out).contains("pcm_s16le"), 30));
	}

	@Test
	public void burnSubtitlesIntoH264() throws Exception {
		// The block is created on the event thread, as the other Swing components here.
		Block b = TestApp.onEdt(() -> new Block("字幕"));
		b.time_start = 1000;
		b.time_end = 3000;
		TestApp.onEdt(() -> { Timeline.getTimeline().add_block(b, 1, false); return null; });
		TestApp.clickMenu("文件", "视频转码输出/压制");
		TestApp.clickDialogButton("开始转码");
		File out = new File(dir, "clip a 视频_Video_Export/clip a 视频.mp4");
		// Passes only once ffprobe reads a video stream, an audio stream and a duration starting
		// with "6.", so an unfinished file keeps the wait going.
		assertTrue(TestApp.waitFor(() -> probe(out).startsWith("h264\naac\n6."), 60));
		// The third line is the duration in seconds, allowed 0.2 s either side of 6.
		assertEquals(6.0, Double.parseDouble(probe(out).split("\n")[2]), 0.2);
	}

	@Test
	public void burnWatermarkIntoH265() throws Exception {
		// The watermark dialog's buttons: an opened image gets a new id, "应用" writes it, "启用水印" enables it.
		BufferedImage mark = new BufferedImage(320, 240, BufferedImage.TYPE_INT_ARGB);
		// A 40x40 opaque red square in the top-left corner; the rest of the image stays
		// transparent.
		for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) mark.setRGB(x, y, 0xFFFF0000);
		TestApp.clickMenu("功能", "设定水印");
		// The menu opens the dialog later on the event thread, so its showing is polled.
		assertTrue(TestApp.waitFor(() -> TestApp.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof WatermarkDialog && w.isShowing()) return true;
			return false;
		}), 10));
		TestApp.onEdt(() -> {
			Watermark.creatNewUuid();
			Watermark.setWatermarkImage(mark);
			Watermark.setEnableWatermark(true);
			return null;
		});
		try {
			TestApp.clickMenu("文件", "视频转码输出/压制(H.265)");
			TestApp.clickDialogButton("开始转码");
			File out = new File(dir, "clip a 视频_Video_Export/clip a 视频.h265.mp4");
			File frame = new File(dir, "frame.png");
			assertTrue(TestApp.waitFor(() -> probe(out).startsWith("hevc\n"), 90));
			// Grabs one frame at 1 s to check the burnt-in mark.
			TestApp.ffmpeg("-ss", "1", "-i", out.getPath(), "-frames:v", "1", frame.getPath());
			int rgb = ImageIO.read(frame).getRGB(10, 10);
			// Pixel (10, 10) lies inside the red square; bits 16 to 23 are red and must be above
			// 200, bits 8 to 15 are green and must be below 60.
			assertTrue("the watermark's red corner is burnt in", ((rgb >> 16) & 0xFF) > 200 && ((rgb >> 8) & 0xFF) < 60);
		} finally {
			// The watermark is switched off and its dialog closed even when the checks fail, so no
			// later burn carries it.
			Watermark.setEnableWatermark(false);
			java.awt.Window dialog = TestApp.waitForWindow(WatermarkDialog.class);
			TestApp.onEdt(() -> { dialog.dispose(); return null; });
		}
	}

	@Test
	public void importAssTurnsDialoguesIntoBlocks() throws Exception {
		File ass = new File(dir, "sub.ass");
		// Two dialogues: 1.00 to 2.50 s and 3.00 to 4.00 s.
		FileUtils.writeStringToFile(ass, "[Script Info]\nScriptType: v4.00+\n\n[V4+ Styles]\n"
				+ "Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n"
				+ "Style: Default,Arial,20,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,2,0,2,10,10,10,1\n\n[Events]\n"
				+ "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
				+ "Dialogue: 0,0:00:01.00,0:00:02.50,Default,,0,0,0,,第一句\n"
				+ "Dialogue: 0,0:00:03.00,0:00:04.00,Default,,0,0,0,,second line\n", "UTF-8");
		// Blocks left by earlier tests stay on the timeline, so the check counts the two added
		// ones against this number.
		int before = Timeline.getTimeline().getBlocks().size();
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().readDroppedFile(Collections.singletonList(ass).iterator()); return null; });
		// The import goes through a preview and then a group choice before any block is added.
		TestApp.continueImportPreview();
		TestApp.clickDialogButton("选择分组", "确定");
		assertTrue(TestApp.waitFor(() -> Timeline.getTimeline().getBlocks().size() == before + 2, 30));
		// Drains queued event-thread work before the blocks are read.
		TestApp.flushEdt();
		boolean found = false;
		for (Block b : Timeline.getTimeline().getBlocks()) {
			if (b.getText(false, "").equals("第一句")) {
				found = true;
				// 0:00:01.00 becomes 1000 ms and 0:00:02.50 becomes 2500 ms.
				assertEquals(1000, b.time_start);
				assertEquals(2500, b.time_end);
			}
		}
		assertTrue(found);
	}

	@Test
	public void developerMovExportKeepsEverySpanOfBlocksThatFollowEachOther() throws Exception {
		// Only the three blocks below may decide the export.
		TestApp.clearTimeline();
		TestApp.block("一", 1000, 2000, 1);
		TestApp.block("二", 2000, 3000, 1);
		TestApp.block("三", 3000, 4000, 1);
		// Alt+Shift+F1 on the timeline opens the dialog with the 导出MOV button.
		NavigationTest.key(KeyEvent.VK_F1, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		TestApp.clickDialogButton("导出MOV");
		File out = new File(dir, "clip a 视频.vfr.mov");
		// Waits until the last line of ffprobe's output is a number, meaning the duration is
		// readable.
		assertTrue(TestApp.waitFor(() -> probe(out).matches("(?s).*\\n[0-9.]+\\n"), 60));
		String[] lines = probe(out).split("\n");
		// the gap before the first block, then the three blocks, end at 4 s
		assertEquals(4.0, Double.parseDouble(lines[lines.length - 1]), 0.05);
		// Cleared again so these blocks do not reach later tests.
		TestApp.clearTimeline();
	}

	@Test
	public void muxIntoMkv() throws Exception {
		TestApp.clickMenu("文件", "将视频与ASS文件封装到MKV");
		File out = new File(dir, "clip a 视频_Video_Export/clip a 视频.mkv");
		// "ass" appears as the codec name of the muxed subtitle stream.
		assertTrue(TestApp.waitFor(() -> out.exists() && probe(out).contains("ass"), 30));
	}

	@Test
	public void snapshotIsAPngOfTheVideoSize() throws Exception {
		File folder = new File(dir, "clip a 视频_Snapshot_Export");
		// VLC grabs the next frame it shows, so the shot is taken while the clip plays (from 1 s).
		TestApp.onEdt(() -> { Timeline.getTimeline().setCurrTime(1000); return null; });
		assertTrue(TestApp.playUntilPictureShown());
		TestApp.clickMenu("功能", "保存当前时间点截图");
		// listFiles gives null until the folder exists.
		boolean saved = TestApp.waitFor(() -> folder.listFiles() != null && folder.listFiles().length > 0, 10);
		// play() pauses the clip that playUntilPictureShown started, and runs before the assert so
		// the player is paused even when no file was saved.
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().play(); return null; });
		assertTrue(saved);
		BufferedImage img = ImageIO.read(folder.listFiles()[0]);
		// The shot has the clip's own size, 320x240.
		assertEquals(320, img.getWidth());
		assertEquals(240, img.getHeight());
	}

	@Test
	public void spectrogramGoesBehindTheTimeline() throws Exception {
		TestApp.clickMenu("功能", "实验性功能", "生成频谱图");
		// The spectrum is built in the background; isReady is polled before the result is read.
		assertTrue(TestApp.waitFor(() -> SpectrumManager.getSpectrumManager().isReady(), 30));
		assertNotNull(SpectrumManager.getSpectrumManager().getSpectrum());
	}

	@Test
	public void mediaInfoTableHoldsTheCodecNames() throws Exception {
		// The media info JSON is filled after loading, so it is awaited before the tool opens.
		assertTrue(TestApp.waitFor(() -> WorkspaceManager.getWM().getMainMedia().getMediaInfoJsonObject() != null, 20));
		TestApp.clickMenu("检查", "显示当前媒体文件信息");
		// Collects the table text of every showing MediaInfoTool window and looks for both codec
		// names.
		assertTrue(TestApp.waitFor(() -> TestApp.onEdt(() -> {
			StringBuilder cells = new StringBuilder();
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof MediaInfoTool && w.isShowing()) cells.append(TestApp.tableText(w));
			}
			return cells.indexOf("h264") >= 0 && cells.indexOf("aac") >= 0;
		}), 10));
		// The tool is closed so later window lookups cannot find it.
		java.awt.Window tool = TestApp.waitForWindow(MediaInfoTool.class);
		TestApp.onEdt(() -> { tool.dispose(); return null; });
	}
}

/*
 * Loads a 60-second 1280x720 clip, starts the burn-in job, and cancels it from its progress window
 * through the close button and the confirmation dialog. The output must still be readable by
 * ffprobe, with a duration under 55 s, which shows ffmpeg stopped before the end of the clip.
 */
package org.daltanix.media;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.daltanix.TestApp;
import org.daltanix.main.DaltaNix;
import org.junit.Test;

/**
 * Cancelling a burn-in from its progress window stops ffmpeg early.
 */
public class TranscodeCancelTest {

	@Test
	public void cancelStopsTheTranscode() throws Exception {
		TestApp.start();
		File dir = TestApp.tempDir("cancel");
		File clip = new File(dir, "long.mp4");
		TestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=1280x720:rate=25", "-f", "lavfi", "-i", "sine", "-t", "60",
				"-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", clip.getPath());
		TestApp.onEdt(() -> { DaltaNix.getDaltanix().readDroppedFile(Collections.singletonList(clip).iterator()); return null; });
		assertTrue(TestApp.waitFor(() -> AudioExtractFFmpegToWave.wave != null, 30));
		TestApp.clickMenu("文件", "视频转码输出/压制");
		TestApp.clickDialogButton("开始转码");
		JDialog progress = TestApp.waitForDialog("字幕压制/视频转码中…");
		JButton close = TestApp.onEdt(() -> {
			// The close button is found by its text.
			for (JButton b : TestApp.all(progress, JButton.class)) if ("\uf00d".equals(b.getText())) return b;
			return null;
		});
		// The button reacts through its mouse listeners, so a click event is handed to each; it is
		// posted with invokeLater because the confirmation it opens waits until it is answered on
		// the next line.
		SwingUtilities.invokeLater(() -> {
			for (java.awt.event.MouseListener l : close.getMouseListeners())
				l.mouseClicked(new java.awt.event.MouseEvent(close, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
		TestApp.clickDialogButton("确定要取消转码？", "确定");
		File out = new File(dir, "long_Video_Export/long.mp4");
		// Three lines mean both streams and the duration can be read.
		assertTrue(TestApp.waitFor(() -> MediaJobsTest.probe(out).split("\\n").length == 3, 30));
		double seconds = Double.parseDouble(MediaJobsTest.probe(out).split("\\n")[2]);
		assertTrue("stopped at " + seconds + " s", seconds < 55);
	}
}

/*
 * Drives the running application through its 语音识别 menu, with one app instance started once for
 * both tests. The first test writes a synthetic tone wav and sets it as the video file if none is
 * loaded. It then runs the automatic split and checks for six marks, alternating left and right,
 * at expected times. The second test checks that activation without its server shows a failure
 * dialog and leaves authorisation off.
 */
package org.daltanix.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;

import org.daltanix.TestApp;
import org.daltanix.core.TimeMarkManager;
import org.daltanix.main.DaltaNix;
import org.daltanix.views.MarkView;
import org.daltanix.voice.vad1.VadDialog;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * 语音识别: the automatic split by voice activity, and the online recognition's activation gate.
 */
public class VoiceTest {

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.start();
	}

	@Test
	public void autoSplitMarksEachVoicedStretch() throws Exception {
		// The wav that loading a video extracts: tone 0-1 s and 2-3 s, a 0.2 s tone (shorter than
		// the 400 ms minimum voice), then 5-5.5 s and 5.6-6.2 s (a 100 ms gap, under the 150 ms
		// minimum silence).
		File wav = new File(System.getProperty("java.io.tmpdir"), "Daltanix/tempaudio.wav");
		TestApp.ffmpeg("-f", "lavfi", "-i", "aevalsrc=(between(t\\,0\\,1)+between(t\\,2\\,3)+between(t\\,3.5\\,3.7)"
				+ "+between(t\\,5\\,5.5)+between(t\\,5.6\\,6.2))*0.5*sin(2*PI*440*t):s=48000:d=7",
				"-acodec", "pcm_u8", "-ac", "1", "-ar", "6000", wav.getPath());
		// Only fills an empty videofile; a file already loaded is left in place.
		if (DaltaNix.getDaltanix().videofile.equals("")) DaltaNix.getDaltanix().videofile = wav.getPath();

		TestApp.clickMenu("语音识别", "自动切分时间轴");
		VadDialog dialog = (VadDialog) TestApp.waitForWindow(VadDialog.class);
		TestApp.clickXButton(dialog, "自动分轴");
		Vector<MarkView> marks = TimeMarkManager.getTimeMarkManager().getMarks();
		// Marks can appear after the click returns, so this polls for the count rather than
		// reading it once.
		assertTrue(TestApp.waitFor(() -> marks.size() == 6, 20));
		// Voice 0-1 s gives 0 and 1160 ms, 2-3 s gives 1900 and 3160, and 5-6.2 s, joined across
		// the short gap, gives 4900 and 6360; each is checked within 20 ms.
		long[] expected = { 0, 1160, 1900, 3160, 4900, 6360 };
		Vector<MarkView> sorted = TimeMarkManager.getTimeMarkManager().getSortedMarks();
		for (int i = 0; i < 6; i++) {
			assertEquals("mark " + i, expected[i], sorted.get(i).getTime(), 20);
			// Even positions are starts (MARK_L), odd ones ends (MARK_R).
			assertEquals(i % 2 == 0 ? MarkView.MARK_L : MarkView.MARK_R, sorted.get(i).getMarkType());
		}
		// Swing windows are disposed on the event thread.
		TestApp.onEdt(() -> { dialog.dispose(); return null; });
	}

	@Test
	public void activationWithoutTheServerFailsAndRecognitionStaysOff() throws Exception {
		TestApp.clickMenu("语音识别", "在线激活语音识别");
		JDialog failure = TestApp.waitForDialog("授权初始化失败");
		TestApp.onEdt(() -> { failure.dispose(); return null; });
		assertFalse(GetBDASRAuth.isAUTH());
	}
}

/*
 * Cuts normalised 8-bit audio into 10 ms frames and takes each frame's peak distance from 0.5,
 * scaled to 0..1, as its level. Loud frames are joined into segments separated by silences of at
 * least the minimum length. Short segments are dropped and the rest are padded. Each padded
 * segment then becomes a start and end mark on the event thread, while the button shows progress.
 */
package org.daltanix.voice.vad1;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.daltanix.core.TimeMarkManager;
import org.daltanix.views.MarkView;
import org.daltanix.views.components.XButton;

/**
 * 门限法语音检测：按 VadManager 的参数找出所有语音段，每段在时间轴上标出起点（MARK_L）与终点（MARK_R）。
 */
public class VadCore {

	// 每 10 毫秒为一帧
	private static final int FRAME_MILLIS = 10;

	private final XButton button;

	public VadCore(XButton button) {
		this.button = button;
	}

	/**
	 * samples 为归一化的 8 位样本（0..1，静音在 0.5）。
	 */
	public void findAllDialoge(double[] samples, int sampleRate) {
		VadManager vm = VadManager.getIns();
		String label = button.getText();
		// 8000 Hz gives 80 samples per frame, and a trailing partial frame is ignored.
		int frame = Math.max(1, sampleRate * FRAME_MILLIS / 1000);
		int frames = samples.length / frame;
		List<long[]> voices = new ArrayList<long[]>();
		long voiceStart = -1;
		long lastVoice = -1;
		for (int f = 0; f < frames; f++) {
			double level = 0;
			for (int i = f * frame; i < (f + 1) * frame; i++) {
				level = Math.max(level, 2 * Math.abs(samples[i] - 0.5));
			}
			long t = (long) f * FRAME_MILLIS;
			if (level > vm.getThreshold()) {
				// Silence is counted from the end of the last loud frame. With lastVoice at 990
				// and t at 1300, 1300-990-10 = 300, so a 300 ms minimum closes the segment at
				// 1000.
				if (voiceStart >= 0 && t - lastVoice - FRAME_MILLIS >= vm.getMIN_SILENCE_MILLIS()) {
					voices.add(new long[] { voiceStart, lastVoice + FRAME_MILLIS });
					voiceStart = -1;
				}
				if (voiceStart < 0) voiceStart = t;
				lastVoice = t;
			}
			// Progress updates once per 1000 frames, which is every 10 s of audio.
			if (f % 1000 == 0) {
				showProgress(label + " " + (f * 100 / frames) + "%");
			}
		}
		if (voiceStart >= 0) voices.add(new long[] { voiceStart, lastVoice + FRAME_MILLIS });

		final List<long[]> marks = new ArrayList<long[]>();
		for (long[] v : voices) {
			if (v[1] - v[0] < vm.getMIN_VOICE_MILLIS()) continue;
			long start = Math.max(0, v[0] - vm.getTIME_GO_AHEAD());
			long end = v[1] + vm.getTIME_GO_LONGER();
			// When padding makes marks overlap, the previous end is cut back to this start.
			if (!marks.isEmpty() && marks.get(marks.size() - 1)[1] > start) {
				marks.get(marks.size() - 1)[1] = start;
			}
			marks.add(new long[] { start, end });
		}
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				for (long[] m : marks) {
					TimeMarkManager.getTimeMarkManager().creatTimeMark(m[0], MarkView.MARK_L);
					TimeMarkManager.getTimeMarkManager().creatTimeMark(m[1], MarkView.MARK_R);
				}
				button.setText(label);
			}
		});
	}

	private void showProgress(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				button.setText(text);
			}
		});
	}

	/**
	 * invokeAndWait cannot be called on the event thread, so there the task runs directly. On
	 * other threads the caller waits until the marks exist.
	 */
	private static void runOnEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Runs voice detection on a background thread over the temporary WAV audio. Existing time marks
 * are cleared first, VadCore receives the button along with the samples, and the timeline is
 * repainted once detection returns.
 */
package org.daltanix.voice.vad1;

import com.musicg.wave.Wave;

import java.io.File;

import org.daltanix.core.TimeMarkManager;
import org.daltanix.main.DaltaNix;
import org.daltanix.views.TimelinePane;
import org.daltanix.views.components.XButton;

/**
 * 运行语音检测
 *
 */
public class RunVadThread extends Thread {

	XButton button;
	
	public RunVadThread(XButton btn) {
		button = btn;
	}
	
	@Override
	public void run() {
		// With an empty video path the run stops before any marks are cleared.
		if(DaltaNix.getDaltanix().videofile.equals("")){
			return;
		}
		TimeMarkManager.getTimeMarkManager().clearAllMarks();

		String tempdir = System
				.getProperty("java.io.tmpdir");
		if (!tempdir.endsWith(File.separator)) {
			tempdir = tempdir + File.separator;
		}
		// The path is fixed, so the audio must already be written there before this thread starts.
		final String target = tempdir + "Daltanix" + File.separator
				+ "tempaudio.wav";

		Wave wave = new Wave(target);

		// findAllDialoge receives the normalised amplitudes and the header's sample rate.
		double[] samples = wave.getNormalizedAmplitudes();
		VadCore voiceDetector = new VadCore(button);
		voiceDetector.findAllDialoge(samples, wave.getWaveHeader().getSampleRate());

		// Dropping these references lets the sample arrays be collected before the repaint.
		voiceDetector = null;
		samples = null;
		wave = null;

		TimelinePane.getTLPane().myrepaint(true);
	}

	
}

/*
 * Cuts the span from `from` to `to` out of a media file with ffmpeg, as mono 16-bit signed PCM at
 * 8000 Hz with the preference amplitude scale applied as a volume filter. It writes the result to
 * a temp WAV. When ffmpeg's closing summary line appears, it starts RunBaiduASR on that WAV for
 * the given Block. It shows no progress and has no cancel.
 */
package org.daltanix.media;

import com.musicg.wave.WaveForArc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.preference.Preference;
import org.daltanix.utils.FFMPEGUtils;
import org.daltanix.views.Block;
import org.daltanix.voice.RunBaiduASR;

/*
 * 对指定片段进行音频提取用于百度语音识别
 */
public class AudioExtractFFmpegSectionToWave extends Thread {
	String ori;
	String target;
	boolean extract_done;
	Process process;

	long from;
	long to;
	Block block;

	public static WaveForArc wave = null;

	public AudioExtractFFmpegSectionToWave(String oriFile, long from, long to, Block b) {
		this.setDaemon(true);
		this.ori = oriFile;
		this.from = from;
		this.to = to;
		this.block = b;

		String tempdir = System.getProperty("java.io.tmpdir");
		if (!tempdir.endsWith(File.separator))
			tempdir += File.separator;
		// A file separate from the whole-file tempaudio.wav, so a section cut does not overwrite
		// the waveform source.
		this.target = tempdir + "Daltanix" + File.separator + "tempaudio-section.wav";
		new File(tempdir + "Daltanix").mkdirs();

		this.extract_done = false;

	}

	@Override
	public void run() {

		System.out.println("音频片段提取开始...");

		// -ss and -t take start and length, so the length is to minus from. For example, from 5000
		// and to 8000, if they are milliseconds, give a 3-second cut. Both are formatted as WebVTT
		// timecodes.
		ProcessBuilder builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(), "-ss",
				TimecodeUtils.formatTime(from, TimecodeUtils.TIMECODE_WEBVTT, 0), 
				"-t", 
				TimecodeUtils.formatTime(to - from, TimecodeUtils.TIMECODE_WEBVTT, 0), 
				"-i",ori,
				"-acodec", "pcm_s16le", 
				"-ac", "1", 
				"-ar", "8000", 
				"-af", "volume=" + Preference.getPreference().getWaveform_amp_scale(),
				"-y",
				target);


		builder.redirectErrorStream(true);

		try {
			process = builder.start();
			InputStreamReader isr = new InputStreamReader(process.getInputStream(), "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			String in = "";
			// Reads until ffmpeg closes its output, which is what makes run() wait for the cut to
			// finish.
			while ((in = reader.readLine()) != null) {
				if (in.contains("global headers") && in.contains("muxing overhead")) {
					this.extract_done = true;
				}
			}
			process.destroy();

		} catch (IOException e1) {
			// On an IOException nothing is logged and recognition is not started.
			return;
		}

		if (this.extract_done) { // 提取完成后发送给百度语音进行识别
			new RunBaiduASR(target, this.block).start();
		}
	}
}

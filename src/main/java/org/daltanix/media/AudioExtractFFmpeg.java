/*
 * Converts a media file with the ffmpeg executable into a mono, unsigned 8-bit PCM WAV at 6000 Hz
 * in a temp folder, then renders that WAV as a waveform image and gives it to SpectrumManager. The
 * constructor builds and shows a progress dialog right away, so the dialog is on screen before
 * start() runs the worker. run() reads ffmpeg's merged output line by line to move the bar and to
 * detect success. Closing the dialog sets cancel, interrupts the thread and kills the process,
 * which ends the read loop.
 */
package org.daltanix.media;

import com.musicg.graphic.GraphicRender2;
import com.musicg.wave.Wave;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.log.Logger;
import org.daltanix.media.wave.SpectrumManager;
import org.daltanix.utils.DelayGC;
import org.daltanix.utils.FFMPEGUtils;
import org.daltanix.utils.Utils;

/**
 * 
 * 用 ffmpeg 从媒体文件提取单声道音频，并渲染成波形图。
 * 
 */
public class AudioExtractFFmpeg extends Thread {
	String ori;
	String target;
	boolean extract_done;
	/**
	 * Written by the dialog's close handler on the event thread and polled by the read loop in
	 * run().
	 */
	boolean cancel;
	JDialog per;
	JProgressBar bar;
	/**
	 * Assigned only in run(), so the close handler checks it for null before destroying it.
	 */
	Process process;

	int mode = 10;

	public AudioExtractFFmpeg(String oriFile, int m) {
		this.setDaemon(true);
		this.mode = m;
		this.ori = oriFile;
		String tempdir = System.getProperty("java.io.tmpdir");
		if (!tempdir.endsWith(File.separator))
			tempdir += File.separator;
		// AudioExtractFFmpegSpectrum and AudioExtractFFmpegToWave build this same path.
		this.target = tempdir + "Daltanix" + File.separator + "tempaudio.wav";
		new File(tempdir + "Daltanix").mkdirs();

		this.extract_done = false;
		this.cancel = false;

		per = new JDialog();
		per.setTitle("提取音频信息…");
		per.setBounds(10, 10, 360, 60);
		per.setMinimumSize(new Dimension(360, 60));
		per.setLayout(new BorderLayout());
		per.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		bar = new JProgressBar(0, 100);
		bar.setStringPainted(true);
		per.add(bar, BorderLayout.CENTER);

		Utils.setCenterOnScreen(per);

		per.setVisible(true);
		per.setAlwaysOnTop(true);
		per.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (!extract_done)
					Logger.disp("波形图生成中断");
				cancel = true;
				AudioExtractFFmpeg.this.interrupt();
				if (process != null)
					process.destroy();
				try {
					this.finalize();
				} catch (Throwable e1) {
				}
			}
		});

		per.pack();
	}

	@Override
	public void run() {

		// Cleared before extraction starts, so the old image is gone while the new one is being
		// built and stays gone if the run fails.
		SpectrumManager.getSpectrumManager().clearSpectrum();

		Logger.disp("音频转换开始...");

		ProcessBuilder builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(), "-i", ori, "-acodec",
				"pcm_u8", "-ac", "1", "-ar", "6000", "-y", target);

		// ffmpeg writes its banner, progress and summary to stderr, so merging it lets one reader
		// see every line.
		builder.redirectErrorStream(true);
		try {
			process = builder.start();
			InputStreamReader isr = new InputStreamReader(process.getInputStream(), "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			String in = "";
			long total_time = -1;
			long curr_time = -1;
			while (!cancel && (in = reader.readLine()) != null) {

				if (in.contains("Duration:")) {
					// For "  Duration: 00:01:23.45, start: ..." the text between "Duration:" and
					// the first comma trims to "00:01:23.45", and substring(1) drops the leading
					// digit, giving the ASS-style "0:01:23.45".
					total_time = TimecodeUtils.decodeTime(
							in.substring(in.indexOf("Duration:") + 9, in.indexOf(",")).trim().substring(1), TimecodeUtils.TIMECODE_ASS,
							0);
				}

				if (total_time != -1 && in.contains("time=")) {
					// "time=00:00:10.50 bitrate=" becomes "0:00:10.50" by the same trimming, and
					// that value over the total duration sets the bar: 10.5 s of 83.45 s gives
					// round(12.58) = 13.
					curr_time = TimecodeUtils.decodeTime(
							in.substring(in.indexOf("time=") + 5, in.indexOf("bitrate=")).trim().substring(1), TimecodeUtils.TIMECODE_ASS,
							0);

					bar.setValue(Math.round(curr_time / (float) total_time * 100));
				}

				// Only ffmpeg's closing summary holds both phrases; without it nothing is rendered
				// and the dialog is closed.
				if (in.contains("global headers") && in.contains("muxing overhead")) {
					Logger.disp("音频信息提取完成");
					this.extract_done = true;
				}
			}

			// Runs whether the loop hit end of output or stopped on cancel, so a cancelled ffmpeg
			// is not left running.
			process.destroy();

		} catch (IOException e1) {
			Logger.disp("音频信息提取失败: " + e1.getMessage());
		}

		if (this.extract_done) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// Rendering gives no progress, so the bar switches to indeterminate while the
					// image is drawn.
					AudioExtractFFmpeg.this.per.setTitle("渲染波形图…");
					AudioExtractFFmpeg.this.bar.setIndeterminate(true);
				}
			});

			/**
			 * Read a .wav file and render a waveform image from it
			 */
			Wave wave = new Wave(target);

			GraphicRender2 render = new GraphicRender2();
			// Reads back the WAV that ffmpeg just wrote. 0.015f and mode are passed through
			// unchanged.
			BufferedImage waveformImage = render.renderWaveform(wave, 0.015f, this.mode);

			SpectrumManager.getSpectrumManager().setSpectrumImage(waveformImage);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					AudioExtractFFmpeg.this.per.dispose();
				}
			});

			try {
				sleep(100);
			} catch (InterruptedException e) {
			}

			// Drops the local reference before DelayGC(5) is started.
			wave = null;
			new DelayGC(5).start();
		} else {
			// Cancel, an IOException, or a run with no closing summary line ends here. Only the
			// dialog is closed, and SpectrumManager keeps the cleared state.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AudioExtractFFmpeg.this.per.dispose();
				}
			});
		}
	}
}

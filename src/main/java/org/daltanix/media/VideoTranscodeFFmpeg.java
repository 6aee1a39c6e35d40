/*
 * Runs one subtitle burn-in transcode on a background thread. After the user accepts the x264
 * settings dialog, the subtitles are written to a temporary ASS file. ffmpeg then re-encodes the
 * source with those subtitles, plus an optional watermark overlay, drawn into the picture.
 * ffmpeg's output is parsed line by line to drive a progress dialog, whose close button can stop
 * the job through ffmpeg's stdin or the cancel flag.
 */
package org.daltanix.media;

import com.musicg.wave.WaveForArc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.ass.ASSCore;
import org.daltanix.log.Logger;
import org.daltanix.preference.Preference;
import org.daltanix.utils.FFMPEGUtils;
import org.daltanix.views.Transcode264SimpleSetting;
import org.daltanix.views.TranscodeProgress;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class VideoTranscodeFFmpeg extends Thread {

	String ori;
	String target;
	/**
	 * True only once ffmpeg prints its final summary line, and it picks the closing dialog title.
	 */
	boolean extract_done;
	/**
	 * Set by an Alt-click on the Swing event thread and checked before each read, so a read that
	 * is already blocking finishes first.
	 */
	boolean cancel;
	TranscodeProgress per;
	Process process;
	OutputStreamWriter osw;
	public static WaveForArc wave;

	public VideoTranscodeFFmpeg(String oriFile, String tarFile) {
		this.setDaemon(true);

		this.ori = oriFile;
		this.target = tarFile;
		this.extract_done = false;
		this.cancel = false;
	}

	@Override
	public void run() {
		Transcode264SimpleSetting setting = new Transcode264SimpleSetting();
		setting.setVisible(true);

		// Any state other than 0 ends the thread before subtitles are encoded or ffmpeg starts.
		if (setting.getState() != 0) {
			return;
		}
		if (Preference.getPreference().getAss_type().equals("A")) {
			ASSCore.EncodeASS_A();
		} else {
			ASSCore.EncodeASS_B();
		}
		// Must run before the command is built, since the filter graph points at this temporary
		// file.
		ASSCore.writeTempAssFile();

		per = new TranscodeProgress();

		per.getJDialog().setTitle("正在准备字体…");
		per.setProgressValue(0);
		per.getJDialog().setVisible(true);
		per.getCloseButton().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Alt-click skips the confirmation, and ffmpeg is destroyed once the read loop
				// sees the flag.
				if (e.isAltDown()) {
					cancel = true;
					return;
				}
				int result = JOptionPane.showConfirmDialog(per.getJDialog(),
						"此操作会终止当前的转码任务\n但是未完成的文件不会被删除", "确定要取消转码？",
						JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.OK_OPTION) {
					return;
				}
				try {
					per.getJDialog().setTitle("正在终止转码…");
					// "q" on stdin asks ffmpeg to stop gracefully
					osw.write("q");
					osw.flush();
				} catch (IOException e1) {

				}
			}

		});

		long st = System.currentTimeMillis();
		// The output folder is created first, and ffmpeg writes to the target name plus ".mp4".
		new File(this.target).getParentFile().mkdirs();
		Logger.disp("字幕压制开始...");
		ProcessBuilder builder;
		// A CRF of 51 or less puts crf=<value> in the x264 options, and anything higher switches
		// to bitrate=<dialog bitrate>. On Windows C:\tmp\a.ass is passed to the filter as
		// C\:/tmp/a.ass.
		if (RuntimeUtil.isWindows()) {
			// Windows paths need forward slashes and an escaped drive colon inside the filter graph
			builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(), "-i",
					ori,
					"-pix_fmt",
					"yuv420p",
					"-vcodec",
					"libx264",
					"-preset",
					setting.getPreset(),
					"-x264opts",
					"cabac=1:interlaced=0:" + ((setting.getCrf() <= 51f) ? ("crf=" + setting.getCrf()) : ("bitrate=" + setting.getBitrate())),
					"-acodec",
					"aac",
					"-ab",
					"128k",
					"-filter_complex",
					"ass='"
							+ ASSCore.getAssTempFile().getAbsolutePath()
									.replace("\\", "/").replace(":", "\\:") + "'"
							+ (Watermark.isEnable_watermark() ? (" [subtitle];movie='" + Watermark.getWatermarkFile().getAbsolutePath().replace("\\", "/").replace(":", "\\:") + "' [watermark];[subtitle][watermark] overlay") : ""),
					"-metadata",
					"description=Transcoded by Daltanix 1.1.1",
					"-f",
					"mp4",
					"-movflags",
					"+faststart",
					"-y",
					this.target + ".mp4");
		} else {
			builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(), "-i",
					ori,
					"-pix_fmt",
					"yuv420p",
					"-vcodec",
					"libx264",
					"-preset",
					setting.getPreset(),
					"-x264opts",
					"cabac=1:interlaced=0:" + ((setting.getCrf() <= 51f) ? ("crf=" + setting.getCrf()) : ("bitrate=" + setting.getBitrate())),
					"-acodec",
					"aac",
					"-ab",
					"128k",
					"-filter_complex",
					"ass='" + ASSCore.getAssTempFile().getAbsolutePath() + "'"
							+ (Watermark.isEnable_watermark() ? (" [subtitle];movie='" + Watermark.getWatermarkFile().getAbsolutePath() + "' [watermark];[subtitle][watermark] overlay") : ""),
					"-metadata",
					"description=Transcoded by Daltanix 1.1.1",
					"-f",
					"mp4",
					"-movflags",
					"+faststart",
					"-y",
					this.target + ".mp4");
		}

		// ffmpeg prints duration and progress on stderr, so merging it lets one reader parse both
		// and leaves no unread pipe to fill up.
		builder.redirectErrorStream(true);

		try {
			process = builder.start();
			osw = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
			InputStreamReader isr = new InputStreamReader(
					process.getInputStream(), "UTF-8");
			BufferedReader reader = new BufferedReader(isr);

			String in = "";

			long total_time = -1, curr_time = -1;

			while (!cancel && (in = reader.readLine()) != null) {
				System.out.println(in);

				if (in.contains("Duration:")) {
					// Takes the text between "Duration:" and the first comma. " 00:01:20.00" is
					// trimmed and stripped of its first character, which gives 0:01:20.00, the
					// single-digit-hour ASS form.
					total_time = TimecodeUtils.decodeTime(in.substring(
							in.indexOf("Duration:") + 9, in.indexOf(",")).trim()
							.substring(1), TimecodeUtils.TIMECODE_ASS, 0f);
				}
				if (total_time != -1 && in.contains("time=")) {
					// The time= value is cut the same way, so with 20 s done of 80 s the bar is
					// set to 25.
					curr_time = TimecodeUtils.decodeTime(in.substring(
							in.indexOf("time=") + 5, in.indexOf("bitrate="))
							.trim().substring(1), TimecodeUtils.TIMECODE_ASS, 0f);
					per.getJDialog().setTitle("字幕压制/视频转码中…");
					per.setProgressValue(Math.round(((float) curr_time / (float) total_time * 100f)));
				}
				// Only ffmpeg's closing statistics line carries both phrases.
				if (in.contains("global headers") && in.contains("muxing overhead")) {
					Logger.disp("FFMPEG视频转码完成");
					extract_done = true;
				}
			}
			process.destroy();
		} catch (IOException e) {
			Logger.disp("FFMPEG视频转码失败: " + e.getMessage());
			if (process != null) {
				process.destroy();
			}
		}
		long et = System.currentTimeMillis();
		System.out.println("视频转码花费了" + (et - st) + "毫秒");
		if (extract_done) {
			per.getJDialog().setTitle("字幕压制完成");
		} else {
			per.getJDialog().setTitle("字幕压制未完成");
		}
		this.terminate();
	}

	private void terminate() {
		System.out.println("transcode-terminate");
		try {
			// Keeps the final title on screen for a second before the dialog slides away.
			this.sleep(1000);
		} catch (InterruptedException e) {

		}
		new WindowSlideDownAndDisappear(per.getJDialog()).start();

		try {
			this.finalize();
		} catch (Throwable e) {

		}
	}
}

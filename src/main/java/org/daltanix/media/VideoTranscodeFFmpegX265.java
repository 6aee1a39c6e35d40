/*
 * Burns subtitles into an HEVC re-encode on a background thread. Once the x265 settings dialog is
 * accepted, subtitles go to a temporary ASS file, and ffmpeg draws them and an optional watermark
 * into the picture. Merged ffmpeg output then drives the progress dialog. The close button stops
 * ffmpeg by sending "q" on stdin, or with Alt through the cancel flag the read loop polls.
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
import org.daltanix.views.Transcode265SimpleSetting;
import org.daltanix.views.TranscodeProgress;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class VideoTranscodeFFmpegX265 extends Thread {

	String ori;
	String target;
	/**
	 * Set only when the summary line appears, so a cancelled or failed run is reported as
	 * unfinished.
	 */
	boolean extract_done;
	boolean cancel;
	TranscodeProgress per;
	Process process;
	/**
	 * ffmpeg's stdin, created after the process starts and written by the close-button listener.
	 */
	OutputStreamWriter osw;
	public static WaveForArc wave;

	public VideoTranscodeFFmpegX265(String oriFile, String tarFile) {
		// As a daemon thread it does not hold the JVM open.
		this.setDaemon(true);

		this.ori = oriFile;
		this.target = tarFile;
		this.extract_done = false;
		this.cancel = false;
	}

	@Override
	public void run() {
		Transcode265SimpleSetting setting = new Transcode265SimpleSetting();
		setting.setVisible(true);

		// A non-zero dialog state returns before any subtitle or ffmpeg work.
		if (setting.getState() != 0) {
			return;
		}
		if (Preference.getPreference().getAss_type().equals("A")) {
			ASSCore.EncodeASS_A();
		} else {
			ASSCore.EncodeASS_B();
		}
		ASSCore.writeTempAssFile();

		per = new TranscodeProgress();

		per.getJDialog().setTitle("正在准备字体…");
		per.setProgressValue(0);
		per.getJDialog().setVisible(true);
		per.getCloseButton().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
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
		// Output is the target plus ".h265.mp4", so the parent folder must exist first.
		new File(this.target).getParentFile().mkdirs();
		Logger.disp("字幕压制开始...");
		ProcessBuilder builder;
		// Unlike the x264 job there is no bitrate fallback, pixel format, audio bitrate or
		// faststart flag, and the x265 params always carry crf=<value>. The Windows escaping turns
		// D:\subs\t.ass into D\:/subs/t.ass.
		if (RuntimeUtil.isWindows()) {
			// Windows paths need forward slashes and an escaped drive colon inside the filter graph
			builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(), "-i",
					ori,
					"-vcodec",
					"libx265",
					"-preset",
					setting.getPreset(),
					"-x265-params",
					"interlaced=0:" + "crf=" + setting.getCrf(),
					"-acodec",
					"aac",
					"-filter_complex",
					"ass='"
							+ ASSCore.getAssTempFile().getAbsolutePath()
									.replace("\\", "/").replace(":", "\\:") + "'"
							+ (Watermark.isEnable_watermark() ? (" [subtitle];movie='" + Watermark.getWatermarkFile().getAbsolutePath().replace("\\", "/").replace(":", "\\:") + "' [watermark];[subtitle][watermark] overlay") : ""),
					"-metadata",
					"description=Transcoded by Daltanix 1.1.1",
					"-y",
					this.target + ".h265.mp4");
		} else {
			// Paths go into the filter graph as they are. With a watermark, the ASS result is
			// labelled [subtitle] and overlaid by the image loaded through movie.
			builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(), "-i",
					ori,
					"-vcodec",
					"libx265",
					"-preset",
					setting.getPreset(),
					"-x265-params",
					"interlaced=0:" + "crf=" + setting.getCrf(),
					"-acodec",
					"aac",
					"-filter_complex",
					"ass='" + ASSCore.getAssTempFile().getAbsolutePath() + "'"
							+ (Watermark.isEnable_watermark() ? (" [subtitle];movie='" + Watermark.getWatermarkFile().getAbsolutePath() + "' [watermark];[subtitle][watermark] overlay") : ""),
					"-metadata",
					"description=Transcoded by Daltanix 1.1.1",
					"-y",
					this.target + ".h265.mp4");
		}

		// Needed because ffmpeg reports duration and progress on stderr.
		builder.redirectErrorStream(true);

		try {
			process = builder.start();
			osw = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
			InputStreamReader isr = new InputStreamReader(
					process.getInputStream(), "UTF-8");
			BufferedReader reader = new BufferedReader(isr);

			String in = "";

			long total_time = -1, curr_time = -1;

			// Runs until cancel is seen or until ffmpeg closes its output when it exits.
			while (!cancel && (in = reader.readLine()) != null) {
				System.out.println(in);

				if (in.contains("Duration:")) {
					// "Duration: 01:02:03.50," yields 1:02:03.50 after trimming and dropping the
					// first digit.
					total_time = TimecodeUtils.decodeTime(in.substring(
							in.indexOf("Duration:") + 9, in.indexOf(",")).trim()
							.substring(1), TimecodeUtils.TIMECODE_ASS, 0f);
				}
				if (total_time != -1 && in.contains("time=")) {
					curr_time = TimecodeUtils.decodeTime(in.substring(
							in.indexOf("time=") + 5, in.indexOf("bitrate="))
							.trim().substring(1), TimecodeUtils.TIMECODE_ASS, 0f);
					per.getJDialog().setTitle("字幕压制/视频转码中…");
					// Percent of the decoded total, so 30 s of 120 s gives 25.
					per.setProgressValue(Math.round(((float) curr_time / (float) total_time * 100f)));
				}
				if (in.contains("global headers") && in.contains("muxing overhead")) {
					Logger.disp("FFMPEG视频转码完成");
					extract_done = true;
				}
			}
			// Also stops ffmpeg when the loop exits because of the Alt-click flag.
			process.destroy();
		} catch (IOException e) {
			Logger.disp("FFMPEG视频转码失败: " + e.getMessage());
			if (process != null) {
				process.destroy();
			}
		}
		long et = System.currentTimeMillis();
		System.out.println("视频转码花费了" + (et - st) + "毫秒");
		// A partial output file is not deleted either way.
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
			// Gives the user a second to read the final title.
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

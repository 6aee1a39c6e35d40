/*
 * Extracts the audio of a media file into a standalone MP3 or WAV by running an ffmpeg child
 * process on a daemon thread. run asks the user for a format, opens a progress dialog, then reads
 * ffmpeg's merged output line by line and derives a percentage from the "Duration:" and "time="
 * fields. The close-button listener and the reading loop share the cancel flag and the osw writer:
 * cancel ends the loop, while writing "q" to osw asks ffmpeg itself to stop. When the loop ends,
 * terminate slides the dialog away.
 */
package org.daltanix.media;

import com.musicg.wave.WaveForArc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.FFMPEGUtils;
import org.daltanix.views.TranscodeProgress;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;

public class AudioTranscodeFFmpeg extends Thread {
	String ori;
	String target;
	/**
	 * Set only when ffmpeg prints its closing summary line containing both "global headers" and
	 * "muxing overhead"; it picks the final dialog title.
	 */
	boolean extract_done;
	/**
	 * Checked once per line read, so the loop sees it only after the next output line arrives or
	 * the stream ends.
	 */
	boolean cancel;
	TranscodeProgress per;

	Process process;
	/**
	 * Null until the process starts; the cancel listener falls back to setting cancel in that
	 * window.
	 */
	OutputStreamWriter osw;

	public static WaveForArc wave;

	public AudioTranscodeFFmpeg(String oriFile,String tarFile) {
		this.setDaemon(true);
		ori=oriFile;
		target=tarFile;
		extract_done=false;
		cancel=false;
	}

	@Override
	public void run() {
		String ac=null;
		String ext=null;

		String[] opt = { "取消",
				"<html>提取音频<br>格式：MP3</html>",
				"<html>提取音频<br>格式：WAV</html>" };

		int choice=JOptionPane.showOptionDialog(DaltaNix.tlx, "<html>将原始视频文件中的音频提取为独立音频文件"
				+ "<br><font color=\"#666666\">"
				+ "·注意：尽量使用纯英文路径和文件名"
				+ "<br>·输出的文件将存放在\"视频文件名_Audio_Export\"文件夹中</font></html>", "选择音频格式",
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, opt, opt[1]);

		// Closing the dialog returns -1, which matches no case and leaves ext null.
		switch (choice) {
		case 0:
			return;
		case 1:
			ac="libmp3lame";
			ext=".mp3";
			break;
		case 2:
			ac="pcm_s16le";
			ext=".wav";
			break;
		}

		if (ext == null)
			return;

		per = new TranscodeProgress();
		per.getJDialog().setTitle("音频转码中…");
		per.getWavepane().setUseMiddle(true);
		per.getWavepane().setMax(60);
		per.setIcon("\uf1c7");
		per.setProgressValue(0);
		per.getJDialog().setVisible(true);

		per.getCloseButton().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Alt-click skips the confirmation and only sets cancel; ffmpeg keeps running
				// until destroy runs after the loop exits.
				if (e.isAltDown()) {
					cancel = true;
					return;
				}
				switch (JOptionPane.showConfirmDialog(per.getJDialog(), "此操作会终止当前的转码任务\n但是未完成的文件不会被删除",
						"确定要取消转码？", JOptionPane.YES_NO_OPTION)) {
				case 0:
					try {
						per.getJDialog().setTitle("正在终止转码…");
						// "q" on stdin asks ffmpeg to stop
						if (osw == null) {
							cancel = true;
							return;
						}
						osw.write("q");
						osw.flush();
					} catch (IOException e1) {
					}
					return;
				case 1:
					break;
				default:
					break;
				}
			}

		});

		long st=System.currentTimeMillis();

		Logger.disp("音频转码开始...");
		// -vn drops video and -y overwrites an existing output; the output path is target plus the
		// chosen extension.
		ProcessBuilder builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(), "-i", ori, "-acodec",
				ac, "-vn", "-y", target.concat(ext));
		// ffmpeg writes its Duration and time= lines to stderr, so merging it into stdout lets the
		// loop below see them.
		builder.redirectErrorStream(true);
		try {
			process = builder.start();

			osw = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
			InputStreamReader isr = new InputStreamReader(process.getInputStream(), "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			String in = "";
			long total_time = -1, curr_time = -1;
			while (!cancel && (in = reader.readLine()) != null) {
				System.out.println(in);
				if (in.contains("Duration:")) {
					// Takes the text from after "Duration:" to the line's first comma, trims it,
					// then drops its first character, e.g. " 00:01:30.50" becomes "0:01:30.50".
					total_time = TimecodeUtils
							.decodeTime(in.substring(in.indexOf("Duration:") + 9, in.indexOf(",")).trim().substring(1),
									200, 0);
				}
				// time= lines are ignored until a duration is known, which avoids dividing by -1.
				if (total_time != -1) {
					if (in.contains("time=")) {
						curr_time = TimecodeUtils.decodeTime(
								in.substring(in.indexOf("time=") + 5, in.indexOf("bitrate=")).trim().substring(1), TimecodeUtils.TIMECODE_ASS,
								0);
						// E.g. curr_time half of total_time gives 0.5 * 100 = 50.
						per.setProgressValue(Math.round((float) curr_time / total_time * 100));
					}
				}
				if (in.contains("global headers") && in.contains("muxing overhead")) {
					Logger.disp("音频转码完成");
					extract_done = true;
				}
			}
			// Ends ffmpeg when the loop left through cancel; after end of stream the process has
			// already finished.
			process.destroy();

		} catch (IOException e) {
			Logger.disp("音频转码出错：" + e.getMessage());
			if (process != null)
				process.destroy();
		}

		long et=System.currentTimeMillis();
		System.out.println("音频转码花费了"+(et-st)+"毫秒");
		if(extract_done)
		per.getJDialog().setTitle("音频转码完成");
		else
			per.getJDialog().setTitle("音频转码未完成");
		terminate();

	}

	/**
	 * Waits one second so the final title stays readable, then starts the slide-away animation.
	 */
	private void terminate() {
		System.out.println("transcode-audio-terminate");
		try {
			sleep(1000);
		} catch (InterruptedException e1) {
		}
		new WindowSlideDownAndDisappear(per.getJDialog()).start();

		{

			try {
				finalize();
			} catch (Throwable e) {

			}
		}
	}

}

/*
 * Extracts the whole audio track with ffmpeg into the shared temp WAV (mono, unsigned 8-bit, 6000
 * Hz) and loads it into the static wave for the preview and timeline to draw. While reading
 * ffmpeg's merged output it records the media duration in DaltaNix and Timeline, draws a 2-pixel
 * progress strip along the top of the preview panel, and stops early if no audio stream is listed
 * before the output section. It has no dialog, and nothing in this class sets cancel.
 */
package org.daltanix.media;

import com.musicg.wave.WaveForArc;

import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PreviewManager;
import org.daltanix.utils.DelayGC;
import org.daltanix.utils.FFMPEGUtils;
import org.daltanix.views.ColorManager;
import org.daltanix.views.TimelinePane;

public class AudioExtractFFmpegToWave extends Thread {
	String ori;
	String target;
	boolean extract_done;
	boolean cancel;
	Process process;
	
	/**
	 * Written by the worker and read later by event-thread runnables, so a strip may be drawn with
	 * a newer value than the one that queued it.
	 */
	float percent = 0;

	/**
	 * Static, so readers elsewhere see null for the whole extraction and a loaded wave only after
	 * a successful run.
	 */
	public static WaveForArc wave = null;

	public AudioExtractFFmpegToWave(String oriFile) {
		this.setDaemon(true);
		this.ori = oriFile;
		String tempdir = System.getProperty("java.io.tmpdir");
		if (!tempdir.endsWith(File.separator))
			tempdir += File.separator;
		this.target = tempdir + "Daltanix" + File.separator + "tempaudio.wav";
		new File(tempdir + "Daltanix").mkdirs();

		this.extract_done = false;
		this.cancel = false;

	}

	@Override
	public void run() {
		wave = null;
		long st = System.currentTimeMillis();
		Logger.disp("音频转换开始...");

		ProcessBuilder builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(), "-i", ori, "-acodec",
				"pcm_u8", "-ac", "1", "-ar", "6000", "-y", target);

		builder.redirectErrorStream(true);
		try {
			process = builder.start();
			InputStreamReader isr = new InputStreamReader(process.getInputStream(), "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			String in = "";
			long total_time = -1;
			long curr_time = -1;
			boolean haveAudio = false;
			while (!cancel && (in = reader.readLine()) != null) {

				if (in.contains("Duration:")) {
					// The duration text is cut at the first comma, trimmed and stripped of its
					// leading digit, so "00:01:23.45" becomes "0:01:23.45".
					total_time = TimecodeUtils.decodeTime(
							in.substring(in.indexOf("Duration:") + 9, in.indexOf(",")).trim().substring(1), TimecodeUtils.TIMECODE_ASS,
							0);
					//如果总时长为0就不管了
					if(total_time != 0) {
						DaltaNix.getDaltanix().videolength = total_time;
						// The timeline length is the duration divided by 1000 plus 5. A decoded
						// 83450 gives 88.
						Timeline.getTimeline().time_total = (int)(total_time / 1000 + 5);
						
						Logger.disp("视频总长度："+TimecodeUtils.formatTime(total_time, TimecodeUtils.TIMECODE_SRT, 0));
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								TimelinePane.getTLPane().refreshALL();
							}
						});
					}
				}
				
				// ffmpeg lists the input streams before it prints the "Output #0" header, so any
				// audio stream is seen before the check below.
				if(in.trim().startsWith("Stream #0") && in.contains("Audio")){
					haveAudio = true;
				}
				
				// With no audio stream, the loop ends before any "time=" line, extract_done stays
				// false and the else branch runs.
				if(in.trim().startsWith("Output #0") && !haveAudio){ //如果没检测到Audio流则中断
					Logger.disp("媒体不包含音频轨道");
					break;
				}
				

				
				if (total_time != -1 && in.contains("time=")) {
					curr_time = TimecodeUtils.decodeTime(
							in.substring(in.indexOf("time=") + 5, in.indexOf("bitrate=")).trim().substring(1), TimecodeUtils.TIMECODE_ASS,
							0);
					
					percent = curr_time / (float) total_time;
					
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							Graphics g = PreviewManager.getIns().getPreviewPanel().getGraphics();
							// The strip width scales the panel width by the fraction done. At 0.25
							// on an 800-pixel panel it fills 200 pixels.
							int pw = Math.round(percent * PreviewManager.getIns().getPreviewPanel().getWidth());
							g.setColor(ColorManager.WAVE_GREEN);
							g.fillRect(0, 0, pw, 2);
							g.dispose();
						}
					});
				}

				// The only place extract_done is set. Without this summary no wave is loaded.
				if (in.contains("global headers") && in.contains("muxing overhead")) {
                    Logger.disp("音频信息提取完成");
                    this.extract_done = true;
                }
			}

			process.destroy();

		} catch (IOException e1) {
			// On an IOException it returns at once, with wave still null and no repaint.
			return;
		}
		long et = System.currentTimeMillis();
		System.out.println("提取音频花费了"+(et-st)+"毫秒");
		
		if (this.extract_done) {
			
			// Loaded on this worker thread, and the repaint is queued only after the wave exists.
			wave = new WaveForArc(target);
			
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					PreviewManager.getIns().getPreviewPanel().repaint();
					TimelinePane.getTLPane().myrepaint(true);
				}
			});
			
			new DelayGC(5).start();
		} else { //如果没有音轨
			// Waits 2 seconds, then repaints the preview panel only; wave stays null.
			try { sleep(2000); } catch (InterruptedException e) { }
			SwingUtilities.invokeLater(new Runnable() {
            	@Override
	            public void run() {
					PreviewManager.getIns().getPreviewPanel().repaint();
	            }
            });
		}
	}
}

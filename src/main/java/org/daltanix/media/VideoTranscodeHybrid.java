/*
 * Asks the user to pick an audio/video format preset or type a custom VLC stream-output string,
 * then has a headless VLC player re-encode the source video with its same-named .ass subtitle and
 * the watermark drawn into the picture. The worker thread blocks on a one-count latch, which the
 * player's finished or error event or the stop button releases. A nested progress thread polls the
 * player position until that latch opens. For the MOV and MP4 presets VLC first writes an
 * intermediate TS file, which the progress thread then remuxes with ffmpeg, tracking ffmpeg's
 * output, and deletes once ffmpeg reports completion.
 */
package org.daltanix.media;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.FFMPEGUtils;
import org.daltanix.utils.Utils;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;

import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.MediaPlayerFactory;

/*
 * 视频转码（压制）
 */
@Deprecated
public class VideoTranscodeHybrid extends Thread
{
	// 异步线程锁
	private CountDownLatch completionLatch;

	// VLC 相关变量
	private MediaPlayerFactory mediaPlayerFactory;
	/**
	 * Built in run and also used by the progress thread and the stop button, so run must create it
	 * before the progress thread starts.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set only by the finished event; the progress thread uses it to tell a completed transcode
	 * from an error or a user stop, since all three release the same latch.
	 */
	private boolean transcode_done;

	// 参数
	private String ori, target;
	/**
	 * Bitrates in kbps, placed into the vb= and ab= sout options and, for MP4, into ffmpeg's -ab
	 * as for example "320k".
	 */
	private int video_bitrate = 2600;
	private int audio_bitrate = 320;
	/**
	 * Overwritten by the chosen preset; the progress thread compares it with "mp4" and "mov" to
	 * decide whether an ffmpeg remux follows, and "custom" skips that pass.
	 */
	private String container = "mkv";
	/**
	 * Mux for the MOV and MP4 intermediate, written to target + ".temp.ts".
	 */
	private String temp_container = "ts";

	// 自定义参数
	protected static final String[] DEFAULT_FACTORY_ARGUMENTS = {
			"--ignore-config", "--no-plugins-cache",
			"--sub-type=ass",
			"--subsdec-encoding=UTF-8",
			"--sout-transcode-soverlay",
			"--sub-filter=logo:marq",
			"--no-repeat", "--no-loop", "--quiet",
			"--quiet-synchro", "--intf=dummy" };

	/**
	 * The target path carries no extension; each preset appends its own, e.g. target "out/clip"
	 * with the MKV preset writes "out/clip.mkv".
	 */
	public VideoTranscodeHybrid(String oriFile, String tarFile)
	{
		// set to background thread
		setDaemon(true);

		// init ori & target
		ori = oriFile;
		target = tarFile;

		// init value
		transcode_done = false;
		// One count, so the first countDown from any source opens it and later calls change
		// nothing.
		completionLatch = new CountDownLatch(1);
	}

	@Override
	public void run()
	{
		// vlc 转码参数构造
		// 转码参数
		String sout_body = null;

		// 转码设置
		String[] opt = {
				"取消", // 0
				"<html>" +
				"视频编码：Theora<br>" +
				"音频编码：Vorbis<br>" +
				"封装格式：OGG" +
				"</html>", // 1
				"<html>" +
				"视频编码：VP8<br>" +
				"音频编码：Vorbis<br>" +
				"封装格式：WEBM" + "</html>", // 2
				"<html>" +
				"视频编码：H.264<br>" +
				"音频编码：MP3<br>" +
				"封装格式：MOV" + "</html>", // 3
				"<html>" +
				"视频编码：H.264<br>" +
				"音频编码：MP3<br>" +
				"封装格式：MKV" + "</html>", // 4
				"<html>" +
				"视频编码：H.264<br>" +
				"音频编码：AAC<br>" +
				"封装格式：MP4" + "</html>", // 5
				"自定义" // 6
		};


		// 提供选择转码设置
		final int choice = JOptionPane.showOptionDialog(DaltaNix.tlx, "<html>" +
				"将字幕信息合并到视频画面中（也称为压制），所以需要将视频重新编码<br>" +
				"<font color=\"#666666\">" +
				"·选择视频转码的音视频格式组合，或者自定义转码指令<br>" +
				"·默认视频码率2600kbps，默认音频码率320kbps<br>" +
				"·注意：尽量使用纯英文路径和文件名，否则有可能造成转码失败<br>" +
				"·如果启用了水印，会出现在压制的视频中<br>" +
				"·输出的文件将存放在\"视频文件名_Video_Export\"文件夹中" +
				"</font>" +
				"</html>", "选择视频转码格式", JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, opt,
				"<html>" +
				"视频编码：H.264<br>" +
				"音频编码：MP3<br>" +
				"封装格式：MOV" + "</html>");

		// 根据用户选择构建相应参数
		if (choice != 0)
		{
			// mkdir
			File targetFile = new File(target);
			// Creates every missing directory above the output path before VLC writes to it.
			targetFile.getParentFile().mkdirs(); // 创建整个路径

			switch (choice)
			{
				// 1
				case 1:
					container = "ogg";
					// With the defaults this yields
					// ":sout=#transcode{vcodec=theo,vb=2600,...,ab=320,...,soverlay,sfilter=logo}:standard{mux=ogg,access=file,dst="target.ogg"}";
					// soverlay and sfilter=logo draw subtitles and the logo into the encoded
					// frames.
					sout_body = new StringBuilder()
							.append(":sout=#transcode{vcodec=theo,vb=")
							.append(video_bitrate).append(",scale=1,deinterlace")
							.append(",acodec=vorb,ab=").append(audio_bitrate)
							.append(",channels=2,samplerate=44100,soverlay,sfilter=logo}")
							.append(":standard{mux=ogg,access=file").append(",dst=\"")
							.append(target).append(".ogg\"}").toString();
					break;

				// 2
				case 2:
					container = "webm";
					sout_body = new StringBuilder()
							.append(":sout=#transcode{vcodec=VP80,vb=")
							.append(video_bitrate).append(",scale=1,deinterlace")
							.append(",acodec=vorb,ab=").append(audio_bitrate)
							.append(",channels=2,samplerate=44100,soverlay,sfilter=logo}")
							.append(":standard{mux=webm,access=file").append(",dst=\"")
							.append(target).append(".webm\"}").toString();
					break;

				// 3
				case 3:
					// Written as TS first; the progress thread later copies both streams unchanged
					// into target.mov.
					container = "mov";
					// 目标为mov，中转为ts
					sout_body = new StringBuilder()
							.append(":sout=#transcode{vcodec=h264,vb=")
							.append(video_bitrate).append(",venc=x264{profile=main,level=4.0,keyint=30,ref=8}")
							.append(",scale=1,deinterlace")
							.append(",acodec=mp3,ab=").append(audio_bitrate)
							.append(",channels=2,samplerate=44100,soverlay,sfilter=logo}")
							.append(":standard{mux=").append(temp_container).append(",access=file")
							.append(",dst=\"").append(target).append(".temp.").append(temp_container).append("\"}")
							.toString();
					break;

				// 4
				case 4:
					container = "mkv";
					sout_body = new StringBuilder()
							.append(":sout=#transcode{vcodec=h264,vb=")
							.append(video_bitrate).append(",venc=x264{profile=main,level=4.0,keyint=30,ref=8}")
							.append(",scale=1,deinterlace")
							.append(",acodec=mp3,ab=").append(audio_bitrate)
							.append(",channels=2,samplerate=44100,soverlay,sfilter=logo}")
							.append(":standard{mux=mkv,access=file").append(",dst=\"")
							.append(target).append(".mkv\"}").toString();
					break;

				// 5
				case 5:
					// Also written as TS first; the ffmpeg pass copies the video and re-encodes
					// the audio into target.mp4.
					container = "mp4";
					// 目标为mp4，中转为ts
					sout_body = new StringBuilder()
							.append(":sout=#transcode{vcodec=h264,vb=")
							.append(video_bitrate).append(",venc=x264{profile=main,level=4.0,keyint=30,ref=8}")
							.append(",scale=1,deinterlace")
							.append(",acodec=mp3,ab=320,channels=2,samplerate=44100,soverlay,sfilter=logo}")
							.append(":standard{mux=").append(temp_container).append(",access=file")
							.append(",dst=\"").append(target).append(".temp.").append(temp_container).append("\"}")
							.toString();
					break;

				// 6 自定义
				case 6:
					container = "custom";
					// Prefilled with the MKV preset string; whatever the user returns is used as
					// is, and cancelling yields null.
					sout_body = JOptionPane.showInputDialog(DaltaNix.tlx, "输入转码指令集",
							new StringBuilder()
									.append(":sout=#transcode{vcodec=h264,vb=")
									.append(video_bitrate).append(",venc=x264{profile=main,level=4.0,keyint=30,ref=8}")
									.append(",scale=1,deinterlace")
									.append(",acodec=mp3,ab=").append(audio_bitrate)
									.append(",channels=2,samplerate=44100,soverlay,sfilter=logo}")
									.append(":standard{mux=mkv,access=file").append(",dst=\"")
									.append(target).append(".mkv\"}").toString());
					break;
			}

			// 如果配置为null则直接返回
			if (sout_body == null)
			{
				// Reached when the custom dialog is cancelled, or when the option dialog is
				// closed, since showOptionDialog then returns -1, which matches no case; no player
				// is created in either case.
				return;
			}

			// 转换开始
			Logger.disp("视频转换开始...");

			// 创建 factory
			mediaPlayerFactory = new MediaPlayerFactory(DEFAULT_FACTORY_ARGUMENTS);

			// create HeadlessMediaPlayer
			mediaPlayer = mediaPlayerFactory.newHeadlessMediaPlayer();
			// The callbacks open the latch that run waits on below.
			mediaPlayer.addMediaPlayerEventListener(new MediaPlayerEventAdapter()
			{
				@Override
				public void finished(MediaPlayer mediaPlayer)
				{
					Logger.disp("视频转换完成！");

					System.out.println("视频转换完成！");

					// Set before the latch opens so the value is in place when the progress thread
					// checks it after its loop.
					transcode_done = true;

					// complete thread
					completionLatch.countDown();
				}

				@Override
				public void error(MediaPlayer mediaPlayer)
				{
					// Leaves transcode_done false, so the dialog reports failure.
					Logger.disp("视频转换错误！");

					System.out.println("视频转换错误！");

					// complete thread
					completionLatch.countDown();
				}
			});

			// 播放媒体
			mediaPlayer.playMedia(SDFileMRL.getMRL(new File(ori)), sout_body);

			// 字幕
			mediaPlayer.setSubTitleFile(new File(Utils.changeExtnameTo(ori, ".ass")));

			// 水印
			Watermark.updateToPlayer(mediaPlayer);

			// log out sout watch
			Logger.disp(sout_body);

			// 进度条显示
			genPercent progress = new genPercent();
			// Started only after playMedia, so the poll loop finds a player.
			progress.start();

			// 等待转码完成(阻塞线程)
			try
			{
				// Returns after finished, error or the stop button; an interruption skips the join
				// and goes straight to release.
				completionLatch.await();
				// The progress thread polls the player, so it must end before the player is released.
				progress.join();
			}
			catch (InterruptedException e1) {}

			// 释放资源
			mediaPlayer.release();
			// Released after the player, which came from this factory.
			mediaPlayerFactory.release();

		}
	}

	// 生成压制进度条
	class genPercent extends Thread
	{
		JDialog per;
		JProgressBar bar;
		JButton btn;
		boolean confirm;

		/**
		 * Builds and shows the dialog at construction, on the calling worker thread, before start
		 * is called.
		 */
		public genPercent()
		{
			// set to background thread
			setDaemon(true);

			confirm = false;

			// 初始化Dialog
			per = new JDialog();
			per.setTitle("视频转码中…");
			per.setBounds(10, 10, 360, 80);
			per.setMinimumSize(new Dimension(360, 80));
			per.setLayout(new BorderLayout());

			// 设置点击X不会退出视频转码
			per.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

			// 初始化Pane
			bar = new JProgressBar(0, 100);
			bar.setStringPainted(true);
			btn = new JButton("停止转码");
			btn.setFocusable(false);

			// 添加Pane
			per.add(bar, BorderLayout.NORTH);
			per.add(btn, BorderLayout.SOUTH);

			// 设置总是可视
			per.setAlwaysOnTop(true);
			Utils.setCenterOnScreen(per);
			per.setVisible(true);

			// 添加按钮事件
			btn.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// A mouse listener still receives clicks on a disabled button, so this check
					// keeps clicks after completion from reopening the prompt.
					if (btn.isEnabled())
					{
						// 询问是否停止转码
						int result = JOptionPane.showConfirmDialog(per,
								"此操作会终止当前的转码任务\n但是未完成的文件不会被删除",
								"确定要取消转码？",
								JOptionPane.YES_NO_OPTION);
						// 0 is the YES option; transcode_done is not set here, so unless finished
						// had already fired the dialog reports failure.
						if (result == 0)
						{
							// stop player
							mediaPlayer.stop();

							// complete thread
							completionLatch.countDown();
						}

					}
				}
			});

			// auto set jcomponent size
			per.pack();
		}

		@Override
		public void run()
		{
			bar.setValue(0);
			bar.setString("0%");

			// 等待转码完毕
			while (completionLatch.getCount() == 1)
			{
				try
				{
					// Polls every 200 ms while the latch is still closed; getPosition is a 0–1
					// fraction, so 0.5 shows 50 on the bar and "50.0%" as text.
					sleep(200);
					// Not playing before playback starts or after it ends, so the bar keeps its
					// last value then.
					if (mediaPlayer.isPlaying())
					{
						bar.setValue(Math.round(mediaPlayer.getPosition() * 100));
						bar.setString(mediaPlayer.getPosition()*100 + "%");
					}
				}
				catch (InterruptedException e){}
			}

			// done
			btn.setEnabled(false);
			if (transcode_done)
			{
				bar.setValue(100);
				bar.setString("100%");
				btn.setText("转换完成");
			}
			else
			{
				bar.setString("转换失败");
				btn.setText("转换失败");
			}

			// 使用ffmpeg将ts中转文件转码成对应格式
			if (container.equals("mp4") || container.equals("mov"))
			{
				// Runs whenever the preset was MOV or MP4, whatever transcode_done holds.
				btn.setText(new StringBuilder().append("优化为").append(container.toUpperCase()).append("格式……").toString());
				// flag for successfully transcoding
				boolean extract_done = false;

				// 创建ffmpeg转码进程
				ProcessBuilder builder = null;

				// MP4 copies the video stream and re-encodes audio to AAC at audio_bitrate; -y
				// overwrites an existing output file.
				if (container.equals("mp4"))
				{
					builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(),
							"-i", new StringBuilder().append(target).append(".temp.").append(temp_container).toString(),
							"-vcodec", "copy",
							"-acodec", "libvo_aacenc",
							"-ab", new StringBuilder().append(audio_bitrate).append("k").toString(),
							"-y", new StringBuilder().append(target).append(".mp4").toString());
				}
				else if (container.equals("mov"))
				{
					// MOV copies both streams and only changes the container.
					builder = new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(),
							"-i", new StringBuilder().append(target).append(".temp.").append(temp_container).toString(),
							"-vcodec", "copy",
							"-acodec", "copy",
							"-y", new StringBuilder().append(target).append(".mov").toString());
				}

				// ffmpeg writes stream info and progress to stderr; merging it into stdout lets
				// one reader see everything and keeps the process from stalling on an unread pipe.
				builder.redirectErrorStream(true);
				try
				{
					Process process = builder.start();
					InputStreamReader isr = new InputStreamReader(process.getInputStream(), "UTF-8");
					BufferedReader reader = new BufferedReader(isr);
					String in = "";

					// 记录转码时间
					long total_time = -1;
					long curr_time = -1;

					// readLine treats a lone carriage return as a line end, so ffmpeg's
					// carriage-return progress updates arrive as separate lines.
					while ((in = reader.readLine()) != null)
					{
						// 总时长
						if (in.contains("Duration:"))
						{
							// From "  Duration: 00:01:30.50, start: 0.0" the text between the
							// label and the first comma trims to "00:01:30.50", and dropping the
							// first character gives the single-digit-hour "0:01:30.50" that
							// TIMECODE_ASS decodes.
							total_time = TimecodeUtils.decodeTime(
									in.substring(
											in.indexOf("Duration:") + 9,
											in.indexOf(",")).trim().substring(1),
									TimecodeUtils.TIMECODE_ASS, 0.0f);
						}

						// 当前进度
						if (total_time != -1)
						{
							if (in.contains("time="))
							{
								// From "... time=00:00:45.25 bitrate=..." the same trimming gives
								// "0:00:45.25"; lines before a Duration was seen are ignored.
								curr_time = TimecodeUtils.decodeTime(
										in.substring(
												in.indexOf("time=") + 5,
												in.indexOf("bitrate=")).trim().substring(1),
										TimecodeUtils.TIMECODE_ASS, 0.0f);

								// set progress bar value
								this.bar.setValue(Math.round((float)curr_time / (float)total_time * 100.0f));
								// Percent is the ratio of the two decoded times, e.g. 45.25 s of
								// 90.5 s gives 50.
								this.bar.setString(this.bar.getValue() + "%");
							}
						}

						// ffmpeg's final summary line holds both phrases; only it sets
						// extract_done, so without it the temporary file is kept.
						if (in.contains("global headers") && in.contains("muxing overhead"))
						{
							// done
							Logger.disp(new StringBuilder().append(container.toUpperCase()).append("格式优化完成").toString());
							extract_done = true;
						}
					}

					// destroy ffmpeg
					process.destroy();
				}
				catch (IOException e)
				{
					// On a failure to start or read ffmpeg, the error is logged and the dialog
					// still slides out.
					Logger.disp(new StringBuilder().append(container.toUpperCase()).append("格式优化失败：").append(e.getMessage()).toString());
				}

				// done
				if (extract_done)
				{
					// update state
					bar.setValue(100);
					bar.setString("100%");
					btn.setText(new StringBuilder().append(container.toUpperCase()).append("格式优化完成").toString());

					// 删除临时转码文件
					File tsTemp = new File(new StringBuilder().append(target).append(".temp.").append(temp_container).toString());
					// Reached only after a successful remux, so the TS file is never removed while
					// it is the sole output.
					if (tsTemp.exists())
					{
						boolean deleted = tsTemp.delete();
						if (deleted)
						{
							Logger.disp("转码临时文件删除完成");
						}
						else
						{
							Logger.disp("转码临时文件删除失败");
						}
					}
					else
					{
						Logger.disp("找不到转码临时文件");
					}
				}
			}

			// close win
			try
			{
				// Keeps the final state on screen for one second before the slide-out animation.
				sleep(1000);
			}
			catch (InterruptedException e){}

			// slide disappear animation
			new WindowSlideDownAndDisappear(per).start();
		}
	}

}

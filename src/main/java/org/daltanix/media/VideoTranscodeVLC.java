/*
 * Burns subtitles into a video in-process through a headless VLC player. The constructor prepares
 * the player, pointing it at the source and at the ".ass" subtitle path Utils.changeExtnameTo
 * derives. run asks the user for an output format and turns the choice into a VLC stream-output
 * option string. It then starts playback with that option, applies the watermark and blocks on a
 * one-shot latch. The latch is released by the player's finished or error event, or by a confirmed
 * stop in the progress dialog. The inner genPercent thread polls the player for progress until
 * then, and after it ends the native player and factory are released.
 */
package org.daltanix.media;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.Utils;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;

import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.MediaPlayerFactory;

@Deprecated
public class VideoTranscodeVLC extends Thread {

	String ori, target;
	int video_bitrate = 2600;
	int audio_bitrate = 320;
	/**
	 * Set only by the finished event; genPercent reads it once the latch opens to choose between
	 * the success and failure labels.
	 */
	boolean transcode_done;

	/**
	 * Starts at 1 and is counted down by the finished event, the error event or a confirmed stop;
	 * extra countDown calls are harmless because the count stops at zero.
	 */
	private final CountDownLatch completionLatch;

	private final MediaPlayerFactory mediaPlayerFactory;
	private final MediaPlayer mediaPlayer;

	/**
	 * Passed to the factory, these options include reading subtitles as UTF-8 ASS, overlaying
	 * subpictures while transcoding and using the dummy interface.
	 */
	protected static final String[] DEFAULT_FACTORY_ARGUMENTS = {"--ignore-config", "--no-plugins-cache", "--sub-type=ass", "--subsdec-encoding=UTF-8", "--sout-transcode-soverlay", "--quiet", "--quiet-synchro", "--intf=dummy"};

	/**
	 * Native player resources are allocated here, before the user has chosen anything, so every
	 * return path of run releases both the player and the factory.
	 */
	public VideoTranscodeVLC(String oriFile, String tarFile) {
		setDaemon(true);
		this.ori = oriFile;
		this.target = tarFile;
		transcode_done = false;
		completionLatch = new CountDownLatch(1);

		mediaPlayerFactory = new MediaPlayerFactory(DEFAULT_FACTORY_ARGUMENTS);
		mediaPlayer = mediaPlayerFactory.newHeadlessMediaPlayer();
		mediaPlayer.prepareMedia(SDFileMRL.getMRL(new File(oriFile)));
		mediaPlayer.setSubTitleFile(Utils.changeExtnameTo(this.ori, ".ass"));

		mediaPlayer.addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
			public void finished(MediaPlayer mediaPlayer) {
				Logger.disp("视频转换完成！");
				System.out.println("视频转换完成！");
				transcode_done = true;
				completionLatch.countDown();
			}

			// Counts down without setting transcode_done, so the progress dialog reports failure.
			public void error(MediaPlayer mediaPlayer) {
				Logger.disp("视频转换错误！");
				System.out.println("视频转换错误！");
				completionLatch.countDown();
			}

		});
	}

	public void run() {
		String in = null;
		String[] opt = { "取消", "<html>视频编码：H.264<br>音频编码：MP3<br>封装格式：FLV</html>", "<html>视频编码：H.264<br>音频编码：MP3<br>封装格式：TS</html>", "<html>视频编码：H.264<br>音频编码：MP3<br>封装格式：MKV</html>", "<html>视频编码：VP8<br>音频编码：Vorbis<br>封装格式：WEBM</html>", "自定义" };
		// The returned index matches the position in opt, so cases 1 to 5 below follow that order;
		// closing the dialog returns CLOSED_OPTION (-1), which matches no case and leaves in as
		// null.
		int choice = JOptionPane.showOptionDialog(DaltaNix.tlx, "<html>将字幕信息合并到视频画面中（也称为压制）<br>所以需要将视频重新编码<br><font color=\"#666666\">·选择视频转码的音视频格式组合，或者自定义转码指令<br>·注意：尽量使用纯英文路径和文件名<br>·否则有可能造成转码失败<br>·如果启用了水印，会出现在压制的视频中<br>·输出的文件将存放在\"视频文件名_Video_Export\"文件夹中<br>·VLC内核暂不支持输出MP4格式</font></html>", "选择视频转码格式", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, opt, "<html>视频编码：H.264<br>音频编码：MP3<br>封装格式：MKV</html>");
		// 0 为“取消”
		if (choice == 0) {
			mediaPlayer.release();
			mediaPlayerFactory.release();
			return;
		}

		File tvf = new File(target);
		tvf.getParentFile().mkdirs(); // 确保输出路径存在

		switch (choice) {
		// The three H.264 presets differ only in mux and in the extension appended to target, e.g.
		// target "/out/a" with case 3 writes "/out/a.mkv"; sfilter=logo is what lets the watermark
		// reach the output.
		case 1:
			in = ":sout=#transcode{vcodec=h264,vb=" + video_bitrate + ",venc=x264{profile=main,level=4.0,keyint=30,ref=8},scale=1,deinterlace" + ",acodec=mp3,ab=" + audio_bitrate + ",channels=2,samplerate=44100,sfilter=logo}" + ":standard{mux=flv,access=file" + ",dst=\"" + target + ".flv\"}";
			break;
		case 2:
			in = ":sout=#transcode{vcodec=h264,vb=" + video_bitrate + ",venc=x264{profile=main,level=4.0,keyint=30,ref=8},scale=1,deinterlace" + ",acodec=mp3,ab=" + audio_bitrate + ",channels=2,samplerate=44100,sfilter=logo}" + ":standard{mux=ts,access=file" + ",dst=\"" + target + ".ts\"}";
			break;
		case 3:
			in = ":sout=#transcode{vcodec=h264,vb=" + video_bitrate + ",venc=x264{profile=main,level=4.0,keyint=30,ref=8},scale=1,deinterlace" + ",acodec=mp3,ab=" + audio_bitrate + ",channels=2,samplerate=44100,sfilter=logo}" + ":standard{mux=mkv,access=file" + ",dst=\"" + target + ".mkv\"}";
			break;
		case 4:
			in = ":sout=#transcode{vcodec=VP80,vb=" + video_bitrate + ",scale=1,deinterlace" + ",acodec=vorb,ab=" + audio_bitrate + ",channels=2,samplerate=44100,sfilter=logo}" + ":standard{mux=webm,access=file" + ",dst=\"" + target + ".webm\"}";
			break;
		// Prefilled with the TS preset; the string the user submits is used unchanged, and Cancel
		// returns null.
		case 5:
			in = JOptionPane.showInputDialog(DaltaNix.tlx, "输入转码指令集", ":sout=#transcode{vcodec=h264,vb=" + video_bitrate + ",venc=x264{profile=main,level=4.0,keyint=30,ref=8},scale=1,deinterlace" + ",acodec=mp3,ab=" + audio_bitrate + ",channels=2,samplerate=44100,sfilter=logo}" + ":standard{mux=ts,access=file" + ",dst=\"" + target + ".ts\"}");
			break;
		}

		// Reached with null when the format dialog was closed or the custom input was cancelled.
		if (in == null) {
			mediaPlayer.release();
			mediaPlayerFactory.release();
			return;
		}
		Logger.disp("视频转换开始...");

		mediaPlayer.playMedia(SDFileMRL.getMRL(new File(ori)), in);
		// Applied after playMedia, so the logo settings go to the player that is already
		// transcoding.
		Watermark.updateToPlayer(mediaPlayer);
		Logger.disp(in);
		// The dialog is built and shown in the constructor, on this thread, before polling starts.
		genPercent progress = new genPercent();
		progress.start();
		try {
			completionLatch.await();
			// The progress thread polls the player, so it must end before the player is released.
			progress.join();
		} catch (InterruptedException ex) {
		}

		mediaPlayer.release();
		mediaPlayerFactory.release();
	}

	/**
	 * Shows the progress dialog and a stop button, and slides the dialog away once the latch has
	 * opened.
	 */
	class genPercent extends Thread {
		JDialog per;
		JProgressBar bar;
		JButton btn;
		boolean confirm = false;

		public genPercent() {
			setDaemon(true);
			per = new JDialog();
			per.setTitle("视频转码中…");
			per.setBounds(10, 10, 360, 80);
			per.setMinimumSize(new Dimension(360, 80));
			per.setLayout(new BorderLayout());
			// The window can't be closed by hand; it only goes away through the slide-out at the
			// end of run.
			per.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			bar = new JProgressBar(0, 100);
			bar.setStringPainted(true);
			btn = new JButton("停止转码");
			btn.setFocusable(false);
			per.add(bar, BorderLayout.NORTH);
			per.add(btn, BorderLayout.SOUTH);
			per.setAlwaysOnTop(true);
			Utils.setCenterOnScreen(per);
			per.setVisible(true);

			btn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The button is disabled when the work ends, but a mouse listener still gets
					// clicks on a disabled button, hence this check.
					if (btn.isEnabled()) {
						int result = JOptionPane.showConfirmDialog(per, "此操作会终止当前的转码任务\n但是未完成的文件不会被删除", "确定要取消转码？", JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.YES_OPTION) {
							// Counting down here without setting transcode_done makes the dialog
							// show the failure labels, and the output file is left in place.
							mediaPlayer.stop();
							completionLatch.countDown();
						}
					}
				}
			});
			per.pack();
		}

		@Override
		public void run() {
			bar.setValue(0);
			bar.setString("0%");

			// Polls every 100 ms while the latch is closed; getPosition is a 0 to 1 fraction, e.g.
			// 0.4237 gives a bar value of 42, while the text shows the unrounded product.
			while (completionLatch.getCount() == 1) {
				try {
					sleep(100);
					if (mediaPlayer.isPlaying()) {
						bar.setValue(Math.round(mediaPlayer.getPosition() * 100));
						bar.setString(mediaPlayer.getPosition() * 100 + "%");
					}
				} catch (InterruptedException ex) {
				}
			}
			btn.setEnabled(false);
			if (transcode_done) {
				bar.setValue(100);
				bar.setString("100%");
				btn.setText("转换完成");
			}
			else {
				bar.setString("转换失败");
				btn.setText("转换失败");
			}

			// Keeps the final label visible for one second before the slide-out.
			try {
				sleep(1000);
			}
			catch (InterruptedException ex) {
			}
			new WindowSlideDownAndDisappear(per).start();
		}
	}

}

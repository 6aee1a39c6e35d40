/*
 * Deprecated vlcj-based variant of audio extraction. The constructor creates a headless player
 * with the source prepared and a listener that opens a one-shot latch on finish or error. run asks
 * for a format, builds a :sout transcode option, plays the media with it and starts a genPercent
 * poller, which shows its own dialog and samples the player position every 100 ms until the latch
 * opens. The latch is the shared completion signal: the finished and error callbacks and the
 * user's stop button each count it down; run waits on it and on the poller, then releases the
 * player and factory.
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

import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.Utils;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;

import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.MediaPlayerFactory;

@Deprecated
public class AudioTranscodeVLC extends Thread {

	String ori;
	String target;
	/**
	 * Set only by the finished callback; the poller reads it to choose success or failure text.
	 */
	boolean transcode_done;
	int audio_bitrate;

	/**
	 * A count of 1 means whichever event comes first releases waiters; later countDown calls do
	 * nothing.
	 */
	private final CountDownLatch completionLatch;
	private final MediaPlayerFactory mediaPlayerFactory;
	private final MediaPlayer mediaPlayer;

	public AudioTranscodeVLC(String oriFile,String tarFile) {
		this.setDaemon(true);
		audio_bitrate = 320;
		ori=oriFile;
		target=tarFile;
		transcode_done=false;
		completionLatch = new CountDownLatch(1);

		// DEFAULT_FACTORY_ARGUMENTS is static, so it is initialized before this constructor runs
		// despite being declared at the end.
		mediaPlayerFactory = new MediaPlayerFactory(DEFAULT_FACTORY_ARGUMENTS);
		mediaPlayer = mediaPlayerFactory.newHeadlessMediaPlayer();

		mediaPlayer.prepareMedia(SDFileMRL.getMRL(new File(oriFile)));

		mediaPlayer.addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
			public void finished(MediaPlayer mediaPlayer) {
				Logger.disp("音频提取完成！");
				System.out.println("音频提取完成！");
				transcode_done=true;
				completionLatch.countDown();
			}

			@Override
			public void error(MediaPlayer mediaPlayer) {
				Logger.disp("音频提取错误！");
				System.out.println("音频提取错误！");
				completionLatch.countDown();
			}

		});

	}

	@Override
	public void run() {

		String in = null;
		String[] opt = { "取消",
				"<html>提取音频<br>格式：MP3</html>",
				"<html>提取音频<br>格式：WAV</html>" };
		int choice=JOptionPane.showOptionDialog(DaltaNix.tlx, "<html>将原始视频文件中的音频提取为独立音频文件"
				+ "<br><font color=\"#666666\">"
				+ "·默认码率320kbps，采样率不变"
				+ "<br>·注意：尽量使用纯英文路径和文件名"
				+ "<br>·输出的文件将存放在\"视频文件名_Audio_Export\"文件夹中</font></html>", "选择音频格式",
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, opt, opt[1]);
		switch(choice)
		{
		// Every early return releases the player and factory created in the constructor.
		case 0:
			mediaPlayer.release();
			mediaPlayerFactory.release();
			return;
		case 1:
			// Video goes to a dummy codec and audio to MP3 at audio_bitrate (320), written raw to
			// target + ".mp3"; e.g. target "C:/x/a" gives dst="C:/x/a.mp3".
			in=":sout=#transcode{vcodec=dummy,acodec=mp3,ab="+audio_bitrate+"}:standard{mux=raw,access=file,dst=\""+target+".mp3\"}";
			break;
		case 2:
			// Same chain with 16-bit little-endian PCM in a WAV container.
			in=":sout=#transcode{vcodec=dummy,acodec=s16l,ab="+audio_bitrate+"}:standard{mux=wav,access=file,dst=\""+target+".wav\"}";
			break;
		}

		// Null when the dialog was closed, which returns -1.
		if(in==null){
			mediaPlayer.release();
			mediaPlayerFactory.release();
			return;
		}
		Logger.disp("音频提取开始...");
		mediaPlayer.playMedia(SDFileMRL.getMRL(new File(ori)), new String[]{in});
		Logger.disp(in);

		genPercent poller = new genPercent();
		poller.start();

		try {
			// Blocks until finished, error or the stop button counts the latch down.
			completionLatch.await();
			// The poller reads the player until it sees the latch open, so wait for it first.
			poller.join();
		} catch (InterruptedException e) {
		}
		mediaPlayer.release();
		mediaPlayerFactory.release();
	}

	/**
	 * Builds and shows its dialog in the constructor, on the thread that creates it; run only
	 * updates it.
	 */
	class genPercent extends Thread
	{
		JDialog per;
		JProgressBar bar;
		JButton btn;
		boolean confirm=false;
		public genPercent()
		{
			this.setDaemon(true);
			per=new JDialog();
			per.setTitle("音频提取中…");
			per.setBounds(10, 10, 360, 80);
			per.setMinimumSize(new Dimension(360,80));
			per.setLayout(new BorderLayout());
			// Closing the window does nothing, so the stop button is the only way to cancel.
			per.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			bar=new JProgressBar(0, 100);
			bar.setStringPainted(true);
			btn=new JButton("停止音频提取");
			btn.setFocusable(false);
			per.add(bar,BorderLayout.NORTH);
			per.add(btn,BorderLayout.SOUTH);
			per.setAlwaysOnTop(true);
			Utils.setCenterOnScreen(per);
			per.setVisible(true);

			btn.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Mouse listeners still fire on a disabled button, so this check stops clicks
					// after run disables it at completion.
					if(btn.isEnabled())
					{
						switch(JOptionPane.showConfirmDialog(per, "此操作会终止当前的音频提取任务\n但是未完成的文件不会被删除","确定要取消转码？",JOptionPane.YES_NO_OPTION))
						{
						case 0:
							// Counting down here lets run proceed without waiting for a player
							// callback; transcode_done stays false unless finished already fired,
							// so failure text is shown.
							mediaPlayer.stop();
							completionLatch.countDown();
							return;
						case 1:
							break;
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
			while(completionLatch.getCount()==1)
			{
				try {
					sleep(100);
					if(mediaPlayer.isPlaying())
					{
						// getPosition is a 0 to 1 fraction; e.g. 0.256 sets the bar to 26 while
						// the string shows the unrounded product.
						bar.setValue(Math.round(mediaPlayer.getPosition()*100));
						bar.setString(mediaPlayer.getPosition()*100+"%");
					}
				} catch (InterruptedException e) {
				}

			}
			btn.setEnabled(false);
			if(transcode_done){
			bar.setValue(100);
				bar.setString("100%");
				btn.setText("音频提取完成");
			}
			else
			{
				bar.setString("音频提取失败");
				btn.setText("音频提取失败");
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
			}
			new WindowSlideDownAndDisappear(per).start();
		}

	}

	/**
	 * --intf=dummy runs VLC with no interface and --ignore-config skips the user's VLC
	 * configuration.
	 */
	protected static final String[] DEFAULT_FACTORY_ARGUMENTS = {
		"--ignore-config",
		"--no-plugins-cache",
		"--quiet",
		"--quiet-synchro",
		"--intf=dummy"
	};
}

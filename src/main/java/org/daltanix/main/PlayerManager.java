/*
 * Singleton Observable that owns the embedded VLC player component and the shared playback state
 * (playing flag, buffering percentage, play rate), notifying observers when any of them changes.
 * initPlayer finds the native library on a background thread, builds the component, adds it to the
 * registered container and subscribes it as an observer. Player events keep the timeline in step,
 * either by copying the player's time or by starting a Play timer. setPlayerComponentContainer
 * must run before the component is created, or the component is neither shown nor observing.
 */
package org.daltanix.main;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Observable;

import javax.swing.JPanel;

import org.daltanix.core.Timeline;
import org.daltanix.log.Logger;
import org.daltanix.preference.Preference;
import org.daltanix.views.ColorManager;
import org.daltanix.vlcj.EmbeddedMediaPlayerComponentX;
import org.daltanix.vlcj.NativeDiscoveryX;

import uk.co.caprica.vlcj.binding.LibVlc;
import uk.co.caprica.vlcj.binding.internal.libvlc_media_t;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventListener;
import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class PlayerManager extends Observable {
	
	/**
	 * Created eagerly when the class loads, so getPlayerManager never returns null.
	 */
	private static PlayerManager PM = new PlayerManager();
	private String vlcPath;
	private JPanel playerComponentContainer;
	private EmbeddedMediaPlayerComponentX embeddedMediaPlayerComponent;
	
	public static PlayerManager getPlayerManager(){
		return PM;
	}
	private PlayerManager(){	
	}
	
	private boolean playing = false;	
	/**
	 * 100 means fully buffered; setPlaying(true) does nothing while it is lower.
	 */
	private float buffering = 100f;
	/**
	 * Lets timeChanged start only one Play timer per playing stretch; pausing resets it.
	 */
	private boolean play_thread_started = false;
	private float play_rate = 1.0f;

	public void initPlayer(){
		new initVlcPlayer().start();
	}
	
	public boolean isPlaying() {
		return playing;
	}
	/**
	 * Starting only takes effect when buffering is exactly 100, otherwise the call is ignored and
	 * playing stays false. Pausing is unconditional, and both need the player component to exist
	 * already.
	 */
	public void setPlaying(boolean p) {
		if(p!=playing){
			if(p){
				if(getBuffering()==100f){
					getEmbeddedMediaPlayerComponent().getMediaPlayer().play();
					this.playing = p;
					setChanged();
					notifyObservers();
				}
			}else{
				getEmbeddedMediaPlayerComponent().getMediaPlayer().pause();
				this.playing = p;
				play_thread_started = false;
				setChanged();
				notifyObservers();
			}
		}
	}
	

	public JPanel getPlayerComponentContainer() {
		return playerComponentContainer;
	}
	/**
	 * The container must be non-null; BorderLayout lets the player added later fill its center.
	 */
	public void setPlayerComponentContainer(JPanel pcc) {
		this.playerComponentContainer = pcc;
		this.playerComponentContainer.setLayout(new BorderLayout());
		this.playerComponentContainer.setBackground(ColorManager.DARK);

	}
	
	public EmbeddedMediaPlayerComponentX getEmbeddedMediaPlayerComponent() {
		return embeddedMediaPlayerComponent;
	}
	/**
	 * Without a registered container the component is only stored, not added to the UI, and not
	 * registered as an observer.
	 */
	public void setEmbeddedMediaPlayerComponent(EmbeddedMediaPlayerComponentX empc) {
		this.embeddedMediaPlayerComponent = empc;
		if(getPlayerComponentContainer()!=null){
			getPlayerComponentContainer().add(embeddedMediaPlayerComponent, BorderLayout.CENTER);
			System.out.println("播放器控件已添加到界面");
			addObserver(embeddedMediaPlayerComponent);
		}
	}

	public String getVlcPath() {
		return vlcPath;
	}
	public void setVlcPath(String path) {
		// Removes one trailing separator, e.g. "/opt/vlc/" becomes "/opt/vlc"; a second trailing
		// separator would stay.
		if(path.endsWith(File.separator)){
			this.vlcPath = path.substring(0, path.length()-1);
		}else{
			this.vlcPath = path;
		}		
	}

	public float getBuffering() {
		return buffering;
	}

	/**
	 * Equal values produce no notification, so repeated buffering events with the same percentage
	 * stay quiet.
	 */
	public void setBuffering(float b) {
		if(b!=buffering){
			this.buffering = b;
			setChanged();
			notifyObservers();
		}
	}
	
	private class initVlcPlayer extends Thread{
		
		@Override
		public void run() {	
			// Everything below, including creating the component, depends on the native library
			// being found.
			boolean found = new NativeDiscoveryX().discover();
			if (found){
				Logger.disp("已自动探测到VLC");
				Logger.disp("VLC路径："+vlcPath);
				Logger.disp("VLC版本："+LibVlc.INSTANCE.libvlc_get_version());
				try {
					EmbeddedMediaPlayerComponentX playerPane = new EmbeddedMediaPlayerComponentX();
					playerPane.getMediaPlayer().setRepeat(false);
					playerPane.getMediaPlayer().enableLogo(true);
					playerPane.getMediaPlayer().enableMarquee(true);
					setEmbeddedMediaPlayerComponent(playerPane);
					Logger.disp("VLC播放组件加载成功");
					
					playerPane.getMediaPlayer().addMediaPlayerEventListener(new MediaPlayerEventListener(){				
						
						@Override
						public void playing(MediaPlayer mediaPlayer) {
							// On macOS the Play timer starts from the playing event instead of
							// from timeChanged, and is not guarded by play_thread_started.
							if(RuntimeUtil.isMac()){
								if(!Preference.getPreference().isPlay_controls_playhead()){
									Play play = new Play();
									// Play ignores these arguments and always ticks every 64 ms
									// from now.
									play.scheduleAtFixedRate(null, 0, 0);
									System.out.println("由playing触发播放信号");									
								}
							}
						}		
							
						@Override
						public void buffering(MediaPlayer mediaPlayer, float newCache) {
							// Feeds the percentage that setPlaying, PLaySection and
							// PrepareBeforePlay wait on.
							setBuffering(newCache);		
						}
						@Override
						public void timeChanged(MediaPlayer mediaPlayer, long newTime) {					
							// With the preference on, the player's own time sets the playhead on
							// every change. Otherwise, on platforms other than macOS, the first
							// change after play starts a single Play timer.
							if(Preference.getPreference().isPlay_controls_playhead()){
								Timeline.getTimeline().setCurrTime(getEmbeddedMediaPlayerComponent().getMediaPlayer().getTime());
							}else{
								if(!RuntimeUtil.isMac()){
									if(!play_thread_started){
										play_thread_started = true;								
										Play play = new Play();
										play.scheduleAtFixedRate(null, 0, 0);
										System.out.println("由timeChanged触发播放信号");
									}
								}
							}
						}
						@Override
						public void mediaDurationChanged(MediaPlayer mediaPlayer, long newDuration) {
						}
						@Override public void videoOutput(MediaPlayer mediaPlayer, int newCount) {}
						@Override public void titleChanged(MediaPlayer mediaPlayer, int newTitle) {}
						@Override public void stopped(MediaPlayer mediaPlayer) {	}
						@Override public void snapshotTaken(MediaPlayer mediaPlayer, String filename) { }
						@Override	public void scrambledChanged(MediaPlayer mediaPlayer, int newScrambled) { }
						@Override public void pausableChanged(MediaPlayer mediaPlayer, int newPausable) { }
						@Override	public void paused(MediaPlayer mediaPlayer) {}
						@Override	public void opening(MediaPlayer mediaPlayer) { }
						@Override public void newMedia(MediaPlayer mediaPlayer) {	}
						@Override public void muted(MediaPlayer mediaPlayer, boolean muted) {}
						@Override public void mediaStateChanged(MediaPlayer mediaPlayer, int newState) { }
						@Override public void mediaSubItemTreeAdded(MediaPlayer mediaPlayer, libvlc_media_t item) { }
						@Override public void mediaMetaChanged(MediaPlayer mediaPlayer, int metaType) {	}
						@Override public void mediaSubItemAdded(MediaPlayer mediaPlayer, libvlc_media_t subItem) { }
						@Override public void mediaParsedChanged(MediaPlayer mediaPlayer, int newStatus) { }
						@Override public void audioDeviceChanged(MediaPlayer mediaPlayer, String audioDevice) { }
						@Override public void endOfSubItems(MediaPlayer mediaPlayer) { }
						@Override public void finished(MediaPlayer mediaPlayer) { }
						@Override public void volumeChanged(MediaPlayer mediaPlayer, float volume) {}
						@Override public void subItemPlayed(MediaPlayer mediaPlayer, int subItemIndex) { }
						@Override public void subItemFinished(MediaPlayer mediaPlayer, int subItemIndex) { }
						@Override public void seekableChanged(MediaPlayer mediaPlayer, int newSeekable) { }
						@Override public void positionChanged(MediaPlayer mediaPlayer, float newPosition) { }
						@Override	public void mediaChanged(MediaPlayer mediaPlayer, libvlc_media_t media, String mrl) { }
						@Override	public void mediaFreed(MediaPlayer mediaPlayer) {	}
						@Override	public void lengthChanged(MediaPlayer mediaPlayer, long newLength) {}
						@Override	public void forward(MediaPlayer mediaPlayer) {}
						@Override	public void elementaryStreamSelected(MediaPlayer mediaPlayer, int type, int id) {	}
						@Override	public void elementaryStreamDeleted(MediaPlayer mediaPlayer, int type, int id) {	}
						@Override	public void elementaryStreamAdded(MediaPlayer mediaPlayer, int type, int id) {	}
						@Override public void corked(MediaPlayer mediaPlayer, boolean corked) {	System.out.println("corked");}
						@Override public void error(MediaPlayer mediaPlayer) {}
						@Override public void chapterChanged(MediaPlayer mediaPlayer, int newChapter) {	}
						@Override public void backward(MediaPlayer mediaPlayer) { }
						});

				} catch (Exception e) {
					Logger.disp("VLC播放组件加载失败");
				}	
			}else{
				Logger.disp("Arctime无法探测到VLC");
				if(!RuntimeUtil.isMac()){
					Logger.disp("请检查自带VLC目录是否完整");
				}				
			}
			Logger.disp("----------------------");
		}
	}
	
	public float getPlay_rate() {
		return play_rate;
	}
	/**
	 * Rates of zero or below, or equal to the current one, are ignored. Observers receive the
	 * argument "Play_Rate", unlike the state notifications, which pass none.
	 */
	public void setPlay_rate(float rate) {
		if(rate>0&&rate!=play_rate){
			this.play_rate = rate;
			setChanged();
			notifyObservers("Play_Rate");
			System.out.println("setPlay_rate("+rate+")");
		}
	}

}

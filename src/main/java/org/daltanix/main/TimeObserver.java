/*
 * Runs on each time notification while playing: keeps the timeline view in step with the playhead,
 * restarts at the loop start once the repeat block end is passed, and rewinds to zero at the end
 * of the video. The previous playhead time is kept between calls for real-time scrolling; a
 * notification while not playing resets it, and scroll bar changes are queued to the Swing event
 * thread.
 */
package org.daltanix.main;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

import org.daltanix.core.Convert;
import org.daltanix.core.Timeline;
import org.daltanix.preference.Preference;
import org.daltanix.views.TimelinePane;
import org.daltanix.views.animate.ScrollTimeline;

public class TimeObserver implements Observer{

	private ScrollTimeline scroll;
	private int lsv=0;
	private int csv=0;
	private int counter=0;
	/**
	 * Playhead time at the previous playing tick, or -1 when there is none yet.
	 */
	private long lastTime=-1;
	private Thread loopThread=null;

	public void update(Observable observable, Object data){
		if(PlayerManager.getPlayerManager().isPlaying()){
			// Real-time scrolling, turned on by preference or by Caps Lock being on, needs a
			// previous tick; e.g. times mapping to x=400 then x=412 move the bar right by 12
			// pixels.
			if((Preference.getPreference().isTimeline_realtime_scroll()||Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK))&&lastTime!=-1){
				lsv=Convert.time_to_x(lastTime);
				csv=Convert.time_to_x(Timeline.getTimeline().getCurrTime());
				final int delta=csv-lsv;
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().setValue(delta+TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue());
					}
				});
				
			}
			else if(Preference.getPreference().isTimeline_auto_scroll()){
				// When play controls the playhead every tick is checked; otherwise the counter
				// limits checks to every fifth tick.
				if (Preference.getPreference().isPlay_controls_playhead()) {
					counter=5;
				}
				else{
					counter++;
				}
				if(counter>=5){
					int bar=TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue();
					// Only scrolls once the playhead has passed the right edge of the visible
					// area, animating so it lands 100 pixels from the left.
					if(Convert.time_to_x(Timeline.getTimeline().getCurrTime())>bar+TimelinePane.getTLPane().getScrollPane().getWidth()){
						scroll=new ScrollTimeline(Convert.time_to_x(Timeline.getTimeline().getCurrTime())-100);
						scroll.start();
						System.out.println("Timeline-scroll");
					}
					counter=0;
				}
			}
			if(Preference.getPreference().isBlock_playback_loop_enabled()&&Timeline.getTimeline().repeat_end!=-1&&Timeline.getTimeline().getCurrTime()>=Timeline.getTimeline().repeat_end){
				// Every tick past repeat_end matches this condition, so a new loop thread starts
				// only when none is alive.
				if(loopThread==null||!loopThread.isAlive()){
					loopThread=new WaitForPlaybackLoopInterval();
					loopThread.start();
				}
			}
			if(Timeline.getTimeline().getCurrTime()>=DaltaNix.getDaltanix().videolength&&DaltaNix.getDaltanix().videolength!=0){
				PlayerManager.getPlayerManager().setPlaying(false);
				Timeline.getTimeline().setCurrTime(0);
				SwingUtilities.invokeLater(new Runnable(){public void run() {TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().setValue(0);}});
			}
			lastTime=Timeline.getTimeline().getCurrTime();
		}
		else{
			lastTime=-1;
		}
	}

	class WaitForPlaybackLoopInterval extends Thread{
		public void run(){
			DaltaNix.getDaltanix().play();
			// Seeks both the timeline and the media player 10 units before repeat_start, then,
			// with real-time scrolling, shifts the bar back by the block's pixel width.
			Timeline.getTimeline().setCurrTime(Timeline.getTimeline().repeat_start-10);
			PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().setTime(Timeline.getTimeline().repeat_start-10);
			if(Preference.getPreference().isTimeline_realtime_scroll()||(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK))){
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().setValue(TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue()-Convert.time_to_x(Timeline.getTimeline().repeat_end-Timeline.getTimeline().repeat_start));
					}
				});
			}
			// Polls buffering every 20 ms and goes on only when it reports 100, with an optional
			// configured pause before play is called again.
			while(true){
				try {
					Thread.sleep(20);
					System.out.println("[LOOPBLOCK]buffering:"+PlayerManager.getPlayerManager().getBuffering());
				} catch (InterruptedException e) { }
				if(PlayerManager.getPlayerManager().getBuffering()==100)break;
			}
			if(Preference.getPreference().isBlock_playback_loop_interval_enabled()){
				try {
					Thread.sleep(Preference.getPreference().getBlock_playback_loop_interval());
				} catch (InterruptedException e) { }
			}
			DaltaNix.getDaltanix().play();
		}
	}
}

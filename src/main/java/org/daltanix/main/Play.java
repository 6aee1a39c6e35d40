/*
 * Timer that advances the timeline itself during playback. Every 64 ms it adds 64 ms times the
 * play rate to the current time, and once the player reports it is not playing the task cancels
 * itself and the whole timer.
 */
package org.daltanix.main;

import java.util.Timer;
import java.util.TimerTask;

import org.daltanix.core.Timeline;

public class Play extends Timer {
	public static final int STEP = 64;
	
	@Override
	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		// The given task, delay and period are ignored; a new PlayTask always starts at once with
		// a 64 ms period.
		super.scheduleAtFixedRate(new PlayTask(), 0, STEP);
	}
	
	class PlayTask extends TimerTask{

		@Override
		public void run() {
			if(!PlayerManager.getPlayerManager().isPlaying()){
				System.out.println("Paused");
				cancel();
				Play.this.cancel();
				return;
			}else{
				// At rate 1.5 each tick adds (int)(64*1.5) = 96 ms.
				Timeline.getTimeline().setCurrTime(Timeline.getTimeline().getCurrTime()+(int) (STEP * PlayerManager.getPlayerManager().getPlay_rate()));
				return;
			}			
		}
		
	}

}

/*
 * Thread that restarts playback at a given time. If playing, it toggles play off through DaltaNix
 * and waits 64 ms unless the player drives the playhead. It then seeks the timeline to from, polls
 * buffering every 20 ms until it reads exactly 100, and toggles play back on.
 */
package org.daltanix.main;

import org.daltanix.core.Timeline;
import org.daltanix.preference.Preference;

public class PLaySection extends Thread{
	long from=0;
	long to=1000;
	
	public PLaySection(long from, long to){	
		this.from = from;
		this.to = to;
	}
	
	public void run(){
		System.out.println("===============================");
		if(PlayerManager.getPlayerManager().isPlaying()){
			// The same play() call pauses here and resumes at the end, so it acts as a toggle.
			DaltaNix.getDaltanix().play();
			if(!Preference.getPreference().isPlay_controls_playhead()){
				try {
					sleep(64);
				} catch (InterruptedException e) {
	
				}
			}		
		}
		Timeline.getTimeline().setCurrTime(from);
		System.out.println("[PLAY-SECTION]set-time");
		do {
			System.out.println("[PLAY-SECTION]buffering:"+ PlayerManager.getPlayerManager().getBuffering());
			try {
				sleep(20);
			} catch (InterruptedException e1) {}
		} while (PlayerManager.getPlayerManager().getBuffering() != 100.0f);
		DaltaNix.getDaltanix().play();
	}

	
}

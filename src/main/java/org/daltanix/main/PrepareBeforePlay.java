/*
 * Primes newly loaded media while the player is hidden. It toggles play, waits for buffering to
 * reach 100, mutes, and waits until the player reports a non-zero length and is actually playing.
 * It then toggles play again to pause, seeks the timeline to the last stored time, waits for
 * buffering again, unmutes and shows the player. Each wait is an unbounded sleep-and-poll loop.
 */
package org.daltanix.main;

import org.daltanix.core.Timeline;

public class PrepareBeforePlay extends Thread {
	@Override
	public void run() {
		
		// Kept hidden until the end, so the start, pause and seek happen out of view.
		PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().setVisible(false);
		System.out.println("[PREPARE]play");
		DaltaNix.getDaltanix().play();
		do{
			try {				
				System.out.println("[PREPARE]bufferingA:" + PlayerManager.getPlayerManager().getBuffering());				
				sleep(20);
			} catch (InterruptedException e) {
			}
		}while(PlayerManager.getPlayerManager().getBuffering() != 100.0f);
		System.out.println("[PREPARE]mute");
		PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().mute(true);
		//等待视频长度可用
		while(PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().getLength()==0){
			System.out.println("[PREPARE]waitVideoLength");
			try {
				sleep(40);
			} catch (InterruptedException e) {
			}
		}
		System.out.println("[PREPARE]videoLength=" + PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().getLength());
		do{
			System.out.println("[PREPARE]waiting...");				
			try {
				sleep(50);
			} catch (InterruptedException e) {
			}
		}while (!PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().isPlaying());
		
		System.out.println("[PREPARE]pause");
		// The same toggle that started playback now pauses it.
		DaltaNix.getDaltanix().play(); //暂停
		try {
			sleep(100);
		} catch (InterruptedException e) {
		}
		System.out.println("[PREPARE]setTime");
		// Restores the position recorded on the timeline, after the brief start has moved it.
		Timeline.getTimeline().setCurrTime(Timeline.getTimeline().getLast_curr_time());
		 
		do{
			
			try {				
				System.out.println("[PREPARE]bufferingB:" + PlayerManager.getPlayerManager().getBuffering());				
				sleep(20);
			} catch (InterruptedException e) {
			}
		}while(PlayerManager.getPlayerManager().getBuffering() != 100.0f);				
		
		System.out.println("[PREPARE]unmute");		
		PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().mute(false);
		PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().setVisible(true);

		
	}
}

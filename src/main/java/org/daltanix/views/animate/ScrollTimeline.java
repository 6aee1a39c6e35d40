/*
 * Eases the timeline's horizontal scroll bar toward tox in ten steps 25 ms apart, queuing each
 * step on the Swing event thread and stopping early once playback stops.
 */
package org.daltanix.views.animate;

import javax.swing.SwingUtilities;

import org.daltanix.main.PlayerManager;
import org.daltanix.views.TimelinePane;

public class ScrollTimeline extends Thread{
	private int tox=0;
	public ScrollTimeline(int tox){
		this.tox=tox;
	}

	public void run() {
		for(int i=0;i<10;i++){
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Averaging with tox halves the remaining gap each step, so from 0 toward 400
					// the bar moves to 200, 300, 350.
					TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar()
							.setValue((TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue() + tox) / 2);					
				}
			});
			try {
				sleep(25);
			} catch (InterruptedException e) {
			}
			if(!PlayerManager.getPlayerManager().isPlaying()) break;
		}
	}

}

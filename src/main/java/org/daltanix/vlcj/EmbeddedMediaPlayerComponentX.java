/*
 * Observer that reacts only to the "Play_Rate" notification by applying the rate read from
 * PlayerManager. The argument carries no value, and any other argument is ignored.
 */
package org.daltanix.vlcj;

import java.util.Observable;
import java.util.Observer;

import org.daltanix.main.PlayerManager;

import uk.co.caprica.vlcj.component.EmbeddedMediaPlayerComponent;

/**
 * 播放器控件；观察 PlayerManager，收到 "Play_Rate" 时把新的播放速率交给播放器。
 */
public class EmbeddedMediaPlayerComponentX extends EmbeddedMediaPlayerComponent implements Observer {

	private static final long serialVersionUID = 1L;

	@Override
	public void update(Observable o, Object arg) {
		if ("Play_Rate".equals(arg)) {
			getMediaPlayer().setRate(PlayerManager.getPlayerManager().getPlay_rate());
		}
	}
}

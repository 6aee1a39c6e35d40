/*
 * A progress bar that repaints whenever an Observable it watches notifies it. It fills its
 * background and then draws a 2-px bar whose length is the current timeline time as a share of the
 * video length, scaled to the panel width.
 */
package org.daltanix.views;

import java.awt.Graphics;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;

/**
 * ArcTime自定义组件——播放进度条
 *
 */
public class Processbar extends JPanel implements Observer{

	private static final long serialVersionUID = 1L;

	protected void paintComponent(Graphics g) {
		g.setColor(ColorManager.PROGRESSBAR_BG);
		g.fillRect(0, 0, getWidth(), getHeight());
		// A zero video length draws only the background, which also avoids dividing by zero below.
		if(DaltaNix.getDaltanix().videolength == 0)
			return;
		g.setColor(ColorManager.PROGRESSBAR_BAR);
		g.fillRect(1, 1, time_to_my_x(Timeline.getTimeline().getCurrTime()), 2);
	}
	
	private int time_to_my_x(long time) {
		// Float division, truncated. For example, time 30000, length 120000 and width 400 give
		// 100.
		return (int)((float)time/DaltaNix.getDaltanix().videolength * this.getWidth());
	}

	@Override
	public void update(Observable o, Object arg) {
		// Notifications may come from any thread, so the repaint is queued on the event thread. A
		// hidden bar is skipped.
		if(isVisible())
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					repaint();
				}
			});
	}

}

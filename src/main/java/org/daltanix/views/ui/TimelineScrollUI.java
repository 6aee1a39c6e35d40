/*
 * Paints the timeline's horizontal scrollbar, showing on the track how far the loaded video
 * reaches and how much has played. A vertical bar gets neither track nor thumb.
 */
package org.daltanix.views.ui;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.views.ColorManager;

public class TimelineScrollUI extends XScrollUI {

	/**
	 * 时间轴底部滚动条UI
	 */

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		g.setColor(ColorManager.DARKER_GREY);
		if (scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
			g.fillRect(incrButton.getWidth(), 0, trackBounds.width + 100, trackBounds.height);

			if (DaltaNix.getDaltanix().videolength != 0) {
				g.setColor(ColorManager.TIMELINE_SCROLLBAR_EXTRA);
				// Pixel end of the video is videolength / (time_total * 1000) * track width: with
				// videolength 60000, time_total 120 and width 800 this is 400, and the track from
				// there on is shaded.
				int videolength = (int) (DaltaNix.getDaltanix().videolength
						/ (float) (Timeline.getTimeline().time_total * 1000) * trackBounds.width);
				g.fillRect(videolength, 0, trackBounds.width - videolength, trackBounds.height);

				g.setColor(ColorManager.TIMELINE_SCROLLBAR_TIME);
				// The played part is scaled to that end: a current time of 30000 gives 30000 /
				// 60000 * 400 = 200, so the bar covers 0 to 200 and the playhead sits at x 200.
				int currtime = (int) (Timeline.getTimeline().getCurrTime() / (float) DaltaNix.getDaltanix().videolength
						* videolength);
				g.fillRect(0, 4, currtime + 1, trackBounds.height - 8);

				g.setColor(ColorManager.PLAYHEAD);
				g.drawLine(currtime, 3, currtime, trackBounds.height - 4);
			}
		}
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		g.translate(thumbBounds.x, thumbBounds.y);
		if (scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
			g.setColor(ColorManager.TIMELINE_SCROLLBAR_THUMB);
			g.fillRect(1, 1, thumbBounds.width - 2, thumbBounds.height - 2);

			g.setColor(ColorManager.WHITE_ALPHA_100);
			g.drawLine(1, 1, 1, thumbBounds.height - 2);
			g.drawLine(thumbBounds.width - 2, 1, thumbBounds.width - 2, thumbBounds.height - 2);
		}
	}

}

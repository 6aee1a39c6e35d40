/*
 * Paints a slider as a 2-pixel line with a round thumb, filled in BT_BACKGROUND_HOVER and then
 * outlined in WHITE_ALPHA_150.
 */
package org.daltanix.views.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

import org.daltanix.views.ColorManager;

public class XSliserUI extends BasicSliderUI {

	public XSliserUI(JSlider slider) {
		super(slider);
	}

	@Override
	public void paintThumb(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(ColorManager.BT_BACKGROUND_HOVER);

		// The circle's diameter is the thumb rectangle's height minus 1 on a vertical slider, or
		// its width minus 1 otherwise, shifted 5 pixels across the track. A horizontal thumb 11
		// wide gives a 10-pixel circle starting 5 below thumbRect.y.
		if (slider.getOrientation() == JSlider.VERTICAL) {
			g2d.fillOval(thumbRect.x + 5, thumbRect.y, thumbRect.height - 1, thumbRect.height - 1);
			g2d.setColor(ColorManager.WHITE_ALPHA_150);
			g2d.drawOval(thumbRect.x + 5, thumbRect.y, thumbRect.height - 1, thumbRect.height - 1);
		} else {
			g2d.fillOval(thumbRect.x, thumbRect.y + 5, thumbRect.width - 1, thumbRect.width - 1);
			g2d.setColor(ColorManager.WHITE_ALPHA_150);
			g2d.drawOval(thumbRect.x, thumbRect.y + 5, thumbRect.width - 1, thumbRect.width - 1);
		}

	}

	@Override
	public void paintTrack(Graphics g) {

		g.setColor(ColorManager.BT_BODER);

		if (slider.getOrientation() == JSlider.VERTICAL) {
			g.fillRect(trackRect.width / 2 + 2, trackRect.y, 2, trackRect.height);
		} else {
			// The line sits at half the focus rectangle's height less 1: a focus height of 20 puts
			// it on rows 9 and 10.
			g.fillRect(trackRect.x, focusRect.height / 2 - 1, trackRect.width, 2);
		}

	}

}

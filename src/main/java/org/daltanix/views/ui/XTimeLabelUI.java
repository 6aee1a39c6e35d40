package org.daltanix.views.ui;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

public class XTimeLabelUI extends BasicLabelUI {

	/**
	 * 时间标签UI
	 */


	private float[] dash = { 0.7f, 3.3f };

	/**
	 * 0.7 px on and 3.3 px off gives one dot every 4 px.
	 */
	private BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1f, dash, 0f);

	@Override
	protected void paintEnabledText(JLabel label, Graphics g, String s, int textX, int textY) {
		super.paintEnabledText(label, g, s, textX, textY);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setStroke(stroke);
		// A dotted underline 2 px below the baseline. It is drawn only for enabled text.
		g2d.drawLine(textX + 1, textY + 2, textX + label.getWidth(), textY + 2);
	}

}

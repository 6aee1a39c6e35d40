/*
 * Builds, once at class load, a shared 1x80 ARGB strip shaded from transparent green at the top,
 * through alpha 100 at y=16 (0.2 of 80), to alpha 240 at the bottom.
 */
package org.daltanix.media.wave;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.image.BufferedImage;

public class WaveformGraphics {
	public static BufferedImage Gradient = new BufferedImage(1, 80, BufferedImage.TYPE_INT_ARGB);
	static{
		//建立渐变画布leanerPaint
		Graphics2D g2d = Gradient.createGraphics();
		float[] gradist1 = new float[] {0f, 0.2f, 1f};
		Color[] gracolors1 = new Color[] {new Color(61,166,123,0), 
				new Color(61,166,123,100), 
				new Color(61,166,123,240)};
		LinearGradientPaint grapaint1 = new LinearGradientPaint(0, 0, 0, Gradient.getHeight(), gradist1, gracolors1);
		g2d.setPaint(grapaint1);
		g2d.drawLine(0, 0, 0, Gradient.getHeight());
	}
}

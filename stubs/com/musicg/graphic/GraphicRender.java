/*
 * Stand-in for the modified musicg GraphicRender the project was written against: musicg 1.4.2.2's
 * class has no `gradient`. Only that member is called: a 1 x 80 vertical gradient strip that
 * AudioMeterPane stretches over each column of its test-data wave.
 */
package com.musicg.graphic;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class GraphicRender {

	public static Image gradient = createGradient();

	private static Image createGradient() {
		BufferedImage img = new BufferedImage(1, 80, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(0, 255, 255, 230), 0, 80, new Color(0, 255, 255, 40)));
		g.fillRect(0, 0, 1, 80);
		g.dispose();
		return img;
	}
}

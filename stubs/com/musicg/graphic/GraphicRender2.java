/*
 * Stand-in for the modified musicg renderer the project was written against (musicg 1.4.2.2 lacks it).
 * Like musicg's GraphicRender, but returns the images instead of writing files: transparent ARGB, so
 * the timeline shows through behind the blocks.
 */
package com.musicg.graphic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.musicg.wave.Wave;
import com.musicg.wave.extension.Spectrogram;

public class GraphicRender2 {

	private static final int WAVEFORM_HEIGHT = 200;

	/**
	 * One column per timeStep seconds, drawn from the lowest to the highest normalised amplitude in
	 * it; mode is the vertical gain in tenths (10 = full scale).
	 */
	public BufferedImage renderWaveform(Wave wave, float timeStep, int mode) {
		double[] samples = wave.getNormalizedAmplitudes();
		int sampleRate = wave.getWaveHeader().getSampleRate();
		int perColumn = Math.max(1, (int) (sampleRate * timeStep));
		int width = Math.max(1, samples.length / perColumn);
		// 8-bit samples are unsigned: 0.5 is silence.
		double centre = wave.getWaveHeader().getBitsPerSample() == 8 ? 0.5 : 0;
		double gain = mode / 10.0;
		BufferedImage img = new BufferedImage(width, WAVEFORM_HEIGHT, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(120, 220, 120, 160));
		int mid = WAVEFORM_HEIGHT / 2;
		for (int x = 0; x < width; x++) {
			double min = 0, max = 0;
			for (int i = x * perColumn; i < (x + 1) * perColumn && i < samples.length; i++) {
				double v = (samples[i] - centre) * 2 * gain;
				if (v > max) max = v;
				if (v < min) min = v;
			}
			int top = mid - (int) (Math.min(1, max) * mid);
			int bottom = mid - (int) (Math.max(-1, min) * mid);
			g.drawLine(x, top, x, bottom);
		}
		g.dispose();
		return img;
	}

	/**
	 * One column per frame, one row per frequency unit (low frequencies at the bottom); brighter
	 * means more energy.
	 */
	public BufferedImage renderSpectrogram(Spectrogram spectrogram) {
		double[][] data = spectrogram.getNormalizedSpectrogramData();
		int width = data.length;
		int height = width == 0 ? 1 : data[0].length;
		BufferedImage img = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int level = (int) (Math.max(0, Math.min(1, data[x][y])) * 255);
				img.setRGB(x, height - 1 - y, (level << 24) | (level << 16) | (255 << 8) | 255);
			}
		}
		return img;
	}
}

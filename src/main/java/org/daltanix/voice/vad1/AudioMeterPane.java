/*
 * Paints a waveform panel with a dark background and a centre line. Without loaded audio it draws
 * a sine test pattern; otherwise it draws the amplitude envelope of the loaded wave, starting at
 * the timeline's current time. Each pixel column takes the largest positive and smallest negative
 * sample in its span and draws them as a one-pixel bar. A translucent band centred vertically
 * shows VadManager's threshold, with its value printed to six decimals. A click only repaints.
 */
package org.daltanix.voice.vad1;

import com.musicg.graphic.GraphicRender;
import com.musicg.wave.WaveForArc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.JPanel;

import org.daltanix.core.Convert;
import org.daltanix.core.Timeline;
import org.daltanix.media.AudioExtractFFmpegToWave;
import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;

public class AudioMeterPane extends JPanel {

	/**
	 * Radians per pixel for the test sine; 0.02 gives one full period about every 314 pixels.
	 */
	double scale = 0.02;
	private Color hilight = new Color(0,140,250,160);
	private DecimalFormat df = new DecimalFormat("0.000000");
	private static final long serialVersionUID = 1L;

	public AudioMeterPane() {
		addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent event) {
				repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		
		// Background, test sine, band and label go through this copy, which is disposed at the
		// end, while the waveform bars use the original g.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setColor(ColorManager.DARK_GREY);
		g2d.fillRect(0,0,getWidth(),getHeight());
		g2d.setColor(ColorManager.WHITE_ALPHA_50);
		g2d.drawLine(0, getHeight()/2, getWidth(), getHeight()/2);
		
		if (AudioExtractFFmpegToWave.wave==null) {
			g2d.setColor(Color.CYAN);
			//绘制测试数据
			for (int i=1;i<getWidth();i++) {
				
				int sin = (int) (Math.sin(i * scale)* (getHeight()/2.0) );
				g2d.drawImage(GraphicRender.gradient, i, getHeight()/2-sin, 1, sin, null);
			}
			
		}else{

			WaveForArc wave = AudioExtractFFmpegToWave.wave;
			if (wave.getAmplitudes()!= null) {
				
				g.setColor(ColorManager.WAVE_GREEN);
				int padding = 3;
				// Sample index at the left edge is time in ms times rate over 1000; for example
				// 2500 ms at 44100 Hz gives 110250.
				int leftSample = (int)(Timeline.getTimeline().getCurrTime() *  wave.getWaveHeader().getSampleRate() /1000.0f);
				// Samples scanned per column are Convert.x_to_time(2) converted to samples, minus
				// one.
				int samplesperpix = (int)(Convert.x_to_time(2) *  wave.getWaveHeader().getSampleRate() /1000.0f) -1;
				
				// When the view starts past the end of the audio, only the background, band and
				// label are drawn.
				if (leftSample < wave.getAmplitudes().length) {

					int wfh = getHeight();
					for (int i=padding; i<getWidth()-padding; i++) {
						// Both extremes start at 0, so every bar spans the zero level; its top is
						// (128-max)/256 of the height, so max 64 and min -64 on 256 pixels give
						// y=64 and a 128-pixel bar.
						short maxPosAmplitude = 0;
						short minNegAmplitude = 0;
						int startSample = (int)((Timeline.getTimeline().getCurrTime()+ Convert.x_to_time(i)) * wave.getWaveHeader().getSampleRate() /1000.0f);
						// The startSample+j bound stops columns near the end of the audio from
						// reading past the array.
						for (int j=0;j < samplesperpix && startSample+j < wave.getAmplitudes().length;j++) {
							short sample= wave.getAmplitudes()[startSample+j];
							if (sample > 0 ) {
								if (sample>maxPosAmplitude) {
									maxPosAmplitude=sample;
								}
							}else{
								if (sample<minNegAmplitude) {
									minNegAmplitude=sample;
								}
							}
						}
						
						// 将振幅映射为面板纵坐标
						g.fillRect(i, (int) ((128-maxPosAmplitude)/256f * wfh), 1, (int) ((maxPosAmplitude-minNegAmplitude)/256f * wfh));
					}
				}
			}	
		}
		
		g2d.setColor(hilight);
		// The band is the threshold fraction of the height; for example 0.25 on 200 pixels gives a
		// 50-pixel band from y=75.
		int gate = (int) (VadManager.getIns().getThreshold() * getHeight());
		g2d.fillRect(0, (getHeight()-gate)/2, getWidth(), gate);
		g2d.setColor(Color.WHITE);
		g2d.setFont(FontManager.TIMECODE14);
		g2d.drawString("Gate:"+df.format(VadManager.getIns().getThreshold())	, 5, (getHeight()-gate)/2+14);
		
		g2d.dispose();
	}
	
}

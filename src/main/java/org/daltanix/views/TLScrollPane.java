/*
 * Paints a timeline's background layers on the scroll pane itself, beneath its non-opaque
 * viewport: track separators, the selected-track highlight, the audio waveform with an optional
 * level meter and volume flash, a time ruler with ticks and timecode labels, and the paint time in
 * milliseconds. Horizontal positions come from the horizontal scroll value through Convert's
 * pixel-time mapping, and sizes come from Preference. The vertical scroll value shifts everything
 * through h_offset. Alt plus the mouse wheel changes the time-unit width in Preference and
 * refreshes the timeline pane. As an Observer, the pane queues a repaint on each notification
 * unless the main window is in full screen.
 */
package org.daltanix.views;

import com.musicg.wave.WaveForArc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.daltanix.core.Convert;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.media.AudioExtractFFmpegToWave;
import org.daltanix.media.wave.WaveformGraphics;
import org.daltanix.preference.Preference;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.ui.TimelineScrollUI;
import org.daltanix.views.ui.XScrollUI;

public class TLScrollPane extends JScrollPane implements Observer {
	private static final long serialVersionUID = 1L;
	/**
	 * Vertical shift applied to every row and to the ruler; recomputed on each paint.
	 */
	private int h_offset = 1;

	public TLScrollPane(Component view) {
		super(view);
		this.getViewport().setOpaque(false);
		this.setBackground(ColorManager.DARK_GREY);
		this.getHorizontalScrollBar().setUI(new TimelineScrollUI());
		this.getVerticalScrollBar().setUI(new XScrollUI());

		this.setBorder(new EmptyBorder(1, 1, 1, 1));

		this.getHorizontalScrollBar().setUnitIncrement(5);

		init();
	}

	@Override
	public void setVerticalScrollBar(JScrollBar vb) {
		vb.setUI(new XScrollUI());
		super.setVerticalScrollBar(vb);
	}

	@Override
	protected void paintComponent(Graphics g) {
		long st = System.currentTimeMillis();
		super.paintComponent(g);
		// Rows scroll up with the vertical bar: a scroll value of 40 gives -39, moving every row
		// 40 px up from its resting 1-px offset.
		h_offset = 1 - this.getVerticalScrollBar().getValue();
		/**
		 * 画层分割线
		 */
		long left = Convert.x_to_time(this.getHorizontalScrollBar().getValue()); // 时间轴左端代表的pos
		g.setColor(ColorManager.LAYER_SPLIT);
		// One separator under each track: with ruler height 30 and track height 40 at offset 1,
		// the line under track 1 sits at y 71.
		for (int i = 1; i <= Preference.getPreference().getTrack_max(); i++) {
			g.drawLine(0, Preference.getPreference().getRuler_hight() + Preference.getPreference().getTrack_hight() * i + h_offset, this.getWidth(),
					Preference.getPreference().getRuler_hight() + Preference.getPreference().getTrack_hight() * i + h_offset);
		}
		g.setColor(ColorManager.LAYER_HIGHLIGHT);
		// selected_layer counts from 1, so layer 1's band starts just below the ruler and spans
		// the track height minus 1.
		g.fillRect(0, (TimelinePane.getTLPane().selected_layer - 1) * Preference.getPreference().getTrack_hight() + Preference.getPreference().getRuler_hight() + 1 + h_offset,
				this.getWidth(), Preference.getPreference().getTrack_hight() - 1);

		/**
		 * 画波形
		 */
		if (AudioExtractFFmpegToWave.wave != null) {
			WaveForArc wave = AudioExtractFFmpegToWave.wave;
			if (wave.getAmplitudes() != null) {
				int padding = 3;// 左右侧各留3px
				// Waveform area height: the pane height without the ruler, the horizontal scroll
				// bar and 2 px.
				int wfh = this.getHeight() - Preference.getPreference().getRuler_hight() - this.getHorizontalScrollBar().getHeight() - 2;
				if (!Preference.getPreference().isWaveform_align_bottom()) {
					g.setColor(ColorManager.WAVE_GREEN_LIGHT);
					// Centered mode draws a 2-px baseline halfway down the waveform area.
					g.fillRect(0, wfh / 2 + Preference.getPreference().getRuler_hight(), this.getWidth(), 2);
				}
				g.setColor(ColorManager.WAVE_GREEN);
				// Sample index at the left edge: the left-edge time in milliseconds times the
				// samples per millisecond.
				int leftSample = (int) (left * wave.getWaveHeader().getSampleRate() / 1000f);
				// Number of samples summarised per pixel column, taken from the time span of 2 px,
				// minus one.
				int samplesperpix = (int) (Convert.x_to_time(2) * wave.getWaveHeader().getSampleRate() / 1000f) - 1;
				// Nothing is drawn once the visible start lies past the end of the audio.
				if (leftSample < wave.getAmplitudes().length) {
					for (int i = padding; i < this.getWidth() - padding; i++) {
						short maxPosAmplitude = (short) 0;
						short minNegAmplitude = (short) 0;
						// Each column starts at the sample for its own time, so the columns stay
						// aligned with the scrolled timeline.
						int startSample = (int) (Convert.x_to_time(this.getHorizontalScrollBar().getValue() + i) * wave.getWaveHeader().getSampleRate() / 1000f);
						// Bounded by the array length, so columns near the end read no further
						// than the data and keep the peaks found so far, or 0.
						for (int j = 0; j < samplesperpix && (startSample + j) < wave.getAmplitudes().length; j++) {
							short a = wave.getAmplitudes()[startSample + j];
							// Keeps the largest positive sample and the most negative sample of
							// the column; both start at 0.
							if (a > 0) {
								if (a > maxPosAmplitude) {
									maxPosAmplitude = a;
								}
							} else {
								if (a < minNegAmplitude) {
									minNegAmplitude = a;
								}
							}
						}
						// The amplitude scale from preferences multiplies both peaks before
						// drawing.
						maxPosAmplitude = (short) (maxPosAmplitude * Preference.getPreference().getWaveform_amp_scale());
						minNegAmplitude = (short) (minNegAmplitude * Preference.getPreference().getWaveform_amp_scale());
						// Peak-to-peak span; drawing treats 256 as the full height wfh. Example:
						// with wfh 256 and sv 64, a bottom-aligned bar is 64 px tall and its top
						// is 192 px below the ruler plus 2.
						int sv = maxPosAmplitude - minNegAmplitude;
						if (Preference.getPreference().isWaveform_fast_render()) {
							if (Preference.getPreference().isWaveform_align_bottom()) {
								// 波形起始高度 + 波形绝对高度
								g.fillRect(i, (int) (((256 - sv) / 256f) * wfh) + Preference.getPreference().getRuler_hight() + 2, 1,
										(int) ((sv / 256f) * wfh));
							} else {
								// Centered bar: the top is placed by the positive peak measured
								// down from the midpoint value 128, and the height comes from the
								// full span.
								g.fillRect(i, (int) (((128 - maxPosAmplitude) / 256f) * wfh) + Preference.getPreference().getRuler_hight() + 2, 1,
										(int) ((sv / 256f) * wfh));
							}
						} else {
							// Non-fast mode stretches the gradient image into each 1-px column
							// instead of using a solid fill.
							if (Preference.getPreference().isWaveform_align_bottom()) {
								g.drawImage(WaveformGraphics.Gradient, i, (int) (((256 - sv) / 256f) * wfh) + Preference.getPreference().getRuler_hight() + 2,
										1, (int) ((sv / 256f) * wfh), null);
							} else {
								// The centered gradient is drawn in two pieces, one sized from the
								// positive peak and one from the negative peak.
								g.drawImage(WaveformGraphics.Gradient, i,
										(int) (((128 - maxPosAmplitude) / 256f) * wfh) + Preference.getPreference().getRuler_hight() + 2, 1,
										(int) ((maxPosAmplitude / 256f) * wfh), null);
								g.drawImage(WaveformGraphics.Gradient, i,
										(int) (((128 - minNegAmplitude) / 256f) * wfh) + Preference.getPreference().getRuler_hight() + 1, 1,
										(int) ((minNegAmplitude / 256f) * wfh), null);
							}
						}

					}
					if (Preference.getPreference().isShow_audio_meter()) {
						// 音频表效果
						short maxPosAmplitude = (short) 0;
						short minNegAmplitude = (short) 0;
						// When paused, the meter reads one column's worth of samples from the
						// playhead; when playing, it reads the 64 ms just before the playhead.
						int metersamples = samplesperpix;
						if (PlayerManager.getPlayerManager().isPlaying()) {
							metersamples = (int) (64 * wave.getWaveHeader().getSampleRate() / 1000f) - 1;
						}
						int startSample = 0;
						if (PlayerManager.getPlayerManager().isPlaying()) {
							startSample = (int) ((Timeline.getTimeline().getCurrTime() - 64) * wave.getWaveHeader().getSampleRate() / 1000f);
						} else {
							startSample = (int) (Timeline.getTimeline().getCurrTime() * wave.getWaveHeader().getSampleRate() / 1000f);
						}
						// Clamped because the 64 ms look-back goes negative near the start of the
						// audio.
						if (startSample < 0) {
							startSample = 0;
						}
						for (int j = 0; j < metersamples && (startSample + j) < wave.getAmplitudes().length; j++) {
							short a = wave.getAmplitudes()[startSample + j];
							if (a > 0) {
								if (a > maxPosAmplitude) {
									maxPosAmplitude = a;
								}
							} else {
								if (a < minNegAmplitude) {
									minNegAmplitude = a;
								}
							}
						}
						g.setColor(ColorManager.BORDER_ON);
						// Meter height uses the same 256-to-wfh scaling, with the amplitude scale
						// applied afterward.
						int amh = (int) (((maxPosAmplitude - minNegAmplitude) / 256f) * wfh * Preference.getPreference().getWaveform_amp_scale());
						// The 2-px meter bar sits at the right edge, moved left of the vertical
						// scroll bar when that bar is showing.
						if (this.getVerticalScrollBar().isVisible()) {
							g.fillRect(this.getWidth() - this.getVerticalScrollBar().getWidth() - 4, this.getHeight() - amh - 17, 2, amh);
						} else {
							g.fillRect(this.getWidth() - 4, this.getHeight() - amh - 17, 2, amh);
						}
						// 播放时按音量闪烁时间轴
						if (Preference.getPreference().isShow_timeline_flash() && PlayerManager.getPlayerManager().isPlaying()) {
							// Color rejects an alpha above 255, so the meter height is capped
							// before it is used as the flash opacity.
							g.setColor(new Color(12, 220, 255, amh > 255 ? 255 : amh));
							g.fillRect(0, 0, this.getWidth(), this.getHeight());
						}
					}
				}
			}
		}

		/**
		 * 画时间轴
		 */
		g.setColor(ColorManager.DARKER_GREY);
		g.fillRect(0, h_offset, this.getWidth(), Preference.getPreference().getRuler_hight());
		g.setFont(FontManager.TIMECODE12);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// 时间轴i 轮询对象
		int unit = 100; // 轮询单位 ms
		// Ruler stepping is in 100 ms units: secnum is how many units fit across the width plus
		// one, and leftnum is the first unit at the left edge.
		int secnum = (int) (Convert.x_to_time(this.getWidth()) / unit) + 1; // 总共多少个轮询单位 g显示区域
		int leftnum = (int) (left / unit);
		boolean dim = false;
		int truler = 10;
		int ttext = 100;
		// Tick density follows the zoom, measured as the pixel width of 100 ms. At 12 px or more,
		// labels appear every second with dim ticks every 100 ms. From 6 px up to 12, labels
		// appear every 5 s with ticks every second. Otherwise labels appear every 10 s with ticks
		// every second, dimmed at 2 px or less.
		if (Convert.time_to_x(100L) >= 12) {
			ttext = 10;
			truler = 1;
			dim = true;
		} else if (Convert.time_to_x(100L) >= 6) {
			ttext = 50;
			truler = 10;
		} else if (Convert.time_to_x(100L) <= 2) {
			dim = true;
		}

		// Labelled units get a 5-px tick and a timecode; other multiples of truler get a 3-px
		// tick. A tick's x is the unit's timeline x minus the horizontal scroll value.
		for (int i = leftnum; i <= leftnum + secnum; i++) {
			if (i % ttext == 0) {
				g.setColor(ColorManager.WHITE_ALPHA_200);
				g.fillRect(Convert.time_to_x(i * unit) - this.getHorizontalScrollBar().getValue() + 1, Preference.getPreference().getRuler_hight() - 4 + h_offset, 1, 5);
				// Each label starts 10 px left of its tick.
				g2d.drawString(TimecodeUtils.formatTime(i * unit, TimecodeUtils.TIMECODE_SECOND1, 0f), Convert.time_to_x(i * unit) - this.getHorizontalScrollBar().getValue() - 10,
						Preference.getPreference().getRuler_hight() - 9 + h_offset);
			} else if (i % truler == 0) {
				if (dim) {
					g.setColor(ColorManager.WHITE_ALPHA_50);
				} else {
					g.setColor(ColorManager.WHITE_ALPHA_150);
				}
				g.fillRect(Convert.time_to_x(i * unit) - this.getHorizontalScrollBar().getValue() + 1, Preference.getPreference().getRuler_hight() - 4 + h_offset, 1, 3);
			}
		}
		/**
		 * 画下方一条线
		 */
		g.setColor(ColorManager.DARK);
		g.drawLine(0, Preference.getPreference().getRuler_hight() + h_offset, this.getWidth(), Preference.getPreference().getRuler_hight() + h_offset);
		long et = System.currentTimeMillis();
		g.setColor(ColorManager.LAYER_HIGHLIGHT);
		// Time spent in this method in milliseconds, measured before this readout itself is drawn.
		g.drawString("RTS:" + (et - st), 5, this.getHeight() - 22);
	}

	@Override
	protected void paintBorder(Graphics g) {
		g.setColor(ColorManager.BORDER_OFF);
		// The border takes the focus color while the viewport's view has focus; getComponent(0)
		// requires a view to be present.
		if (this.getViewport().getComponent(0).hasFocus()) {
			g.setColor(ColorManager.BORDER_ON);
		}
		g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
	}

	private void init() {
		this.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (e.isAltDown()) {
					// Current time-unit width as a fraction of its min-to-max range, so each wheel
					// notch moves the zoom by 1.5% of that range.
					float per = (Preference.getPreference().getTime_unit_width() - Preference.getPreference().getTime_unit_width_min())
							/ (Preference.getPreference().getTime_unit_width_max() - Preference.getPreference().getTime_unit_width_min());
					// Negative rotation (wheel up) widens the time unit. The fraction is clamped
					// to 0 to 1, so the width stays within its limits.
					if (e.getWheelRotation() < 0) {
						per += 0.015;
						if (per > 1.0f) {
							per = 1.0f;
						}
					} else {
						per -= 0.015;
						if (per < 0.0f) {
							per = 0.0f;
						}
					}
					// Maps the fraction back to a width, stores it, and has the timeline pane
					// refresh all its parts.
					float tuw = per * (Preference.getPreference().getTime_unit_width_max() - Preference.getPreference().getTime_unit_width_min()) + Preference.getPreference().getTime_unit_width_min();
					Preference.getPreference().setTime_unit_width(tuw);
					TimelinePane.getTLPane().refreshALL();
				}
			}

		});
	}

	@Override
	public void revalidate() {
		super.revalidate();
	}

	/**
	 * Observer
	 */
	@Override
	public void update(Observable o, Object arg) {
		// No repaint happens while the main window is full screen. Otherwise the repaint is queued
		// onto the event dispatch thread, since update runs on whatever thread notified the
		// observers.
		if (!DaltaNix.tlx.isFullScreen()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					TLScrollPane.this.repaint();
				}
			});
		}

	}

}

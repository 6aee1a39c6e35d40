/*
 * Keeps one spectrum image and a ready flag in a single static instance. Setting an image marks it
 * ready and queues a timeline repaint on the Swing event thread; clearing drops both, repaints the
 * timeline directly on the caller's thread and starts a DelayGC.
 */
package org.daltanix.media.wave;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.daltanix.core.Convert;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.DelayGC;
import org.daltanix.views.TimelinePane;

public class SpectrumManager {
	
	/**
	 * <p>管理SpectrumBar</p>
	 *
	 */
	private BufferedImage waveform;
	private boolean ready;
	
	private static final SpectrumManager wm = new SpectrumManager();
	public static SpectrumManager getSpectrumManager() {
		return wm;
	}
	private SpectrumManager() {
		ready = false;
	}
	public BufferedImage getSpectrum() {
		return waveform;
	}
	public int getProperlyWidth() {
		return Convert.time_to_x(DaltaNix.getDaltanix().videolength);
	}
	public boolean isReady() {
		return ready;
	}
	public void setSpectrumImage(BufferedImage wf) {
		// A null image is ignored, so clearing must go through clearSpectrum.
		if(wf == null) return;
		waveform = wf;
		ready = true;
		
		//刷新时间轴
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				TimelinePane.getTLPane().myrepaint(false);
			}
		});
	}
	public void clearSpectrum() {
		ready = false;
		waveform = null;
		TimelinePane.getTLPane().myrepaint(false);
		
		//尽快回收
		new DelayGC(1).start();
	}
}

/*
 * A panel whose setVisible also notifies a GlassPaneListener: showing calls onGPOpen, and hiding
 * calls onGPClose and then the done callback.
 */
package org.daltanix.views;

import javax.swing.JPanel;

/**
 * 面板显示或隐藏时，触发{@link GlassPaneListener#onGPOpen()}和{@link GlassPaneListener#onGPClose()}
 */
public class GlassPane extends JPanel {
	private static final long serialVersionUID = 1L;
	private GlassPaneListener listener;
	private Runnable done;

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);

		if (getListener() != null) {
			if (b) {
				listener.onGPOpen();
			} else {
				listener.onGPClose();
				// done runs only on hide and only when a listener is set; with no listener it is
				// skipped.
				if (done != null) {
					done.run();
				}
			}
		}
	}

	public GlassPaneListener getListener() {
		return listener;
	}

	public void setListener(GlassPaneListener listener) {
		this.listener = listener;
	}

	public Runnable getDone() {
		return done;
	}

	public void setDone(Runnable done) {
		this.done = done;
	}

}

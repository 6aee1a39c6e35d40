/*
 * A time display tied to the shared Timeline. As an Observer, it refreshes its time from the
 * timeline's current time unless the main window is fullscreen. While playback is stopped,
 * dragging the label writes its time back into the timeline. Each press decides, from the player's
 * playing state, whether drag and reset are allowed for that gesture. A right click with dragging
 * allowed rewinds to zero and scrolls the timeline pane to its start. Any other click copies the
 * label text through Utils.copyout, and with Alt it also shows the current time as drop-frame
 * SMPTE and frame-count timecode at five frame rates.
 */
package org.daltanix.views.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.utils.Utils;
import org.daltanix.views.TimelinePane;

public class MainTimeLabel extends TimeLabel implements Observer {
	private static final long serialVersionUID = 1L;

	public MainTimeLabel() {
		super();
		setAllowDrag(true);
		setAllowReset(false);
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press arrives before the click or drag events of the same gesture, so the
				// flags set here decide how those later handlers behave.
				if (PlayerManager.getPlayerManager().isPlaying()) {
					setAllowDrag(false);
					setAllowReset(false);
				} else {
					setAllowDrag(true);
					setAllowReset(true);
				}

			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3 && isAllowDrag()) {
					Timeline.getTimeline().setCurrTime(0L);
					// The scroll reset is queued on the Swing event thread, so it runs after the
					// current event has finished being handled.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							TimelinePane.getTLPane().getScrollPane()
									.getHorizontalScrollBar().setValue(0);
						}
					});
				} else {
					Utils.copyout(MainTimeLabel.this.getText());
					if (e.isAltDown()) {
						// The dialog headings are Chinese labels for drop-frame timecode and frame
						// count; each line gives the current time formatted at one frame rate.
						JOptionPane.showMessageDialog(
								null,
								"丢帧时间码：\n["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_SMPTE_DF,
												23.976f)
										+ "]  (SMPTE@23.976)\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_SMPTE_DF,
												24.0f)
										+ "]  (SMPTE@24)\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_SMPTE_DF,
												25.0f)
										+ "]  (SMPTE@25)\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_SMPTE_DF,
												29.97f)
										+ "]  (SMPTE@29.97)\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_SMPTE_DF,
												30.0f)
										+ "]  (SMPTE@30)\n"
										+ "--------------------\n"
										+ "帧数：\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_FRAME,
												23.976f)
										+ "]  (Frame@23.976)\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_FRAME,
												24.0f)
										+ "]  (Frame@24)\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_FRAME,
												25.0f)
										+ "]  (Frame@25)\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_FRAME,
												29.97f)
										+ "]  (Frame@29.97)\n"
										+ "["
										+ TimecodeUtils.formatTime(
												getCurrTime(),
												TimecodeUtils.TIMECODE_FRAME,
												30.0f)
										+ "]  (Frame@30)\n");
					}
				}

			}
		});
		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (isAllowDrag()) {
					// Pushes the label's current time into the timeline on every drag event, only
					// while the press allowed dragging, which means playback was stopped.
					Timeline.getTimeline().setCurrTime(getCurrTime());
				}

			}
		});
	}

	@Override
	public void update(Observable o, Object arg) {
		// when fullscreen, skip update self.
		if (!DaltaNix.tlx.isFullScreen()) {
			// The text is changed on the Swing event thread because update may be called from
			// whichever thread notifies the observers.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setTimeValue(Timeline.getTimeline().getCurrTime());
				}
			});

		}
	}
}

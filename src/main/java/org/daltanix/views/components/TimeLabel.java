/*
 * Shows a timecode in SRT form that the user can scrub by dragging sideways and restore with a
 * right click. A mouse press records the x position and the current value. Each drag event then
 * rebuilds currTime from that snapshot plus the pixel offset times a scale, clamps the result and
 * reformats the text. initTime is the reset target; reset copies it into currTime only when
 * allowReset is set. Drag changes apply only when allowDrag is set.
 */
package org.daltanix.views.components;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.ui.XTimeLabelUI;

public class TimeLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * Time units added per dragged pixel: Shift uses BIG, Alt uses SMALL, and no modifier uses
	 * MID.
	 */
	private static final int BIG_SCALE = 10;
	private static final int MID_SCALE = 5;
	private static final int SMALL_SCALE = 1;

	private long initTime = 0;
	private long currTime = 0;

	/**
	 * Snapshot of currTime taken at press time; every drag event starts again from it, so offsets
	 * do not pile up.
	 */
	private long tempTime = 0;

	private long minConstrain = 0;
	/**
	 * A value of 0 means no upper limit in the drag handler.
	 */
	private long maxConstrain = 0;

	private boolean allowDrag = false;
	private boolean allowReset = false;

	private int oriX;
	private int dragX;

	public TimeLabel() {
		initTimeLabel();
	}

	public TimeLabel(String text) {
		super(text);
		initTimeLabel();
	}

	private void initTimeLabel() {
		setUI(new XTimeLabelUI());
		setFont(FontManager.TIMECODE14);
		setForeground(ColorManager.TEXT);

		initListeners();
	}

	public boolean isAllowDrag() {
		return allowDrag;
	}

	public void setAllowDrag(boolean allowDrag) {
		this.allowDrag = allowDrag;
	}

	public boolean isAllowReset() {
		return allowReset;
	}

	public void setAllowReset(boolean allowReset) {
		this.allowReset = allowReset;
	}

	public void setInitTime(long tc) {
		initTime = tc;
	}

	/**
	 * Parses tt as SRT into the reset target only: currTime is left as it is, fm is not read, and
	 * the result is always false.
	 */
	public boolean setTimeText(String tt, int fm) {
		setText(tt);
		initTime = TimecodeUtils.decodeTime(tt, TimecodeUtils.TIMECODE_SRT, 0);
		return false;
	}

	/**
	 * Changes the shown and current value but not initTime, so reset still returns to the earlier
	 * target.
	 */
	public boolean setTimeValue(long t) {
		currTime = t;
		setText(TimecodeUtils.formatTime(currTime, TimecodeUtils.TIMECODE_SRT, 0));
		return true;
	}

	public void setMinConstrain(long minConstrain) {
		this.minConstrain = minConstrain;
	}

	public void setMaxConstrain(long maxConstrain) {
		this.maxConstrain = maxConstrain;
	}

	public long getInitTime() {
		return initTime;
	}

	public long getCurrTime() {
		return currTime;
	}

	public void reset() {
		if (allowReset)
			setTimeValue(initTime);
	}

	private void initListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setForeground(ColorManager.TEXT_HOVER);
				if (allowDrag)
					setCursor(IMG.adjustHor);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setForeground(ColorManager.TEXT);
				setCursor(Cursor.getDefaultCursor());
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Button 3 is MouseEvent.BUTTON3.
				if (e.getButton() == 3)
					reset();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Recorded even when dragging is off, so a later setAllowDrag(true) starts from
				// fresh values.
				oriX = e.getX();
				tempTime = currTime;
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (allowDrag) {
					dragX = e.getX();
					// With a start value of 1000 and a drag 12 px right: Shift gives 1120, Alt
					// gives 1012, and no modifier gives 1060. Dragging left subtracts.
					if (e.isShiftDown())
						currTime = tempTime + (dragX - oriX) * BIG_SCALE;
					else if (e.isAltDown())
						currTime = tempTime + (dragX - oriX) * SMALL_SCALE;
					else
						currTime = tempTime + (dragX - oriX) * MID_SCALE;

					// The minimum is applied first, so when both bounds apply and max is below
					// min, max wins.
					if (currTime < minConstrain)
						currTime = minConstrain;

					if (maxConstrain != 0 && currTime > maxConstrain)
						currTime = maxConstrain;

					setText(TimecodeUtils.formatTime(currTime, TimecodeUtils.TIMECODE_SRT, 0));
				}
			}
		});
	}
}

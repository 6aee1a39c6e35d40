/*
 * A labeled float slider panel: a title on the left, an editable text field on the right, an
 * optional info label and a drawn bar at the bottom. Every change, whether from Enter in the field
 * or a press or drag on the bar, goes through setValue. setValue clamps the value to
 * value_min..value_max_tolerance, optionally rounds it, rewrites the field, repaints the bar and
 * notifies the single ChangeListener. The bar maps its width onto value_min..value_max. Values
 * between value_max and the tolerance can still be reached by typing or by dragging past the track
 * end, and the bar then shows as full.
 */
package org.daltanix.views.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

import org.apache.commons.validator.GenericTypeValidator;
import org.apache.commons.validator.GenericValidator;
import org.daltanix.views.ColorManager;

public class NewSlider extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTextField valueField;

	private FSlider slider;
	private float value = 6.4375190f;

	private float value_min = 0f;
	private float value_max = 10f;
	private float value_max_tolerance = 100f;
	private JLabel titleLabel;
	private JLabel infoLabel;
	private boolean showInfoLabel = false;
	private boolean isFloatValue = true;
	/**
	 * Keeps up to four decimals and drops trailing zeros; for example 6.4375190 becomes "6.4375"
	 * and 3.0 becomes "3".
	 */
	final static DecimalFormat df = new DecimalFormat("0.####");
	private ChangeListener listener;

	public NewSlider() {
		setLayout(new BorderLayout(3, 3));
		setOpaque(false);
		titleLabel = new JLabel("Property");
		add(titleLabel, BorderLayout.WEST);

		valueField = new JTextField();
		valueField.setBackground(ColorManager.BLACKE_ALPHA_30);
		valueField.setBorder(null);
		valueField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (GenericValidator.isFloat(valueField.getText())) {
						setValue(
								GenericTypeValidator.formatFloat(valueField.getText())
										.floatValue());
					} else {
						// Text that is not a float is replaced by the current value; this path
						// still notifies the listener.
						setValue(getValue());
					}
				}
			}
		});
		valueField.setHorizontalAlignment(JTextField.CENTER);
		valueField.setPreferredSize(new Dimension(80, 18));
		valueField.setText("6.4");
		add(valueField, BorderLayout.EAST);

		slider = new FSlider();
		add(slider, BorderLayout.SOUTH);

		infoLabel = new JLabel("Info goes here");
		infoLabel.setForeground(ColorManager.TEXT);
		add(infoLabel, BorderLayout.CENTER);
		infoLabel.setVisible(showInfoLabel);
	}

	public void setTitle(String t) {
		titleLabel.setText(t);
	}

	public void setInfo(String t) {
		infoLabel.setText(t);
	}

	public float getValue() {
		return value;
	}

	public int getIntValue() {
		return (int) value;
	}

	public void setValue(float v) {
		value = v;
		if (value < getValue_min()) {
			value = getValue_min();
		}

		// The upper clamp uses the tolerance, not value_max, so typed or dragged values may exceed
		// the bar's nominal maximum.
		if (value > getValue_max_tolerance()) {
			value = getValue_max_tolerance();
		}

		if (!isFloatValue()) {
			// Math.round returns an int, which is stored back as a whole-number float.
			value = Math.round(value);
		}

		valueField.setText(df.format(value));
		slider.repaint();

		if (listener != null) {
			// The listener receives a null event, so it must read the new value from this panel,
			// not from the event source.
			listener.stateChanged(null);
		}
	}

	public float getValue_min() {
		return value_min;
	}

	public void setValue_min(float value_min) {
		this.value_min = value_min;
	}

	public float getValue_max() {
		return value_max;
	}

	public void setValue_max(float value_max) {
		this.value_max = value_max;
	}

	public float getValue_max_tolerance() {
		return value_max_tolerance;
	}

	public void setValue_max_tolerance(float value_max_tolerance) {
		this.value_max_tolerance = value_max_tolerance;
	}

	class FSlider extends JComponent {
		private static final long serialVersionUID = 1L;
		/**
		 * tw is the width of the drawn handle; the track spans the width minus tw so the handle
		 * still fits inside at the maximum.
		 */
		private final static int tw = 10;

		private int hv = 0;

		public FSlider() {
			this.setPreferredSize(new Dimension(250, 13));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Maps x linearly onto the range, with negative x treated as 0. With width 260
					// (track 250) and range 0..10, x = 125 gives 5.0 and x = 260 gives 10.4, which
					// setValue keeps because it is below the tolerance.
					setValue((((float) (e.getX() < 0 ? 0 : e.getX()) / (getWidth() - tw)) * (getValue_max() - getValue_min())) + getValue_min());
				}
			});
			addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {
					setValue((((float) (e.getX() < 0 ? 0 : e.getX()) / (getWidth() - tw)) * (getValue_max() - getValue_min())) + getValue_min());
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(ColorManager.BLACKE_ALPHA_30);
			g.fillRect(0, 0, getWidth(), getHeight());
			// Pins the handle to the right end for any value at or above value_max, so values in
			// the tolerance range cannot draw past the edge.
			if (getValue() >= getValue_max()) {
				// reach max
				hv = getWidth() - tw;
			} else {
				hv = (int) ((getWidth() - tw) * ((getValue() - getValue_min()) / (getValue_max() - getValue_min())));
			}

			g.setColor(ColorManager.WHITE_ALPHA_100);
			g.fillRect(0, 0, hv, getHeight());
			g.setColor(ColorManager.WHITE_ALPHA_200);
			g.fillRect(hv, 0, tw, getHeight());
		}
	}

	public boolean isShowInfoLabel() {
		return showInfoLabel;
	}

	public void setShowInfoLabel(boolean s) {
		this.showInfoLabel = s;
		infoLabel.setVisible(s);
	}

	public boolean isFloatValue() {
		return isFloatValue;
	}

	public void setFloatValue(boolean isFloatValue) {
		this.isFloatValue = isFloatValue;
	}

	public ChangeListener getChangeListener() {
		return listener;
	}

	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}
}

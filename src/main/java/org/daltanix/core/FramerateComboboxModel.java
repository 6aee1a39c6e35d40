/*
 * Combo box model whose items are the frame rates in TimecodeUtils.AVALIABLE_FRAMERATE, added as
 * Float values in array order.
 */
package org.daltanix.core;

import javax.swing.DefaultComboBoxModel;

/**
 * 可选帧率列表，来自 TimecodeUtils.AVALIABLE_FRAMERATE。
 */
public class FramerateComboboxModel extends DefaultComboBoxModel<Float> {

	private static final long serialVersionUID = 1L;

	public FramerateComboboxModel() {
		for (int i = 0; i < TimecodeUtils.AVALIABLE_FRAMERATE.length; i++) {
			addElement(TimecodeUtils.AVALIABLE_FRAMERATE[i]);
		}
	}
}

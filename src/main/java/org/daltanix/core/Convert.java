/*
 * Converts between milliseconds and timeline pixels using the current time unit and unit width, so
 * both directions follow the zoom level.
 */
package org.daltanix.core;

import org.daltanix.preference.Preference;

/**
 * 时间（毫秒）与时间轴像素之间的换算，按当前的时间单位和单位宽度（缩放）计算。
 */
public class Convert {

	/**
	 * Scales by width per unit and truncates to int; with a 1000 ms unit and 50 px width, 2500 ms
	 * gives 125 px.
	 */
	public static int time_to_x(long ms) {
		return (int) (ms * Preference.getPreference().getTime_unit_width() / Preference.getPreference().getTime_unit());
	}

	/**
	 * Inverse of time_to_x: with the same settings, 125 px gives 125 * 1000 / 50 = 2500 ms.
	 */
	public static long x_to_time(int px) {
		return (long) (px * Preference.getPreference().getTime_unit() / Preference.getPreference().getTime_unit_width());
	}
}

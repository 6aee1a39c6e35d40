/*
 * Holds the segmentation settings in a single eagerly created instance reached through getIns, so
 * the dialog and every other caller share the same values. The getters and setters are plain field
 * accessors with no range checks or synchronization.
 */
package org.daltanix.voice.vad1;

public class VadManager {

	/**
	 * The constructor is private, so the static field holds the only instance.
	 */
	private VadManager() {
	}

	private static VadManager manager = new VadManager();

	public static VadManager getIns() {
		return manager;
	}

	// 音频门限值
	private double threshold = 0.0001;

	// 最短静音长度
	private int MIN_SILENCE_MILLIS = 150;

	// 最短声音长度
	private int MIN_VOICE_MILLIS = 400;

	// 提前时间
	private int TIME_GO_AHEAD = 100;

	// 拉长时间
	private int TIME_GO_LONGER = 160;

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public int getMIN_SILENCE_MILLIS() {
		return MIN_SILENCE_MILLIS;
	}

	/**
	 * The setters accept any int, including negatives such as a -200 ms go-ahead sent by the
	 * dialog.
	 */
	public void setMIN_SILENCE_MILLIS(int mIN_SILENCE_MILLIS) {
		MIN_SILENCE_MILLIS = mIN_SILENCE_MILLIS;
	}

	public int getMIN_VOICE_MILLIS() {
		return MIN_VOICE_MILLIS;
	}

	public void setMIN_VOICE_MILLIS(int mIN_VOICE_MILLIS) {
		MIN_VOICE_MILLIS = mIN_VOICE_MILLIS;
	}

	public int getTIME_GO_AHEAD() {
		return TIME_GO_AHEAD;
	}

	public void setTIME_GO_AHEAD(int tIME_GO_AHEAD) {
		TIME_GO_AHEAD = tIME_GO_AHEAD;
	}

	public int getTIME_GO_LONGER() {
		return TIME_GO_LONGER;
	}

	public void setTIME_GO_LONGER(int tIME_GO_LONGER) {
		TIME_GO_LONGER = tIME_GO_LONGER;
	}

}

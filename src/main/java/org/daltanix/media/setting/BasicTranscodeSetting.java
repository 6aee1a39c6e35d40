/*
 * Holds one transcode job's shared video and audio parameters as plain mutable fields with getters
 * and setters, starting from defaults of 1920x1080 at 25 fps and 44100 Hz two-channel audio. The
 * codec-specific parts are held by reference through the VideoCodecSetting and AudioCodecSetting
 * interfaces, which stay null here until a setter or a subclass fills them.
 */
package org.daltanix.media.setting;

/**
 * 基本的转码设置
 *
 */
public class BasicTranscodeSetting{

	/**
	 * 包含视频和音频编码器共有的设置，比如分辨率、帧率、码率等。
	 * 编码器各自的特有设置放在编码器级的类中。
	 */
	private int videoBitrate = 3200;
	private int videoWidth = 1920;
	private int videoHeight = 1080;
	private float videoFps = 25;
	private int audioBitrate = 192;
	private int audioSamplerate = 44100;
	private int audioChannel = 2;
	/**
	 * Null by default; TranscodeAndBurnSetting's constructor puts an H264CodecSetting here, while
	 * audioCodecSetting stays null until set.
	 */
	private VideoCodecSetting videoCodecSetting;
	private AudioCodecSetting audioCodecSetting;
	
	/**
	 * None of the setters check their value, so zero or negative sizes, rates or channel counts
	 * are stored as given.
	 */
	public int getVideoBitrate() {
		return videoBitrate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public float getVideoFps() {
		return videoFps;
	}

	public void setVideoFps(float videoFps) {
		this.videoFps = videoFps;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public int getAudioSamplerate() {
		return audioSamplerate;
	}

	public void setAudioSamplerate(int audioSamplerate) {
		this.audioSamplerate = audioSamplerate;
	}

	public int getAudioChannel() {
		return audioChannel;
	}

	public void setAudioChannel(int audioChannel) {
		this.audioChannel = audioChannel;
	}

	public VideoCodecSetting getVideoCodecSetting() {
		return videoCodecSetting;
	}

	public void setVideoCodecSetting(VideoCodecSetting videoCodecSetting) {
		this.videoCodecSetting = videoCodecSetting;
	}

	public AudioCodecSetting getAudioCodecSetting() {
		return audioCodecSetting;
	}

	public void setAudioCodecSetting(AudioCodecSetting audioCodecSetting) {
		this.audioCodecSetting = audioCodecSetting;
	}

}

/*
 * Base transcode defaults with an H264CodecSetting preinstalled as the video codec.
 */
package org.daltanix.media.setting;

/**
 * 转码同时烧字幕的设置类
 *
 */
public class TranscodeAndBurnSetting extends BasicTranscodeSetting{
	
	public TranscodeAndBurnSetting() {
		super();
		setVideoCodecSetting(new H264CodecSetting());
	}
}

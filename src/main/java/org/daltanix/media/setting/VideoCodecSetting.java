package org.daltanix.media.setting;

/**
 * 对视频编码设置的接口
 *
 */
public interface VideoCodecSetting {
	
}

package org.daltanix.media.setting;

/**
 * 对音频编码设置的接口
 *
 */
public interface AudioCodecSetting {
}

package org.daltanix.media.setting;

/**
 * H.264（x264）编码器级的设置。
 */
public class H264CodecSetting implements VideoCodecSetting {

}

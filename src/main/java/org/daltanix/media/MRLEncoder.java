/*
 * Percent-encodes a path one UTF-8 byte at a time, keeping only ASCII letters, digits, -_.~ and
 * the separators / and :. For example, a space becomes %20 and '#' becomes %23, in uppercase hex.
 */
package org.daltanix.media;

import java.nio.charset.StandardCharsets;

/**
 * 把文件路径编码成 MRL 的路径部分：空格、中文等字符按 UTF-8 百分号编码，保留 "/" 与盘符的 ":"。
 */
public class MRLEncoder {

	private static final String KEEP = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~/:";

	public static String encode(String path) {
		StringBuilder sb = new StringBuilder();
		for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xFF;
			if (c < 128 && KEEP.indexOf(c) >= 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c));
			}
		}
		return sb.toString();
	}
}

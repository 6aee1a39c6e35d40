/*
 * Reads a fixed image file in 3-byte chunks, encodes each chunk as four printable characters and
 * prints the whole text to standard output, all from within the constructor.
 */
package org.daltanix.core.ass;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GraphicCodec {
	public GraphicCodec() {
		try {
		File picFile =  new File("/Users/user/Pictures/sample_image.jpg");

			FileInputStream fis = new FileInputStream(picFile);
			BufferedInputStream bis = new BufferedInputStream(fis, 3);
			try {
			StringBuilder picbBuilder = new StringBuilder();
			byte[] buff = new byte[3];
			// 每3字节拆成4个6位值，偏移33转成可见字符
			int n;
			while ((n = bis.read(buff)) != -1) {
				// A short final read leaves the previous chunk's bytes in buff, so the unread tail
				// is zeroed and contributes only zero bits to the last characters.
				for (int i = n; i < buff.length; i++) {
					buff[i] = 0;
				}
				int a = (buff[0] & 0xfc) >> 2;
				int b = ((buff[0] & 0x03) << 4) | ((buff[1] & 0xf0) >> 4);
				int c = ((buff[1] & 0x0f) << 2)
						| ((buff[2] & 0xc0) >> 6);
				int d = buff[2] & 0x3f;
				
				char[] four = new char[4];
				four[0] = (char) (a+33);
				four[1] = (char) (b+33);
				four[2] = (char) (c+33);
				four[3] = (char) (d+33);
				picbBuilder.append(four);
			}
			System.out.println(picbBuilder.toString());
			} finally {
				// Closing the buffered stream also closes the FileInputStream it wraps.
				bis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

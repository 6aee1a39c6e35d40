/*
 * Loads bundled font files from the resources directory, registers them with the local graphics
 * environment and publishes fixed-size plain variants as static fields, all during class
 * initialization. The static block picks the general font file by operating system, then loads the
 * timecode and icon fonts through getFont and derives and registers their sizes. It also captures
 * the installed font family names and reads the favourite-font preferences used to choose between
 * the system list and a stored list.
 */
package org.daltanix.views.font;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

/**
 * 内置一些常用字体，在类初始化时注册到系统。
 *
 */
public class FontManager {

	private static Font GENERAL;
	public static Font GENERAL12, GENERAL14, GENERAL16, GENERAL18, GENERAL32;

	private static Font TIMECODE, ICONFONT;
	public static Font TIMECODE12, TIMECODE14;
	public static Font ICONFONT14, ICONFONT24, ICONFONT36;
	
	/**
	 * Family names installed before this class registers its own fonts, because the array is
	 * captured first.
	 */
	public static String[] sysFonts;
	
	static {
		GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
		sysFonts = g.getAvailableFontFamilyNames();  
		
		// Windows and Mac load the .ttf file and Unix-like systems load the .otf one; GENERAL must
		// be non-null before the deriveFont calls below.
		if (RuntimeUtil.isWindows()) {
			GENERAL = getFont("NotoSansCJKSC.ttf");
		} else if (RuntimeUtil.isMac()) {
			GENERAL = getFont("NotoSansCJKSC.ttf");
		} else if (RuntimeUtil.isNix()) {
			GENERAL = getFont("NotoSansCJKSC.otf");
		}
		
		GENERAL12 = GENERAL.deriveFont(Font.PLAIN, 12);
		GENERAL14 = GENERAL.deriveFont(Font.PLAIN, 14);
		GENERAL16 = GENERAL.deriveFont(Font.PLAIN, 16);
		GENERAL18 = GENERAL.deriveFont(Font.PLAIN, 18);
		GENERAL32 = GENERAL.deriveFont(Font.PLAIN, 32);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(GENERAL12);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(GENERAL14);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(GENERAL16);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(GENERAL18);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(GENERAL32);
		
		TIMECODE = getFont("Roboto-Regular.ttf");
		TIMECODE12 = TIMECODE.deriveFont(Font.PLAIN, 12);
		TIMECODE14 = TIMECODE.deriveFont(Font.PLAIN, 14);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(TIMECODE12);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(TIMECODE14);
		
		ICONFONT = getFont("fontawesome-webfont.ttf");
		ICONFONT14 = ICONFONT.deriveFont(Font.PLAIN, 14);
		ICONFONT24 = ICONFONT.deriveFont(Font.PLAIN, 24);
		ICONFONT36 = ICONFONT.deriveFont(Font.PLAIN, 36);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(ICONFONT14);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(ICONFONT24);
		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(ICONFONT36);
	}
	
	public static Font getFont(String fontfilename) {
		// A missing file returns null with no message.
		String FONT_FULL_PATH = Utils.getResourcesDir(false)+File.separator+fontfilename;
		File fontFile = new File(FONT_FULL_PATH);
		Font font = null;
		if(!fontFile.exists()) {
			return font;
		}
	    // Parses the file as TrueType; on any caught exception font stays null and null is
	    // returned.
	    try {
	    	font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FontFormatException e) {
			System.out.println("加载字体失败：字体格式异常");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Registers the base font so Font constructors can find its family by name.
		if (font != null) {
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
		}
		return font;
	}

	public static boolean isUseSysFontList() {
		
		// True unless MyFavoriteFontsUsed is stored as true; with no stored value the default
		// false makes it true.
		return !Preference.DALTANIX_PREFERENCES.getBoolean("MyFavoriteFontsUsed", false);

	}

	/**
	 * 读取用户常用字体列表，各项以 "@" 分隔并经 Base64 编码。
	 *
	 * @return 解码后的字体名数组，未设置时为 null
	 */
	public static String[] getMyFontStringArray() {
		String listString = Preference.DALTANIX_PREFERENCES.get("MyFavoriteFonts", "NULL");
		// The default "NULL" marks an unset key and is treated like an empty string.
		if (listString == null || "NULL".equals(listString) || "".equals(listString)) {
			return null;
		} else {
			// '@' is not in the Base64 alphabet, so splitting cannot cut inside an encoded name;
			// "a@b" gives two entries, each decoded in place to UTF-8 text.
			String[] myfonts = listString.split("@");
			for (int i = 0; i < myfonts.length; i++) {
				myfonts[i] = StringUtils.newStringUtf8(Base64.decodeBase64(myfonts[i]));
			}
			return myfonts;
		}
	}

}

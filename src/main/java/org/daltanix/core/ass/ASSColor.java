/*
 * Converts colours between java.awt.Color, HTML #RRGGBB strings and ASS subtitle colour strings.
 * ASS strings keep the channels in blue-green-red order after an &H prefix, either as &HAABBGGRR
 * with inverted alpha or as &HBBGGRR& without alpha. Each parser picks the layout by string length
 * and returns white on any exception, and all numeric output passes through toHexString.
 */
package org.daltanix.core.ass;

import java.awt.Color;

public class ASSColor {

	public static String ColorToASS(Color color, boolean withalpha) {
		int a = color.getAlpha();
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		if (withalpha) {
			// ASS alpha is inverted, so opaque 255 becomes 00: Color(255,128,0,255) gives
			// &H000080FF.
			return "&H" + toHexString(255 - a) + toHexString(b) + toHexString(g) + toHexString(r);
		} else {
			return "&H" + toHexString(b) + toHexString(g) + toHexString(r) + "&";
		}
	}

	public static Color ASSToColor(String asscolor) {
		try {
			// Ten characters means &HAABBGGRR. Any other length is read as &HBBGGRR&, so a short,
			// null or non-hex string lands in the catch and yields white.
			if (asscolor.length() == 10) {
				String ass_a = asscolor.substring(2, 4);
				String ass_b = asscolor.substring(4, 6);
				String ass_g = asscolor.substring(6, 8);
				String ass_r = asscolor.substring(8, 10);

				int a = 255 - Integer.valueOf(ass_a, 16);
				int b = Integer.valueOf(ass_b, 16);
				int g = Integer.valueOf(ass_g, 16);
				int r = Integer.valueOf(ass_r, 16);
				return new Color(r, g, b, a);
			} else {
				String ass_b = asscolor.substring(2, 4);
				String ass_g = asscolor.substring(4, 6);
				String ass_r = asscolor.substring(6, 8);

				int b = Integer.valueOf(ass_b, 16);
				int g = Integer.valueOf(ass_g, 16);
				int r = Integer.valueOf(ass_r, 16);
				return new Color(r, g, b);
			}
		} catch (Exception e) {
			return Color.WHITE;
		}
	}

	/**
	 * 
	 * @param htmlcolor
	 *            FFFFFF
	 * @param withalpha
	 */
	public static String HTMLColorToASS(String htmlcolor, boolean withalpha) {
		try {
			htmlcolor = htmlcolor.replace("#", "");
			String html_r = htmlcolor.substring(0, 2);
			String html_g = htmlcolor.substring(2, 4);
			String html_b = htmlcolor.substring(4, 6);

			if (withalpha) {
				// Alpha is fixed at 00, which is fully opaque. Digit case is kept as given, and
				// input with fewer than six characters after removing # falls to the white
				// default.
				return "&H" + "00" + html_b + html_g + html_r;
			} else {
				return "&H" + html_b + html_g + html_r + "&";
			}
		} catch (Exception e) {
			if (withalpha) {
				return "&H00FFFFFF";
			} else {
				return "&HFFFFFF&";
			}
		}
	}

	/**
	 * 
	 * @param asscolor
	 * @return #FFFFFF
	 */
	public static String ASSToHTMLColor(String asscolor) {
		try {
			String ass_r;
			String ass_g;
			String ass_b;
			if (asscolor.length() == 10) {
				ass_b = asscolor.substring(4, 6);
				ass_g = asscolor.substring(6, 8);
				ass_r = asscolor.substring(8, 10);
			} else {
				ass_b = asscolor.substring(2, 4);
				ass_g = asscolor.substring(4, 6);
				ass_r = asscolor.substring(6, 8);
			}
			
			return "#"+ass_r+ass_g+ass_b;
		} catch (Exception e) {
			return "#FFFFFF";
		}
	}
	
	public static String ColorToHTML(Color c){
		return "#"+toHexString(c.getRed())+toHexString(c.getGreen())+toHexString(c.getBlue());
	}

	/**
	 * Clamps the value to 0–255 and pads it to two uppercase digits, so 10 gives 0A and 300 gives
	 * FF.
	 */
	public static String toHexString(int v) {
		if (v < 0) {
			v = 0;
		}
		if (v > 255) {
			v = 255;
		}
		String result = Integer.toHexString(v).toUpperCase();
		if (result.length() == 1) {
			return "0" + result;
		} else {
			return result;
		}
	}

}

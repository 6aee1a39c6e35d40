/*
 * Holds the application's shared palette as public static Color constants, grouped by the part of
 * the interface they paint. Callers read the fields directly, and the file keeps no state that
 * changes. The one lookup table, groupColors, stays private and is reached only through the two
 * 1-based getters, which hand back either the solid or the faint version of a group's colour.
 */
package org.daltanix.views;

import java.awt.Color;

public class ColorManager {

	public static final Color DARK = new Color(20, 20, 20);
	public static final Color DARKER_GREY = new Color(30, 30, 30);
	public static final Color DARK_GREY = new Color(40, 40, 40);
	public static final Color WINDOW_GREY = new Color(50, 50, 50);

	public static final Color BORDER_ON = new Color(250, 115, 0);
	public static final Color BORDER_OFF = new Color(20, 20, 0);

	/**
	 * The same slightly blue-tinted white at falling opacity. The fourth Color argument is alpha,
	 * from 0 (transparent) to 255 (opaque), and the suffix on each name matches it.
	 */
	public static final Color WHITE_ALPHA_200 = new Color(240, 240, 255, 200);
	public static final Color WHITE_ALPHA_150 = new Color(240, 240, 255, 150);
	public static final Color WHITE_ALPHA_100 = new Color(240, 240, 255, 100);
	public static final Color WHITE_ALPHA_50 = new Color(240, 240, 255, 50);
	public static final Color WHITE_ALPHA_30 = new Color(240, 240, 255, 30);
	public static final Color WHITE_ALPHA_10 = new Color(240, 240, 255, 10);

	/**
	 * Pure black at falling opacity, used for shadows and overlays. The BLACKE_ prefix is kept as
	 * written because other code refers to these names.
	 */
	public static final Color BLACKE_ALPHA_180 = new Color(0, 0, 0, 180);
	public static final Color BLACKE_ALPHA_100 = new Color(0, 0, 0, 100);
	public static final Color BLACKE_ALPHA_50 = new Color(0, 0, 0, 50);
	public static final Color BLACKE_ALPHA_30 = new Color(0, 0, 0, 30);

	public static final Color TEXT = new Color(255, 153, 0);
	public static final Color TEXT_HOVER = new Color(255, 180, 10);
	public static final Color TEXT_SELECTION_FG = new Color(255, 255, 240);
	public static final Color TEXT_SELECTION_BG = new Color(209, 139, 35);

	public static final Color PROGRESSBAR_BG = new Color(42, 36, 35);
	public static final Color PROGRESSBAR_BAR = new Color(166, 0, 0);

	public static final Color TIMELINE_SCROLLBAR_THUMB = new Color(240, 240, 240, 50);
	public static final Color TIMELINE_SCROLLBAR_EXTRA = new Color(83, 34, 34);

	/**
	 * Same RGB as the WAVE_GREEN family below, but at alpha 60 for drawing over the scrollbar.
	 */
	public static final Color TIMELINE_SCROLLBAR_TIME = new Color(61, 166, 123, 60);

	public static final Color BLOCK_TEXT = new Color(240, 255, 255);
	public static final Color BLOCK_EDIT_TEXT = Color.WHITE;
	public static final Color BLOCK_EDIT_SELECTION = new Color(88, 112, 131);
	public static final Color BLOCK_EDIT_SELECTED = new Color(162, 214, 255);
	public static final Color BLOCK_BORDER = new Color(20, 20, 30);
	public static final Color BLOCK_BORDER_ASSIGN = new Color(60, 200, 200);
	public static final Color BLOCK_BORDER_EXCHANGE = new Color(250, 60, 20);
	public static final Color BLOCK_SELECTION = new Color(255, 50, 0);
	public static final Color BLOCK_HOVER = new Color(65, 65, 65, 200);
	public static final Color BLOCK_BG = new Color(60, 60, 60, 200);

	public static final Color BLOCK_HIDE_MASK = new Color(80, 80, 80, 200);

	public static final Color BLOCK_TOO_LONG = new Color(255, 10, 0, 60);

	/**
	 * Seven rows, one per group. Index 0 of each row is the solid colour, and index 1 is the same
	 * RGB at alpha 50 for backgrounds. Adding a row raises the highest group number that both
	 * getters accept.
	 */
	private static Color[][] groupColors = { { new Color(252, 175, 26), new Color(252, 175, 26, 50) },
			{ new Color(141, 219, 18), new Color(141, 219, 18, 50) },
			{ new Color(13, 241, 250), new Color(13, 241, 250, 50) },
			{ new Color(0, 137, 255), new Color(0, 137, 255, 50) },
			{ new Color(163, 106, 184), new Color(163, 106, 184, 50) },
			{ new Color(255, 90, 168), new Color(255, 90, 168, 50) },
			{ new Color(244, 93, 53), new Color(244, 93, 53, 50) } };

	/**
	 * Group numbers start at 1, so g is shifted down by one. For example, g=1 reads row 0 and g=7
	 * reads row 6, while g=8 or more fails the test and returns Color.ORANGE. A g of 0 or below
	 * passes the test but indexes row -1 or lower, which throws ArrayIndexOutOfBoundsException, so
	 * callers must pass 1 or more.
	 */
	public static Color getGroupColor(int g) {
		if (g <= groupColors.length)
			return groupColors[g - 1][0];
		else
			return Color.ORANGE;
	}

	/**
	 * Same index rule and ORANGE fallback as getGroupColor. It returns the alpha-50 partner
	 * instead of the solid colour, so for groups 1 to 7 the two getters always give the same RGB.
	 */
	public static Color getGroupColorBG(int g) {
		if (g <= groupColors.length)
			return groupColors[g - 1][1];
		else
			return Color.ORANGE;
	}

	public static final Color PLAYHEAD = new Color(255, 40, 10);

	public static final Color PLAYHEAD_A100 = new Color(255, 0, 0, 100);

	public static final Color PLAYHEAD_A50 = new Color(255, 0, 0, 50);

	public static final Color SELECTION = new Color(120, 200, 255, 30);

	public static final Color LAYER_SPLIT = new Color(35, 35, 35);

	public static final Color LAYER_HIGHLIGHT = new Color(180, 180, 180, 16);

	/**
	 * All three mark colours share alpha 150 so that marks drawn over the wave stay see-through.
	 */
	public static final Color MARK_LEFT = new Color(10, 190, 252, 150);
	public static final Color MARK_MAIN = new Color(255, 119, 0, 150);
	public static final Color MARK_RIGHT = new Color(255, 58, 23, 150);

	/**
	 * One green at three strengths: alpha 160, opaque, and alpha 50.
	 */
	public static final Color WAVE_GREEN = new Color(61, 166, 123, 160);
	public static final Color WAVE_GREEN_FULL = new Color(61, 166, 123);
	public static final Color WAVE_GREEN_LIGHT = new Color(61, 166, 123, 50);

	public static final Color BT_BODER = new Color(75, 75, 75);
	public static final Color BT_BODER_HOVER = new Color(8, 133, 216);
	public static final Color BT_BACKGROUND = new Color(50, 50, 50);
	public static final Color BT_BACKGROUND_HOVER = new Color(60, 60, 60);
	public static final Color BT_TEXT_ON = new Color(92, 190, 255);
	public static final Color BT_TEXT_NORMAL = new Color(105, 105, 105);

	public static final Color LIST_TEXT_NORMAL = new Color(150, 150, 150);
	public static final Color LIST_TEXT_SELECTED = new Color(180, 180, 180);

	public static final Color LIST_LENGTH_NUM = new Color(0, 200, 180, 150);
	public static final Color LIST_LENGTH_NUM_LONG = new Color(240, 40, 0, 180);

	public static final Color PREMIERE_COLOR = new Color(217, 122, 250);

	public static final Color CJK_SC = new Color(0, 220, 230);
	public static final Color CJK_TC = new Color(0, 255, 20);
	public static final Color CJK_J = new Color(255, 185, 0);
	public static final Color CJK_K = new Color(255, 151, 209);

}

/*
 * Loads the logo, window icon, timeline images, mark icons and custom cursors from classpath
 * resources into static fields, once, at class initialization. The private constructor does all
 * the loading and runs through the eager singleton instance, so touching any member of the class
 * fills the fields; getIMG only returns that instance.
 */
package org.daltanix.views.img;

import com.bulenkov.iconloader.IconLoader;
import com.bulenkov.iconloader.IsRetina;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * 始终是一个单例，加载图片、图标与光标资源。
 *
 */
public class IMG {

	/**
	 * This initializer runs before the fields below in textual order; giving any of them an
	 * initializer would overwrite the value the constructor just stored.
	 */
	private static final IMG img = new IMG();

	public static Icon LOGO, WXQR;

	public static Image ICON;

	public static Cursor resizeLeft, resizeRight, adjustHor, adjustVer, rippleTrim;

	public static BufferedImage playheadTop, mark;

	public static Icon MARK_M_ICON;
	public static Icon MARK_L_ICON;
	public static Icon MARK_R_ICON;

	public static IMG getIMG() {
		return img;
	}

	private IMG() {
		// An IOException ends loading at the failing read, leaving that field and every later one
		// null.
		try {

			LOGO = IconLoader.findIcon(getClass().getResource("/org/daltanix/views/img/logo.png"));
			WXQR = IconLoader.findIcon(getClass().getResource("/org/daltanix/views/img/wxqr.png"));

			ICON = ImageIO.read(getClass().getResource("/org/daltanix/views/img/icon.png"));

			// On Retina displays the double-resolution @2x images are used for the playhead and
			// mark.
			if (IsRetina.isRetina()) {
				playheadTop = ImageIO.read(getClass().getResource("/org/daltanix/views/img/playhead@2x.png"));
				mark = ImageIO.read(getClass().getResource("/org/daltanix/views/img/mark@2x.png"));
			} else {
				playheadTop = ImageIO.read(getClass().getResource("/org/daltanix/views/img/playhead.png"));
				mark = ImageIO.read(getClass().getResource("/org/daltanix/views/img/mark.png"));
			}

			Image left = ImageIO.read(getClass().getResource("/org/daltanix/views/img/Cur_TrimIn.png"));
			// The hotspot (7,7) is the pixel of the cursor image that marks the pointer position,
			// the same for all five cursors.
			resizeLeft = Toolkit.getDefaultToolkit().createCustomCursor(left, new Point(7, 7), "入点调整");
			Image right = ImageIO.read(getClass().getResource("/org/daltanix/views/img/Cur_TrimOut.png"));
			resizeRight = Toolkit.getDefaultToolkit().createCustomCursor(right, new Point(7, 7), "出点调整");
			Image adjhor = ImageIO.read(getClass().getResource("/org/daltanix/views/img/Cur_AdjHorizontal.png"));
			adjustHor = Toolkit.getDefaultToolkit().createCustomCursor(adjhor, new Point(7, 7), "");
			Image adjver = ImageIO.read(getClass().getResource("/org/daltanix/views/img/Cur_AdjVertical.png"));
			adjustVer = Toolkit.getDefaultToolkit().createCustomCursor(adjver, new Point(7, 7), "");
			Image ripple = ImageIO.read(getClass().getResource("/org/daltanix/views/img/Cur_RippleTrim.png"));
			rippleTrim = Toolkit.getDefaultToolkit().createCustomCursor(ripple, new Point(7, 7), "");

			MARK_M_ICON = IconLoader.findIcon(IMG.class.getResource("/org/daltanix/views/img/mark.png"));
			MARK_L_ICON = IconLoader.findIcon(IMG.class.getResource("/org/daltanix/views/img/mark_left.png"));
			MARK_R_ICON = IconLoader.findIcon(IMG.class.getResource("/org/daltanix/views/img/mark_right.png"));

		} catch (IOException e) {

		}
	}

}

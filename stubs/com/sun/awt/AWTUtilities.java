/*
 * Stand-in for the JDK 8 internal class com.sun.awt.AWTUtilities, which Java 17 no longer has.
 * Only the member the project calls; the answer comes from GraphicsDevice.isWindowTranslucencySupported.
 */
package com.sun.awt;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

public final class AWTUtilities {

	public enum Translucency { PERPIXEL_TRANSPARENT, TRANSLUCENT, PERPIXEL_TRANSLUCENT }

	public static boolean isTranslucencySupported(Translucency translucency) {
		if (GraphicsEnvironment.isHeadless()) return false;
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.valueOf(translucency.name()));
	}
}

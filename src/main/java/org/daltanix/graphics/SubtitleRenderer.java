/*
 * Base renderer turning text and a style into an image; the default returns null.
 */
package org.daltanix.graphics;

import java.awt.image.BufferedImage;

import org.daltanix.core.ass.V4PlusStyle;

/**
 * 字幕渲染器
 *
 */
public abstract class SubtitleRenderer {
	
	public BufferedImage	renderToImage(int width,int height,String text,V4PlusStyle style){
		return null;
	}

}

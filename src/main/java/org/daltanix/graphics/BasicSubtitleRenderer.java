/*
 * Draws text onto a transparent ARGB image of the given size, horizontally centred near the
 * bottom, as a white copy over a black copy shifted 2 pixels right and down; the style argument is
 * not read.
 */
package org.daltanix.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;
import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.views.font.FontManager;

public class BasicSubtitleRenderer extends SubtitleRenderer {
	
	@Override
	public BufferedImage renderToImage(int width,int height,String text,V4PlusStyle style){
		
		// Null or empty text becomes a dash so the layout below has characters to measure, since
		// TextLayout rejects an empty string.
		if(StringUtils.isEmpty(text)){
			text="-";
		}
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(FontManager.GENERAL32);

        TextLayout tl = new TextLayout(text, FontManager.GENERAL32, g2d.getFontRenderContext());
        
        g2d.setColor(Color.BLACK);
        
        // The baseline sits a tenth of the height plus one pixel above the bottom edge; for a
        // height of 480 that is 49 pixels up, at y 431.
        int safeDistance = (int)(height*0.1)+1;
        
        g2d.drawString(text, (int)(width-tl.getBounds().getWidth())/2+2, height-safeDistance+2);
        
        g2d.setColor(Color.WHITE);
        
        g2d.drawString(text, (int)(width-tl.getBounds().getWidth())/2, height-safeDistance);
        
		g2d.dispose();
		return image;
	}

}

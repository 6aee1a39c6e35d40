/*
 * Draws the same shadowed, bottom-centred text as the basic renderer, but varies it by the text's
 * hash code. An even hash picks a random foreground colour instead of white. A hash divisible by
 * four adds a bar over the text line whose position, size, colour and translucency are random. The
 * same text therefore always gets the same kind of noise, while the colours and bar geometry
 * change on every call.
 */
package org.daltanix.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.views.font.FontManager;

public class NoiseSubtitleRenderer extends SubtitleRenderer {
	
	@Override
	public BufferedImage renderToImage(int width,int height,String text,V4PlusStyle style){
				
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(FontManager.GENERAL32);

        TextLayout tl = new TextLayout(text, FontManager.GENERAL32, g2d.getFontRenderContext());
        
        g2d.setColor(Color.BLACK);
        
        int safeDistance = (int)(height*0.1)+1;
        
        g2d.drawString(text, (int)(width-tl.getBounds().getWidth())/2+2, height-safeDistance+2);
        
        if(text.hashCode()%2==0)
        g2d.setColor(new Color((int)(Math.random()*255*255*255)));
        else{
        	g2d.setColor(Color.WHITE);
        }
        g2d.drawString(text, (int)(width-tl.getBounds().getWidth())/2, height-safeDistance);
        
        if(text.hashCode()%4==0){
        	g2d.setColor(new Color((int)(Math.random()*255), (int)(Math.random()*255), (int)(Math.random()*255), (int)(Math.random()*200)));
        	// The bar starts in the left half of the image and is at least half the width wide.
        	// Its height is 10 to 41 pixels, and its top sits 32 pixels above the baseline.
        	int randx = (int)(Math.random()*width/2.0);
        	int randw = (int)(Math.random()*width/2.0)+width/2;
        	int randh = (int)(Math.random()*32)+10;
        	g2d.fillRect(randx,height-safeDistance-32,randw,randh);
        }
        
		g2d.dispose();
		return image;
	}

}

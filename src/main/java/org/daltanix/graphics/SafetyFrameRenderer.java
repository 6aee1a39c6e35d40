/*
 * Draws a title-safe overlay into one reusable transparent image. There is an outer frame inset by
 * the horizontal and vertical margin fractions and an inner frame inset twice as far, each with a
 * one-pixel black shadow. Short ticks mark the midpoints of the inner frame, and two orange 4:3
 * frames are optional. The image comes from the constructor or setResolution and stays null for
 * non-positive sizes, in which case render returns null.
 */
package org.daltanix.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 渲染字幕安全框的类
 *
 */
public class SafetyFrameRenderer {

	/**
	 * 水平方向字幕安全框留白宽度
	 */
	private float hor_space = 0.05F;
	/**
	 * 垂直方向字幕安全框留白宽度
	 */
	private float ver_space = 0.05F;
	
	/**
	 * When set, render also draws the 4:3 frames, but only for images at least as wide as 4:3.
	 */
	private boolean display43 = false;
	
	/**
	 * Half-length in pixels of each tick mark at the inner frame's midpoints.
	 */
	private int small = 6;
	
	private BufferedImage image;
	
	public SafetyFrameRenderer(int width,int height){
		if(width>0 && height>0){
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}else{
			return;
		}
	}
	
	/**
	 * 根据预设渲染安全字幕框
	 * @return 图片句柄
	 */
	public BufferedImage render(){
		
		if(image==null){
			return null;
		}
		
		// Margins in pixels; for 1920x1080 with 0.05 they are 96 and 54, so the outer frame starts
		// at (96,54) and the inner one at (192,108).
		int hor_pix = (int)(image.getWidth()*getHor_space());
		int ver_pix = (int)(image.getHeight()*getVer_space());
		
		Graphics2D g= image.createGraphics();
		
		// Clear wipes earlier drawing to fully transparent pixels; SrcOver is then restored so the
		// frames blend normally.
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0,0,image.getWidth(),image.getHeight());
		g.setComposite(AlphaComposite.SrcOver);
		
		int w43 = 0;
		
		//标出4:3安全框
		if(display43){
			// Integer division; 1920x1080 gives 480 >= 360, so the frames are drawn.
			if(image.getWidth()/4>=image.getHeight()/3){
				
				g.setColor(Color.ORANGE);
				
				// Width of a 4:3 box as tall as the outer frame; for a height of 1080 and a margin
				// of 54 it is (1080-108)/3*4 = 1296, placed at x 312. The second box matches the
				// inner frame's height, giving 1152.
				w43 = (int)(((image.getHeight()-ver_pix*2)/3F)*4F);
				g.drawRect((image.getWidth()-w43)/2,ver_pix,w43,image.getHeight()-ver_pix*2);
				w43 = (int)(((image.getHeight()-ver_pix*4)/3F)*4F);
				g.drawRect((image.getWidth()-w43)/2,ver_pix*2,w43,image.getHeight()-ver_pix*4);
				
			}
		}
		
		g.setColor(Color.BLACK);
		
		//画外框阴影
		g.drawRect(hor_pix+1,ver_pix+1,image.getWidth()-hor_pix*2,image.getHeight()-ver_pix*2);
		
		//画内框阴影
		g.drawRect(hor_pix*2+1,ver_pix*2+1,image.getWidth()-hor_pix*4,image.getHeight()-ver_pix*4);
		
		g.setColor(Color.WHITE);
		
		//画外框
		g.drawRect(hor_pix,ver_pix,image.getWidth()-hor_pix*2,image.getHeight()-ver_pix*2);
		
		//画内框
		
		g.drawRect(hor_pix*2,ver_pix*2,image.getWidth()-hor_pix*4,image.getHeight()-ver_pix*4);
		
		
		//画辅助线
		
		//水平线
		g.drawLine(hor_pix*2-small,image.getHeight()/2,hor_pix*2+small,image.getHeight()/2);
		g.drawLine(image.getWidth()-hor_pix*2-small,image.getHeight()/2,image.getWidth()-hor_pix*2+small,image.getHeight()/2);
		//垂直线
		g.drawLine(image.getWidth()/2,ver_pix*2-small,image.getWidth()/2,ver_pix*2+small);
		g.drawLine(image.getWidth()/2,image.getHeight()-ver_pix*2-small,image.getWidth()/2,image.getHeight()-ver_pix*2+small);
		
		g.dispose();

		
		// Each call clears the same image before drawing into it, so only the current frames
		// remain.
		return image;
		
	}
	
	/**
	 * Replaces the image; non-positive sizes are ignored and the previous image is kept.
	 */
	public void setResolution(int width,int height){
		if(width>0 && height>0){
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}else{
			return;
		}
	}

	public float getHor_space() {
		return hor_space;
	}

	public void setHor_space(float hor_space) {
		this.hor_space = hor_space;
	}

	public float getVer_space() {
		return ver_space;
	}

	public void setVer_space(float ver_space) {
		this.ver_space = ver_space;
	}

	public void setDisplay43(boolean display43) {
		this.display43 = display43;
	}
	
}

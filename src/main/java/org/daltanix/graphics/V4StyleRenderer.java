/*
 * Renders one line of text to a transparent image following a V4+ style: font, scale, spacing,
 * rotation, alignment with margins, outline or opaque box, shadow with optional Gaussian blur, and
 * colours. The shadow and the outline with its fill are drawn into two separate images under the
 * same placement transform. Both are then composited onto the result, with the shadow's alpha
 * applied at that stage. A missing style falls back to BasicSubtitleRenderer, and the blur filter
 * is kept on the instance across calls.
 */
package org.daltanix.graphics;

import com.jhlabs.image.GaussianFilter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.daltanix.core.ass.ASSColor;
import org.daltanix.core.ass.V4PlusStyle;

/**
 * Ass Format渲染器
 *
 */
public class V4StyleRenderer extends SubtitleRenderer{
			
	/**
	 * When true, text is placed as for alignment 5 whatever the style says.
	 */
	private boolean forceRenderInCenter=false;
	
	/**
	 * Created on the first soft-shadow render; its radius is reset on each use.
	 */
	private GaussianFilter filter;
	
	@Override
	public BufferedImage 	renderToImage(int width,int height,String text,V4PlusStyle style){	
		
		if(StringUtils.isEmpty(text)){
			text="-";
		}
		
		if(style==null){
			BasicSubtitleRenderer bsr = new BasicSubtitleRenderer();
			return bsr.renderToImage(width, height, text, null);
		}
		long st = System.currentTimeMillis();
		//主图像句柄
        BufferedImage mainImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        //主渲染器
        Graphics2D g2d = mainImage.createGraphics();
        
        //阴影图像
        BufferedImage shadowImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        //描边图像
        BufferedImage borderImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        
        //阴影图像渲染器
        Graphics2D g2d_shadow = shadowImage.createGraphics();
        //描边图像渲染器
        Graphics2D g2d_border = borderImage.createGraphics();
        
        g2d_shadow.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2d_border.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_border.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d_border.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);  //Start Anti-Alias
		
        //获取Java绘图风格标记
        int fontStyle = 0;
		// Bold adds 1 and italic adds 2, matching Font.BOLD and Font.ITALIC, so both together give
		// BOLD|ITALIC.
		if(style.isBold()){
			fontStyle++;
		}
		if(style.isItalic()){
			fontStyle+=2;
		}
		
		//通过风格生成与ASS理论一致的字体大小
		Font orifont = new Font(style.getFontname(), fontStyle, style.getFontsize());
		System.out.println("-------------");
		FontMetrics oriMetrics = g2d.getFontMetrics(orifont);
		// Searches for a point size whose ascent plus descent reaches the style's font size. It
		// starts at two thirds of that size and steps up by 0.25 for at most 200 tries; for size
		// 30 it tries 20, 20.25 and so on up to 69.75. If no size qualifies, the original font is
		// kept, and the search is skipped when the metrics are not positive.
		if(oriMetrics.getMaxAscent()>0 && oriMetrics.getMaxDescent()>0){
			float ofs = style.getFontsize()/1.5F;
			int testcount = 0;
			do{
				Font tf = orifont.deriveFont(ofs);
				FontMetrics tfm = g2d.getFontMetrics(tf);
				if(tfm.getMaxAscent()+tfm.getMaxDescent()>=style.getFontsize()){
					orifont = tf;
					break;
				}
				ofs+=0.25;
				testcount++;
			}while(testcount<200);
		}
		

        
        Map<TextAttribute,Object> attributes = new HashMap<TextAttribute,Object>();
        // Tracking is relative to the font size, so the spacing is divided by it.
        attributes.put(TextAttribute.TRACKING, (style.getSpacing()/orifont.getSize()));
        attributes.put(TextAttribute.UNDERLINE, style.isUnderline()?TextAttribute.UNDERLINE_ON:-1);
        attributes.put(TextAttribute.STRIKETHROUGH, style.isStrikeOut());
        
        //设定字体缩放
        AffineTransform t = g2d_shadow.getTransform();
        // The scale fields are percentages, so 100 leaves the text unscaled and 150 gives a factor
        // of 1.5.
        t.scale(style.getScaleX()/100F, style.getScaleY()/100F);
        
        Font font = orifont.deriveFont(attributes).deriveFont(t);

        FontMetrics metrics = g2d.getFontMetrics(font);
        
        //创建渲染器内容
        FontRenderContext frc = g2d_shadow.getFontRenderContext();
        
        //创建排版器
        TextLayout tl = new TextLayout(text, font, frc);
        
        //获取文字外边框形状
        Shape outlineShape = tl.getOutline(null);
        
        //获取文字边界矩形
        Rectangle rect = outlineShape.getBounds();
        // The vertical extent becomes the font's full ascent and descent, so placement and the
        // opaque box use line height rather than the glyphs' own bounds; x and width still come
        // from the outline.
        rect.y = 0-metrics.getMaxAscent();
        rect.height = metrics.getMaxAscent() + metrics.getMaxDescent();
        
        //描边
        BasicStroke stroke = new BasicStroke(style.getOutline()*2,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
        //通过笔刷创建描边
        Shape expendedShape = stroke.createStrokedShape(outlineShape);
        
        //暂时处理，未来需要加入Y变形，用于模拟ASS中的Y方向错切
        double r = DegreeToRad(style.getAngle()*-1F);

        //阴影图像的变换器
        AffineTransform affineTransform = g2d_shadow.getTransform();
        
        //居中渲染
        if(style.getAlignment()==5 || isForceRenderInCenter()){ //居中
    		//渲染字符
    		affineTransform.rotate(r, (width/2),(height/2));
    		
    		// Centred: the text starts half its width left of the middle, with the baseline half
    		// the font size below the vertical middle.
    		affineTransform.translate((width/2)-rect.width/2,((height/2)+(style.getFontsize()/2)));
            
        }else if(style.getAlignment()==3){ //右下
        	// Each anchored branch rotates about its anchor before translating, so the text turns
        	// around that point. Right anchors subtract rect.width and the right margin, bottom
        	// anchors lift the baseline by the max descent, and top anchors lower it by the max
        	// ascent.
        	affineTransform.rotate(r, (width-style.getMarginR()), (height-style.getMarginV()));
    		affineTransform.translate((width-rect.width)-style.getMarginR(),(height-style.getMarginV())-metrics.getMaxDescent());
    	}else if(style.getAlignment()==1){ //左下
    		affineTransform.rotate(r, (style.getMarginL()),(height-style.getMarginV()));
    		affineTransform.translate((style.getMarginL()),(height-style.getMarginV())-metrics.getMaxDescent());
    	}else if(style.getAlignment()==4){ //左中
        	affineTransform.rotate(r, style.getMarginL(),(height/2));
    		affineTransform.translate((style.getMarginL()),((height/2)+(style.getFontsize()/2)));
    	}else if(style.getAlignment()==6){ //右中
    		affineTransform.rotate(r, (width-style.getMarginR()),(height/2));
    		affineTransform.translate((width-rect.width)-style.getMarginR(),((height/2)+(style.getFontsize()/2)));
    		
    	}else if(style.getAlignment()==7){ //左上
    		affineTransform.rotate(r, (style.getMarginL()), (style.getMarginV()));
    		affineTransform.translate((style.getMarginL()),(style.getMarginV())+metrics.getMaxAscent());
    	}else if(style.getAlignment()==9){	//右上
    		affineTransform.rotate(r, (width-style.getMarginR()),(style.getMarginV()));
    		affineTransform.translate((width-rect.width)-style.getMarginR(),(style.getMarginV())+metrics.getMaxAscent());
    	}else if(style.getAlignment()==8){ //中上
    		affineTransform.rotate(r, width/2,(style.getMarginV()));
    		affineTransform.translate((width/2)-rect.width/2,(style.getMarginV())+metrics.getMaxAscent());
    		
    	}else{ //默认底部居中
    		affineTransform.rotate(r, (width/2),(height-style.getMarginV()));
    		// Any other alignment, including 2, is bottom centred. For example, width 1280, height
    		// 720, MarginV 20, text width 400 and descent 8 put the baseline start at (440, 692).
    		affineTransform.translate((width/2)-rect.width/2,((height-style.getMarginV())-metrics.getMaxDescent()));
    	}
        
        g2d_shadow.transform(affineTransform);
        // Both layers share the placement. The shadow then moves a further Shadow pixels along
        // ShadowDirection plus the rotation; direction 0, angle 0 and shadow 3 shift it by (0, 3),
        // straight down.
        g2d_border.transform(affineTransform);
        
        //得到更加偏差更小的阴影方向
        g2d_shadow.translate(Math.sin(r + DegreeToRad(style.getShadowDirection()))*style.getShadow(), Math.cos(r + DegreeToRad(style.getShadowDirection()))*style.getShadow());

        //设定合成模式，完全覆盖数据不考虑像素混合
        g2d_shadow.setComposite(AlphaComposite.Src);
        //设定阴影色彩
        g2d_shadow.setColor(new Color(ASSColor.ASSToColor(style.getBackColour()).getRed(),ASSColor.ASSToColor(style.getBackColour()).getGreen(),ASSColor.ASSToColor(style.getBackColour()).getBlue()));  //remove alpha for shadow color
        //判断边框的类型，1则是描边类型，否则为背景类型
        if(style.getBorderStyle()==1){ 
        	//渲染阴影的描边
            g2d_shadow.fill(expendedShape);
            //渲染阴影的字体
        	g2d_shadow.fill(outlineShape);
        }else{ //背景类型
        	//创建阴影背景
        	rect.grow((int)style.getOutline(), (int)style.getOutline());
        	// In the opaque-box style the line-height rectangle grows by the outline on every
        	// side, and the border layer below fills this same grown rect.
        	g2d_shadow.fill(rect);
        }
       	//设定描边颜色(用于挖空)
        g2d_border.setColor(ASSColor.ASSToColor(style.getOutlineColour()));
        // The outline colour keeps its own alpha, unlike the shadow colour, whose alpha is
        // stripped.
        if(style.getBorderStyle()==1){
        	//渲染描边
        	g2d_border.fill(expendedShape);
        }else{
        	//渲染描边矩形
        	g2d_border.fill(rect);
        }
        //清除字体范围以内的描边图像
        g2d_border.setComposite(AlphaComposite.Clear);
        // Punching out the glyph area before the primary fill keeps a translucent fill from
        // showing the outline colour through it.
        g2d_border.fill(outlineShape);
        //开启后渲染，叠加不污染
        g2d_border.setComposite(AlphaComposite.SrcOver);

       	//设定字体颜色
        g2d_border.setColor(ASSColor.ASSToColor(style.getPrimaryColour()));
        g2d_border.fill(outlineShape);
        
        // The shadow layer was filled with Src in one opaque colour, so overlaps between stroke
        // and glyph do not darken. The stripped alpha is applied here to the whole layer; alpha
        // 128 draws the shadow at about 50%.
        AlphaComposite shadowAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,(float)ASSColor.ASSToColor(style.getBackColour()).getAlpha()/255F);
        g2d.setComposite(shadowAlpha);
        if(style.isUseSoftShadow()){
        	if(filter==null){
        		filter = new GaussianFilter();
        	}
        	// The radius comes from the style on every call because the filter instance is reused.
        	filter.setRadius(style.getSoftShadowRadius());
        	g2d.drawImage(filter.filter(shadowImage,null), 0, 0, null);
        }else{
            g2d.drawImage(shadowImage, 0, 0, null);
        }
        
        // Full opacity is restored so the outline and fill layer is not faded by the shadow alpha.
        g2d.setComposite(AlphaComposite.SrcOver);
        g2d.drawImage(borderImage, 0, 0, null);
        
        g2d.dispose();
        
        g2d_border.dispose();
        g2d_shadow.dispose();        
        borderImage=null;
        shadowImage=null;
        
        long et = System.currentTimeMillis();
        
        System.out.println("V4StyleRenderTime="+(et-st)+"ms");
		return mainImage;
	}
	
	/**
	 * Converts degrees to radians; 90 gives PI/2.
	 */
	private static double DegreeToRad(float d){
		return d/180F*Math.PI;
	}

	public boolean isForceRenderInCenter() {
		return forceRenderInCenter;
	}

	public void setForceRenderInCenter(boolean forceRenderInCenter) {
		this.forceRenderInCenter = forceRenderInCenter;
	}
	
}

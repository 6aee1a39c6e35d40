/*
 * Round dial that shows its value as a filled arc starting at the top. It adds an inner disc for
 * each full turn, up to five, and can show a text label. If built with dragging enabled, a drag
 * sets a temporary offset, dragvalue, which getValue and painting add to value. On release the
 * offset is folded into value, and value is zeroed afterwards when resetOnRelease is set. A double
 * click clears both.
 */
package org.daltanix.views.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;

/**可拖动调整数值的旋钮
 * 
 *
 */
public class Knob extends JComponent{
	/**
	 * Committed value; what is shown and returned is value plus the in-progress dragvalue.
	 */
	private long value=0;
	private boolean paintLabel=true;
	private boolean resetOnRelease=false;
	private int padding=5;
	/**
	 * Only 1, 2 and 3 choose a fill colour; any other index leaves WHITE_ALPHA_30, set just
	 * before, for the rings and arc.
	 */
	private int colorIndex =1;
	private String unitString="";
	
	private final Color color1=new Color(0, 200, 255,60);
	private final Color color2=new Color(255, 60, 40,90);
	private final Color color3=new Color(40, 240, 0,100);
	private static final long serialVersionUID = 1L;
	
	public Knob(boolean enabledrag) {
		if(enabledrag)init();
	}

	/**
	 * The repaint is queued through invokeLater rather than painted directly.
	 */
	public void setValue(long value) {
		this.value = value;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				repaint();
			}
		});
	}

	public long getValue() {
		return value+dragvalue;
	}
	
	public void setResetOnRelease(boolean resetOnRelease) {
		this.resetOnRelease = resetOnRelease;
	}
	
	public boolean isResetOnRelease() {
		return resetOnRelease;
	}

	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d=(Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(ColorManager.WHITE_ALPHA_30);
		g2d.fillOval(getPadding(), getPadding(), getWidth()-getPadding()*2, getHeight()-getPadding()*2);
		
		switch(colorIndex) {
			case 1:g2d.setColor(color1);break;
			case 2:g2d.setColor(color2);break;
			case 3:g2d.setColor(color3);break;
		}
		
		// Number of full turns, capped at 5. For example, 800 gives 2, so the translucent inner
		// disc is filled twice and looks darker.
		long l=Math.abs(value+dragvalue)/360;
		if(l>=5)l=5;
		if(l>=1)
			for (int i=0;i<l;i++) 
				g2d.fillOval(getPadding()*3, getPadding()*3, getWidth()-getPadding()*6, getHeight()-getPadding()*6);
		
		// The angle starts at 12 o'clock and the sign flip makes positive values sweep clockwise:
		// 450 gives 450 % 360 = 90, drawn as -90, a quarter turn clockwise. Negative values sweep
		// counter-clockwise.
		g2d.fillArc(getPadding(), getPadding(), getWidth()-getPadding()*2, getHeight()-getPadding()*2, 90, (int)((value+dragvalue)%360*-1));
		
		if(isPaintLabel()){
			String lbl =(value+dragvalue)+unitString;
			g2d.setColor(ColorManager.WHITE_ALPHA_200);
			g2d.setFont(FontManager.GENERAL12);
			Rectangle2D r2d=g2d.getFontMetrics().getStringBounds(lbl, g2d);
			g2d.drawString(lbl, (int)((getWidth()-r2d.getWidth())/2)+1,getHeight()/2+13);
		}
		g2d.dispose();
	}
	
	/**
	 * Press position (sx, sy) and latest drag position (mx, my), shared between the two listeners.
	 */
	int sx,sy,mx,my;
	int dragvalue =0;
	private void init(){
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				sx=e.getX();
				sy=e.getY();
			}
			public void mouseReleased(MouseEvent e) {
				// Folding the offset into value keeps getValue unchanged across the release,
				// unless resetOnRelease then zeroes it.
				value=value+dragvalue;
				dragvalue=0;
				if(resetOnRelease){
					value=0;
					repaint();
				}
			};
			public void mouseClicked(MouseEvent e) {
				// A double click zeroes both the committed value and any pending offset.
				if(e.getClickCount()==2){
					value=0;
					dragvalue=0;
					repaint();
				}
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				mx=e.getX();
				my=e.getY();
				// The offset is (mx - sx) + (sy - my), so moving right or up raises it. Ctrl or
				// Meta scales it by 0.2 and Shift by 10. For example, 20 px right and 10 px up
				// gives 30, or 6 with Ctrl, or 300 with Shift.
				if (e.isMetaDown()||e.isControlDown()) {
					dragvalue=(int) (((float)(mx+sy-sx-my))*0.2);
				}else {
					if(e.isShiftDown()){
						dragvalue=(mx+sy-sx-my)*10;
					}else 
						dragvalue=(mx+sy-sx-my);
				}
				
				repaint();
			}
		});
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public boolean isPaintLabel() {
		return paintLabel;
	}

	public void setPaintLabel(boolean paintLabel) {
		this.paintLabel = paintLabel;
	}

	public String getUnitString() {
		return unitString;
	}

	public void setUnitString(String unitString) {
		this.unitString = unitString;
	}
}

/*
 * A background thread that animates a preview of how lines of text fall onto the timeline's mark
 * intervals. It repaints the timeline, waits, then walks the sorted marks in adjacent pairs. For
 * each visible interval it draws a translucent block with a left border and one text line, pausing
 * between blocks so they appear one after another. getLine hands out the stored text one usable
 * line at a time, so each interval takes the next line in order.
 */
package org.daltanix.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Vector;

import org.daltanix.core.Convert;
import org.daltanix.core.TimeMarkManager;
import org.daltanix.preference.Preference;
import org.daltanix.utils.StringUtils;
import org.daltanix.views.ColorManager;
import org.daltanix.views.MarkView;
import org.daltanix.views.TimelinePane;
import org.daltanix.views.font.FontManager;

public class PreviewMarkResult extends Thread {
	
	/**
	 * Remaining text, which shrinks each time getLine hands out a line.
	 */
	String ALLTEXT=null;
	
	public PreviewMarkResult(String textin){
		ALLTEXT = textin;
	}
	
	@Override
	public void run(){
		// The repaint and the 100 ms wait come first so the overlay drawn afterwards lands on the
		// refreshed timeline.
		TimelinePane.getTLPane().myrepaint(false);
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		Vector<MarkView> time_marks = TimeMarkManager.getTimeMarkManager().getSortedMarks();
		// Fewer than two marks form no interval, so nothing is drawn.
		if(time_marks.size()<=1){
			return;
		}
		Graphics g = TimelinePane.getTLPane().getGraphics();
		
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2d.setFont(FontManager.GENERAL14);
        
		//绘制时间标记指示行
		for(int i=0;i<time_marks.size()-1;i++){
			
			// 跳过不构成字幕区间的相邻标记类型组合
			if(time_marks.get(i).getMarkType()==500 && time_marks.get(i+1).getMarkType()==100){
				continue;
			}
			if(time_marks.get(i).getMarkType()==900 && time_marks.get(i+1).getMarkType()==100){
				continue;
			}
			if(time_marks.get(i).getMarkType()==900 && time_marks.get(i+1).getMarkType()==500){
				continue;
			}
			
			int in = (Convert.time_to_x(time_marks.get(i).getTime()));
			int out = (Convert.time_to_x(time_marks.get(i+1).getTime()));
			// The line is taken before the visibility test, so intervals scrolled out of view
			// still use up a line and later lines stay matched to their intervals.
			String text = getLine();
			
			// Only intervals overlapping the horizontal scroll range are drawn; with scroll value
			// 1000 and viewport width 800, any interval with out at least 1000 and in at most 1800
			// qualifies.
			if(out>=TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue() && in<=TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue()+TimelinePane.getTLPane().getScrollPane().getWidth()){
				
				g2d.setClip(null);
				g2d.setColor(ColorManager.WHITE_ALPHA_50);
				g2d.fillRect(in+1, Preference.getPreference().getRuler_hight()+1,out-in-1 , Preference.getPreference().getTrack_hight()-1);
				g2d.setColor(ColorManager.BORDER_ON);
				g2d.drawLine(in, Preference.getPreference().getRuler_hight()+1, in, Preference.getPreference().getRuler_hight()+Preference.getPreference().getTrack_hight()-1);
				g2d.setColor(ColorManager.BLOCK_TEXT);
				// The clip ends 5 pixels short of the interval so long text is cut off inside its
				// block; the earlier setClip(null) lifts the previous interval's clip before the
				// fill.
				g2d.setClip(in, Preference.getPreference().getRuler_hight(), out-in-5, Preference.getPreference().getTrack_hight()-1);
				g2d.drawString(text, in+3, Preference.getPreference().getRuler_hight()+18);
			
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			}
		}
		g2d.dispose();
	}
	
	/**
	 * Returns the first line that StringUtils.needSkipLine does not reject and rewrites ALLTEXT to
	 * the lines after it, dropping any skipped lines before it. It returns an empty string when
	 * every line is skipped.
	 */
	private String getLine(){
		String[] lines = ALLTEXT.split("\n");
		if(lines.length==0){
			return "";
		}
		
		int skip = 0;
		do{
			if(!StringUtils.needSkipLine(lines[skip])){
				StringBuilder rebuild = new StringBuilder();
				for(int i=skip+1;i<lines.length;i++){
					rebuild.append(lines[i]).append("\n");
				}
				ALLTEXT = rebuild.toString();
				return lines[skip];
			}
			skip++;
		}while(skip!=lines.length);
		
		return "";
	}
	
	
	
}

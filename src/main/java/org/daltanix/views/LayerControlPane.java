/*
 * Narrow column beside the timeline tracks, kept as one eagerly created instance. Its height comes
 * from the ruler height and the track count and height in `Preference`, and it is recomputed on
 * every paint so track changes resize it. Clicking a track row flips that track's entry in
 * `Timeline.layer_visiable`. Clicking the ruler strip opens a menu that adds a track at the top or
 * bottom, or deletes the last track and its blocks. Once `setDeployed(true)` has been called, size
 * changes also revalidate the enclosing scroll pane.
 */
package org.daltanix.views;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.daltanix.core.Timeline;
import org.daltanix.preference.Preference;
import org.daltanix.views.font.FontManager;

public class LayerControlPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Built when the class loads, so the constructor's `Preference` reads happen at that moment.
	 */
	private static final LayerControlPane lcPane = new LayerControlPane();
	
	/**
	 * Guards the revalidate in `setPreferredSize`, which casts the grandparent (a viewport's
	 * parent) to `JScrollPane`. The constructor calls `setPreferredSize` before the pane has any
	 * parent, so this must stay false until the pane is inside a scroll pane.
	 */
	boolean deployed = false;
	
	JPopupMenu menu;
	
	public static LayerControlPane getLCPane(){
		return lcPane;
	}
	
	public void setDeployed(boolean value){deployed = value;}

	private LayerControlPane() {
		// Ruler, then every track, plus 20 px of padding. For example, a 25 px ruler and 4 tracks
		// of 40 px give a height of 205.
		setPreferredSize(new Dimension(30, Preference.getPreference().getRuler_hight() + Preference.getPreference().getTrack_max() * Preference.getPreference().getTrack_hight() + 20));
		init();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		setPreferredSize(new Dimension(30, Preference.getPreference().getRuler_hight() + Preference.getPreference().getTrack_max() * Preference.getPreference().getTrack_hight() + 20));
		g2d.setColor(ColorManager.DARKER_GREY);
		g2d.fillRect(0, 0, getWidth(), Preference.getPreference().getRuler_hight());
		g2d.setColor(ColorManager.WHITE_ALPHA_50);
		g2d.setFont(FontManager.ICONFONT14);
		g2d.drawString("\uf067", 9, 19);
		
		g2d.setColor(ColorManager.DARK_GREY);
		g2d.fillRect(0, Preference.getPreference().getRuler_hight(), getWidth(), getHeight());
		
		g2d.setColor(ColorManager.LAYER_HIGHLIGHT);
		// Highlights the selected 1-based layer between its split lines. For example, with a 25 px
		// ruler and 40 px tracks, layer 2 is filled from y 66 for 39 px.
		g2d.fillRect(0, ((TimelinePane.getTLPane().selected_layer-1)*Preference.getPreference().getTrack_hight()+Preference.getPreference().getRuler_hight()+1), getWidth(), Preference.getPreference().getTrack_hight()-1);
		
		g2d.setColor(ColorManager.DARK);
		g2d.fillRect(0, Preference.getPreference().getRuler_hight(), getWidth(), 1);
		
		
		// Lifts each glyph's baseline above its track's bottom split line. With 40 px tracks the
		// offset is 15 px.
		int middleh = Preference.getPreference().getTrack_hight() / 2 - 5;
		// Tracks are numbered 1 to `track_max`, and `layer_visiable` is indexed by that same
		// number. The split line for track i is drawn at its bottom edge.
		for(int i=1; i<=Preference.getPreference().getTrack_max(); i++){
			g2d.setColor(ColorManager.LAYER_SPLIT);
			g2d.fillRect(0, Preference.getPreference().getRuler_hight()+i*Preference.getPreference().getTrack_hight(), getWidth(), 1);
			if(Timeline.getTimeline().layer_visiable[i]){
				g2d.setColor(ColorManager.WHITE_ALPHA_100);
				g2d.drawString("\uf06e", 8, Preference.getPreference().getRuler_hight()+i*Preference.getPreference().getTrack_hight() - middleh);
			}else{
				g2d.setColor(ColorManager.BLACKE_ALPHA_100);
				g2d.drawString("\uf070", 8, Preference.getPreference().getRuler_hight()+i*Preference.getPreference().getTrack_hight() - middleh);
			}
		}
		
		g2d.dispose();
	}
	
	@Override
	public void setPreferredSize(Dimension preferredSize) {
		super.setPreferredSize(preferredSize);
		// Parent to viewport to scroll pane: revalidating the scroll pane lets its scroll range
		// follow the new track count.
		if(deployed)((JScrollPane)getme().getParent().getParent()).revalidate();
	}
	
	private void init(){
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getY() > Preference.getPreference().getRuler_hight()){
					// Clicks in the 20 px padding below the last track fall outside this range and
					// are ignored.
					if(e.getY() < Preference.getPreference().getRuler_hight() + Preference.getPreference().getTrack_max() * Preference.getPreference().getTrack_hight()){
						// Maps y to a 1-based track. With ruler 25 and track 40, y = 65 gives 1
						// and y = 66 gives 2, because each split line belongs to the track above it.
						int l = (e.getY() - Preference.getPreference().getRuler_hight() - 1) / Preference.getPreference().getTrack_hight() + 1;
						// Only this pane is repainted here; any other view that depends on
						// `layer_visiable` is not refreshed by this handler.
						Timeline.getTimeline().layer_visiable[l] = !Timeline.getTimeline().layer_visiable[l];
						repaint();
					}
				}else{
					// A click on or above the ruler line opens the track menu at the click point.
					if(menu != null) menu.show(getme(), e.getX(), e.getY());
				}
			}
		});
		
		menu = new JPopupMenu();
		
		JMenuItem insertMenuItem = new JMenuItem("在顶部插入新轨道");
		insertMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Capped at 15 tracks; `layer_visiable` is indexed up to this count during
				// painting.
				if(Preference.getPreference().getTrack_max() < 15){
					Preference.getPreference().setTrack_max(Preference.getPreference().getTrack_max()+1);
					// Inserting at the top pushes every block down one layer, so track 1 becomes
					// empty while all blocks keep their relative order.
					for(int i=0; i<Timeline.getTimeline().getBlocks().size(); i++){
						Block oneBlock = Timeline.getTimeline().getBlocks().get(i);
						oneBlock.setLayer(oneBlock.getLayer()+1);
					}
					TimelinePane.getTLPane().myrepaint(true);
				}
			}
		});
		
		JMenuItem appendMenuItem = new JMenuItem("在底部插入新轨道");
		appendMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Appending only raises the count; no block changes layer.
				if(Preference.getPreference().getTrack_max() < 15){
					Preference.getPreference().setTrack_max(Preference.getPreference().getTrack_max()+1);
					TimelinePane.getTLPane().myrepaint(true);
				}
			}
		});
		
		JMenuItem removeLastTrackMenuItem = new JMenuItem("移除最后一条轨道");
		removeLastTrackMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// At least one track always remains.
				if(Preference.getPreference().getTrack_max() >= 2){
					int opt = JOptionPane.showConfirmDialog(null, "次操作会删除最下面的一套轨道，并删除该轨道中所有的字幕块。\n是否继续？", "确定要删除最后一条轨道吗？", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// `showConfirmDialog` with `YES_NO_OPTION` returns `YES_OPTION`, which has the
					// same value as `OK_OPTION`, so only "yes" continues.
					if(opt != JOptionPane.OK_OPTION) return;
					// Selection is reset first so it cannot point at the track about to disappear.
					TimelinePane.getTLPane().selected_layer = 1;
					// Blocks are removed using the old last index before the count is lowered.
					Timeline.getTimeline().removeBlocksInTrack(Preference.getPreference().getTrack_max());
					Preference.getPreference().setTrack_max(Preference.getPreference().getTrack_max()-1);
					TimelinePane.getTLPane().myrepaint(true);
				}
			}
		});
		
		menu.add(insertMenuItem);
		menu.add(appendMenuItem);
		menu.addSeparator();
		menu.add(removeLastTrackMenuItem);
	}
	
	/**
	 * Lets the anonymous listeners reach the pane itself, where `this` would refer to the
	 * listener.
	 */
	private LayerControlPane getme(){return this;}

}

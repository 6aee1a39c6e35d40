/*
 * Builds the bottom-tabbed side panel that holds five content panes stacked at the same bounds and
 * shows one of them at a time. A single instance is created when the class loads and is reached
 * through getDashboard. Mouse listeners turn a position along the bottom strip into a 1-based tab
 * number: a click stores it in selected and switches pane visibility, while movement stores it in
 * hover and shows a label bar naming that tab. paintChildren draws the strip, its icons and the
 * label bar after the panes, so they sit on top of them.
 */
package org.daltanix.views;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import org.daltanix.core.ass.V4PlusStyleManager;
import org.daltanix.preference.Preference;
import org.daltanix.views.font.FontManager;

public class DashboardNew extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Height in pixels of the tab strip along the bottom; panes get the height above it, and a
	 * click or move whose y is greater than getHeight() minus this value counts as on the strip.
	 */
	private int tabheight = 38;
	private int titleheight = 26;
	/**
	 * True while the pointer is over the strip; paintChildren draws the label bar only while it is
	 * set.
	 */
	private boolean ontab = false;
	private int tabcount = 5;
	/**
	 * Tab numbers are 1-based, so the arrays are read at selected-1 or hover-1; starting at 1
	 * matches paneContent being the only pane left visible by the constructor.
	 */
	private int selected = 1;
	private int hover = 1;
	private String[] tabnames = new String[]{"文本内容","样式与效果","小组管理","选项","调试信息"};
	/**
	 * Icon-font glyphs, one per tab, in the same order as tabnames and as the branches in
	 * mouseClicked.
	 */
	private String[] tabicons = new String[]{"\uf27a","\uf031","\uf0ca","\uf013","\uf188"};
	
	public final DashPaneContent paneContent;
	public final DashPanePreference panePreference;
	public final DashPaneGroup paneGroup;
	public final DashPaneStyles paneStyles;
	public final DashPaneDebug paneDebug;
	
	private DashboardNew(){
		this.setLayout(null);
		this.setBackground(ColorManager.DARKER_GREY);
		
		// Only paneContent stays visible below, which keeps the shown pane in step with selected =
		// 1 before any click.
		paneContent = new DashPaneContent();
		panePreference = new DashPanePreference();
		paneGroup = new DashPaneGroup();
		paneStyles = new DashPaneStyles();
		paneDebug = new DashPaneDebug();
		//组件可见性特殊处理
		panePreference.setVisible(false);
		paneGroup.setVisible(false);
		paneStyles.setVisible(false);
		paneDebug.setVisible(false);
		//添加进组件
		this.add(paneContent);
		this.add(panePreference);
		this.add(paneGroup);
		this.add(paneStyles);
		this.add(paneDebug);
		//设置监听者
		Preference.getPreference().addObserver(panePreference);
		// paneStyles listens to both the preference and the style managers, while panePreference
		// listens only to preferences; the other three panes are not registered here.
		Preference.getPreference().addObserver(paneStyles);
		V4PlusStyleManager.getV4PlusStyleManager().addObserver(paneStyles);

		init();
	}
	
	//单例模式
	private static final DashboardNew dashboard = new DashboardNew();
	
	public static DashboardNew getDashboard(){
		return dashboard;
	}
	
	@Override
	public void setBounds(int x,int y,int w,int h){
		// Each pane gets the full width less a 1-pixel inset on each side and the height minus the
		// strip, so all five overlap and visibility alone decides which shows; a 300x500 panel
		// gives 298x462 panes at (1,1).
		paneContent.setBounds(1, 1, w-2, h-tabheight);
		panePreference.setBounds(1, 1, w-2, h-tabheight);
		paneGroup.setBounds(1, 1, w-2, h-tabheight);
		paneStyles.setBounds(1,1,w-2,h-tabheight);
		paneDebug.setBounds(1,1,w-2,h-tabheight);
		super.setBounds(x, y, w, h);
	}

	@Override
	protected void paintChildren(Graphics g){
		// Children are painted first so the strip and label bar drawn next land over the panes;
		// the copied Graphics keeps hints and colours from leaking into other painting and is
		// disposed at the end.
		super.paintChildren(g);
		Graphics2D g2d = (Graphics2D)g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		//绘制tab
		g2d.setColor(ColorManager.DARK_GREY);
		// Tab width is getWidth()/tabcount in integer division, so a width of 403 gives 80-pixel
		// tabs and tab 3 starts at x=160; the 3 leftover pixels at the right belong to no tab's
		// highlight.
		g2d.fillRect(getWidth()/tabcount*(selected-1), this.getHeight()-tabheight, getWidth()/tabcount, tabheight);
		//绘制图标
		g2d.setFont(FontManager.ICONFONT14);
		g2d.setColor(ColorManager.WHITE_ALPHA_100);
		for (int i=0;i<tabcount;i++){
			if (i+1 != selected){
				// Icon x is the tab centre minus 5 pixels; with 80-pixel tabs, index 0 draws at 35
				// and index 2 at 195. The selected tab is skipped here and drawn next with the
				// brighter colour.
				g2d.drawString(tabicons[i], (int)(getWidth()/tabcount*(i+0.5f))-5, getHeight() - tabheight+24);
			}
		}
		g2d.setColor(ColorManager.WHITE_ALPHA_150);
		g2d.drawString(tabicons[selected-1], (int)(getWidth()/tabcount*(selected-0.5f))-5, getHeight()- tabheight +24);
		//绘制提示条
		if (ontab){
			g2d.setColor(ColorManager.BLACKE_ALPHA_180);
			// The bar sits 5 pixels above the strip, spans the width less 5 pixels on each side,
			// and is rounded with an arc equal to its own height.
			g2d.fillRoundRect(5, getHeight()-tabheight-titleheight-5, getWidth()-10, titleheight, titleheight, titleheight);
			g2d.setFont(FontManager.ICONFONT14);
			// A second glyph is drawn 4 pixels left of the hovered tab's centre, at the top edge
			// of the strip, tying the bar to that tab.
			g2d.drawString("\uf0d7",(int) (getWidth()/tabcount*(hover-0.5f))-4,getHeight()-tabheight+2);
			g2d.setFont(FontManager.GENERAL14);
			g2d.setColor(ColorManager.TEXT);
			// The baseline sits 13 pixels above the strip, inside the 26-pixel bar.
			g2d.drawString(tabnames[hover-1],20,getHeight()-tabheight-13);
		}
		//绘制边框
		g2d.setColor(ColorManager.DARKER_GREY);
		g2d.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1);
		g2d.dispose();
	}

	public int getTabwidth() {
		return 0;
	}
	
	private void init(){
		this.addMouseListener(new MouseAdapter(){
			public void mouseExited(MouseEvent arg0){
				ontab = false;
				repaint();
			}
			public void mouseClicked(MouseEvent e){
				// Only clicks within the strip switch tabs; clicks in the pane area above do
				// nothing here.
				if (e.getY()>getHeight()-tabheight){
					TimelinePane.getTLPane().requestFocus();
					// Same mapping as mouseMoved: x over the integer tab width, plus 1; with
					// 80-pixel tabs x=250 gives tab 4, and the clamp turns a click in the leftover
					// right margin, such as x=402 giving 6, into tab 5.
					int cx = e.getX()/(getWidth()/tabcount) + 1;
					if (cx>tabcount)cx= tabcount;
					// Each branch sets selected, repaints and leaves exactly one pane visible;
					// adding a tab needs a branch here plus entries in tabnames and tabicons and a
					// larger tabcount.
					if (cx==1){
						//文本选项卡
						selected=1;
						repaint();
						paneContent.setVisible(true);
						panePreference.setVisible(false);
						paneGroup.setVisible(false);
						paneStyles.setVisible(false);
						paneDebug.setVisible(false);
					}else if(cx==2){
						//样式与效果
						selected=2;
						repaint();
						paneContent.setVisible(false);
						panePreference.setVisible(false);
						paneGroup.setVisible(false);
						paneStyles.setVisible(true);
						paneDebug.setVisible(false);
					}else if(cx==3){
						//小组管理
						selected=3;
						repaint();
						paneContent.setVisible(false);
						panePreference.setVisible(false);
						paneGroup.setVisible(true);
						paneStyles.setVisible(false);
						paneDebug.setVisible(false);
					}else if (cx==4){
						//选项
						selected = 4;
						repaint();
						paneContent.setVisible(false);
						panePreference.setVisible(true);
						paneGroup.setVisible(false);
						paneStyles.setVisible(false);
						paneDebug.setVisible(false);
					}else if (cx==5){
						selected = 5;
						repaint();
						paneContent.setVisible(false);
						panePreference.setVisible(false);
						paneGroup.setVisible(false);
						paneStyles.setVisible(false);
						paneDebug.setVisible(true);
					}
						
				}
			}
		});
		//鼠标移动监听
		this.addMouseMotionListener(new MouseMotionListener(){
			@Override
			public void mouseDragged(MouseEvent arg0) {
			}
			@Override
			public void mouseMoved(MouseEvent e) {
				if (e.getY()>getHeight()-tabheight){
					if (!ontab){
						ontab = true;
						repaint();
					}
					// Repaints only when the hovered tab changes, so moving within one tab draws
					// nothing new; entering the strip from above repaints once through the ontab
					// flag.
					int cx = e.getX()/(getWidth()/tabcount) + 1;
					if (cx>tabcount)cx= tabcount;
					if (cx!=hover){
						hover=cx;
						repaint();
					}
				}else if (ontab){
					ontab=false;
					repaint();
				}
			} 
		});
	}
}

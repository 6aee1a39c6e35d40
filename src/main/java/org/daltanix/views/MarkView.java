/*
 * A timeline mark drawn as a small draggable label. Each mark holds a time and one of three type
 * codes, and the type code picks both its icon and the colour of its guide line. The label is 9x14
 * when collapsed and grows to 9x200 while the pointer is over it, and paintComponent draws the
 * vertical line only in that taller state. Dragging sideways moves the label and recomputes its
 * time from its centre column. Dragging more than 200 px upward hides the label, and releasing the
 * button while it is hidden deletes it through TimeMarkManager. A right-click menu changes the
 * type or deletes the mark, and compareTo orders marks by time.
 */
package org.daltanix.views;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import org.daltanix.core.Convert;
import org.daltanix.core.TimeMarkManager;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

/**
 * ArcTime自定义组件——标记视图，用于显示时间轴上的标记信息
 *
 */
public class MarkView extends JLabel implements Comparable<MarkView>{

	private static final long serialVersionUID = 1L;
	/**
	 * These values are only identifiers. setMarkType, the menu sync and paintComponent all switch
	 * on exactly these three values.
	 */
	public static final int MARK_M = 500;//标记类型 默认中心位置
	public static final int MARK_L = 100;//标记类型 起始位置
	public static final int MARK_R = 900;//标记类型 结束位置
	private JPopupMenu markMenu;//标记的右击菜单
	private JMenuItem deleteItem;//删除MENU
	private JRadioButtonMenuItem setTypeToMainMenuItem;//标记类型-标准点MENU
	private JRadioButtonMenuItem setTypeToLeftMenuItem;//标记类型-起始点MENU
	private JRadioButtonMenuItem setTypeToRightMenuItem;//标记类型-结束点MENU
	private Popup infoPopup;//拖动至时间轴外时提示框
	private JLabel infoLabel;//提示框内容
	/**
	 * Starts as MARK_M so that it matches the MARK_M_ICON set in the constructor.
	 */
	private int MarkType = 500;//标记类型默认是标准点
	private long time = 0;//标记时间
	/**
	 * Press point in the label's own coordinates. mouseDragged uses sx to offset the label and sy
	 * to measure how far the pointer has been dragged upward.
	 */
	private int sx = 0;//拖动时记录x坐标
	private int sy = 0;//拖动时记录y坐标
	/**
	 * True from press to release, so mouseExited does not collapse the label while the pointer
	 * runs ahead of it during a drag.
	 */
	private boolean dragging = false;

	/**
	 * 构造方法
	 */
	public MarkView() {
		init();//初始化组件事件
		initMenu();//初始化MENU
		setIcon(IMG.MARK_M_ICON);//初始化图标为标准点
		//初始化UI
		setVerticalAlignment(JLabel.TOP);
		setHorizontalAlignment(JLabel.LEADING);
		setPreferredSize(new Dimension(9, 14));
		setSize(new Dimension(9, 14));
		setForeground(Color.ORANGE);
		// Built once and reused as the content of every drag-out popup.
		infoLabel = new JLabel("删除该标记");
		infoLabel.setFont(FontManager.GENERAL14);
		infoLabel.setForeground(ColorManager.TEXT);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		// Negative times are clamped to 0. The tooltip is refreshed with the formatted time on
		// every call.
		if(time < 0) time = 0;
		this.time = time;
		this.setToolTipText(TimecodeUtils.formatTime(time, TimecodeUtils.TIMECODE_SRT, 0.0f));
	}

	/**
	 * 设置标记类型。标记类型有3种，分别是 标准点、起始点、结束点
	 * @param markType 标记类型标识
	 */
	public void setMarkType(int markType) {
		// Any value other than the three constants leaves both the type and the icon unchanged.
		switch(markType) {
			case MARK_L :
				MarkType = markType;
				setIcon(IMG.MARK_L_ICON);
				break;
			case MARK_M :
				MarkType = markType;
				setIcon(IMG.MARK_M_ICON);
				break;
			case MARK_R :
				MarkType = markType;
				setIcon(IMG.MARK_R_ICON);
				break;
		}
	}

	/**
	 * 获取标记类型标识
	 * @return 标记类型标识
	 */
	public int getMarkType() {
		return MarkType;
	}

	/**
	 * 删除时间标记
	 */
	private void delete() {
		// Removes this mark from the shared manager first. Any Throwable from the finalize call is
		// printed, not propagated.
		TimeMarkManager.getTimeMarkManager().deleteMark(this);
		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化标记组件事件
	 */
	private void init() {
		addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {
				// A label that is hidden at release was dragged out of the timeline. The popup is
				// hidden and cleared before the mark is deleted, so it does not stay on screen.
				if(!MarkView.this.isVisible()) {
					if(infoPopup != null) {
						infoPopup.hide();
						infoPopup = null;
					}
					delete();
				}
				dragging = false;
				// Collapses only when the button is released outside the label. If the pointer is
				// still over it, the label stays expanded just as mouseEntered left it.
				if(!MarkView.this.contains(e.getPoint()))
					MarkView.this.setSize(9, 14);
			}
			public void mousePressed(MouseEvent e) {
				sx = e.getX();
				sy = e.getY();
				dragging = true;
			}
			public void mouseExited(MouseEvent e) {
				if(!dragging)
					MarkView.this.setSize(9, 14);
			}
			public void mouseEntered(MouseEvent e) {
				// A height of 200 makes getHeight() exceed 14, which makes paintComponent draw the
				// guide line.
				MarkView.this.setSize(9, 200);
			}
			public void mouseClicked(MouseEvent e) {
				// Right button only. The radio selection is re-synced from MarkType before
				// showing, because setMarkType can also be called from code without going through
				// the menu.
				if(e.getButton() == MouseEvent.BUTTON3 && markMenu != null) {
					//初始化菜单的选择状态，防止打开时不同步
					switch (MarkType) {
					case MARK_L :
						setTypeToLeftMenuItem.setSelected(true);
						break;
					case MARK_M :
						setTypeToMainMenuItem.setSelected(true);
						break;
					case MARK_R :
						setTypeToRightMenuItem.setSelected(true);
						break;
					}
					//展示右击菜单
					markMenu.show(MarkView.this, e.getX(), e.getY());
				}
			}
		});
		addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {}
			public void mouseDragged(MouseEvent e) {
				// New left edge = current left + pointer movement since the press. For example,
				// left 100, sx 4 and a drag event at x 10 give tx 106. The clamp at -3 keeps the
				// centre column (left + 4) at 1 or more.
				int tx = MarkView.this.getX() + (e.getX() - sx);
				if(tx < -3) tx = -3;
				MarkView.this.setLocation(tx, MarkView.this.getY());//修改标记所在容器坐标
				// Adding 4 gives the centre column of the 9-px-wide label, the same x at which
				// paintComponent draws the line.
				MarkView.this.setTime(Convert.x_to_time(MarkView.this.getX()+4));//根据x坐标重设标记时间
				// Triggers when the pointer is more than 200 px above the press point. For
				// example, sy 5 and a drag event at y -200 give 205. The popup is created only
				// once per drag-out, at the pointer's screen position.
				if(sy - e.getY() > 200) {//拖出时间轴时隐藏标记，松开鼠标后删除
					MarkView.this.setVisible(false);
					//展示提示框
					if(infoPopup == null) {
						infoPopup = PopupFactory.getSharedInstance().getPopup(MarkView.this,infoLabel,e.getXOnScreen(),e.getYOnScreen());
						infoPopup.show();
					}
				}
				else {
					// Dragging back within range shows the mark again and removes the popup, so
					// the next release keeps the mark instead of deleting it.
					MarkView.this.setVisible(true);
					if(infoPopup != null) {
						infoPopup.hide();
						infoPopup = null;
					}
				}
			}
		});
	}

	/**
	 * 初始化右击菜单
	 */
	private void initMenu() {
		//初始化数据
		markMenu = new JPopupMenu("Settings");
		setTypeToMainMenuItem = new JRadioButtonMenuItem("标准点", IMG.MARK_M_ICON);
		setTypeToLeftMenuItem = new JRadioButtonMenuItem("起始点", IMG.MARK_L_ICON);
		setTypeToRightMenuItem = new JRadioButtonMenuItem("结束点", IMG.MARK_R_ICON);
		deleteItem = new JMenuItem("删除标记");
		//定义ButtonGroup，保证3个类型单选框只有一个被选中
		ButtonGroup group = new ButtonGroup();
		group.add(setTypeToMainMenuItem);
		group.add(setTypeToLeftMenuItem);
		group.add(setTypeToRightMenuItem);
		//把MENU加入菜单中
		markMenu.add(setTypeToMainMenuItem);
		markMenu.add(setTypeToLeftMenuItem);
		markMenu.add(setTypeToRightMenuItem);
		markMenu.addSeparator();
		markMenu.add(deleteItem);
		add(markMenu);
		//初始化菜单事件
		setTypeToMainMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MarkView.this.setMarkType(MARK_M);
			}
		});
		setTypeToLeftMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MarkView.this.setMarkType(MARK_L);
			}
		});
		setTypeToRightMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MarkView.this.setMarkType(MARK_R);
			}
		});
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MarkView.this.delete();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);//绘制父类
		//标记展开后，绘制竖线
		if(this.getHeight() > 14) {
			switch (this.getMarkType()) {
			case MARK_M :
				g.setColor(ColorManager.MARK_MAIN);
				break;
			case MARK_L :
				g.setColor(ColorManager.MARK_LEFT);
				break;
			case MARK_R :
				g.setColor(ColorManager.MARK_RIGHT);
				break;
			}
			g.drawLine(4, 14, 4, 200);
		}
	}

	/**
	 * Ascending by time. Equal times compare as 0, so sorting gives no fixed order between marks
	 * at the same time.
	 */
	public int compareTo(MarkView other) {
		if(this.getTime() > other.getTime())
			return 1;
		else if(this.getTime() < other.getTime())
			return -1;
		return 0;
	}

}

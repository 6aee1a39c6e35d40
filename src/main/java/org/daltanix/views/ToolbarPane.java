/*
 * Builds a left-aligned row of toggle buttons that pick the editing tool and switch snapping, and
 * keeps their lit state in step with the shared ToolManager. A click never lights a button itself.
 * It only writes a tool code or the snap flag to ToolManager. The update method reacts to
 * "Tool-Change" and "Snap-Change" notifications from ToolManager by reading that state back and
 * setting each button to match.
 */
package org.daltanix.views;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import org.daltanix.main.ToolManager;
import org.daltanix.views.components.XButton;

/**
 * 工具栏
 */
public class ToolbarPane extends JPanel implements Observer{

	private static final long serialVersionUID = 1L;
	/**
	 * The update method reads each of these fields, so the constructor must assign all of them
	 * before it registers the panel as an observer.
	 */
	private XButton btn_tool_select;
	private XButton btn_tool_drag;
	private XButton btn_tool_cut;
	private XButton btn_tool_binding;
	private XButton btn_tool_exchange;
	private XButton btn_tool_magnet;
	
	public ToolbarPane() {
		
		// Because the panel is not opaque, the grey background is not painted behind the buttons.
		this.setOpaque(false);
		this.setBackground(ColorManager.WINDOW_GREY);
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setVgap(0);
		flowLayout.setHgap(3);
		this.setLayout(flowLayout);	
		
		//工具-选择编辑
		btn_tool_select = new XButton("\uf245",true);
		btn_tool_select.setSwitch_mode(true);
		// The select button starts lit before any notification arrives, so it does not depend on
		// ToolManager's starting tool code.
		btn_tool_select.setSwitch_on(true);
		btn_tool_select.setToolTipText("<html>选择工具<br>快捷键 [A或V]</html>");
		btn_tool_select.setPreferredSize(new Dimension(30, 22));
		btn_tool_select.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// This writes tool code 0. The button only changes its look when update handles
				// the notification that follows.
				ToolManager.getTM().setToolState(0);
			}
		});
		this.add(btn_tool_select);
		
		//工具-快速创建
		btn_tool_drag = new XButton("\uf044",true);
		btn_tool_drag.setSwitch_mode(true);
		btn_tool_drag.setToolTipText("<html>快速拖拽创建工具/JK键拍打工具<br>快捷键 [D]<br>"
									+ "<font color=\"#666666\">·在时间轴拖拽选区，插入预览文字对应的内容<br>"
									+ "·拖拽时可按Esc键取消操作<br>"
									+ "·内容区为空时将创建空白字幕块</font></html>");
		btn_tool_drag.setPreferredSize(new Dimension(30, 22));
		btn_tool_drag.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The value 2000 must match the case in update, or this button would never light.
				ToolManager.getTM().setToolState(2000);
			}
		});
		this.add(btn_tool_drag);
		
		//工具-切割
		btn_tool_cut = new XButton("\uf0c4",true);
		btn_tool_cut.setSwitch_mode(true);
		btn_tool_cut.setToolTipText("<html>字幕块切割工具<br>快捷键 [C]<br>"
									+ "<font color=\"#666666\">·将鼠标放在要切割的字幕块上左右滑动<br>"
									+ "·可在字幕预览框中预览切断文本的位置<br>"
									+ "·然后点击鼠标切断即可<br>"
									+ "·切换后自动返回选择工具</font></html>");
		btn_tool_cut.setPreferredSize(new Dimension(30, 22));
		btn_tool_cut.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The value 100 lights the cut button in update.
				ToolManager.getTM().setToolState(100);
			}
		});
		this.add(btn_tool_cut);
		
		//工具-绑定
		btn_tool_binding = new XButton("\uf0c1",true);
		btn_tool_binding.setSwitch_mode(true);
		btn_tool_binding.setToolTipText("<html>绑定字幕块工具<br>快捷键 [B]<br>"
									+ "<font color=\"#666666\">·按住鼠标从一个字幕块拖拽绑定线到另一个块<br>"
									+ "·确定后松开鼠标即可<br>"
									+ "·在空白处松开鼠标不生效</font></html>");
		btn_tool_binding.setPreferredSize(new Dimension(30, 22));
		btn_tool_binding.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The value 10 lights the binding button, and 11 below lights the exchange button.
				ToolManager.getTM().setToolState(10);
			}
		});
		this.add(btn_tool_binding);		
				
		//工具-交换
		btn_tool_exchange = new XButton("\uf0ec",true);
		btn_tool_exchange.setSwitch_mode(true);
		btn_tool_exchange.setToolTipText("<html>交换工具<br>快捷键 [X]<br>"
									+ "<font color=\"#666666\">·交换字幕块的文本<br>"
									+ "·按住鼠标从一个字幕块拖拽交换线到另一个块<br>"
									+ "·确定后松开鼠标即可<br>"
									+ "·在空白处松开鼠标不生效</font></html>");
		btn_tool_exchange.setPreferredSize(new Dimension(30, 22));
		btn_tool_exchange.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ToolManager.getTM().setToolState(11);
			}
		});
		this.add(btn_tool_exchange);	

		//工具-开关吸附
		btn_tool_magnet = new XButton("\uf076",true);
		btn_tool_magnet.setSwitch_mode(true);
		// The magnet starts lit whatever ToolManager's snap flag is, until the first "Snap-Change"
		// notification arrives.
		btn_tool_magnet.setSwitch_on(true);
		btn_tool_magnet.setToolTipText("<html>开启/关闭吸附功能<br>快捷键 [S]</html>");
		btn_tool_magnet.setPreferredSize(new Dimension(30, 22));
		btn_tool_magnet.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Reads the current flag and writes its opposite, so each click flips snapping,
				// for example from true to false.
				if (ToolManager.getTM().isAllow_snap()) {
					ToolManager.getTM().setAllow_snap(false);
				} else {
					ToolManager.getTM().setAllow_snap(true);
				}
			}
		});
		this.add(btn_tool_magnet);	
		
		// Registration comes last so that no notification can reach update while a button field is
		// still null.
		ToolManager.getTM().addObserver(this);
				
	}

	@Override
	public void update(Observable o, Object arg) {
		// Notifications from any other observable, or with another argument, are ignored.
		if (o instanceof ToolManager) {
			if ("Tool-Change".equals(arg)) {
				// Each handled code lights exactly one of the five tool buttons and clears the
				// other four. The magnet button is never touched here.
				switch (ToolManager.getTM().getToolState()) {
				case 0:
					btn_tool_select.setSwitch_on(true);
					btn_tool_drag.setSwitch_on(false);
					btn_tool_cut.setSwitch_on(false);
					btn_tool_binding.setSwitch_on(false);
					btn_tool_exchange.setSwitch_on(false);
					InfoPop.ShowInfoPop("切换为选择工具");
					break;
				case 100:
					btn_tool_select.setSwitch_on(false);
					btn_tool_drag.setSwitch_on(false);
					btn_tool_cut.setSwitch_on(true);
					btn_tool_binding.setSwitch_on(false);
					btn_tool_exchange.setSwitch_on(false);
					InfoPop.ShowInfoPop("切换为切分工具");
					break;
				// Code 101 only shows a popup and leaves every button as it was.
				case 101:
					InfoPop.ShowInfoPop("切换为融合工具");
					break;
				case 10:
					btn_tool_select.setSwitch_on(false);
					btn_tool_drag.setSwitch_on(false);
					btn_tool_cut.setSwitch_on(false);
					btn_tool_binding.setSwitch_on(true);
					btn_tool_exchange.setSwitch_on(false);
					InfoPop.ShowInfoPop("切换为绑定工具");
					break;
				case 11:
					btn_tool_select.setSwitch_on(false);
					btn_tool_drag.setSwitch_on(false);
					btn_tool_cut.setSwitch_on(false);
					btn_tool_binding.setSwitch_on(false);
					btn_tool_exchange.setSwitch_on(true);
					InfoPop.ShowInfoPop("切换为文本交换工具");
					break;				
				case 2000:
					btn_tool_select.setSwitch_on(false);
					btn_tool_drag.setSwitch_on(true);
					btn_tool_cut.setSwitch_on(false);
					btn_tool_binding.setSwitch_on(false);
					btn_tool_exchange.setSwitch_on(false);
					InfoPop.ShowInfoPop("切换为快速创建工具");
					break;	
				// An unknown code changes no button and shows no popup.
				default:
					break;
				}
			}else if("Snap-Change".equals(arg)) {
				// Sets the magnet button to the current flag rather than flipping it, so repeated
				// notifications stay consistent.
				if (ToolManager.getTM().isAllow_snap()) {
					btn_tool_magnet.setSwitch_on(true);
				} else {
					btn_tool_magnet.setSwitch_on(false);
				}
			
			}
		}			
	}
	
}

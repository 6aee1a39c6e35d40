/*
 * Places the three window-control buttons in one left-aligned row with 3-pixel gaps and no
 * vertical gap. Only the order of the buttons changes between the two layouts.
 */
package org.daltanix.views;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.daltanix.main.DaltaNix;
import org.daltanix.views.components.XButton;

/**
 * Exit, minimize and maximize buttons acting on DaltaNix.tlx.
 */
public class AppControl extends JPanel{

	private static final long serialVersionUID = 1L;
	
	private XButton exit;
	private XButton minimize;
	private XButton maximize;
	
	/**
	 * True gives exit, minimize, maximize from the left; false gives minimize, maximize, exit.
	 */
	public AppControl(boolean UseMacOrder) {
		this.setBackground(ColorManager.WINDOW_GREY);
		
		// The cast relies on JPanel's default FlowLayout, as no other layout is set before this
		// line.
		FlowLayout flowLayout = (FlowLayout) this.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setVgap(0);
		flowLayout.setHgap(3);
		// add appbtns
		
		exit = new XButton("\uf011", true);
		exit.setToolTipText("退出Arctime");
		exit.setPreferredSize(new Dimension(20, 22));
		exit.addMouseListener(new MouseAdapter() {//退出Arctime
			@Override
			public void mouseClicked(MouseEvent e) {
				DaltaNix.getDaltanix().Exit();
			}
		});
		
		minimize = new XButton("\uf107", true);
		minimize.setToolTipText("最小化窗口");
		minimize.setPreferredSize(new Dimension(20, 22));
		minimize.addMouseListener(new MouseAdapter() {//最小化窗口
			@Override
			public void mouseClicked(MouseEvent e) {
				DaltaNix.tlx.setExtendedState(JFrame.ICONIFIED);
			}
		});
		
		maximize = new XButton("\uf065", true);
		maximize.setToolTipText("最大化/还原窗口");
		maximize.setPreferredSize(new Dimension(20, 22));
		maximize.addMouseListener(new MouseAdapter() {//最大化窗口
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only NORMAL goes to fully maximized. Any other state, such as maximized in one
				// direction, goes back to NORMAL.
				if(DaltaNix.tlx.getExtendedState() == JFrame.NORMAL) {//由普通状态转为最大化
					DaltaNix.tlx.setExtendedState(JFrame.MAXIMIZED_BOTH);
				} else {//由最大化转为普通状态
					DaltaNix.tlx.setExtendedState(JFrame.NORMAL);
				}
			}
		});

		
		if(UseMacOrder) {
			this.add(exit);
			this.add(minimize);
			this.add(maximize);
		} else {
			this.add(minimize);
			this.add(maximize);
			this.add(exit);
		}
	}

}

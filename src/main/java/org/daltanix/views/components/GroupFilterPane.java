/*
 * Filter panel with seven group check boxes, all ticked at start. Labels above select all or none,
 * and an OK button sits below. Callers move state in and out through seven-element boolean arrays:
 * setGroupStates loads the boxes and putGroupStatesTo copies them back. The OK button does nothing
 * until a listener is attached with addOkBtnListener.
 */
package org.daltanix.views.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.daltanix.views.ColorManager;

/**显示过滤器
 * 
 *
 */
public class GroupFilterPane extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * g1 to g7 correspond to array indices 0 to 6 in setGroupStates and putGroupStatesTo.
	 */
	private JCheckBox g1;
	private JCheckBox g2;
	private JCheckBox g3;
	private JCheckBox g4;
	private JCheckBox g5;
	private JCheckBox g6;
	private JCheckBox g7;
	private JButton okBtn;	
	private JLabel all;
	private JLabel allno;
	private JPanel settingPane;
	
	public GroupFilterPane() {
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(140, 240));

		JPanel panel = new JPanel();
		add(panel);
		// Seven rows, one per check box, filled in the order the boxes are added below.
		panel.setLayout(new GridLayout(7, 1, 0, 0));

		g1 = new JCheckBox("组1");
		g1.setSelected(true);
		g1.setFocusable(false);
		panel.add(g1);

		g2 = new JCheckBox("组2");
		g2.setSelected(true);
		g2.setFocusable(false);
		panel.add(g2);

		g3 = new JCheckBox("组3");
		g3.setSelected(true);
		g3.setFocusable(false);
		panel.add(g3);

		g4 = new JCheckBox("组4");
		g4.setSelected(true);
		g4.setFocusable(false);
		panel.add(g4);

		g5 = new JCheckBox("组5");
		g5.setSelected(true);
		g5.setFocusable(false);
		panel.add(g5);

		g6 = new JCheckBox("专用组A (6)");
		g6.setSelected(true);
		g6.setFocusable(false);
		panel.add(g6);

		g7 = new JCheckBox("专用组B (7)");
		g7.setSelected(true);
		g7.setFocusable(false);
		panel.add(g7);

		JPanel btnPane = new JPanel();
		FlowLayout fl_btnPane = (FlowLayout) btnPane.getLayout();
		fl_btnPane.setAlignment(FlowLayout.RIGHT);
		add(btnPane, BorderLayout.SOUTH);

		okBtn = new JButton("确定");
		okBtn.setPreferredSize(new Dimension(60, 28));
		okBtn.setFocusable(false);
		btnPane.add(okBtn);
		
		settingPane=new JPanel();
		FlowLayout fl_settingPane=(FlowLayout) settingPane.getLayout();
		fl_settingPane.setAlignment(FlowLayout.LEFT);
		add(settingPane, BorderLayout.NORTH);
		
		// One listener serves both labels and tells them apart by the name set with setName, not
		// by the visible text, so renaming a label's text doesn't change its action.
		MouseAdapter adapter=new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getSource() instanceof JLabel){
					JLabel label =(JLabel) e.getSource();
					if("all".equals(label.getName())){
						setAllStateTo(true);
					}else if("allno".equals(label.getName())){
						setAllStateTo(false);
					}
				}
			}
		};
		
		all = new JLabel("全选");
		all.setName("all");
		all.setForeground(ColorManager.TEXT);
		all.addMouseListener(adapter);
		settingPane.add(all);
		
		allno = new JLabel("全不选");
		allno.setName("allno");
		allno.setForeground(ColorManager.TEXT);
		allno.addMouseListener(adapter);
		settingPane.add(allno);
	}
			
	/**
	 * Listeners accumulate, so each call adds another handler rather than replacing the previous
	 * one.
	 */
	public void addOkBtnListener(ActionListener listener) {
		okBtn.addActionListener(listener);
	}
	
	/**
	 * Reached only through the select-all and select-none labels.
	 */
	private void setAllStateTo(boolean state) {
		g1.setSelected(state);
		g2.setSelected(state);
		g3.setSelected(state);
		g4.setSelected(state);
		g5.setSelected(state);
		g6.setSelected(state);
		g7.setSelected(state);
	}
	
	public void setGroupStates(boolean[] states){
		// An array of any other length is ignored and leaves the boxes unchanged; a null array
		// throws NullPointerException.
		if(states.length==7){
			g1.setSelected(states[0]);
			g2.setSelected(states[1]);
			g3.setSelected(states[2]);
			g4.setSelected(states[3]);
			g5.setSelected(states[4]);
			g6.setSelected(states[5]);
			g7.setSelected(states[6]);
		}
	}
	
	/**
	 * Writes into the caller's array instead of returning a new one. The array needs at least
	 * seven entries; a shorter one throws ArrayIndexOutOfBoundsException after the earlier entries
	 * are already written.
	 */
	public void putGroupStatesTo(boolean[] states){
		if(g1.isSelected()){
			states[0]=true;
		}else {
			states[0]=false;
		}if(g2.isSelected()){
			states[1]=true;
		}else {
			states[1]=false;
		}
		if(g3.isSelected()){
			states[2]=true;
		}else {
			states[2]=false;
		}
		if(g4.isSelected()){
			states[3]=true;
		}else {
			states[3]=false;
		}
		if(g5.isSelected()){
			states[4]=true;
		}else {
			states[4]=false;
		}
		if(g6.isSelected()){
			states[5]=true;
		}else {
			states[5]=false;
		}
		if(g7.isSelected()){
			states[6]=true;
		}else {
			states[6]=false;
		}
	}
}

/*
 * Shows an exit prompt asking whether to save the project, with the current project file path in a
 * read-only message area. Each of the three buttons hides the pane, and the caller then reads
 * getResult: 0 means save and 1 means don't save. Cancel writes nothing, so on a fresh pane the
 * result stays at its initial 2.
 */
package org.daltanix.views;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.daltanix.main.DaltaNix;
import org.daltanix.views.font.FontManager;

public class MainGlassPane extends GlassPane {
private static final long serialVersionUID = 1L;
private final int dwidth = 200;
private final int bwidth = 40;
/**
 * Outcome code. No button ever sets 2; it only changes when Save sets 0 or Don't Save sets 1. A
 * later Cancel keeps whichever value was set last.
 */
private int result = 2; 

public int getResult() {
	return result;
}

public MainGlassPane() {
	setFocusable(true);
	setBackground(ColorManager.WINDOW_GREY);
	GridBagLayout gridBagLayout = new GridBagLayout();
	setLayout(gridBagLayout);
	
	JLabel lblTitle = new JLabel("退出时是否要保存工程？");
	lblTitle.setForeground(Color.WHITE);
	lblTitle.setFont(FontManager.GENERAL32);
	GridBagConstraints gbc_lblTitle = new GridBagConstraints();
	gbc_lblTitle.insets = new Insets(0, 0, 20, 0);
	gbc_lblTitle.gridx = 0;
	gbc_lblTitle.gridy = 0;
	// ipadx makes the title dwidth (200) pixels wider than its preferred width. Because the title
	// spans both columns, this sets the minimum width of the grid.
	gbc_lblTitle.ipadx = dwidth;
	gbc_lblTitle.gridwidth = 2;
	gbc_lblTitle.fill = GridBagConstraints.HORIZONTAL;
	add(lblTitle, gbc_lblTitle);
	
	JScrollPane scrollPane = new JScrollPane();
	// Horizontal scrolling is off and the text area wraps lines, so a long project path wraps
	// instead of widening the pane. ipady adds 50 pixels of height for the message.
	scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	scrollPane.setBorder(null);
	scrollPane.setOpaque(false);
	scrollPane.getViewport().setOpaque(false);
	GridBagConstraints gbc_scrollPane = new GridBagConstraints();
	gbc_scrollPane.fill = GridBagConstraints.BOTH;
	gbc_scrollPane.gridwidth = 2;
	gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
	gbc_scrollPane.gridx = 0;
	gbc_scrollPane.gridy = 1;
	gbc_scrollPane.ipady = 50;
	add(scrollPane, gbc_scrollPane);

	JTextArea txtrMessageIsShown = new JTextArea();
	txtrMessageIsShown.setLineWrap(true);
	txtrMessageIsShown.setAutoscrolls(false);
	txtrMessageIsShown.setEditable(false);
	txtrMessageIsShown.setForeground(Color.LIGHT_GRAY);
	txtrMessageIsShown.setFont(FontManager.GENERAL16);
	// The path is read only once, here, so the message shows the project file as it was when the
	// pane was built.
	txtrMessageIsShown.setText("Hi,您确认工程妥善保存了吗？\n"
			+ "是否要在退出时再次保存工程？（推荐保存）\n"
			+ "工程文件："+DaltaNix.getDaltanix().projectfile);
	txtrMessageIsShown.setOpaque(false);
	
	txtrMessageIsShown.setDragEnabled(false);
	txtrMessageIsShown.setFocusable(false);
	scrollPane.setViewportView(txtrMessageIsShown);

	JButton btnCancel = new JButton("取消");
	btnCancel.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// Only hides the pane and leaves result unchanged.
			setVisible(false);
		}
	});
	btnCancel.setOpaque(false);
	GridBagConstraints gbc_btnCancel = new GridBagConstraints();
	gbc_btnCancel.fill = GridBagConstraints.HORIZONTAL;
	gbc_btnCancel.insets = new Insets(0, 0, 0, 5);
	gbc_btnCancel.gridx = 0;
	gbc_btnCancel.gridy = 2;
	gbc_btnCancel.ipadx = bwidth;
	add(btnCancel, gbc_btnCancel);
	
	// Column 1 of the button row is a right-aligned flow panel, so Don't Save and Save sit at the
	// right edge while Cancel stays in column 0. Save is added second, so it appears rightmost.
	JPanel panel = new JPanel();
	panel.setOpaque(false);
	FlowLayout flowLayout = (FlowLayout) panel.getLayout();
	flowLayout.setAlignment(FlowLayout.RIGHT);
	GridBagConstraints gbc_panel = new GridBagConstraints();
	gbc_panel.fill = GridBagConstraints.BOTH;
	gbc_panel.gridx = 1;
	gbc_panel.gridy = 2;
	add(panel, gbc_panel);
	
	JButton btnNo = new JButton("不保存");
	btnNo.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			result = 1;
			setVisible(false);
		}
	});
	panel.add(btnNo);
	btnNo.setOpaque(false);

	JButton btnYes = new JButton("保存");
	btnYes.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			result = 0;
			setVisible(false);
		}
	});
	panel.add(btnYes);
	btnYes.setOpaque(false);
}

}

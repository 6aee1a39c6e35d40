/*
 * Searches the timeline's subtitle blocks for text, one match per click of the find-next button.
 * find walks the block list from just past the previous hit, lowercasing both sides when
 * ignore-case is on, and on a match scrolls the timeline to that block, gives it focus and records
 * its index. When nothing further matches, the index resets, so the next click starts over from
 * the first block. The dialog switches its own focusability so the matched block can take focus
 * while the text field can still be typed into.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.daltanix.core.Convert;
import org.daltanix.core.Timeline;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.ComponentFactory;
import org.daltanix.views.img.IMG;

public class FindReplaceDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JTextField findTextField;
	private JCheckBox ignoreCase;
	/**
	 * Index in the timeline's block list of the last match; -1 means the next search starts at
	 * index 0.
	 */
	private int lastIndex = -1;

	public FindReplaceDialog(Frame owner) {
		super(owner);
		setIconImage(IMG.ICON);
		setTitle("查找字幕块");
		setAlwaysOnTop(true);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 413, 166);
		
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		JPanel buttonPane = new JPanel();
		FlowLayout flowLayout = (FlowLayout)buttonPane.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		
		JButton findButton = new JButton("    查找下一个    ");
		// Unfocusable buttons keep a click from pulling focus into the dialog.
		findButton.setFocusable(false);
		findButton.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// Making the dialog unable to hold focus before find lets the focus request on the
				// matched block succeed instead of focus staying in this dialog.
				setFocusableWindowState(false);
				find();
			}
		});
		buttonPane.add(findButton);
		
		JButton cancelButton = new JButton("取消");
		cancelButton.setFocusable(false);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(cancelButton);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Four columns: the label in column 0, the field spanning columns 1 to 3, the checkbox in
		// column 1; only column 3 has weight, so it takes any extra width.
		gbl_contentPanel.columnWidths = new int[]{0, 133, 120, 114, 0};
		gbl_contentPanel.rowHeights = new int[]{0, 0, 0};
		gbl_contentPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		
		JLabel lblFindside = new JLabel("查找文字：");
		GridBagConstraints gbc_lblFindside = new GridBagConstraints();
		gbc_lblFindside.insets = new Insets(0, 0, 5, 5);
		gbc_lblFindside.gridx = 0;
		gbc_lblFindside.gridy = 0;
		contentPanel.add(lblFindside, gbc_lblFindside);
		findTextField = new JTextField();
		findTextField.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// Clicking the field makes the dialog focusable again, so typing works after a
				// search turned focusability off.
				setFocusableWindowState(true);
			}
		});
		GridBagConstraints gbc_findTextField = new GridBagConstraints();
		gbc_findTextField.gridwidth = 3;
		gbc_findTextField.fill = GridBagConstraints.HORIZONTAL;
		gbc_findTextField.insets = new Insets(0, 0, 5, 5);
		gbc_findTextField.gridx = 1;
		gbc_findTextField.gridy = 0;
		contentPanel.add(findTextField, gbc_findTextField);
		
		ignoreCase = ComponentFactory.creatCheckBox("忽略大小写");
		// Starts checked, so a new dialog matches regardless of case until the box is cleared.
		ignoreCase.setSelected(true);
		GridBagConstraints gbc_ignoreCase = new GridBagConstraints();
		gbc_ignoreCase.insets = new Insets(0, 0, 0, 5);
		gbc_ignoreCase.fill = GridBagConstraints.HORIZONTAL;
		gbc_ignoreCase.gridx = 1;
		gbc_ignoreCase.gridy = 1;
		contentPanel.add(ignoreCase, gbc_ignoreCase);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		Utils.setCenterOnScreen(this);
		
	}

	private void find() {
		String ft;
		// With ignore-case on, both the query and each block's text are lowercased with the
		// default locale, so ABC finds abc; with it off the match is exact.
		if(ignoreCase.isSelected()){
			ft = findTextField.getText().toLowerCase();
		}else {
			ft = findTextField.getText();
		}
		
		// Blocks may have been removed since the last hit; lastIndex 9 with only 5 blocks left
		// resets to -1, so the loop starts at index 0 instead of not running at all.
		if(lastIndex >= Timeline.getTimeline().getBlocks().size())lastIndex = -1;
		for(int i = (lastIndex+1);i<Timeline.getTimeline().getBlocks().size();i++){
			Block oneblock = Timeline.getTimeline().getBlocks().get(i);
			String bt;
			if(ignoreCase.isSelected()){
				bt = oneblock.getText(false, "").toLowerCase();
			}else {
				bt = oneblock.getText(false, "");
			}
			if(bt.contains(ft)){
				// The scroll bar is set to the block's start x minus 50, so a block starting at
				// x=1200 leaves the view at 1150, with a 50-pixel margin before the block.
				TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().setValue(Convert.time_to_x(oneblock.time_start)-50);
				oneblock.requestFocusInWindow();
				lastIndex = i;
				return;
			}
		}
		// Nothing from lastIndex+1 onward matched; the reset makes the next click search from the
		// first block, so searching wraps around on the following click.
		lastIndex = -1;
	}

}

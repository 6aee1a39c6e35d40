/*
 * Turns a block of typed or pasted text into a run of subtitle blocks on the timeline, one block
 * per line, spread between a start and an end timecode. The split button first breaks a paragraph
 * into lines at a chosen separator. The two playhead buttons copy `Timeline`'s current time into
 * the start or end field and recompute the read-only duration field from the other endpoint.
 * `doInsert` decodes both timecodes itself and divides the span either equally or by line length.
 * It adds every block to the layer selected in `TimelinePane`.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.ComponentFactory;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.ui.XScrollUI;

public class InsertParagraph extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField timestart;
	/**
	 * Display only: it is disabled further down and updated only by the playhead buttons.
	 * `doInsert` never reads it and works out the span as end minus start.
	 */
	private JTextField timeduration;
	private JTextArea textinput;
	/**
	 * The two radio buttons share one `ButtonGroup`. `doInsert` tests only `splitbynum`, so any
	 * other state takes the length-weighted branch.
	 */
	private JRadioButton splitbynum;
	private JRadioButton splitbylength;
	private ButtonGroup group;
	private JTextField timeend;
	/**
	 * Separator text for the split button, which defaults to the ideographic full stop.
	 */
	private JTextField splitchar;

	/**
	 * Create the dialog.
	 */
	public InsertParagraph() {
		setIconImage(IMG.ICON);
		setTitle("在时间轴中插入多个字幕块");
		// Hiding rather than disposing keeps the text and timecodes in the fields when the dialog
		// is shown again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setResizable(false);
		setBounds(100, 100, 460, 562);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.getHorizontalScrollBar().setUI(new XScrollUI());
		scrollPane.getVerticalScrollBar().setUI(new XScrollUI());
		
		JPanel panel = new JPanel();
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGap(6)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(panel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE)
						.addComponent(scrollPane, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE))
					.addContainerGap())
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 122, 0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JLabel label_1 = new JLabel("切分换行:");
		GridBagConstraints gbc_label_1 = new GridBagConstraints();
		gbc_label_1.insets = new Insets(0, 0, 5, 5);
		gbc_label_1.gridx = 0;
		gbc_label_1.gridy = 0;
		panel.add(label_1, gbc_label_1);
		
		splitchar = new JTextField();
		GridBagConstraints gbc_splitchar = new GridBagConstraints();
		gbc_splitchar.fill = GridBagConstraints.HORIZONTAL;
		gbc_splitchar.insets = new Insets(0, 0, 5, 5);
		gbc_splitchar.gridx = 1;
		gbc_splitchar.gridy = 0;
		panel.add(splitchar, gbc_splitchar);
		splitchar.setText("。");
		
		JButton splitBtn = new JButton("切分换行");
		GridBagConstraints gbc_splitBtn = new GridBagConstraints();
		gbc_splitBtn.anchor = GridBagConstraints.WEST;
		gbc_splitBtn.insets = new Insets(0, 0, 5, 5);
		gbc_splitBtn.gridx = 2;
		gbc_splitBtn.gridy = 0;
		panel.add(splitBtn, gbc_splitBtn);
		splitBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every occurrence of the separator is kept and followed by a line break, so each
				// sentence ends its own line. For example, with the separator "。", "a。b。" becomes
				// "a。\nb。\n". The trailing empty line is later dropped by `split`.
				String afterString = textinput.getText().replace(splitchar.getText(), splitchar.getText() + "\n");
				textinput.setText(afterString);
			}
		});
		
		JLabel lblTimestart = new JLabel("开始时间:");
		GridBagConstraints gbc_lblTimestart = new GridBagConstraints();
		gbc_lblTimestart.insets = new Insets(0, 0, 5, 5);
		gbc_lblTimestart.gridx = 0;
		gbc_lblTimestart.gridy = 1;
		panel.add(lblTimestart, gbc_lblTimestart);
		
		timestart = new JTextField("00:00:00,000");
		GridBagConstraints gbc_timestart = new GridBagConstraints();
		gbc_timestart.fill = GridBagConstraints.HORIZONTAL;
		gbc_timestart.insets = new Insets(0, 0, 5, 5);
		gbc_timestart.gridx = 1;
		gbc_timestart.gridy = 1;
		panel.add(timestart, gbc_timestart);
		timestart.setDragEnabled(false);
		timestart.setForeground(ColorManager.TEXT);
		timestart.setBackground(ColorManager.DARKER_GREY);
		timestart.setSelectedTextColor(ColorManager.TEXT_SELECTION_FG);
		timestart.setSelectionColor(ColorManager.TEXT_SELECTION_BG);
		timestart.setCaretColor(ColorManager.TEXT);
		timestart.setFont(FontManager.TIMECODE14);
		// Replaces the constructor's placeholder, so the start field opens at the playhead
		// position as of when the dialog was built.
		timestart.setText(TimecodeUtils.formatTime(Timeline.getTimeline().getCurrTime(),TimecodeUtils.TIMECODE_SRT,0));
		
		JButton getBTBtn = new JButton("获取播放头位置");
		getBTBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Moves the start to the playhead and keeps the end, so the duration becomes end
				// minus playhead. For example, with end 00:00:10,000 and the playhead at
				// 00:00:04,000, the field shows 00:00:06,000.
				timestart.setText(TimecodeUtils.formatTime(Timeline.getTimeline().getCurrTime(),TimecodeUtils.TIMECODE_SRT,0));
				long end = TimecodeUtils.decodeTime(timeend.getText(), TimecodeUtils.TIMECODE_SRT, 0);
				timeduration.setText(TimecodeUtils.formatTime(end - Timeline.getTimeline().getCurrTime(),TimecodeUtils.TIMECODE_SRT,0));
			}
		});
		getBTBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		GridBagConstraints gbc_getBTBtn = new GridBagConstraints();
		gbc_getBTBtn.insets = new Insets(0, 0, 5, 5);
		gbc_getBTBtn.gridx = 2;
		gbc_getBTBtn.gridy = 1;
		panel.add(getBTBtn, gbc_getBTBtn);
		
		JLabel label = new JLabel("结束时间:");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.gridx = 0;
		gbc_label.gridy = 2;
		panel.add(label, gbc_label);
		
		timeend = new JTextField();
		GridBagConstraints gbc_timeend = new GridBagConstraints();
		gbc_timeend.fill = GridBagConstraints.HORIZONTAL;
		gbc_timeend.insets = new Insets(0, 0, 5, 5);
		gbc_timeend.gridx = 1;
		gbc_timeend.gridy = 2;
		panel.add(timeend, gbc_timeend);
		timeend.setDragEnabled(false);
		timeend.setText("00:00:10,000");
		timeend.setForeground(ColorManager.TEXT);
		timeend.setBackground(ColorManager.DARKER_GREY);
		timeend.setSelectedTextColor(ColorManager.TEXT_SELECTION_FG);
		timeend.setSelectionColor(ColorManager.TEXT_SELECTION_BG);
		timeend.setCaretColor(ColorManager.TEXT);
		timeend.setFont(FontManager.TIMECODE14);
		
		JButton getETBtn = new JButton("获取播放头位置");
		GridBagConstraints gbc_getETBtn = new GridBagConstraints();
		gbc_getETBtn.anchor = GridBagConstraints.WEST;
		gbc_getETBtn.insets = new Insets(0, 0, 5, 5);
		gbc_getETBtn.gridx = 2;
		gbc_getETBtn.gridy = 2;
		panel.add(getETBtn, gbc_getETBtn);
		getETBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		getETBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Mirror of the start button: the end moves to the playhead and the duration
				// becomes playhead minus the decoded start.
				timeend.setText(TimecodeUtils.formatTime(Timeline.getTimeline().getCurrTime(),TimecodeUtils.TIMECODE_SRT,0));
				long start = TimecodeUtils.decodeTime(timestart.getText(), TimecodeUtils.TIMECODE_SRT, 0);
				timeduration.setText(TimecodeUtils.formatTime(Timeline.getTimeline().getCurrTime() - start,TimecodeUtils.TIMECODE_SRT,0));
			}
		});
		
		JLabel lblTimeduration = new JLabel("持续时间:");
		GridBagConstraints gbc_lblTimeduration = new GridBagConstraints();
		gbc_lblTimeduration.insets = new Insets(0, 0, 0, 5);
		gbc_lblTimeduration.gridx = 0;
		gbc_lblTimeduration.gridy = 3;
		panel.add(lblTimeduration, gbc_lblTimeduration);
		
		timeduration = new JTextField();
		GridBagConstraints gbc_timeduration = new GridBagConstraints();
		gbc_timeduration.fill = GridBagConstraints.HORIZONTAL;
		gbc_timeduration.insets = new Insets(0, 0, 0, 5);
		gbc_timeduration.gridx = 1;
		gbc_timeduration.gridy = 3;
		panel.add(timeduration, gbc_timeduration);
		timeduration.setDragEnabled(false);
		// Disabled so the user cannot type a duration that disagrees with start and end.
		timeduration.setEnabled(false);
		timeduration.setText("00:00:10,000");
		timeduration.setForeground(ColorManager.TEXT);
		timeduration.setBackground(ColorManager.DARKER_GREY);
		timeduration.setSelectedTextColor(ColorManager.TEXT_SELECTION_FG);
		timeduration.setSelectionColor(ColorManager.TEXT_SELECTION_BG);
		timeduration.setCaretColor(ColorManager.TEXT);
		timeduration.setFont(FontManager.TIMECODE14);
		
		textinput = new JTextArea();
		textinput.setBackground(ColorManager.DARKER_GREY);
		textinput.setForeground(ColorManager.BLOCK_TEXT);
		textinput.setSelectedTextColor(ColorManager.TEXT_SELECTION_FG);
		textinput.setSelectionColor(ColorManager.TEXT_SELECTION_BG);
		textinput.setCaretColor(ColorManager.TEXT);
		textinput.setFont(FontManager.GENERAL16);
		scrollPane.setViewportView(textinput);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(ColorManager.WINDOW_GREY);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			
			splitbynum = ComponentFactory.creatRadioButton("按句数平均分时");
			splitbynum.setOpaque(false);
			// Equal split is preselected; the `ButtonGroup` below keeps the two choices exclusive.
			splitbynum.setSelected(true);
			buttonPane.add(splitbynum);
			
			splitbylength = ComponentFactory.creatRadioButton("按句字符长度分时");
			splitbylength.setOpaque(false);
			buttonPane.add(splitbylength);
			
			group = new ButtonGroup();
			group.add(splitbylength);
			group.add(splitbynum);
			
			JButton doInsert = new JButton("插入到时间轴");
			doInsert.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {doInsert();}
			});
			buttonPane.add(doInsert);
		}
		
		Utils.setCenterOnScreen(this);
	}
	
	/**
	 * Builds one `Block` per text line and adds each block to the selected layer in order. Each
	 * block gets the default group from `Preference`. Nothing is added when the text is blank or
	 * when end is not after start.
	 */
	private void doInsert(){
		// Only spaces are stripped for this test, so text made only of line breaks gets past it
		// and is caught after the split.
		if(textinput.getText().replace(" ", "").equals(""))return;
		// `String.split` drops trailing empty strings but keeps empty lines between text. For
		// example, "a\n\nb\n" gives ["a", "", "b"], so the blank middle line still becomes a
		// block.
		String[] lines = textinput.getText().split("\n");
		// text made only of line breaks splits into no lines
		if(lines.length == 0) return;
		
		long start = TimecodeUtils.decodeTime(timestart.getText(), TimecodeUtils.TIMECODE_SRT, 0);
		long end = TimecodeUtils.decodeTime(timeend.getText(), TimecodeUtils.TIMECODE_SRT, 0);
		long duration = end - start;
		
		// An end equal to or before the start aborts silently with no message.
		if(duration < 1) return;
		
		if(splitbynum.isSelected()){
			// Integer division drops the remainder. For example, a span of 10000 over 3 lines
			// gives 3333 each, so the last block ends at start + 9999 instead of exactly at end.
			long single_duration = duration / lines.length;
			for(int i=0; i<lines.length; i++){
				Block newBlock = new Block(lines[i]);
				// Each block's out time equals the next block's start, so the blocks sit back to
				// back with no gap or overlap.
				newBlock.setStartPosition(start + i * single_duration);
				newBlock.setOutTime(start + (i+1) * single_duration);
				newBlock.group = Preference.getPreference().getDefault_block_group();
				Timeline.getTimeline().add_block(newBlock, TimelinePane.getTLPane().selected_layer,true);
			}
		}else{
			// Total weight in characters. An empty line counts as 1 so it still gets a slot. Since
			// there is at least one line and each line adds at least 1, the total is never zero
			// for the division below.
			float ttc = 0;
			for(int i=0; i<lines.length; i++){
				if(lines[i].length() == 0) ttc+=1f;
				else ttc+=(float)lines[i].length();
			}
			// Blocks are chained: each one starts where the previous one ended, beginning at the
			// decoded start.
			long lastEndPoint = start;
			for(int i=0; i<lines.length; i++){
				long currDur = 100;
				// Each line gets its share of the span, weight divided by total weight, truncated
				// to a long. For example, lines "ab", "" and "abcd" over 7000 give a total of 7
				// and durations 2000, 1000 and 4000.
				if(lines[i].length() == 0) currDur = (long)((1f / ttc) * duration);
				else currDur = (long)((lines[i].length() / ttc) * duration);
				Block newBlock = new Block(lines[i]);
				newBlock.setStartPosition(lastEndPoint);
				newBlock.setOutTime(lastEndPoint + currDur);
				newBlock.group = Preference.getPreference().getDefault_block_group();
				Timeline.getTimeline().add_block(newBlock, TimelinePane.getTLPane().selected_layer,true);
				// Truncation in each share means the chain can finish slightly before end; the
				// shortfall is never added back.
				lastEndPoint += currDur;
			}
		}
	}

}

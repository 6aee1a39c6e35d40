/*
 * A dialog that shifts and scales, as one batch, the start and end times of the timeline's blocks
 * that overlap a chosen time range. refreshMiniBlocks() copies the selected blocks' times into
 * MiniBlock entries and picks an anchor. Each knob drag calls update(), which rewrites the live
 * blocks from that copy, so repeated events never add up. reset() writes the copy back and zeroes
 * the knobs. Changing the range re-copies; 应用 empties the copy first so current positions become
 * the new baseline; 确定 keeps changes and 取消 restores them.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.daltanix.core.Timeline;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.Knob;
import org.daltanix.views.components.TimeLabel;
import org.daltanix.views.img.IMG;

public class TimeOffsetAndStretchSection extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private Knob offset;
	private Knob stretch;
	/**
	 * Copy of the blocks chosen by the current range, holding their times before any knob change;
	 * null only until the constructor's first refresh.
	 */
	private Vector<MiniBlock> miniBlocks;
	private JCheckBox toEnd;
	private JCheckBox fromStart;
	private TimeLabel startTime;
	private TimeLabel endTime;
	/**
	 * Origin for stretching: the earliest start among the copied blocks, or 0 when 从头开始 is
	 * checked.
	 */
	private long timeAnchor = 0;
	
	public TimeOffsetAndStretchSection() {
		setIconImage(IMG.ICON);
		setResizable(false);
		setTitle("时间轴高级批量调整");
		setAlwaysOnTop(true);
		setBounds(100, 100, 310, 395);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		offset = new Knob(true);
		offset.setUnitString("ms");
		// Each drag step recomputes every copied block from its stored times, so the result
		// depends only on the knob's current value, not on how many events fired.
		offset.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				update();
			}
		});
		offset.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click also recomputes, so the blocks follow whatever value the knob
				// holds after that click.
				if(e.getClickCount()==2) {
					update();
				}
			}
		});
		offset.setResetOnRelease(false);
		stretch = new Knob(true);
		stretch.setColorIndex(2);
		// Same wiring as the offset knob; both knob values feed the one formula in update().
		stretch.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent arg0) {
				update();
			}
		});
		stretch.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount()==2) {
					update();
				}
			}
		});
		stretch.setResetOnRelease(false);
		
		JLabel label = new JLabel("时间整体平移");
		label.setHorizontalAlignment(SwingConstants.CENTER);
	
		JLabel label_1 = new JLabel("时间整体伸缩");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "时间范围设定", TitledBorder.CENTER, TitledBorder.BOTTOM, null, null));
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING)
						.addComponent(panel, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 288, Short.MAX_VALUE)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(label, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(offset, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(label_1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(stretch, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))))
					.addContainerGap())
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(stretch, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
						.addComponent(offset, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(label)
						.addComponent(label_1))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(panel, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
					.addContainerGap())
		);
		
		// Column 0 is a 15-pixel indent; labels sit in column 1 and the checkboxes and 设为当前时间
		// links in column 2, with start controls on rows 0 and 1 and end controls on rows 2 and 3.
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{15, 98, 113, 0};
		gbl_panel.rowHeights = new int[]{32, 0, 25, 0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JLabel label_2 = new JLabel("开始时间：");
		GridBagConstraints gbc_label_2 = new GridBagConstraints();
		gbc_label_2.anchor = GridBagConstraints.SOUTHWEST;
		gbc_label_2.insets = new Insets(0, 0, 5, 5);
		gbc_label_2.gridx = 1;
		gbc_label_2.gridy = 0;
		panel.add(label_2, gbc_label_2);
		
		startTime = new TimeLabel("00:00:00,000");
		startTime.setAllowDrag(true);
		startTime.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Keeps start strictly before end: dragging start to 5000 while end is 4000 moves
				// end to 5001. The refresh that follows first restores the blocks, then re-copies
				// them for the new range.
				if(endTime.getCurrTime()<=startTime.getCurrTime()) {
					endTime.setTimeValue(startTime.getCurrTime()+1);
				}
				refreshMiniBlocks();
			}
		});
		
		fromStart = new JCheckBox("从头开始");
		fromStart.setFocusable(false);
		// Toggling either checkbox changes which blocks are selected and the anchor, so the copy
		// is rebuilt.
		fromStart.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				refreshMiniBlocks();
			}
		});
		
		GridBagConstraints gbc_fromStart = new GridBagConstraints();
		gbc_fromStart.anchor = GridBagConstraints.SOUTHWEST;
		gbc_fromStart.insets = new Insets(0, 0, 5, 0);
		gbc_fromStart.gridx = 2;
		gbc_fromStart.gridy = 0;
		panel.add(fromStart, gbc_fromStart);
		GridBagConstraints gbc_startTime = new GridBagConstraints();
		gbc_startTime.anchor = GridBagConstraints.SOUTHWEST;
		gbc_startTime.insets = new Insets(0, 0, 5, 5);
		gbc_startTime.gridx = 1;
		gbc_startTime.gridy = 1;
		panel.add(startTime, gbc_startTime);
		
		JLabel startTimeToNow = new JLabel("设为当前时间");
		startTimeToNow.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		startTimeToNow.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// Takes the timeline's current time, then applies the same start-before-end rule
				// as a drag.
				startTime.setTimeValue(Timeline.getTimeline().getCurrTime());
				if(endTime.getCurrTime()<=startTime.getCurrTime()) {
					endTime.setTimeValue(startTime.getCurrTime()+1);
				}
				refreshMiniBlocks();
			}
		});
		GridBagConstraints gbc_startTimeToNow = new GridBagConstraints();
		gbc_startTimeToNow.anchor = GridBagConstraints.SOUTHWEST;
		gbc_startTimeToNow.insets = new Insets(0, 0, 5, 0);
		gbc_startTimeToNow.gridx = 2;
		gbc_startTimeToNow.gridy = 1;
		panel.add(startTimeToNow, gbc_startTimeToNow);
		
		JLabel label_4 = new JLabel("结束时间：");
		GridBagConstraints gbc_label_4 = new GridBagConstraints();
		gbc_label_4.anchor = GridBagConstraints.WEST;
		gbc_label_4.insets = new Insets(0, 0, 5, 5);
		gbc_label_4.gridx = 1;
		gbc_label_4.gridy = 2;
		panel.add(label_4, gbc_label_4);
		
		toEnd = new JCheckBox("到最后");
		toEnd.setFocusable(false);
		toEnd.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				refreshMiniBlocks();
			}
		});
		GridBagConstraints gbc_toEnd = new GridBagConstraints();
		gbc_toEnd.anchor = GridBagConstraints.WEST;
		gbc_toEnd.insets = new Insets(0, 0, 5, 0);
		gbc_toEnd.gridx = 2;
		gbc_toEnd.gridy = 2;
		panel.add(toEnd, gbc_toEnd);
		
		endTime = new TimeLabel("00:00:00,001");
		endTime.setAllowDrag(true);
		endTime.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if(endTime.getCurrTime()<=startTime.getCurrTime()) {
					// Mirror of the start rule: if end lands at or before start, start becomes end
					// minus 1, so end 3000 with start 3000 gives start 2999.
					startTime.setTimeValue(endTime.getCurrTime()-1);
				}
				refreshMiniBlocks();
			}
		});
		GridBagConstraints gbc_endTime = new GridBagConstraints();
		gbc_endTime.anchor = GridBagConstraints.WEST;
		gbc_endTime.insets = new Insets(0, 0, 0, 5);
		gbc_endTime.gridx = 1;
		gbc_endTime.gridy = 3;
		panel.add(endTime, gbc_endTime);
		
		JLabel endTimeToNow = new JLabel("设为当前时间");
		endTimeToNow.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		endTimeToNow.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				endTime.setTimeValue(Timeline.getTimeline().getCurrTime());
				if(endTime.getCurrTime()<=startTime.getCurrTime()) {
					startTime.setTimeValue(endTime.getCurrTime()-1);
				}
				refreshMiniBlocks();
			}
		});
		GridBagConstraints gbc_endTimeToNow = new GridBagConstraints();
		gbc_endTimeToNow.anchor = GridBagConstraints.WEST;
		gbc_endTimeToNow.gridx = 2;
		gbc_endTimeToNow.gridy = 3;
		panel.add(endTimeToNow, gbc_endTimeToNow);
		
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton btnReset = new JButton("重置");
				btnReset.setFocusable(false);
				btnReset.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Puts the blocks back to the copied times and zeroes the knobs, but keeps
						// the same copy and range.
						reset();
					}
				});
				buttonPane.add(btnReset);
			}
			{
				JButton okButton = new JButton("确定");
				okButton.setFocusable(false);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Closes without reset, so the blocks keep their adjusted times.
						dispose();
					}
				});
				
				{
					JButton button = new JButton("应用");
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							// Commits the adjustment: the copy is emptied before refreshing, so
							// reset() inside refreshMiniBlocks() returns before restoring
							// anything, and the blocks' current adjusted times are copied as the
							// new baseline.
							offset.setValue(0);
							stretch.setValue(0);
							miniBlocks.clear();
							refreshMiniBlocks();
						}
					});
					button.setFocusable(false);
					buttonPane.add(button);
				}
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("取消");
				cancelButton.setFocusable(false);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Restores the copied times before closing, undoing knob changes made
						// since the last apply or range change.
						reset();
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		Utils.setCenterOnScreen(this);
		// First copy; miniBlocks is still null here, so no reset happens.
		refreshMiniBlocks();
	}

	private void refreshMiniBlocks() {
		// Blocks are first restored to the previous snapshot and the knobs zeroed, then a new
		// snapshot is built, so those block positions become the new baseline. reset() and
		// update() both work from this baseline.
		if(miniBlocks != null) {
			reset();
		}
		miniBlocks = new Vector<MiniBlock>();
		// When a checkbox is checked, its side of the range falls back to 0 or this fixed upper
		// bound instead of the time label.
		long start = 0,end = 360000000;
		if(fromStart.isSelected()==false) {
			start = startTime.getCurrTime();
		}
		if(toEnd.isSelected()==false) {
			end = endTime.getCurrTime();
		}
		for(int i=0;i<Timeline.getTimeline().getBlocks().size();i++) {
			Block one = Timeline.getTimeline().getBlocks().get(i);
			// Overlap test with inclusive edges: for range 1000 to 2000, a block from 500 to 1000
			// is taken, and one from 2001 to 3000 is not.
			if(one.time_end>=start && one.time_start<=end) {
				MiniBlock mb = new MiniBlock();
				mb.name = one.getName();
				mb.time_start = one.time_start;
				mb.time_end = one.time_end;
				miniBlocks.add(mb);
			}
		}
		if(fromStart.isSelected()==false) {
			// Minimum start over the copy. A block that began before the range start can pull the
			// anchor below that start. With no blocks selected, the anchor stays at this bound,
			// which update() never uses because it returns on an empty copy.
			timeAnchor = 360000000;
			for(int i=0;i<miniBlocks.size();i++) {
				if(miniBlocks.get(i).time_start < timeAnchor) {
					timeAnchor = miniBlocks.get(i).time_start;
				}
			}
		}else {
			timeAnchor = 0;
		}
	}
	
	/**
	 * Rewrites each copied block's live times from its stored times and both knob values. The
	 * scale is 1 + stretch/50000, so stretch 5000 gives 1.1. With anchor 1000 and offset 200, a
	 * block from 3000 to 5000 becomes 3400 (2000×1.1+200+1000) to 5600.
	 */
	private void update() {
		if(miniBlocks.size() == 0) {return;}
		for(int i=0;i<miniBlocks.size();i++) {
			MiniBlock mb = miniBlocks.get(i);
			
			// stretch relative to the anchor, then shift by the offset
			long ts = (long)((mb.time_start-timeAnchor)*(1f+stretch.getValue()/50000f))
					 + offset.getValue() + timeAnchor;
			// The cast truncates toward zero, so fractional milliseconds from the float scale are
			// dropped rather than rounded.
			long te = (long)((mb.time_end-timeAnchor)*(1f+stretch.getValue()/50000f))
					 + offset.getValue() + timeAnchor;
			// Blocks are found again by the stored name through getBlockByHash; a block that is
			// not found is skipped, and the other blocks are still adjusted.
			Block one = Timeline.getTimeline().getBlockByHash(mb.name);
			if(one != null) {
				one.setStartPosition(ts);
				one.setOutTime(te);
			}
		}
	}
	
	/**
	 * The knobs are zeroed before the empty check, so they reset even when no blocks are selected.
	 */
	private void reset() {
		offset.setValue(0);
		stretch.setValue(0);
		if(miniBlocks.size() == 0) {return;}
		for(int i=0;i<miniBlocks.size();i++) {
			MiniBlock mb = miniBlocks.get(i);
			Block one = Timeline.getTimeline().getBlockByHash(mb.name);
			if(one != null) {
				one.setStartPosition(mb.time_start);
				one.setOutTime(mb.time_end);
			}
		}
	}
	
	/**
	 * Holds a block's lookup name and its start and end times as they were when copied.
	 */
	class MiniBlock{
		public long time_start = 0;
		public long time_end = 0;
		String name = "";
	}
}

/*
 * Shifts and scales the timing of every block on the shared Timeline at once. The constructor
 * snapshots each block's start, end and name into MiniBlock records. The two knobs then drive
 * update(), which recomputes times from that snapshot rather than from the blocks' current values,
 * so repeated drags do not compound. reset() zeroes both knobs and writes the snapshot back;
 * Cancel uses it before closing, while OK only closes and keeps the applied times. Blocks are
 * matched back to their snapshot through getBlockByHash using the stored name.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.daltanix.core.Timeline;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.Knob;
import org.daltanix.views.components.XButton;
import org.daltanix.views.img.IMG;

public class TimeOffsetAndStretchALL extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Offset is added as milliseconds; the stretch reading is divided by 50000 to form a
	 * multiplier (see update).
	 */
	private Knob offset, stretch;
	/**
	 * Snapshot taken once in the constructor and not refreshed while the dialog is open, so update
	 * and reset only touch blocks that existed at that point.
	 */
	private Vector<MiniBlock>miniBlocks;
	/**
	 * Create the dialog.
	 */
	public TimeOffsetAndStretchALL() {
		setIconImage(IMG.ICON );
		setResizable(false);
		setTitle("时间轴整体调整");
		setAlwaysOnTop(true);
		setBounds(100, 100, 310, 249);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		offset = new Knob(true); 
		offset.setUnitString("ms");
		// Each drag step reapplies the transform to all blocks, so the timeline follows the knob
		// live; a double click also reapplies it.
		offset.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				update();
			}
		});
		offset.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					update();
				}
			}
		});
		offset.setResetOnRelease(false);
		stretch = new Knob(true); 
		stretch.setColorIndex(2);
		stretch.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				update();
			}
		});
		stretch.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					update();
				}
			}
		});
		stretch.setResetOnRelease(false);
		
		JLabel label = new JLabel("时间整体平移");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		
		JLabel stretchLabel = new JLabel("时间整体伸缩");
		stretchLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		XButton alignButton = new XButton("\uf049",true);
		alignButton.setToolTipText("将所有字幕作为整体，移动到播放头所在位置");
		alignButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Resetting first puts the blocks back at their snapshot times, so alignToTop
				// measures from the original earliest start. The negated result becomes the offset
				// that moves that block onto the playhead. Example: earliest start 2000 and
				// current time 5000 give alignToTop -3000, so the offset is 3000.
				reset();
				offset.setValue(-1 * alignToTop());
				update();
			}
		});
		
		
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING, false)
						.addComponent(offset, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
						.addGroup(Alignment.LEADING, gl_contentPanel.createSequentialGroup()
							.addComponent(alignButton)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(label, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
					.addPreferredGap(ComponentPlacement.RELATED, 13, Short.MAX_VALUE)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
						.addComponent(stretchLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(stretch, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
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
						.addComponent(stretchLabel)
						.addComponent(alignButton))
					.addContainerGap(20, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			JButton btnReset = new JButton("重置");
			btnReset.setFocusable(false);
			btnReset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					reset();
				}
			});
			buttonPane.add(btnReset);
			{
				JButton okButton = new JButton("确定");
				okButton.setFocusable(false);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("取消");
				cancelButton.setFocusable(false);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Restores the snapshot before closing, whereas OK keeps whatever update
						// last wrote.
						reset();
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		Utils.setCenterOnScreen(this);
		// Copies each timeline block in list order; every later update and reset starts from these
		// values.
		miniBlocks = new Vector<MiniBlock>();
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			Block one = Timeline.getTimeline().getBlocks().get(i);
			MiniBlock mb = new MiniBlock();
			mb.name = one.getName();
			mb.time_start = one.time_start;
			mb.time_end = one.time_end;
			miniBlocks.add(mb);
		}
	}
	
	/**
	 * Each snapshotted block gets start*(stretch/50000+1)+offset, and its end is computed the same
	 * way. The product is computed in float and truncated to long. Example: stretch 25000 and
	 * offset 100 turn 1000..2000 into 1600..3100. Stretch 0 keeps lengths unchanged, and stretch
	 * -50000 collapses all times onto the offset. Blocks no longer found by name are skipped.
	 */
	private void update() {
		if(miniBlocks.size() == 0)return;
		for (int i = 0; i < miniBlocks.size(); i++) {
			MiniBlock mb = miniBlocks.get(i);
			long ts = (long) (mb.time_start * ((float) stretch.getValue() /  50000f + 1))+ offset.getValue();
			long te = (long) (mb.time_end * ((float) stretch.getValue() / 50000f +1))+ offset.getValue();
			Block one = Timeline.getTimeline().getBlockByHash(mb.name);
			if (one != null) {
				one.setStartPosition(ts);
				one.setOutTime(te);
			}
		}
	}
	
	private void reset() {
		// Knobs are zeroed before restoring so that the next update starts from the identity
		// transform.
		offset.setValue(0l);
		stretch.setValue(0l);
		
		if(miniBlocks.size() == 0)return;
		for (int i = 0; i < miniBlocks.size(); i++) {
			MiniBlock mb = miniBlocks.get(i);
			Block one = Timeline.getTimeline().getBlockByHash(mb.name);
			if (one != null) {
				one.setStartPosition(mb.time_start);
				one.setOutTime(mb.time_end);
			}
		}
	}
	
	/**
	 * Timing copy of one block; name is the key later passed to getBlockByHash.
	 */
	class MiniBlock{
		public long time_start = 0;
		public long time_end = 0;
		String name = "";
	}

	
	/**
	 * Returns the earliest start among the current timeline blocks minus the playhead time, which
	 * is positive when the group begins after the playhead. Returns 0 when there are no blocks.
	 * Callers negate the result to get an offset.
	 */
	public long alignToTop(){
		if(Timeline.getTimeline().getBlocks().size() == 0)return 0;
		long minstart = Long.MAX_VALUE;
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			if(Timeline.getTimeline().getBlocks().get(i).time_start < minstart) minstart = Timeline.getTimeline().getBlocks().get(i).time_start;
		}
		return minstart - Timeline.getTimeline().getCurrTime();
	}

}

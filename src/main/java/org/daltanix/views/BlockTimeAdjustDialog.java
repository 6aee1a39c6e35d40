/*
 * Modal dialog that edits the start and end times of a Block through three draggable time labels,
 * pushing each change into the block at once so that edits are live. bindBlock must run before the
 * dialog is shown, because every edit handler and the reset path dereference the bound block.
 * Dragging or right-clicking the start or end label goes through RefreshEdit, which writes both
 * times to the block and tightens each label's limit against the other. Dragging the duration
 * label first moves the end to start plus duration. Cancel and closing the window restore the
 * initial times, reset restores them while the dialog stays open, and OK closes and keeps what was
 * already written.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

import org.daltanix.utils.Utils;
import org.daltanix.views.components.TimeLabel;
import org.daltanix.views.components.XButton;
import org.daltanix.views.img.IMG;

public class BlockTimeAdjustDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private TimeLabel time_start;
	private TimeLabel time_end;
	private TimeLabel time_duration;

	/**
	 * Block being edited. It is null until bindBlock runs, and every edit is written straight into
	 * it.
	 */
	private Block block;

	/**
	 * Loads the block's times into all three labels as both current and initial values, so a later
	 * reset returns to them. The start may not pass the end, the end may not go below the start,
	 * and the duration is at least 1. For start 1000 and end 5000, the duration label shows 4000.
	 */
	public void bindBlock(Block b) {
		this.block = b;
		time_start.setTimeValue(block.time_start);
		time_start.setInitTime(block.time_start);
		time_start.setMaxConstrain(block.time_end);
		
		time_end.setTimeValue(block.time_end);
		time_end.setInitTime(block.time_end);
		time_end.setMinConstrain(block.time_start);
		
		time_duration.setTimeValue(block.time_end-block.time_start);
		time_duration.setInitTime(block.time_end-block.time_start);
		time_duration.setMinConstrain(1);
	}

	/**
	 * Returns every label to its bound value and writes the initial start and end back to the
	 * block, undoing all live edits.
	 */
	private void ResetEdit() {
		time_start.reset();
		time_end.reset();
		time_duration.reset();
		block.setStartPosition(time_start.getInitTime());
		block.setOutTime(time_end.getInitTime());
	}

	/**
	 * Writes the start first, then raises the end's minimum to one past the start and writes the
	 * end. It also lowers the start's maximum to one before the end, so the two never meet. With
	 * start 1000 and end 5000, the end's floor becomes 1001, the start's ceiling becomes 4999 and
	 * the duration becomes 4000.
	 */
	private void RefreshEdit() {
		block.setInTime(time_start.getCurrTime());

		time_end.setMinConstrain(time_start.getCurrTime() + 1);
		block.setOutTime(time_end.getCurrTime());

		time_start.setMaxConstrain(time_end.getCurrTime() - 1);
		time_duration.setTimeValue(time_end.getCurrTime() - time_start.getCurrTime());
	}

	/**
	 * Create the dialog.
	 */
	public BlockTimeAdjustDialog() {
		// This listener is registered before any block is bound, so it relies on bindBlock having
		// run by the time the user can close the window.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ResetEdit();
			}
		});
		setIconImage(IMG.ICON);
		setTitle("调整时间");
		setResizable(false);
		setBounds(100, 100, 221, 176);
		// Being modal, showing the dialog blocks the caller until it is disposed.
		this.setModal(true);
		this.setBackground(ColorManager.DARK_GREY);
		contentPanel.setBackground(ColorManager.DARK_GREY);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JLabel label = new JLabel("开始时间：");
		label.setForeground(Color.WHITE);
		
		JLabel label_1 = new JLabel("结束时间：");
		label_1.setForeground(Color.WHITE);

		JLabel label_2 = new JLabel("持续时间：");
		label_2.setForeground(Color.WHITE);
		
		// A right click on the start or end label reapplies their current values through
		// RefreshEdit.
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					RefreshEdit();
				}
			}
		};
		
		time_start = new TimeLabel("00:00:00,000");
		time_start.setAllowDrag(true);
		time_start.setAllowReset(true);
		time_start.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				RefreshEdit();
			}
		});
		time_start.addMouseListener(ma);

		time_end = new TimeLabel("00:00:00,000");
		time_end.setAllowDrag(true);
		time_end.setAllowReset(true);
		time_end.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				RefreshEdit();
			}
		});
		time_end.addMouseListener(ma);

		time_duration = new TimeLabel("00:00:00,000");
		time_duration.setAllowDrag(true);
		time_duration.setAllowReset(true);
		time_duration.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// The duration drag moves only the end. Start 1000 with duration 2500 sets the end
				// to 3500, after which RefreshEdit syncs the block and the limits.
				time_end.setTimeValue(time_start.getCurrTime()+time_duration.getCurrTime());
				RefreshEdit();
			}
		});
		time_duration.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					// Same recalculation as dragging, triggered by a right click on the duration
					// label.
					time_end.setTimeValue(time_start.getCurrTime()+time_duration.getCurrTime());
					RefreshEdit();
				}
			}
		});
		
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_contentPanel.createSequentialGroup()
				.addContainerGap()
				.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
					.addGroup(gl_contentPanel.createSequentialGroup()
						.addComponent(label_2, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(time_duration, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGroup(Alignment.TRAILING, gl_contentPanel.createSequentialGroup()
						.addComponent(label_1, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(time_end, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGroup(gl_contentPanel.createSequentialGroup()
						.addComponent(label, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(time_start, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(36, Short.MAX_VALUE))
		);
		gl_contentPanel.setVerticalGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_contentPanel.createSequentialGroup()
				.addContainerGap()
				.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
					.addComponent(label)
					.addComponent(time_start, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
					.addComponent(label_1)
					.addComponent(time_end, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
					.addComponent(label_2)
					.addComponent(time_duration, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(22, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground(ColorManager.DARK_GREY);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				XButton cancelButton = new XButton("取消");
				cancelButton.setPreferredSize(new Dimension(60, 27));
				cancelButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// Undoes the live edits before closing, matching the window close
						// listener.
						ResetEdit();
						dispose();
					}
				});
				buttonPane.add(cancelButton);
			}
			{
				XButton cancelButton = new XButton("重设");
				cancelButton.setPreferredSize(new Dimension(60, 27));
				cancelButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// Restores the initial times but leaves the dialog open for further
						// editing.
						ResetEdit();
					}
				});
				buttonPane.add(cancelButton);
			}
			{
				XButton okButton = new XButton("确定");
				okButton.setPreferredSize(new Dimension(60, 27));
				okButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// Closes without resetting, so the times already pushed into the block
						// stay.
						dispose();
					}
				});
				buttonPane.add(okButton);
			}
		}
		Utils.setCenterOnScreen(this);
	}
}

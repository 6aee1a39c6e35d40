/*
 * Builds a preferences form in which each check box and spinner takes its starting value from the
 * shared Preference singleton and writes every user change straight back to it through its own
 * listener. Most controls get their listener before they are seeded, so seeding may write the same
 * value back, while the backup toggle and backup interval are seeded first. The real-time scroll
 * box also enables or disables the auto-scroll box. As an Observer, update re-reads only the two
 * backup settings from Preference and changes a control only when its value differs.
 */
package org.daltanix.views;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltanix.preference.Preference;
import org.daltanix.views.components.ComponentFactory;

/**
 * Nothing here registers this panel with the Preference observable, so update runs only if other
 * code adds it as an observer.
 */
public class DashPanePreference extends JPanel implements Observer {

	private static final long serialVersionUID = 1L;
	private JCheckBox autoBind;
	private JCheckBox loopPlaySelected;
	private JCheckBox creatAndGotoEnd;
	private JCheckBox creatAndSelect;
	/**
	 * Loop-interval spinner, in milliseconds, used together with allowLoopPlayInterval.
	 */
	private JSpinner spinner;
	private JCheckBox allowLoopPlayInterval;
	private JCheckBox noCrossWhenDrag;
	private JCheckBox timelineRealtimeScroll;
	private JSpinner newBlockLengthSpinner;
	private JCheckBox timelineAutoScroll;
	private JCheckBox playAfterDrag;
	/**
	 * Backup-interval spinner, in minutes.
	 */
	private JSpinner autoBackupSpinner;
	private JCheckBox autobackup;
	private JSeparator separator_1;
	private JCheckBox doubleClickSelectTrack;
	private JSeparator separator_2;
	private JLabel lblMs_1;

	public DashPanePreference() {
		setBackground(ColorManager.DARK_GREY);

		JLabel label_1 = new JLabel("新建字幕块时长");

		// The factory's own model is replaced a few lines below, and the listener is attached
		// before the stored value is loaded.
		newBlockLengthSpinner = ComponentFactory.creatSpinner();
		newBlockLengthSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// With an int-built number model, the value's text is a plain integer, so the
				// round trip through toString and parseInt gives the millisecond count that is
				// stored.
				Preference.getPreference().setDefault_block_length(Integer.parseInt(newBlockLengthSpinner.getValue().toString()));
			}
		});
		// Starts at 2000 ms, accepts 500 to 20000, and steps by 100.
		newBlockLengthSpinner.setModel(new SpinnerNumberModel(2000, 500, 20000, 100));
		// Loading the stored length fires the listener only when it differs from the model's 2000,
		// and in that case it just writes the same value back.
		newBlockLengthSpinner.setValue(Preference.getPreference().getDefault_block_length());
		newBlockLengthSpinner.setToolTipText("取值范围500-20000毫秒");

		creatAndSelect = ComponentFactory.creatCheckBox("创建后选定该字幕块");
		creatAndSelect.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setSelect_new_block(creatAndSelect.isSelected());
			}
		});
		// Seeding after the listener is attached fires it only when the stored flag differs from
		// the box's current state, and the write-back stores the same value; the other boxes
		// seeded this way behave alike.
		creatAndSelect.setSelected(Preference.getPreference().isSelect_new_block());

		creatAndGotoEnd = ComponentFactory.creatCheckBox("创建新字幕块后播放头跟踪至块末尾");
		creatAndGotoEnd.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setMove_playhead_to_end_of_new_block(creatAndGotoEnd.isSelected());
			}
		});
		creatAndGotoEnd.setSelected(Preference.getPreference().isMove_playhead_to_end_of_new_block());

		autoBind = ComponentFactory.creatCheckBox("换行后自动创建从属关系");
		autoBind.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setAuto_bind_on_break_line(autoBind.isSelected());
			}
		});
		autoBind.setSelected(Preference.getPreference().isAuto_bind_on_break_line());

		timelineRealtimeScroll = ComponentFactory.creatCheckBox("时间轴实时滚动");
		timelineRealtimeScroll.setToolTipText("<html>播放头不动，时间轴向后实时滚动<br>"
				+ "<font color=\"#666666\">·启用后自动滚屏无效<br>·用大写锁键可以临时开关此功能</font></html>");
		timelineRealtimeScroll.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setTimeline_realtime_scroll(timelineRealtimeScroll.isSelected());
				// the auto-scroll box does not exist yet while the initial state is applied
				if (timelineAutoScroll != null) {
					timelineAutoScroll.setEnabled(!timelineRealtimeScroll.isSelected());
				}
			}
		});
		// timelineAutoScroll is still null here, so the listener stores the flag but leaves the
		// enabling step to the code below.
		timelineRealtimeScroll.setSelected(Preference.getPreference().isTimeline_realtime_scroll());

		timelineAutoScroll = ComponentFactory.creatCheckBox("时间轴自动滚屏");
		timelineAutoScroll.setToolTipText("播放头到达可见区域末尾时自动滚动一整屏");
		timelineAutoScroll.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setTimeline_auto_scroll(timelineAutoScroll.isSelected());
			}
		});
		timelineAutoScroll.setSelected(Preference.getPreference().isTimeline_auto_scroll());
		// Applies the rule the listener skipped during seeding: with real-time scrolling on, the
		// auto-scroll box is greyed out, but its stored selection stays as it was.
		timelineAutoScroll.setEnabled(!timelineRealtimeScroll.isSelected());

		loopPlaySelected = ComponentFactory.creatCheckBox("循环播放选定字幕块区间");
		loopPlaySelected.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setBlock_playback_loop_enabled(loopPlaySelected.isSelected());
			}
		});
		loopPlaySelected.setSelected(Preference.getPreference().isBlock_playback_loop_enabled());

		allowLoopPlayInterval = ComponentFactory.creatCheckBox("循环间隔");
		allowLoopPlayInterval.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setBlock_playback_loop_interval_enabled(allowLoopPlayInterval.isSelected());
			}
		});
		allowLoopPlayInterval.setSelected(Preference.getPreference().isBlock_playback_loop_interval_enabled());

		spinner = ComponentFactory.creatSpinner();
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Stores the loop interval in milliseconds, parsed the same way as the block
				// length.
				Preference.getPreference().setBlock_playback_loop_interval(Integer.parseInt(spinner.getValue().toString()));
			}
		});
		// Loop interval starts at 1500 ms, ranges from 100 to 30000, and steps by 100.
		spinner.setModel(new SpinnerNumberModel(1500, 100, 30000, 100));
		spinner.setValue(Preference.getPreference().getBlock_playback_loop_interval());

		noCrossWhenDrag = ComponentFactory.creatCheckBox("拖拽创建模式下防止交叠");
		noCrossWhenDrag.setToolTipText("<html>如果要创建的字幕块B和另一字幕块A有部分重叠<br>"
				+ "则新字幕块B的开始时间为A的结束时间<br>"
				+ "若B与A全部重叠，则不会创建B<br>"
				+ "<font color=\"#666666\">·仅在AB位于同一轨道时生效<br>·若AB不在同一轨道，B不收任何影响</font></html>");
		noCrossWhenDrag.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setNo_cross_when_drag(noCrossWhenDrag.isSelected());
			}
		});
		noCrossWhenDrag.setSelected(Preference.getPreference().isNo_cross_when_drag());

		playAfterDrag = ComponentFactory.creatCheckBox("拖拽创建字幕块后自动播放");
		playAfterDrag.setToolTipText("<html>拖拽创建字幕块后，从该字幕开始处自动播放<br>"
				+ "<font color=\"#666666\">·不会自动暂停<br>·仅在拖拽创建模式下有效</font></html>");
		playAfterDrag.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setPlay_section_after_drag(playAfterDrag.isSelected());
			}
		});
		playAfterDrag.setSelected(Preference.getPreference().isPlay_section_after_drag());

		autobackup = ComponentFactory.creatCheckBox("自动备份");
		autobackup.setToolTipText("<html>让Arctime替你自动备份数据<br>"
				+ "<font color=\"#666666\">·可自定义备份时间间隔<br>"
				+ "·可以在帮助菜单找到备份文件位置</font></html>");
		// Seeded before the listener exists, so loading the stored flag neither writes it back nor
		// prints anything.
		autobackup.setSelected(Preference.getPreference().isAuto_backup());
		autobackup.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setAuto_backup(autobackup.isSelected());
				// Prints on every change of state, including changes that update makes.
				System.out.println("自动备份：" + autobackup.isSelected());
			}
		});

		autoBackupSpinner = ComponentFactory.creatSpinner();
		// Backup interval in minutes: 5 by default, 1 to 30, step 1.
		autoBackupSpinner.setModel(new SpinnerNumberModel(5, 1, 30, 1));
		// Also set before its listener is attached, so the initial value is not written back; a
		// later change from update does fire the listener.
		autoBackupSpinner.setValue(Preference.getPreference().getAuto_backup_time());
		autoBackupSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Preference.getPreference().setAuto_backup_time(Integer.parseInt(autoBackupSpinner.getValue().toString()));
			}
		});

		JLabel label = new JLabel("分钟/次");

		JLabel lblMs = new JLabel("ms");

		JSeparator separator = new JSeparator();

		separator_1 = new JSeparator();

		doubleClickSelectTrack = ComponentFactory.creatCheckBox("使用双击选择轨道");
		doubleClickSelectTrack.setToolTipText("<html>防止单击的误操作<br>"
				+ "<font color=\"#666666\">·启用后需在时间轴中双击才能切换轨道</font></html>");
		doubleClickSelectTrack.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setDouble_click_selection(doubleClickSelectTrack.isSelected());
			}
		});
		doubleClickSelectTrack.setSelected(Preference.getPreference().isDouble_click_selection());

		separator_2 = new JSeparator();

		lblMs_1 = new JLabel("ms");

		// The layout manages this panel itself, so every control must appear in both the
		// horizontal and the vertical group.
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally, all controls share one left-aligned column. The loop-interval row is
		// indented by 29 so that it sits under the loop box, and the separators stretch from a
		// preferred 293 with 11 to spare on the right.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(autobackup)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(autoBackupSpinner, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(label)
							.addGap(106))
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(label_1)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(newBlockLengthSpinner, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(lblMs))
								.addComponent(creatAndSelect)
								.addComponent(creatAndGotoEnd)
								.addComponent(playAfterDrag)
								.addComponent(noCrossWhenDrag)
								.addGroup(groupLayout.createSequentialGroup()
									.addGap(29)
									.addComponent(allowLoopPlayInterval)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(spinner, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(lblMs_1)
									.addGap(35))
								.addComponent(autoBind)
								.addComponent(loopPlaySelected)
								.addComponent(doubleClickSelectTrack)
								.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
									.addComponent(timelineAutoScroll, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(timelineRealtimeScroll, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(separator_2, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
									.addGap(11))
								.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
									.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
										.addComponent(separator, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
										.addComponent(separator_1, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE))
									.addGap(11)))
							.addGap(0))))
		);
		// Vertically, the rows run as follows: block length and the creation options, a separator,
		// auto-bind and the loop settings, a separator, the track and timeline boxes, a separator,
		// then backup, with 33 below. Each row that pairs a label, a spinner and a unit is aligned
		// on the text baseline.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(label_1)
						.addComponent(newBlockLengthSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblMs))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(creatAndSelect)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(creatAndGotoEnd)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(noCrossWhenDrag)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(playAfterDrag)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(autoBind)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(loopPlaySelected)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(allowLoopPlayInterval)
						.addComponent(spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblMs_1))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(separator_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(doubleClickSelectTrack)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(timelineRealtimeScroll)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(timelineAutoScroll)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(separator_2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(autobackup)
						.addComponent(autoBackupSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(label))
					.addGap(33))
		);
		// With automatic gaps off, spacing comes only from the explicit container gaps, preferred
		// gaps and fixed gaps above.
		groupLayout.setAutoCreateGaps(false);
		setLayout(groupLayout);
	}

	/**
	 * Brings the backup toggle and interval in line with Preference when it notifies;
	 * notifications from any other observable are ignored.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof Preference) {
			// Comparing first means setSelected runs only on a real difference, because it fires
			// the item listener, which writes the value back to Preference and prints.
			if (Preference.getPreference().isAuto_backup() != autobackup.isSelected()) {
				System.out.println("set-autosave-en-from-config");
				autobackup.setSelected(Preference.getPreference().isAuto_backup());
			}
			// Same guard for the interval: setValue fires the change listener, so it is called
			// only when the stored minutes differ from the spinner's parsed value.
			if (Preference.getPreference().getAuto_backup_time() != Integer.parseInt(autoBackupSpinner.getValue().toString())) {
				System.out.println("set-autosave-int-from-config");
				autoBackupSpinner.setValue(Preference.getPreference().getAuto_backup_time());
			}
		}
	}
}

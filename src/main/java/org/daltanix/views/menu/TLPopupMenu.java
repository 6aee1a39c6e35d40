/*
 * Builds the timeline's right-click menu of five items, each with an anonymous listener, laid out
 * as two block items, a separator, two track items, a separator and the scroll-speed item. Block
 * changes go through the shared Timeline singleton. The track actions read TimelinePane's
 * selected_layer at click time, not when the menu was built.
 */
package org.daltanix.views.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.daltanix.core.Timeline;
import org.daltanix.preference.Preference;
import org.daltanix.views.Block;
import org.daltanix.views.InsertParagraph;
import org.daltanix.views.TimelinePane;

public class TLPopupMenu extends JPopupMenu {

	/**
	 * 时间轴右键菜单
	 */

	private static final long serialVersionUID = 1L;

	JMenuItem newBlockItem;

	JMenuItem insertParagraphItem;

	JMenuItem changeTrackGroupItem;

	JMenuItem removeTrackBlocksItem;

	JMenuItem adjustScrollSpeedItem;

	/**
	 * This constructor does not call init, so a menu built with it has no items.
	 */
	public TLPopupMenu() {
		super();
	}

	public TLPopupMenu(String label) {
		super(label);
		init();
	}

	private void init() {
		newBlockItem = new JMenuItem("插入空白字幕块");
		newBlockItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// The new block starts with empty text and takes the default group from the
				// preferences before the timeline receives it at position 0.
				Block nb = new Block("", true);
				nb.group = Preference.getPreference().getDefault_block_group();
				Timeline.getTimeline().add_block(nb, 0, true);
			}

		});

		insertParagraphItem = new JMenuItem("插入段落");

		insertParagraphItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The paragraph window is opened in a later event, after the menu's click has been
				// handled.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						InsertParagraph insertParagraph = new InsertParagraph();
						insertParagraph.setVisible(true);
						insertParagraph.setAlwaysOnTop(true);
					}

				});
			}

		});

		changeTrackGroupItem = new JMenuItem("设定选定轨道中的字幕块分组");

		changeTrackGroupItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// selectGroup gives -1 on cancel, and then nothing changes.
				int group = selectGroup();
				if (group != -1) {
					Timeline.getTimeline().changeBlockGroupInTrack(TimelinePane.getTLPane().selected_layer, group);
				}
			}

		});

		removeTrackBlocksItem = new JMenuItem("删除选定轨道中的字幕块");

		removeTrackBlocksItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				int cfm = JOptionPane.showConfirmDialog(null, "要删除选中轨道的所有字幕块吗？\n操作后不可撤销，请谨慎操作", "确认操作",
						JOptionPane.YES_NO_OPTION);

				// Any answer but Yes, including closing the dialog, leaves the track untouched.
				if (cfm == JOptionPane.YES_OPTION) {
					Timeline.getTimeline().removeBlocksInTrack(TimelinePane.getTLPane().selected_layer);
				}

			}

		});

		adjustScrollSpeedItem = new JMenuItem("调整鼠标滚动速度");

		adjustScrollSpeedItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// The dialog is pre-filled with the current horizontal unit increment.
						String input = JOptionPane.showInputDialog(TLPopupMenu.this.getParent(), "请输入正整数\n数字越大滚动速度越快",
								TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getUnitIncrement(1));

						// isNumeric is false for null (cancel), empty text, and text with a sign
						// or a decimal point, so "-3" and "2.5" are dropped here. "0" passes but
						// fails the speed > 0 check, while "12" sets the increment to 12.
						if (StringUtils.isNumeric(input)) {

							try {
								int speed = Integer.parseInt(input);

								if (speed > 0)
									TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().setUnitIncrement(speed);
							} catch (NumberFormatException ex) {
								// A value beyond the int range is ignored like other invalid input.
							}
						}
					}

				});
			}

		});

		add(newBlockItem);

		add(insertParagraphItem);

		addSeparator();

		add(changeTrackGroupItem);

		add(removeTrackBlocksItem);

		addSeparator();

		add(adjustScrollSpeedItem);
	}

	/**
	 * Offers groups 1 to 5 with "1" preselected and returns the chosen number, or -1 if the dialog
	 * is closed. Every choice is digits, so parseInt cannot fail.
	 */
	public static int selectGroup() {

		int groupIndex = -1;

		String[] groups = { "1", "2", "3", "4", "5" };

		String selected = (String) JOptionPane.showInputDialog(null, "设定选中轨道中所有字幕块的分组\n该操作不可撤销，请谨慎操作",
				"选择分组", JOptionPane.PLAIN_MESSAGE, null, groups, "1");

		if (selected != null) {
			groupIndex = Integer.parseInt(selected);
		}

		return groupIndex;
	}

}

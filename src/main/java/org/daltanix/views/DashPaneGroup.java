/*
 * Builds a dark panel listing seven subtitle block groups in a grid, one row per group, and links
 * each row to shared application singletons. Rows for groups 1 to 5 carry a radio button; the
 * buttons share one ButtonGroup, and selecting one stores that group number through Preference as
 * the default group for new blocks. Every row has a label tinted by ColorManager.getGroupColor, a
 * style link that runs setGroupStyle to give all blocks of that group one chosen ASS style, and a
 * delete link that asks for confirmation before calling Timeline.removeBlocksInGroup. The panel
 * holds no subtitle data itself; styles and blocks are read from V4PlusStyleManager and Timeline
 * when a link is clicked.
 */
package org.daltanix.views;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import org.daltanix.core.Timeline;
import org.daltanix.core.ass.V4PlusStyleManager;
import org.daltanix.preference.Preference;

public class DashPaneGroup extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Row name labels indexed by group number minus one, so index 0 is group 1 and index 6 is
	 * dedicated group B; filled at the end of the constructor and used only to color them.
	 */
	private JLabel[] group=new JLabel[7];
	public DashPaneGroup() {
		setBorder(new EmptyBorder(10, 10, 10, 10));
		setBackground(ColorManager.DARK_GREY);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 holds the radio buttons, 1 the group name, 2 the style link and 3 the delete
		// link; the fifth entry is a trailing zero-width column.
		gridBagLayout.columnWidths = new int[] { 0, 75, 65, 65, 0 };
		// Row 0 is the header and rows 1 to 7 are the seven groups at 35 pixels each, followed by
		// a trailing zero-height row.
		gridBagLayout.rowHeights = new int[] { 0, 35, 35, 35, 35, 35, 35, 35, 0 };
		// With every real weight at zero, the grid keeps its preferred size and GridBagLayout
		// centers it in any extra space rather than stretching cells.
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		// The header spans all four columns and labels the radio column below it as the choice of
		// group for new subtitle blocks.
		JLabel lblNewLabel = new JLabel("  ↓新字幕块分组");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel.gridwidth = 4;
		gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		add(lblNewLabel, gbc_lblNewLabel);

		// The dft fields and buttonGroup are declared after the constructor, but Java runs field
		// initializers before the constructor body, so buttonGroup already exists when buttons are
		// added to it.
		dft1 = new JRadioButton("");
		dft1.setPreferredSize(new Dimension(28, 30));
		// Selected before its listener is attached, so building the panel does not write group 1
		// to Preference; the preference keeps whatever value it already had even though button 1
		// appears selected.
		dft1.setSelected(true);
		// Not focusable, so clicking a radio button does not move keyboard focus away from other
		// components.
		dft1.setFocusable(false);
		dft1.setOpaque(false);
		dft1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// ItemListener fires for both deselection and selection; with the ButtonGroup,
				// switching from button 1 to 2 fires DESELECTED on 1 and SELECTED on 2, and this
				// check makes only the new choice write the preference.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Preference.getPreference().setDefault_block_group(1);
				}
			}
		});
		// The ButtonGroup makes the radio buttons mutually exclusive, so exactly one default group
		// is chosen at a time.
		buttonGroup.add(dft1);
		GridBagConstraints gbc_dft1 = new GridBagConstraints();
		gbc_dft1.anchor = GridBagConstraints.WEST;
		gbc_dft1.insets = new Insets(0, 0, 5, 5);
		gbc_dft1.gridx = 0;
		gbc_dft1.gridy = 1;
		add(dft1, gbc_dft1);

		JLabel l1 = new JLabel("● 组1");
		GridBagConstraints gbc_l1 = new GridBagConstraints();
		gbc_l1.fill = GridBagConstraints.HORIZONTAL;
		gbc_l1.insets = new Insets(0, 0, 5, 5);
		gbc_l1.gridx = 1;
		gbc_l1.gridy = 1;
		add(l1, gbc_l1);
		JLabel g1s=new JLabel("设定样式");
		g1s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// Only the group number and the prompt differ between rows; the style change
				// itself happens in setGroupStyle.
				setGroupStyle(1,"设定小组1的样式");
			}
		});
		g1s.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g1s.setToolTipText("批量设定该组样式");
		GridBagConstraints gbc_g1s = new GridBagConstraints();
		gbc_g1s.insets = new Insets(0, 0, 5, 5);
		gbc_g1s.gridx = 2;
		gbc_g1s.gridy = 1;
		add(g1s, gbc_g1s);

		JLabel g1r =  new JLabel("全部删除");
		g1r.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// A null parent shows the dialog centered on a default frame instead of over this
				// panel; the message warns that the deletion cannot be undone.
				int cfm=JOptionPane.showConfirmDialog(null, "要删【小组1】的所有字幕块吗\n操作后不可撤销，请谨慎操作", "确认操作", JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes deletes; choosing No or closing the dialog returns another
				// value and nothing is removed.
				if (cfm == JOptionPane.YES_OPTION) {
					Timeline.getTimeline().removeBlocksInGroup(1);
				}
			}
		});
		g1r.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g1r.setToolTipText("删除该组所有字幕块");
		GridBagConstraints gbc_g1r = new GridBagConstraints();
		// The right inset is zero because this is the last column, so no gap is added at the
		// grid's right edge.
		gbc_g1r.insets = new Insets(0, 0, 5, 0);
		gbc_g1r.gridx = 3;
		gbc_g1r.gridy = 1;
		add(g1r, gbc_g1r);
		// Groups 2 to 5 repeat the group 1 row exactly, changing only the grid row and the group
		// number passed to Preference, setGroupStyle and removeBlocksInGroup.
		dft2 = new JRadioButton("");
		dft2.setPreferredSize(new Dimension(28, 30));
		dft2.setFocusable(false);
		dft2.setOpaque(false);
		dft2.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Preference.getPreference().setDefault_block_group(2);
				}
			}
		});
		buttonGroup.add(dft2);
		GridBagConstraints gbc_dft2 = new GridBagConstraints();
		gbc_dft2.anchor = GridBagConstraints.WEST;
		gbc_dft2.insets = new Insets(0, 0, 5, 5);
		gbc_dft2.gridx = 0;
		gbc_dft2.gridy = 2;
		add(dft2, gbc_dft2);
		
		JLabel l2 = new JLabel("● 组2");
		GridBagConstraints gbc_l2 = new GridBagConstraints();
		gbc_l2.fill = GridBagConstraints.HORIZONTAL;
		gbc_l2.insets = new Insets(0, 0, 5, 5);
		gbc_l2.gridx = 1;
		gbc_l2.gridy = 2;
		add(l2, gbc_l2);
		JLabel g2s=new JLabel("设定样式");
		g2s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				setGroupStyle(2,"设定小组2的样式");
			}
		});
		g2s.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g2s.setToolTipText("批量设定该组样式");
		GridBagConstraints gbc_g2s = new GridBagConstraints();
		gbc_g2s.insets = new Insets(0, 0, 5, 5);
		gbc_g2s.gridx = 2;
		gbc_g2s.gridy = 2;
		add(g2s, gbc_g2s);
		
		JLabel g2r =  new JLabel("全部删除");
		g2r.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int cfm=JOptionPane.showConfirmDialog(null, "要删【小组2】的所有字幕块吗\n操作后不可撤销，请谨慎操作", "确认操作", JOptionPane.YES_NO_OPTION);
				if (cfm == JOptionPane.YES_OPTION) {
					Timeline.getTimeline().removeBlocksInGroup(2);
				}
			}
		});
		g2r.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g2r.setToolTipText("删除该组所有字幕块");
		GridBagConstraints gbc_g2r = new GridBagConstraints();
		gbc_g2r.insets = new Insets(0, 0, 5, 0);
		gbc_g2r.gridx = 3;
		gbc_g2r.gridy = 2;
		add(g2r, gbc_g2r);

		dft3 = new JRadioButton("");
		dft3.setPreferredSize(new Dimension(28, 30));
		dft3.setFocusable(false);
		dft3.setOpaque(false);
		dft3.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Preference.getPreference().setDefault_block_group(3);
				}
			}
		});
		buttonGroup.add(dft3);
		GridBagConstraints gbc_dft3 = new GridBagConstraints();
		gbc_dft3.anchor = GridBagConstraints.WEST;
		gbc_dft3.insets = new Insets(0, 0, 5, 5);
		gbc_dft3.gridx = 0;
		gbc_dft3.gridy = 3;
		add(dft3, gbc_dft3);

		JLabel l3 = new JLabel("● 组3");
		GridBagConstraints gbc_l3 = new GridBagConstraints();
		gbc_l3.fill = GridBagConstraints.HORIZONTAL;
		
		gbc_l3.insets = new Insets(0, 0, 5, 5);
		gbc_l3.gridx = 1;
		gbc_l3.gridy = 3;
		add(l3, gbc_l3);
		JLabel g3s=new JLabel("设定样式");
		g3s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				setGroupStyle(3,"设定小组3的样式");
			}
		});
		g3s.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g3s.setToolTipText("批量设定该组样式");
		GridBagConstraints gbc_g3s = new GridBagConstraints();
		gbc_g3s.insets = new Insets(0, 0, 5, 5);
		gbc_g3s.gridx = 2;
		gbc_g3s.gridy = 3;
		add(g3s, gbc_g3s);
		
		JLabel g3r =  new JLabel("全部删除");
		g3r.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int cfm=JOptionPane.showConfirmDialog(null, "要删【小组3】的所有字幕块吗\n操作后不可撤销，请谨慎操作", "确认操作", JOptionPane.YES_NO_OPTION);
				if (cfm == JOptionPane.YES_OPTION) {
					Timeline.getTimeline().removeBlocksInGroup(3);
				}
			}
		});
		g3r.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g3r.setToolTipText("删除该组所有字幕块");
		GridBagConstraints gbc_g3r = new GridBagConstraints();
		gbc_g3r.insets = new Insets(0, 0, 5, 0);
		gbc_g3r.gridx = 3;
		gbc_g3r.gridy = 3;
		add(g3r, gbc_g3r);

		dft4 = new JRadioButton("");
		dft4.setPreferredSize(new Dimension(28, 30));
		dft4.setFocusable(false);
		dft4.setOpaque(false);
		dft4.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Preference.getPreference().setDefault_block_group(4);
				}
			}
		});
		buttonGroup.add(dft4);
		GridBagConstraints gbc_dft4 = new GridBagConstraints();
		gbc_dft4.anchor = GridBagConstraints.WEST;
		gbc_dft4.insets = new Insets(0, 0, 5, 5);
		gbc_dft4.gridx = 0;
		gbc_dft4.gridy = 4;
		add(dft4, gbc_dft4);

		JLabel l4 = new JLabel("● 组4");
		GridBagConstraints gbc_l4 = new GridBagConstraints();
		gbc_l4.fill = GridBagConstraints.HORIZONTAL;
		
		gbc_l4.insets = new Insets(0, 0, 5, 5);
		gbc_l4.gridx = 1;
		gbc_l4.gridy = 4;
		add(l4, gbc_l4);
		JLabel g4s=new JLabel("设定样式");
		g4s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				setGroupStyle(4,"设定小组4的样式");
			}
		});
		g4s.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g4s.setToolTipText("批量设定该组样式");
		GridBagConstraints gbc_g4s = new GridBagConstraints();
		gbc_g4s.insets = new Insets(0, 0, 5, 5);
		gbc_g4s.gridx = 2;
		gbc_g4s.gridy = 4;
		add(g4s, gbc_g4s);
		
		JLabel g4r =  new JLabel("全部删除");
		g4r.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int cfm=JOptionPane.showConfirmDialog(null, "要删【小组4】的所有字幕块吗\n操作后不可撤销，请谨慎操作", "确认操作", JOptionPane.YES_NO_OPTION);
				if (cfm == JOptionPane.YES_OPTION) {
					Timeline.getTimeline().removeBlocksInGroup(4);
				}
			}
		});
		g4r.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g4r.setToolTipText("删除该组所有字幕块");
		GridBagConstraints gbc_g4r = new GridBagConstraints();
		gbc_g4r.insets = new Insets(0, 0, 5, 0);
		gbc_g4r.gridx = 3;
		gbc_g4r.gridy = 4;
		add(g4r, gbc_g4r);

		dft5 = new JRadioButton("");
		dft5.setPreferredSize(new Dimension(28, 30));
		dft5.setFocusable(false);
		dft5.setOpaque(false);
		dft5.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Preference.getPreference().setDefault_block_group(5);
				}
			}
		});
		buttonGroup.add(dft5);
		GridBagConstraints gbc_dft5 = new GridBagConstraints();
		gbc_dft5.anchor = GridBagConstraints.WEST;
		gbc_dft5.insets = new Insets(0, 0, 5, 5);
		gbc_dft5.gridx = 0;
		gbc_dft5.gridy = 5;
		add(dft5, gbc_dft5);

		JLabel l5 = new JLabel("● 组5");
		GridBagConstraints gbc_l5 = new GridBagConstraints();
		gbc_l5.fill = GridBagConstraints.HORIZONTAL;
		
		gbc_l5.insets = new Insets(0, 0, 5, 5);
		gbc_l5.gridx = 1;
		gbc_l5.gridy = 5;
		add(l5, gbc_l5);
		JLabel g5s=new JLabel("设定样式");
		g5s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				setGroupStyle(5,"设定小组5的样式");
			}
		});
		g5s.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g5s.setToolTipText("批量设定该组样式");
		GridBagConstraints gbc_g5s = new GridBagConstraints();
		gbc_g5s.insets = new Insets(0, 0, 5, 5);
		gbc_g5s.gridx = 2;
		gbc_g5s.gridy = 5;
		add(g5s, gbc_g5s);
		
		JLabel g5r =  new JLabel("全部删除");
		g5r.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int cfm=JOptionPane.showConfirmDialog(null, "要删【小组5】的所有字幕块吗\n操作后不可撤销，请谨慎操作", "确认操作", JOptionPane.YES_NO_OPTION);
				if (cfm == JOptionPane.YES_OPTION) {
					Timeline.getTimeline().removeBlocksInGroup(5);
				}
			}
		});
		g5r.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g5r.setToolTipText("删除该组所有字幕块");
		GridBagConstraints gbc_g5r = new GridBagConstraints();
		gbc_g5r.insets = new Insets(0, 0, 5, 0);
		gbc_g5r.gridx = 3;
		gbc_g5r.gridy = 5;
		add(g5r, gbc_g5r);


		// Groups 6 and 7 get no radio button, so the default group that this panel can store is
		// always between 1 and 5.
		JLabel l6 = new JLabel("● 专用组A");
		// The tooltip says dedicated group A marks the blocks produced by automatically splitting
		// bilingual subtitles.
		l6.setToolTipText("用于标记自动切分双语字幕产生的字幕块");
		GridBagConstraints gbc_l6 = new GridBagConstraints();
		gbc_l6.fill = GridBagConstraints.HORIZONTAL;
		gbc_l6.insets = new Insets(0, 0, 5, 5);
		gbc_l6.gridx = 1;
		gbc_l6.gridy = 6;
		add(l6, gbc_l6);
		
		JLabel g6s=new JLabel("设定样式");
		g6s.setToolTipText("批量设定该组样式");
		g6s.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g6s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// The prompt here asks which ASS style dedicated group A should use, but the call
				// behaves the same as for groups 1 to 5.
				setGroupStyle(6,"选择专用组A使用的ASS样式");
			}
		});
		GridBagConstraints gbc_g6s = new GridBagConstraints();
		gbc_g6s.insets = new Insets(0, 0, 5, 5);
		gbc_g6s.gridx = 2;
		gbc_g6s.gridy = 6;
		add(g6s, gbc_g6s);
		
		JLabel g6r =  new JLabel("全部删除");
		g6r.setToolTipText("删除该组所有字幕块");
		g6r.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g6r.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int cfm=JOptionPane.showConfirmDialog(null, "要删组【专用组A】的所有字幕块吗\n操作后不可撤销，请谨慎操作", "确认操作", JOptionPane.YES_NO_OPTION);
				if (cfm == JOptionPane.YES_OPTION) {
					Timeline.getTimeline().removeBlocksInGroup(6);
				}
			}
		});
		GridBagConstraints gbc_g6r = new GridBagConstraints();
		gbc_g6r.insets = new Insets(0, 0, 5, 0);
		gbc_g6r.gridx = 3;
		gbc_g6r.gridy = 6;
		add(g6r, gbc_g6r);

		JLabel l7 = new JLabel("● 专用组B");
		// The tooltip says dedicated group B marks translation copy blocks.
		l7.setToolTipText("用于标记翻译副本字幕块");
		GridBagConstraints gbc_l7 = new GridBagConstraints();
		gbc_l7.fill = GridBagConstraints.HORIZONTAL;
		// Row 7 is the last row, so its bottom inset is zero instead of the 5 pixels used above.
		gbc_l7.insets = new Insets(0, 0, 0, 5);
		gbc_l7.gridx = 1;
		gbc_l7.gridy = 7;
		add(l7, gbc_l7);
		
		// This link is created before the style link but added after it; placement follows gridx
		// and gridy, not the order of add calls.
		JLabel g7r =  new JLabel("全部删除");
		g7r.setToolTipText("删除该组所有字幕块");
		g7r.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g7r.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int cfm=JOptionPane.showConfirmDialog(null, "要删组【专用组B】的所有字幕块吗\n操作后不可撤销，请谨慎操作", "确认操作", JOptionPane.YES_NO_OPTION);
				if (cfm == JOptionPane.YES_OPTION) {
					Timeline.getTimeline().removeBlocksInGroup(7);
				}
			}
		});
		
		JLabel g7s=new JLabel("设定样式");
		g7s.setToolTipText("批量设定该组样式");
		g7s.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		g7s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				setGroupStyle(7,"选择专用组B使用的ASS样式");
			}
		});
		GridBagConstraints gbc_g7s = new GridBagConstraints();
		gbc_g7s.insets = new Insets(0, 0, 0, 5);
		gbc_g7s.gridx = 2;
		gbc_g7s.gridy = 7;
		add(g7s, gbc_g7s);
		// No insets, since this bottom-right cell needs no gap on its right or bottom.
		GridBagConstraints gbc_g7r = new GridBagConstraints();
		gbc_g7r.gridx = 3;
		gbc_g7r.gridy = 7;
		add(g7r, gbc_g7r);

		group[0]=l1;
		group[1]=l2;
		group[2]=l3;
		group[3]=l4;
		group[4]=l5;
		group[5]=l6;
		group[6]=l7;
		
		// Group numbers start at 1 while array indices start at 0, hence i+1; for example group[5]
		// is dedicated group A and gets the color for group 6.
		for(int i=0;i<group.length;i++) {
			group[i].setForeground(ColorManager.getGroupColor(i+1));
		}
	}
	/**
	 * Sets the ASS style of every timeline block whose group field equals tg. It first lists the
	 * current style names in style manager index order, lets the user pick one under the given
	 * prompt, then changes each matching block; it returns without changes if the dialog is
	 * cancelled.
	 */
	private void setGroupStyle(int tg,String msg) {
		// The array is sized from the current style count, so the list reflects the styles present
		// at click time.
		String[] assStyles=new String[V4PlusStyleManager.getV4PlusStyleManager().getStyleCount()];
		for(int i=0;i<V4PlusStyleManager.getV4PlusStyleManager().getStyleCount();i++) {
			assStyles[i]=V4PlusStyleManager.getV4PlusStyleManager().getStyleByIndex(i).getStyleName();
		}
		// Passing an options array makes the dialog show a choice list with the first style
		// preselected; the return value is the chosen element cast back to String, or null when
		// the user cancels.
		String tostyle=(String) JOptionPane.showInputDialog(null, msg, "设定样式", JOptionPane.PLAIN_MESSAGE,null, assStyles, assStyles[0]);
		if(tostyle!=null) {
			// Blocks are fetched by index from the live timeline list on every pass, so no copy of
			// it is kept.
			for(int i=0;i<Timeline.getTimeline().getBlocks().size();i++) {
				Block b=Timeline.getTimeline().getBlocks().get(i);
				// Only the style name is set on each block's style instance; blocks in other
				// groups are left unchanged.
				if(b.group==tg)b.getStyleIns().setV4Style(tostyle);
			}
		}
	}
	private JRadioButton dft1;
	private JRadioButton dft2;
	private JRadioButton dft3;
	private JRadioButton dft4;
	private JRadioButton dft5;
	/**
	 * Shared by dft1 to dft5 so that selecting one radio button deselects the others; final
	 * because the constructor adds every button to this same group.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();

}

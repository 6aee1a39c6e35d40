/*
 * Shows the timeline's non-hidden subtitle blocks in a filterable table so their text can be
 * edited, batch-replaced and then written back. Each time the dialog's visibility is set, refresh
 * reloads the model from the shared timeline, sorting its block list in place, and reapplies
 * filterAll, which combines a text search on the content column with a per-group filter driven by
 * groupStates and the popup GroupFilterPane. Edits stay in the table model until the apply button
 * runs putDataBack, which copies column 4 of every model row, filtered out or not, into the block
 * found by the row's ID. Both discard paths, the close box and the cancel button, ask for
 * confirmation only when the model holds rows, then call the application's edit-mode switch.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.EditorTextField;
import org.daltanix.views.components.GroupFilterPane;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.jdesktop.swingx.JXTable;

public class SubtitleListEditor extends JDialog {
	private static final long serialVersionUID = 1L;
	private JXTable table;
	
	/**
	 * Column order is fixed: 0 ID, 1 start, 2 end, 3 group, 4 text; the code below addresses
	 * columns by these indexes.
	 */
	String[] headers = {"ID","开始时间","结束时间","小组","文本内容"};
	/**
	 * Placeholder row; refresh clears it and loads real blocks before the dialog is shown.
	 */
	Object[][] content = {{"0","00:00:00,000","00:00:00,000","1","-"}};
	
	DefaultTableModel tableModel = new DefaultTableModel(content,headers);
	private JTextField from;
	private JTextField to;
	private JSpinner lengthSpinner;
	private JButton replace;
	private JButton regxReplace;
	private JTextField matchFilter;
	private JCheckBox ignoreCase;
	JPopupMenu groupMenu;
	GroupFilterPane groupFilterPane;
	/**
	 * Index i holds whether group i+1 passes the group filter, so groupStates[0] controls group
	 * "1"; the popup pane reads and writes this same array.
	 */
	boolean[] groupStates = {true,true,true,true,true,true,true};

	/**
	 * Create the dialog.
	 */
	public SubtitleListEditor() {
		setIconImage(IMG.ICON);
		setTitle("Daltanix - 字幕列表编辑器");
		setMinimumSize(new Dimension(720, 390));
		// The default close operation is DO_NOTHING_ON_CLOSE, so this listener alone decides
		// whether closing proceeds; on an empty model it switches mode without asking.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (table.getModel().getRowCount() == 0) {
					DaltaNix.getDaltanix().SwitchEditMode();
				}else{
					int opt = JOptionPane.showConfirmDialog(SubtitleListEditor.this, "该操作将舍弃在当前窗口中的所有修改\n确定要放弃所有修改吗？", "请确认危险操作", JOptionPane.OK_CANCEL_OPTION);
					if (opt!=JOptionPane.YES_OPTION) {
						return;
					}else{
						DaltaNix.getDaltanix().SwitchEditMode();
					}
				}
			}
		});
		setBounds(100, 100, 1050, 660);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		groupMenu = new JPopupMenu();
		groupFilterPane = new GroupFilterPane();
		// OK copies the pane's checkboxes into groupStates before filterAll reads them, then hides
		// the popup.
		groupFilterPane.addOkBtnListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				groupFilterPane.putGroupStatesTo(groupStates);
				groupMenu.setVisible(false);
				filterAll();
			}
		});
		groupMenu.add(groupFilterPane);

		
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(new CompoundBorder(new EmptyBorder(0, 8, 0, 8), new LineBorder(ColorManager.DARK_GREY, 1, true)));
			getContentPane().add(scrollPane, BorderLayout.CENTER);
			{
				// getRowCount counts view rows, so the empty-state glyph and message also appear
				// when filters hide every row, not only when the model is empty.
				table = new JXTable() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void paintBorder(Graphics g) {
						super.paintBorder(g);
						if (table.getRowCount() == 0) {
							g.setColor(ColorManager.BLACKE_ALPHA_50);
							g.setFont(FontManager.ICONFONT36);
							g.drawString("\uf259", table.getWidth()/2-165, table.getHeight()/2);
							g.setFont(FontManager.GENERAL32);
							g.drawString("喔哟哟，啥也木有啊", table.getWidth()/2-125, table.getHeight()/2);
						}
					}
				};
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table.setBorder(null);
				table.setRowHeight(28);
				table.setFont(FontManager.GENERAL14);
				table.setGridColor(ColorManager.DARK_GREY);
				table.setForeground(ColorManager.LIST_TEXT_NORMAL);
				table.setSelectionBackground(ColorManager.DARK_GREY);
				table.setSelectionForeground(ColorManager.LIST_TEXT_SELECTED);
				table.setRequestFocusEnabled(false);
				table.setModel(tableModel);
				table.getColumn(0).setPreferredWidth(60);
				table.getColumn(0).setMinWidth(10);
				table.getColumn(0).setMaxWidth(320);
				// Columns 0 to 3 are read-only; only the text column can be edited, through an
				// EditorTextField-backed cell editor.
				table.getColumnExt(0).setEditable(false);
				table.getColumn(1).setPreferredWidth(100);
				table.getColumn(1).setMinWidth(90);
				table.getColumn(1).setMaxWidth(120);
				table.getColumnExt(1).setEditable(false);
				table.getColumn(2).setPreferredWidth(100);
				table.getColumn(2).setMinWidth(90);
				table.getColumn(2).setMaxWidth(120);
				table.getColumnExt(2).setEditable(false);
				table.getColumn(3).setPreferredWidth(32);
				table.getColumn(3).setMinWidth(20);
				table.getColumn(3).setMaxWidth(50);
				table.getColumnExt(3).setEditable(false);
				table.getTableHeader().addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (SwingUtilities.isRightMouseButton(e)) {
							// Loads the current flags into the pane first so it shows the active
							// filter rather than its last unconfirmed state.
							groupFilterPane.setGroupStates(groupStates);
							groupMenu.show(table, e.getX(), e.getY());
						}
					}
				});
				table.getColumn(4).setPreferredWidth(660);
				DefaultCellEditor dce=new DefaultCellEditor(new EditorTextField());
				table.getColumn(4).setCellEditor(dce);
				table.getColumn(4).setCellRenderer(new TextCellRenderer());
				scrollPane.setViewportView(table);
			}
		}
		
		JPanel utilsPane = new JPanel();
		getContentPane().add(utilsPane, BorderLayout.SOUTH);
		utilsPane.setLayout(new BorderLayout(0, 0));
		
		JPanel lengthSettingPane = new JPanel();
		utilsPane.add(lengthSettingPane, BorderLayout.EAST);
		{
			JLabel toolongLbl = new JLabel("内容过长标识");
			toolongLbl.setHorizontalAlignment(SwingConstants.RIGHT);
			toolongLbl.setPreferredSize(new Dimension(100, 34));
			lengthSettingPane.add(toolongLbl);
		}
		// Range is 1 to 500, step 1; SpinnerNumberModel throws IllegalArgumentException if the
		// stored preference lies outside that range.
		lengthSpinner = new JSpinner(new SpinnerNumberModel(Preference.getPreference().getText_too_long_threshold(), 1, 500, 1));
		lengthSpinner.setToolTipText("输入数字，输入后按回车确定");
		lengthSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Stores the threshold in the shared preference, then updateUI repaints the table
				// so TextCellRenderer recolors every length badge.
				Preference.getPreference().setText_too_long_threshold((int) lengthSpinner.getValue());
				table.updateUI();
			}
		});
		lengthSpinner.setPreferredSize(new Dimension(70, 26));
		lengthSettingPane.add(lengthSpinner);
		
		JPanel replacePane = new JPanel();
		utilsPane.add(replacePane, BorderLayout.WEST);
		{
			JLabel rfLbl = new JLabel("批量将");
			replacePane.add(rfLbl);
		}
		{
			from = new JTextField();
			from.setPreferredSize(new Dimension(50, 28));
			from.setColumns(10);
			replacePane.add(from);
		}
		{
			JLabel rtLbl = new JLabel("替换为");
			replacePane.add(rtLbl);
		}
		{
			to = new JTextField();
			to.setPreferredSize(new Dimension(50, 28));
			to.setColumns(10);
			replacePane.add(to);
		}
		{
			replace = new JButton("替换");
			replace.setPreferredSize(new Dimension(70, 34));
			replace.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button is disabled during the call; replaceText runs on the event
					// thread, so this mainly guards against re-entry while it works.
					replace.setEnabled(false);
					replaceText(false);
					replace.setEnabled(true);
				}
			});
			replace.setFocusable(false);
			replacePane.add(replace);
		}
		{
			regxReplace = new JButton("正则替换");
			regxReplace.setPreferredSize(new Dimension(90, 34));
			regxReplace.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					regxReplace.setEnabled(false);
					replaceText(true);
					regxReplace.setEnabled(true);
				}
			});
			regxReplace.setFocusable(false);
			replacePane.add(regxReplace);
		}
		
		JPanel topPane = new JPanel();
		topPane.setLayout(new BorderLayout(0, 0));
		getContentPane().add(topPane, BorderLayout.NORTH);
		
		JPanel searchPane = new JPanel();
		FlowLayout fl_searchPane = (FlowLayout) searchPane.getLayout();
		fl_searchPane.setAlignment(FlowLayout.RIGHT);
		topPane.add(searchPane, BorderLayout.EAST);
		
		matchFilter = new JTextField();
		matchFilter.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks in the leftmost 22 px or the rightmost 20 px of the field rerun the
				// filter; clicks elsewhere only place the caret.
				if (e.getX()<22) {
					filterAll();
				}else if (e.getX()>matchFilter.getWidth()-20) {
					filterAll();
				}
			}
		});
		matchFilter.putClientProperty("JTextField.variant", "search");
		matchFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER) {
					filterAll();
				}
			}
		});
		matchFilter.setToolTipText("<html>填写搜索条件<br>支持普通字符串和正则表达式<br>输入完后按回车可快速生效</html>");
		matchFilter.setPreferredSize(new Dimension(200, 32));
		searchPane.add(matchFilter);
		
		JButton btnNewButton = new JButton("搜索");
		btnNewButton.setToolTipText("搜索出匹配左侧输入框的项");
		btnNewButton.setPreferredSize(new Dimension(60, 34));
		btnNewButton.setFocusable(false);
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterAll();
			}
		});
		searchPane.add(btnNewButton);
		
		ignoreCase = new JCheckBox("忽略大小写");
		ignoreCase.setFocusable(false);
		ignoreCase.setSelected(true);
		searchPane.add(ignoreCase);
		
		JPanel controlPane = new JPanel();
		FlowLayout flowLayout = (FlowLayout) controlPane.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		topPane.add(controlPane, BorderLayout.WEST);
		
		JButton cancel = new JButton("放弃所有修改");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (table.getModel().getRowCount() == 0) {
					DaltaNix.getDaltanix().SwitchEditMode();
				}else{
					int opt = JOptionPane.showConfirmDialog(SubtitleListEditor.this, "该操作将舍弃在当前窗口中的所有修改\n确定要放弃所有修改吗？", "请确认危险操作", JOptionPane.OK_CANCEL_OPTION);
					if (opt==JOptionPane.YES_OPTION) {
						DaltaNix.getDaltanix().SwitchEditMode();
					}
				}
			}
		});
		cancel.setPreferredSize(new Dimension(115, 34));
		cancel.setFocusable(false);
		controlPane.add(cancel);
		
		JButton back = new JButton("应用修改并返回主界面");
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				putDataBack();
				DaltaNix.getDaltanix().SwitchEditMode();
			}
		});
		back.setPreferredSize(new Dimension(220, 34));
		back.setFocusable(false);
		controlPane.add(back);

		JPanel filtersPane = new JPanel();
		filtersPane.setBorder(new EmptyBorder(0, 3, 0, 3));
		topPane.add(filtersPane, BorderLayout.SOUTH);
		filtersPane.setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		filtersPane.add(panel, BorderLayout.WEST);
		
		JLabel label = new JLabel("过滤：");
		panel.add(label);
		
		JLabel filterLblAsBtn = new JLabel("小组");
		panel.add(filterLblAsBtn);
		filterLblAsBtn.setForeground(ColorManager.TEXT);
		filterLblAsBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				groupFilterPane.setGroupStates(groupStates);
				groupMenu.show((JComponent) e.getSource(), e.getX(), e.getY());
			}
		});
		// Runs after all components are added so centering uses the dialog's final size.
		Utils.setCenterOnScreen(this);
	}
	
	/**
	 * Calling setVisible(false) also reloads the table from the timeline, so unapplied edits are
	 * dropped on hide as well as on show.
	 */
	@Override
	public void setVisible(boolean b) {
		refresh();
		// If the stored value differs from the spinner's, this fires the spinner's change
		// listener, which writes the same value back and repaints.
		lengthSpinner.setValue(Preference.getPreference().getText_too_long_threshold());
		super.setVisible(b);
	}
	
	/**
	 * Builds an AND of up to two filters; with an empty list, andFilter lets every row through.
	 */
	private void filterAll(){
		ArrayList<RowFilter<Object, Object>> filters = new ArrayList<>();
		RowFilter<Object, Object> textRowFilter = null;
		if (matchFilter.getText().length() != 0) {
			try {
				// The "(?i)" prefix makes the match case-insensitive; text that is not a valid
				// regex, such as "(", falls back to a quoted literal so it still searches.
				textRowFilter = RowFilter.regexFilter((ignoreCase.isSelected() ? "(?i)" : "") + matchFilter.getText(), 4);
			} catch (PatternSyntaxException ex) {
				textRowFilter = RowFilter.regexFilter((ignoreCase.isSelected() ? "(?i)" : "") + Pattern.quote(matchFilter.getText()), 4);
			}
			filters.add(textRowFilter);
		}
		// Builds a character class of the enabled group numbers, for example groups 1 and 3
		// enabled give "[13]", which regexFilter looks for in column 3.
		StringBuilder groupFilterString = new StringBuilder("[");
		for (int i = 0; i < groupStates.length; i++) {
			if (groupStates[i]) { groupFilterString.append(i+1); }
		}
		groupFilterString.append("]");
		RowFilter<Object, Object> groupRowFilter = null;
		if (!groupFilterString.toString().equals("[123456]")) {
			// With no group enabled the class would be "[]", an invalid regex; negating an empty
			// pattern, which matches every row, hides every row instead.
			if (groupFilterString.length() == 2) {
				groupRowFilter = RowFilter.notFilter(RowFilter.<Object, Object>regexFilter("", 3));
			} else {
				groupRowFilter = RowFilter.regexFilter(groupFilterString.toString(), 3);
			}
			filters.add(groupRowFilter);
		}
		table.setRowFilter(RowFilter.andFilter(filters));
	}
	
	/**
	 * Only rows currently visible through the filters are changed; an empty search string returns
	 * at once.
	 */
	private void replaceText(boolean useRegx){
		if (from.getText().equals("")) { return; }
		try {
			int c = table.getRowCount();
			int modelIndex = 0;
			int[] modelRows = new int[c];
			// Model indexes are collected before any edit because setValueAt can re-filter the
			// view and shift view indexes mid-loop.
			for (int i = 0; i < c; i++) {
				modelRows[i] = table.convertRowIndexToModel(i);
			}
			for (int i = 0; i < c; i++) {
				modelIndex = modelRows[i];
				if (useRegx) {
					// Regex mode passes both fields to replaceAll, so "$1" in the target field
					// refers to a captured group.
					tableModel.setValueAt(((String) tableModel.getValueAt(modelIndex, 4)).replaceAll(from.getText(), to.getText()), modelIndex, 4);
				}else{
					tableModel.setValueAt(((String) tableModel.getValueAt(modelIndex, 4)).replace(from.getText(), to.getText()), modelIndex, 4);
				}
			}
		} catch (Exception e) {
			System.out.println("批量替换操作出现异常");
		}
	}
	
	private void refresh(){
		table.clearSelection();
		tableModel.setRowCount(0);
		// Sorts the timeline's shared block list in place, so the table shows blocks in their
		// natural Block order.
		Collections.sort(Timeline.getTimeline().getBlocks());
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			Block one = Timeline.getTimeline().getBlocks().get(i);
			// Hidden blocks get no row, so putDataBack never writes to them.
			if (one.isHidden()) { continue; }
			tableModel.addRow(new String[]{
					one.getName(),
					TimecodeUtils.formatTime(one.time_start, TimecodeUtils.TIMECODE_SRT, 0),
					TimecodeUtils.formatTime(one.time_end, TimecodeUtils.TIMECODE_SRT, 0),
					""+one.group,
					one.getText(false, "")
			});
		}
		// Reapplies the current search and group filters to the freshly loaded rows.
		filterAll();
	}
	
	private void putDataBack(){
		// Commits an in-progress cell edit to the model first; otherwise the text still in the
		// editor would not be read below.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		table.clearSelection();
		// Walks model rows, not view rows, so edits in rows hidden by a filter are applied too.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			String id = (String) tableModel.getValueAt(i, 0);
			String content = (String) tableModel.getValueAt(i, 4);
			Block one = Timeline.getTimeline().getBlockByHash(id);
			one.setText(content);
		}
	}
	
	/**
	 * Renders the text cell with a badge at its right edge showing the character count of the
	 * text.
	 */
	class TextCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		int gap = 3;
		int width = 30;
		
		public TextCellRenderer() {}
		
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(ColorManager.BLACKE_ALPHA_50);
			// Dark box 30 px wide, inset 3 px from the right, top and bottom edges of the cell.
			g.fillRect(getWidth()-width-gap, gap, width, getHeight()-gap*2);
			// Uses the same threshold as the spinner; for example, with threshold 20 a
			// 20-character text already gets the long color.
			if (getText().length() >= Preference.getPreference().getText_too_long_threshold()) { 
				g.setColor(ColorManager.LIST_LENGTH_NUM_LONG);
			}else{
				g.setColor(ColorManager.LIST_LENGTH_NUM);
			}
			g.setFont(FontManager.TIMECODE14);
			g.drawString(getText().length()+"", getWidth()-width, getHeight()/2+6);
		}
	}

}

/*
 * Builds a collapsible information block: a coloured header holding a title and an arrow glyph,
 * above a read-only two-column key/value table. Clicking the header toggles the table's visibility
 * and swaps the glyph. The table starts with two seeded rows; callers replace them with clearRow
 * followed by addRow calls.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import org.daltanix.views.font.FontManager;
import org.daltanix.views.ui.MultiLineTableCellRenderer;

/**
 * 信息显示面板
 * 
 */
class InfoPane extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel title;
	private JTable table;
	private final String[] col = new String[] { "属性", "值" };// table的列栏目名称
	private final String[][] text = new String[][] { { "Name", "Daltanix" }, { "Version", "1.1.1" } };
	/**
	 * Backs the table, seeded from text and col. isCellEditable returning false blocks user edits,
	 * while rows can still be changed through the model's own methods.
	 */
	DefaultTableModel model = new DefaultTableModel(text, col) {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JPanel tablePane;
	private JLabel label;

	/**
	 * Create the panel.
	 */
	public InfoPane() {
		setBorder(null);
		setMinimumSize(new Dimension(100, 32));
		setLayout(new BorderLayout(0, 0));
		setBorder(new LineBorder(ColorManager.BLACKE_ALPHA_100, 2, true));

		JPanel panel = new JPanel();
		panel.setBackground(ColorManager.WAVE_GREEN_FULL);
		panel.setPreferredSize(new Dimension(200, 35));
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The header click is the only toggle. The glyph set at 372 matches the visible
				// state the table starts in, and each click flips both the table and the glyph
				// together.
				if (tablePane.isVisible()) {
					tablePane.setVisible(false);
					label.setText("\uF0D7");
				} else {
					tablePane.setVisible(true);
					label.setText("\uF0D8");
				}
			}
		});
		add(panel, BorderLayout.NORTH);

		title = new JLabel("Information");
		title.setForeground(ColorManager.BLOCK_TEXT);

		label = new JLabel("\uF0D8");
		label.setFont(FontManager.ICONFONT14);
		label.setForeground(ColorManager.BLOCK_TEXT);
		label.setHorizontalAlignment(SwingConstants.CENTER);

		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(gl_panel.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING,
				gl_panel.createSequentialGroup().addContainerGap()
						.addComponent(title, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE).addGap(18)
						.addComponent(label, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		gl_panel.setVerticalGroup(gl_panel.createParallelGroup(Alignment.LEADING).addGroup(gl_panel
				.createSequentialGroup().addContainerGap().addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
						.addComponent(title, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE).addComponent(label))
				.addContainerGap()));
		panel.setLayout(gl_panel);

		tablePane = new JPanel();
		add(tablePane, BorderLayout.CENTER);
		tablePane.setLayout(new BorderLayout(0, 0));

		table = new JTable(model);
		table.setShowHorizontalLines(false);

		// The table sits in no JScrollPane, so its header is not placed automatically and is added
		// above it by hand.
		tablePane.add(table.getTableHeader(), BorderLayout.NORTH);
		tablePane.add(table, BorderLayout.CENTER);

		// Columns are looked up by identifier, so these strings must match the entries in col;
		// JTable.getColumn throws IllegalArgumentException for a name it doesn't find.
		table.getColumn("属性").setPreferredWidth(50);
		table.getColumn("值").setPreferredWidth(250);
		// Only the value column gets the custom renderer; the key column keeps the default one.
		table.getColumn("值").setCellRenderer(new MultiLineTableCellRenderer());
	}

	public void setTitle(String n) {
		this.title.setText(n);
	}

	public void clearRow() {
		// Removes every row, including the two seeded ones.
		model.setRowCount(0);
	}

	public void addRow(String key, String value) {
		// Appends the pair as a new last row, so rows appear in the order addRow is called.
		String[] pair = new String[2];

		pair[0] = key;
		pair[1] = value;

		model.addRow(pair);
	}
}

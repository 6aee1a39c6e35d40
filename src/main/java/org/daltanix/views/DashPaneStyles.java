/*
 * Builds a settings-and-styles panel: the top area edits the subtitle generation algorithm and
 * auto-fade flags held in Preference, and the centre lists the styles held by V4PlusStyleManager,
 * with buttons to add, edit, rename, copy or apply the selected one. The list selection is
 * mirrored into assNameString, which every style action reads, so actions always target the last
 * non-empty selection. The list model is rebuilt from the manager by refreshStyleList, which runs
 * when the panel is shown and when the manager notifies this Observer. Preference notifications
 * push stored values back into the two setting controls.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.daltanix.core.Timeline;
import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.core.ass.V4PlusStyleManager;
import org.daltanix.preference.Preference;
import org.daltanix.views.components.StyleListCell;
import org.daltanix.views.components.XButton;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.ui.XScrollThinUI;

public class DashPaneStyles extends JPanel implements Observer {

	private static final long serialVersionUID = 1L;

	private JList assStylesList;

	/**
	 * Name of the style the actions work on; it starts as "Default" and keeps its last value when
	 * the selection is cleared.
	 */
	private String assNameString = "Default";
	/**
	 * Holds only style names, in manager order; the renderer resolves each name back to a style
	 * object.
	 */
	private DefaultListModel listModel = new DefaultListModel();

	/**
	 * Index order must match the "A"/"B"/"C" mapping used in the constructor, in the item listener
	 * and in update.
	 */
	private static final String[] ASS_TYPES = { "A:向下合并", "B:保持轨道结构", "C:保持字幕块独立" };
	private JComboBox assTypeComboBox;
	private JCheckBox autoFadeCheckBox;
	private JLabel lblAss;

	public DashPaneStyles() {

		setBorder(new EmptyBorder(5, 5, 5, 5));
		setBackground(ColorManager.DARK_GREY);
		setLayout(new BorderLayout(0, 5));

		JPanel stylesPane = new JPanel();
		stylesPane.setBackground(ColorManager.DARK_GREY);
		stylesPane.setOpaque(false);

		JPanel settingsPane = new JPanel();
		settingsPane.setBackground(ColorManager.DARK_GREY);
		settingsPane.setOpaque(false);
		GridBagLayout gbl_settingsPane = new GridBagLayout();
		gbl_settingsPane.columnWidths = new int[] { 0, 0, 0 };
		gbl_settingsPane.rowHeights = new int[] { 0, 0, 0, 0 };
		// Column 1 takes all extra width, so the combo box and separator stretch while the labels
		// keep their natural size.
		gbl_settingsPane.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gbl_settingsPane.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		settingsPane.setLayout(gbl_settingsPane);

		lblAss = new JLabel("ASS生成算法：");
		GridBagConstraints gbc_lblAss = new GridBagConstraints();
		gbc_lblAss.anchor = GridBagConstraints.EAST;
		gbc_lblAss.insets = new Insets(0, 0, 5, 5);
		gbc_lblAss.gridx = 0;
		gbc_lblAss.gridy = 0;
		settingsPane.add(lblAss, gbc_lblAss);

		assTypeComboBox = new JComboBox();
		assTypeComboBox.setFocusable(false);
		assTypeComboBox.setModel(new DefaultComboBoxModel(ASS_TYPES));
		// The model already selects its first entry, so a stored type other than "A", "B" or "C"
		// shows index 0 without changing the preference.
		if (Preference.getPreference().getAss_type().equals("A")) {
			assTypeComboBox.setSelectedIndex(0);
		} else if (Preference.getPreference().getAss_type().equals("B")) {
			assTypeComboBox.setSelectedIndex(1);
		} else if (Preference.getPreference().getAss_type().equals("C")) {
			assTypeComboBox.setSelectedIndex(2);
		}

		GridBagConstraints gbc_assTypeComboBox = new GridBagConstraints();
		gbc_assTypeComboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_assTypeComboBox.insets = new Insets(0, 0, 5, 0);
		gbc_assTypeComboBox.gridx = 1;
		gbc_assTypeComboBox.gridy = 0;
		settingsPane.add(assTypeComboBox, gbc_assTypeComboBox);

		JLabel label = new JLabel("淡入淡出处理：");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.anchor = GridBagConstraints.EAST;
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.gridx = 0;
		gbc_label.gridy = 1;
		settingsPane.add(label, gbc_label);

		autoFadeCheckBox = new JCheckBox("自动添加淡入淡出");
		GridBagConstraints gbc_autoFadeCheckBox = new GridBagConstraints();
		gbc_autoFadeCheckBox.insets = new Insets(0, 0, 5, 0);
		gbc_autoFadeCheckBox.anchor = GridBagConstraints.WEST;
		gbc_autoFadeCheckBox.gridx = 1;
		gbc_autoFadeCheckBox.gridy = 1;
		settingsPane.add(autoFadeCheckBox, gbc_autoFadeCheckBox);

		autoFadeCheckBox.setFocusable(false);
		autoFadeCheckBox.setOpaque(false);
		// The stored value is set before the listener is attached, so this initial state is not
		// written back to Preference.
		autoFadeCheckBox.setSelected(Preference.getPreference().isAss_auto_fade());
		autoFadeCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				Preference.getPreference().setAss_auto_fade(autoFadeCheckBox.isSelected());
			}
		});

		// Attached after the initial selection for the same reason. Only SELECTED events are
		// handled, so the DESELECTED event from each change does not write twice; for example,
		// choosing the second entry stores "B".
		assTypeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {

					switch (assTypeComboBox.getSelectedIndex()) {
					case 0:
						Preference.getPreference().setAss_type("A");
						break;
					case 1:
						Preference.getPreference().setAss_type("B");
						break;
					case 2:
						Preference.getPreference().setAss_type("C");
						break;
					}
					System.out.println(assTypeComboBox.getSelectedIndex());
				}
			}

		});

		stylesPane.setLayout(new BorderLayout(0, 0));

		JPanel styleManagePane = new JPanel();
		styleManagePane.setOpaque(false);
		styleManagePane.setBackground(ColorManager.DARK_GREY);
		styleManagePane.setLayout(new BorderLayout(0, 0));
		stylesPane.add(styleManagePane, BorderLayout.NORTH);
		JPanel styleControlBtnsPane = new JPanel(new FlowLayout());
		styleControlBtnsPane.setOpaque(false);
		styleControlBtnsPane.setBackground(ColorManager.DARK_GREY);
		styleManagePane.add(styleControlBtnsPane, BorderLayout.EAST);

		XButton addButton = new XButton("\uf067", true);
		styleControlBtnsPane.add(addButton);
		addButton.setPreferredSize(new Dimension(35, 24));
		addButton.setToolTipText("添加新样式");
		XButton editButton = new XButton("\uf040", true);
		styleControlBtnsPane.add(editButton);
		editButton.setPreferredSize(new Dimension(35, 24));
		editButton.setToolTipText("编辑选定样式");
		XButton renameButton = new XButton("\uf246", true);
		styleControlBtnsPane.add(renameButton);
		renameButton.setToolTipText("重命名选定样式");
		renameButton.setPreferredSize(new Dimension(35, 24));
		XButton copyButton = new XButton("\uf0c5", true);
		styleControlBtnsPane.add(copyButton);
		copyButton.setToolTipText("复制选定样式");
		copyButton.setPreferredSize(new Dimension(35, 24));

		// All buttons act on mouseClicked, which fires only when press and release happen on the
		// button.
		copyButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				copySelectedStyle();
			}
		});

		XButton applyAllButton = new XButton("\uf058", true);
		styleControlBtnsPane.add(applyAllButton);
		applyAllButton.setToolTipText("将选定样式应用到全部字幕");
		applyAllButton.setPreferredSize(new Dimension(35, 24));

		JLabel lblAss_1 = new JLabel("样式管理");
		lblAss_1.setFont(FontManager.GENERAL18);
		lblAss_1.setForeground(ColorManager.WHITE_ALPHA_50);
		styleManagePane.add(lblAss_1, BorderLayout.WEST);

		applyAllButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				applySelectedStyleToAllBlocks();
				// The message uses the name after the apply has finished, which is the same name
				// the blocks received.
				InfoPop.ShowInfoPop("已将 " + assNameString + " 应用到全部字幕块");

			}
		});

		renameButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				renameSelectedStyle();
			}
		});

		editButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				editSelectedStyle();
			}
		});

		addButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				addNewStyle();
			}
		});

		JScrollPane stylesScrollPane = new JScrollPane();

		stylesPane.add(stylesScrollPane, BorderLayout.CENTER);

		assStylesList = new JList();
		assStylesList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent arg0) {

				// Clearing the model, as refreshStyleList does, clears the selection; returning
				// here keeps the previous name so refreshStyleList can reselect it.
				if (assStylesList.getSelectedValue() == null) {
					return;
				}

				assNameString = assStylesList.getSelectedValue().toString();
			}
		});
		assStylesList.setFont(FontManager.GENERAL16);
		assStylesList.setFocusable(false);
		assStylesList.setBackground(ColorManager.WINDOW_GREY);
		assStylesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		assStylesList.setModel(listModel);
		// The model is still empty here, so this sets no selection; the first real selection comes
		// from refreshStyleList.
		assStylesList.setSelectedIndex(0);
		assStylesList.setCellRenderer(new StyleListCellRenderer());

		assStylesList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// By the second click the first one has already selected the row, so the editor
				// opens for the clicked style.
				if (e.getClickCount() == 2) {
					editSelectedStyle();
				}
			}
		});
		stylesScrollPane.setViewportView(assStylesList);
		stylesScrollPane.getViewport().setOpaque(false);
		stylesScrollPane.getVerticalScrollBar().setUI(new XScrollThinUI());
		stylesScrollPane.getVerticalScrollBar().setOpaque(false);
		stylesScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(10, 100));
		stylesScrollPane.setBorder(new LineBorder(ColorManager.DARKER_GREY));
		stylesScrollPane.setBackground(ColorManager.WINDOW_GREY);
		add(settingsPane, BorderLayout.NORTH);

		JSeparator separator = new JSeparator();
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.fill = GridBagConstraints.HORIZONTAL;
		// Spans both grid columns on row 2 to divide the settings rows from the style list below.
		gbc_separator.gridwidth = 2;
		gbc_separator.insets = new Insets(0, 0, 0, 5);
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 2;
		settingsPane.add(separator, gbc_separator);
		add(stylesPane, BorderLayout.CENTER);

	}

	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		if (aFlag) {
			refreshStyleList();
		}
	}

	/**
	 * Opens an editor for the style named by assNameString; creating and showing it is queued on
	 * the event thread with invokeLater.
	 */
	public void editSelectedStyle() {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				V4EditorView editorView = new V4EditorView(
						V4PlusStyleManager.getV4PlusStyleManager().getStyleByName(assNameString));
				editorView.setVisible(true);
			}
		});

	}

	/**
	 * Renames the selected style in both the list model and the style object. A cancelled or empty
	 * input, or a name any existing style already uses, ends the method without changes.
	 */
	public void renameSelectedStyle() {

		// The default style cannot be renamed
		if (assNameString.equals("Default")) {
			return;
		}

		String newNameString = JOptionPane.showInputDialog(this,
				"请输入ASS样式的名称\n不要带有特殊标点\n尽量只使用英文和数字\n不可以和其他样式的名称重复", assNameString);

		if (newNameString == null || newNameString.equals("")) {
			return;
		}

		boolean exist = false;

		for (int i = 0; i < V4PlusStyleManager.getV4PlusStyleManager().getStyleCount(); i++) {
			if (V4PlusStyleManager.getV4PlusStyleManager().getStyleByIndex(i).getStyleName().equals(newNameString)) {
				exist = true;
				break;
			}
		}

		if (exist)
			return;

		V4PlusStyle selectedStyle = V4PlusStyleManager.getV4PlusStyleManager().getStyleByName(assNameString);

		// The model row is found by the old name, so this must run before assNameString is
		// replaced.
		listModel.setElementAt(newNameString, listModel.indexOf(assNameString));
		selectedStyle.setStyleName(newNameString);
		// Keeping the field in step with the new name lets later actions and refreshes find this
		// style again.
		assNameString = newNameString;

	}

	/**
	 * Adds a copy of the selected style made by cloneStyle(false), unless the copy's name matches
	 * an existing style. The list is not touched here; it is rebuilt by refreshStyleList.
	 */
	public void copySelectedStyle() {

		V4PlusStyle selectedStyle = V4PlusStyleManager.getV4PlusStyleManager().getStyleByName(assNameString);
		V4PlusStyle newPlusStyle = selectedStyle.cloneStyle(false);

		boolean exist = false;
		for (int i = 0; i < V4PlusStyleManager.getV4PlusStyleManager().getStyleCount(); i++) {
			if (V4PlusStyleManager.getV4PlusStyleManager().getStyleByIndex(i).getStyleName()
					.equals(newPlusStyle.getStyleName())) {
				exist = true;
				break;
			}
		}

		if (exist)
			return;

		V4PlusStyleManager.getV4PlusStyleManager().addV4Style(newPlusStyle);

	}

	/**
	 * Asks for a name and adds a new style with it; returns true only when a style was added.
	 * Cancel, empty input and a duplicate name all return false.
	 */
	public boolean addNewStyle() {

		String newNameString = JOptionPane.showInputDialog(this,
				"请输入新ASS样式的名称\n不要带有特殊标点\n尽量只使用英文和数字\n不可以和其他样式的名称重复", "StyleName");

		if (newNameString == null || newNameString.equals("")) {
			return false;
		}

		boolean exist = false;

		for (int i = 0; i < V4PlusStyleManager.getV4PlusStyleManager().getStyleCount(); i++) {
			if (V4PlusStyleManager.getV4PlusStyleManager().getStyleByIndex(i).getStyleName().equals(newNameString)) {
				exist = true;
				break;
			}
		}

		if (exist)
			return false;

		V4PlusStyleManager.getV4PlusStyleManager().addV4Style(new V4PlusStyle(newNameString));
		return true;

	}

	/**
	 * Rebuilds the model from the manager and reselects the row whose name equals assNameString.
	 * Since names are added in manager order, index i is also the model row. If no name matches,
	 * nothing is selected.
	 */
	public void refreshStyleList() {

		listModel.clear();
		for (int i = 0; i < V4PlusStyleManager.getV4PlusStyleManager().getStyleCount(); i++) {
			String name = V4PlusStyleManager.getV4PlusStyleManager().getStyleByIndex(i).getStyleName();
			listModel.addElement(name);
			if (name.equals(assNameString)) {
				assStylesList.setSelectedIndex(i);
			}
		}

		System.out.println("refreshStyleList()");

	}

	/**
	 * Sets every timeline block's style to the selected name, then stores that name as the main
	 * style in Preference.
	 */
	public void applySelectedStyleToAllBlocks() {
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			Block one = Timeline.getTimeline().getBlocks().get(i);
			one.getStyleIns().setV4Style(assNameString);
		}

		Preference.getPreference().setAss_main_style(assNameString);
	}

	/**
	 * One renderer instance is configured and returned for every row, so each call must set all of
	 * its state from the arguments.
	 */
	class StyleListCellRenderer extends StyleListCell implements ListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			setStyle(V4PlusStyleManager.getV4PlusStyleManager().getStyleByName((String) value));

			// Index -1 does not refer to a list row, so it is never drawn as hovered.
			if (isSelected && index != -1) {
				setHover(true);
			} else {
				setHover(false);
			}

			return this;
		}
	}

	@Override
	public void update(Observable o, Object arg) {


		// V4管理器
		if (o instanceof V4PlusStyleManager) {
			refreshStyleList();
		}

		if (o instanceof Preference) {

			// Checked first because setSelected fires the checkbox listener, which writes the
			// value to Preference again.
			if (Preference.getPreference().isAss_auto_fade() != autoFadeCheckBox.isSelected()) {
				autoFadeCheckBox.setSelected(Preference.getPreference().isAss_auto_fade());
			}

			// The stored code is one letter while the selected item is the full combo label, so
			// the mapping below is what decides the index; "C", for example, selects index 2.
			if (!Preference.getPreference().getAss_type().equals(assTypeComboBox.getSelectedItem())) {
				if (Preference.getPreference().getAss_type().equals("A")) {
					assTypeComboBox.setSelectedIndex(0);
				} else if (Preference.getPreference().getAss_type().equals("B")) {
					assTypeComboBox.setSelectedIndex(1);
				} else if (Preference.getPreference().getAss_type().equals("C")) {
					assTypeComboBox.setSelectedIndex(2);
				}
			}
		}
	}
}

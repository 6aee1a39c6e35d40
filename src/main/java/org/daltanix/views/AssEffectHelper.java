/*
 * Builds a three-tab dialog for composing a subtitle effect descriptor. The first tab holds two
 * sliders and a pair of direction radio buttons. Its refresh button joins their current values
 * into one semicolon-separated line and writes it into the text field on the third tab. The
 * sliders and radio buttons are read only when refresh is clicked, so moving them alone leaves the
 * text unchanged.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.daltanix.views.components.NewSlider;

public class AssEffectHelper extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Text field on the third tab that receives the generated descriptor. It is created later in
	 * the constructor than the refresh listener is registered, which works because the listener
	 * reads the field only at click time.
	 */
	private JTextField textField;
	/**
	 * Groups the two direction radio buttons so that selecting one clears the other.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private NewSlider bannerSpeed;
	private NewSlider bannerEdgeAlpha;
	/**
	 * Left-to-right radio button, kept as a field so the refresh handler can read its selection.
	 * It starts selected, so the direction value is 1 until the other button is chosen.
	 */
	private JRadioButton rdbtnNewRadioButton_1;

	/**
	 * Create the dialog.
	 */
	public AssEffectHelper() {
		setBounds(100, 100, 454, 246);
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		tabbedPane.addTab("滚动字幕", null, panel, null);
		// Two grid columns and four rows. The second column's weight of 1.0 gives it all extra
		// width, and the trailing MIN_VALUE entries are the usual GridBagLayout filler.
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		// Integer slider capped at 50 that starts at 15. Its info label notes that smaller values
		// scroll faster.
		bannerSpeed = new NewSlider();
		bannerSpeed.setShowInfoLabel(true);
		bannerSpeed.setInfo("数值越小滚动越快");
		bannerSpeed.setValue_max_tolerance(50);
		bannerSpeed.setValue_max(50);
		bannerSpeed.setFloatValue(false);
		bannerSpeed.setValue(15);
		bannerSpeed.setTitle("滚动速度");
		GridBagConstraints gbc_bannerSpeed = new GridBagConstraints();
		gbc_bannerSpeed.fill = GridBagConstraints.HORIZONTAL;
		gbc_bannerSpeed.insets = new Insets(0, 0, 5, 0);
		// Spanning both columns lets the slider stretch across the whole panel width, and the
		// alpha slider below does the same.
		gbc_bannerSpeed.gridwidth = 2;
		gbc_bannerSpeed.gridx = 0;
		gbc_bannerSpeed.gridy = 0;
		panel.add(bannerSpeed, gbc_bannerSpeed);
		
		// Integer slider capped at 255 that starts at 50. Its value becomes the last field of the
		// descriptor.
		bannerEdgeAlpha = new NewSlider();
		bannerEdgeAlpha.setValue_max_tolerance(255);
		bannerEdgeAlpha.setValue_max(255);
		bannerEdgeAlpha.setValue(50);
		bannerEdgeAlpha.setFloatValue(false);
		bannerEdgeAlpha.setTitle("边缘透明度");
		GridBagConstraints gbc_bannerEdgeAlpha = new GridBagConstraints();
		gbc_bannerEdgeAlpha.fill = GridBagConstraints.HORIZONTAL;
		gbc_bannerEdgeAlpha.insets = new Insets(0, 0, 5, 0);
		gbc_bannerEdgeAlpha.gridwidth = 2;
		gbc_bannerEdgeAlpha.gridx = 0;
		gbc_bannerEdgeAlpha.gridy = 1;
		panel.add(bannerEdgeAlpha, gbc_bannerEdgeAlpha);
		
		rdbtnNewRadioButton_1 = new JRadioButton("从左向右");
		rdbtnNewRadioButton_1.setFocusable(false);
		rdbtnNewRadioButton_1.setSelected(true);
		buttonGroup.add(rdbtnNewRadioButton_1);
		GridBagConstraints gbc_rdbtnNewRadioButton_1 = new GridBagConstraints();
		gbc_rdbtnNewRadioButton_1.anchor = GridBagConstraints.WEST;
		gbc_rdbtnNewRadioButton_1.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnNewRadioButton_1.gridx = 0;
		gbc_rdbtnNewRadioButton_1.gridy = 2;
		panel.add(rdbtnNewRadioButton_1, gbc_rdbtnNewRadioButton_1);
		
		JRadioButton rdbtnNewRadioButton = new JRadioButton("从右向左");
		rdbtnNewRadioButton.setFocusable(false);
		buttonGroup.add(rdbtnNewRadioButton);
		GridBagConstraints gbc_rdbtnNewRadioButton = new GridBagConstraints();
		gbc_rdbtnNewRadioButton.insets = new Insets(0, 0, 5, 0);
		gbc_rdbtnNewRadioButton.anchor = GridBagConstraints.WEST;
		gbc_rdbtnNewRadioButton.gridx = 1;
		gbc_rdbtnNewRadioButton.gridy = 2;
		panel.add(rdbtnNewRadioButton, gbc_rdbtnNewRadioButton);
		
		JButton btnNewButton = new JButton("刷新");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Produces "Banner;speed;direction;alpha", where direction is 1 when left-to-right
				// is selected and 0 otherwise. For example, speed 15, left-to-right and alpha 50
				// give "Banner;15;1;50". It overwrites whatever the user had typed in the field.
				textField.setText(""
						+ "Banner;"
						+ bannerSpeed.getIntValue()
						+ ";"
						+ (rdbtnNewRadioButton_1.isSelected() ? 1 : 0)
						+ ";"
						+ bannerEdgeAlpha.getIntValue());
			}
		});
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnNewButton.insets = new Insets(0, 0, 0, 5);
		gbc_btnNewButton.gridx = 0;
		gbc_btnNewButton.gridy = 3;
		panel.add(btnNewButton, gbc_btnNewButton);
		
		JPanel panel_1 = new JPanel();
		tabbedPane.addTab("打字机效果", null, panel_1, null);
		
		JPanel panel_2 = new JPanel();
		tabbedPane.addTab("自定义", null, panel_2, null);
		panel_2.setLayout(new BorderLayout(0, 0));
		
		// Only component of the third tab, placed at the top so it keeps its single-line height
		// instead of filling the tab.
		textField = new JTextField();
		panel_2.add(textField, BorderLayout.NORTH);
		textField.setColumns(10);
		
		JPanel panel_3 = new JPanel();
		getContentPane().add(panel_3, BorderLayout.SOUTH);
		
		JButton btnNewButton_1 = new JButton("取消");
		btnNewButton_1.setPreferredSize(new Dimension(100, 30));
		btnNewButton_1.setFocusable(false);
		panel_3.add(btnNewButton_1);
		
		JButton okButton = new JButton("保存");
		okButton.setPreferredSize(new Dimension(100, 30));
		okButton.setFocusable(false);
		panel_3.add(okButton);
	}
}

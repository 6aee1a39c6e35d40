/*
 * Builds a Swing editor panel for one V4PlusStyle: font, colour, outline, shadow, alignment,
 * margin, scale, spacing and rotation widgets, each of which writes its value straight into the
 * current style through its own listener. setStyle is the way in: it stores the style, then pushes
 * every property back into the widgets while onlyUpdateComponent is true, so the guarded listeners
 * do not write those same values back. Until setStyle is first called the style is null, and every
 * listener that touches it returns early, so the defaults set in the constructor reach no style.
 * The copy and paste buttons move a whole style to and from its string form, and paste ends by
 * calling setStyle again so the widgets match the parsed values.
 */
package org.daltanix.views;

import com.bric.swing.ColorPicker;
import com.bric.swing.ColorSwatch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.daltanix.core.ass.ASSColor;
import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.NewSlider;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.ui.FontListCellRenderer;

/**
 * Keeps only a reference to the style it edits. Every change mutates the V4PlusStyle object handed
 * to setStyle, so any other holder of that same object sees the edits at once.
 */
public class V4ControlsPaneNew extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * The style being edited. It is null until setStyle runs, and each write path checks for null
	 * before touching it.
	 */
	private V4PlusStyle style;
	/**
	 * True only while setStyle copies style values into the widgets. Guarded listeners return
	 * early during that time, so programmatic updates are not treated as user edits.
	 */
	private boolean onlyUpdateComponent = false;
	private NewSlider setRotate;
	private NewSlider setShadowDistance;
	private NewSlider setOutlineWidth;
	private JPanel controlsPane;
	private JComboBox fontComboBox;
	private JLabel label_1;
	private JSpinner fontSizeSpinner;
	private JCheckBox checkBoxBold;
	private JCheckBox checkBoxItalic;
	private JCheckBox checkBoxUnderline;
	private JCheckBox checkBoxStrike;
	private JPanel panel;
	private JPanel borderColorPane;
	private JPanel textColorPane;
	private JCheckBox rectBorderCheckBox;
	private JPanel panel_2;
	private JPanel shadowColorPane;
	private NewSlider setMarginBottom;
	private NewSlider setTracking;
	private NewSlider setScaleX;
	private NewSlider setScaleY;
	private JPanel panel_1;
	private JRadioButton rbTL;
	private JRadioButton rbTM;
	private JRadioButton rbTR;
	private JRadioButton rbML;
	private JRadioButton rbMR;
	private JRadioButton rbBL;
	private JRadioButton rbBM;
	private JRadioButton rbBR;
	private JRadioButton rbMM;
	private NewSlider setMarginLeft;
	private NewSlider setMarginRight;
	private JLabel label_10;
	private JButton copyout;
	private JButton pastein;
	private JCheckBox softShadowCheckBox;
	/**
	 * Package-visible model behind the font list. setStyle may append a font name to it, so it can
	 * grow beyond the list it was built from.
	 */
	DefaultComboBoxModel fontComboBoxModel;

	/**
	 * Create the panel.
	 */
	public V4ControlsPaneNew() {
		// The minimum size matches the 708-wide groups plus container gaps in the horizontal
		// layout below.
		setMinimumSize(new Dimension(720, 450));

		JPanel fontPanel = new JPanel();
		fontPanel.setBorder(new TitledBorder(null, "字体", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		// The cast holds because a new JPanel uses FlowLayout by default.
		FlowLayout flowLayout = (FlowLayout) fontPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);

		// Swatch for the primary colour. It starts white and is recoloured by setStyle or by a
		// successful pick below.
		textColorPane = new ColorSwatch(8 + 16);
		textColorPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				// The picker opens on the style's current primary colour, converted from its ASS
				// form, so cancelling or confirming without changes starts from what is stored.
				Color pcolor = ColorPicker.showDialog(null, "选取字体颜色",
						ASSColor.ASSToColor(getStyle().getPrimaryColour()),
						true);
				// A null result leaves both the style and the swatch unchanged. Otherwise the
				// style gets the ASS form and the swatch gets the picked Color, which keeps the
				// two in step.
				if (pcolor != null) {
					getStyle().setPrimaryColour(ASSColor.ColorToASS(pcolor,
							true));
					textColorPane.setForeground(pcolor);
				}
			}
		});
		textColorPane.setForeground(Color.WHITE);
		fontPanel.add(textColorPane);

		fontComboBox = new JComboBox();
		// Chooses the source of the list entries once, at construction. A font outside that list
		// only appears after setStyle appends it.
		if (FontManager.isUseSysFontList())
			fontComboBoxModel = new DefaultComboBoxModel(FontManager.sysFonts);
		else
			fontComboBoxModel = new DefaultComboBoxModel(FontManager.getMyFontStringArray());
		fontComboBox
				.setModel(fontComboBoxModel);
		fontComboBox.addPopupMenuListener(new PopupMenuListener() {
			// When the popup is cancelled, whatever item is selected is written as the font name.
			// This is not guarded by onlyUpdateComponent, because setStyle never opens the popup.
			public void popupMenuCanceled(PopupMenuEvent arg0) {
				if (getStyle() == null)
					return;
				getStyle().setFontname(
						(String) fontComboBox.getSelectedItem());
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
			}
		});
		fontComboBox.setOpaque(false);
		fontComboBox.setFocusable(false);
		fontComboBox.setPreferredSize(new Dimension(240, 27));

		// The renderer's hover callback writes each hovered font name into the style while the
		// pointer moves over the list, giving a live preview. It checks only for a null style.
		FontListCellRenderer fontComboboxRenderer = new FontListCellRenderer();
		fontComboboxRenderer
				.setHoverListener(new FontListCellRenderer.FontHoverListener() {
					@Override
					public void FontHovered(String fontName) {
						if (getStyle() == null)
							return;
						getStyle().setFontname(fontName);
					}
				});
		fontComboBox.setRenderer(fontComboboxRenderer);
		// HTML tooltip of four lines, each wrapped in a font tag whose colour comes from a
		// ColorManager constant passed through ASSColor.ColorToHTML, so the legend colours follow
		// those constants.
		fontComboBox.setToolTipText(new StringBuilder("<html><font color=\"")
				.append(ASSColor.ColorToHTML(ColorManager.CJK_SC))
				.append("\">青色点代表支持简体汉字</font><br>")
				.append("<font color=\"")
				.append(ASSColor.ColorToHTML(ColorManager.CJK_TC))
				.append("\">绿色点代表支持繁体汉字</font><br>").append("<font color=\"")
				.append(ASSColor.ColorToHTML(ColorManager.CJK_J))
				.append("\">橙色点代表支持日语</font><br>").append("<font color=\"")
				.append(ASSColor.ColorToHTML(ColorManager.CJK_K))
				.append("\">粉色点代表支持韩语</font></html>").toString());
		// Preselects a default entry before any style exists. A non-editable JComboBox ignores
		// this if the name is not in the model.
		setCurrentSelectedFont("Arial");
		fontPanel.add(fontComboBox);

		label_1 = new JLabel("字号：");
		fontPanel.add(label_1);

		// Font size is limited to 8 through 256 in steps of 1, starting at 32.
		fontSizeSpinner = new JSpinner(new SpinnerNumberModel(32, 8, 256, 1));
		fontSizeSpinner.setOpaque(false);
		fontSizeSpinner.setPreferredSize(new Dimension(60, 28));
		fontSizeSpinner.setFocusable(false);
		fontSizeSpinner.setValue(32);
		fontSizeSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				// The spinner value is read back through toString and parsed as an int, so the
				// style receives a whole number; for example, 32 gives setFontsize(32).
				getStyle().setFontsize(
						Integer.parseInt(fontSizeSpinner.getValue().toString()));
			}
		});
		fontPanel.add(fontSizeSpinner);

		checkBoxBold = new JCheckBox("\u52A0\u7C97");
		checkBoxBold.setFocusable(false);
		// An ItemListener fires only when the check state actually flips, so each toggle makes
		// exactly one style write. The other three check boxes follow the same pattern.
		checkBoxBold.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setBold(checkBoxBold.isSelected());
			}
		});
		fontPanel.add(checkBoxBold);

		checkBoxItalic = new JCheckBox("\u503E\u659C");
		checkBoxItalic.setFocusable(false);
		checkBoxItalic.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setItalic(
						checkBoxItalic.isSelected());
			}
		});
		fontPanel.add(checkBoxItalic);

		checkBoxUnderline = new JCheckBox("\u4E0B\u5212\u7EBF");
		checkBoxUnderline.setFocusable(false);
		checkBoxUnderline.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setUnderline(
						checkBoxUnderline.isSelected());
			}
		});
		fontPanel.add(checkBoxUnderline);

		checkBoxStrike = new JCheckBox("\u5220\u9664\u7EBF");
		checkBoxStrike.setFocusable(false);
		checkBoxStrike.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle()
						.setStrikeOut(checkBoxStrike.isSelected());
			}
		});
		fontPanel.add(checkBoxStrike);

		controlsPane = new JPanel();
		controlsPane.setBorder(new TitledBorder(null, "\u5176\u5B83",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		GridBagLayout gbl_controlsPane = new GridBagLayout();
		// Four grid columns: 260, 52 and 260 pixels plus a zero-width end column. Components are
		// placed only in columns 0 and 2, so column 1 acts as a fixed gap. Rows 0 to 3 hold the
		// slider pairs.
		gbl_controlsPane.columnWidths = new int[] { 260, 52, 260, 0 };
		gbl_controlsPane.rowHeights = new int[] { 30, 0, 30, 30, 0 };
		gbl_controlsPane.columnWeights = new double[] { 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		gbl_controlsPane.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		controlsPane.setLayout(gbl_controlsPane);

		// Created here but placed in row 3 of the grid later, next to the rotation slider.
		setTracking = new NewSlider();
		setTracking.setTitle("字间距");
		setTracking.setMinimumSize(new Dimension(120, 30));
		setTracking.setMaximumSize(new Dimension(600, 30));
		setTracking.setPreferredSize(new Dimension(289, 30));

		setTracking.setValue_max(64);
		setTracking.setValue_max_tolerance(64);
		setTracking.setFocusable(false);
		setTracking.setValue(0);
		setTracking.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;

				// Spacing uses getValue, whereas the margin sliders below use getIntValue when
				// writing to the style.
				getStyle().setSpacing(setTracking.getValue());
			}
		});

		setMarginBottom = new NewSlider();
		setMarginBottom.setTitle("垂直边距");
		setMarginBottom.setMinimumSize(new Dimension(120, 30));
		setMarginBottom.setMaximumSize(new Dimension(600, 30));
		setMarginBottom.setPreferredSize(new Dimension(289, 30));
		// Vertical margin slider, placed at column 0, row 0, with the explanatory label beside it
		// in column 2.
		setMarginBottom.setValue_max(250);
		setMarginBottom.setValue_max_tolerance(2000);
		setMarginBottom.setFocusable(false);
		setMarginBottom.setValue(0);
		setMarginBottom.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setMarginV(
						setMarginBottom.getIntValue());
			}
		});

		GridBagConstraints gbc_setMarginBottom = new GridBagConstraints();
		gbc_setMarginBottom.fill = GridBagConstraints.HORIZONTAL;
		// The bottom and right insets of 5 separate this cell from the gap column and from the row
		// below. Right-column cells use a right inset of 0 instead.
		gbc_setMarginBottom.insets = new Insets(0, 0, 5, 5);
		gbc_setMarginBottom.gridx = 0;
		gbc_setMarginBottom.gridy = 0;
		controlsPane.add(setMarginBottom, gbc_setMarginBottom);

		label_10 = new JLabel("说明");
		// The hover tooltip on this label is where the margin rules are explained to the user.
		label_10.setToolTipText("<html>垂直边距，控制文字距离底部或者顶部的距离；<br>侧边距仅在对齐到该边时有效。</html>");
		GridBagConstraints gbc_label_10 = new GridBagConstraints();
		gbc_label_10.anchor = GridBagConstraints.WEST;
		gbc_label_10.insets = new Insets(0, 0, 5, 0);
		gbc_label_10.gridx = 2;
		gbc_label_10.gridy = 0;
		controlsPane.add(label_10, gbc_label_10);

		// Left and right margin sliders share row 1 and write marginL and marginR respectively.
		setMarginLeft = new NewSlider();
		setMarginLeft.setTitle("\u5DE6\u4FA7\u8FB9\u8DDD");
		setMarginLeft.setValue(0);

		setMarginLeft.setPreferredSize(new Dimension(289, 30));
		setMarginLeft.setMinimumSize(new Dimension(120, 30));
		setMarginLeft.setMaximumSize(new Dimension(600, 30));
		setMarginLeft.setValue_max(500);
		setMarginLeft.setValue_max_tolerance(2000);
		setMarginLeft.setFocusable(false);
		setMarginLeft.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setMarginL(
						setMarginLeft.getIntValue());
			}
		});
		GridBagConstraints gbc_setMarginLeft = new GridBagConstraints();
		gbc_setMarginLeft.fill = GridBagConstraints.HORIZONTAL;
		gbc_setMarginLeft.insets = new Insets(0, 0, 5, 5);
		gbc_setMarginLeft.gridx = 0;
		gbc_setMarginLeft.gridy = 1;
		controlsPane.add(setMarginLeft, gbc_setMarginLeft);

		setMarginRight = new NewSlider();
		setMarginRight.setValue(0);
		setMarginRight.setTitle("\u53F3\u4FA7\u8FB9\u8DDD");

		setMarginRight.setPreferredSize(new Dimension(289, 30));
		setMarginRight.setMinimumSize(new Dimension(120, 30));
		setMarginRight.setMaximumSize(new Dimension(600, 30));
		setMarginRight.setValue_max(500);
		setMarginRight.setValue_max_tolerance(2000);
		setMarginRight.setFocusable(false);
		setMarginRight.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setMarginR(
						setMarginRight.getIntValue());
			}
		});
		GridBagConstraints gbc_setMarginRight = new GridBagConstraints();
		gbc_setMarginRight.fill = GridBagConstraints.HORIZONTAL;
		gbc_setMarginRight.insets = new Insets(0, 0, 5, 0);
		gbc_setMarginRight.gridx = 2;
		gbc_setMarginRight.gridy = 1;
		controlsPane.add(setMarginRight, gbc_setMarginRight);

		setScaleX = new NewSlider();
		setScaleX.setTitle("\u6A2A\u5411\u7F29\u653E");
		setScaleX.setToolTipText("\u53CC\u51FB\u91CD\u7F6E\u4E3A100%");
		setScaleX.setMinimumSize(new Dimension(120, 30));
		setScaleX.setMaximumSize(new Dimension(600, 30));
		setScaleX.setPreferredSize(new Dimension(289, 30));
		setScaleX.setValue(100);
		setScaleX.setValue_max(500);
		setScaleX.setValue_max_tolerance(500);
		setScaleX.setFocusable(false);
		// A double click resets the slider to 100 through setValue, the same path setStyle uses,
		// so the change listener below decides whether the style receives the value.
		setScaleX.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					setScaleX.setValue(100);
				}
			}
		});

		setScaleX.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				// A slider value of 0 is written as scale 1, so the style never gets a zero scale.
				// For example, dragging to 0 stores 1, while 150 stores 150.
				if (setScaleX.getValue() == 0)
					getStyle().setScaleX(1);
				else
					getStyle().setScaleX(
							setScaleX.getValue());
			}
		});
		GridBagConstraints gbc_setScaleX = new GridBagConstraints();
		gbc_setScaleX.fill = GridBagConstraints.HORIZONTAL;
		gbc_setScaleX.insets = new Insets(0, 0, 5, 5);
		gbc_setScaleX.gridx = 0;
		gbc_setScaleX.gridy = 2;
		controlsPane.add(setScaleX, gbc_setScaleX);

		setScaleY = new NewSlider();
		setScaleY.setTitle("纵向缩放");
		setScaleY.setToolTipText("双击重置为100%");
		setScaleY.setMinimumSize(new Dimension(120, 30));
		setScaleY.setMaximumSize(new Dimension(600, 30));
		setScaleY.setPreferredSize(new Dimension(289, 30));
		setScaleY.setValue(100);
		setScaleY.setValue_max(500);
		setScaleY.setValue_max_tolerance(500);
		setScaleY.setFocusable(false);
		setScaleY.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					setScaleY.setValue(100);
				}
			}
		});
		setScaleY.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				// Same zero-to-1 mapping as the horizontal scale, applied to the vertical scale.
				if (setScaleY.getValue() == 0)
					getStyle().setScaleY(1);
				else
					getStyle().setScaleY(
							setScaleY.getValue());
			}
		});
		GridBagConstraints gbc_setScaleY = new GridBagConstraints();
		gbc_setScaleY.fill = GridBagConstraints.HORIZONTAL;
		gbc_setScaleY.insets = new Insets(0, 0, 5, 0);
		gbc_setScaleY.gridx = 2;
		gbc_setScaleY.gridy = 2;
		controlsPane.add(setScaleY, gbc_setScaleY);

		// Tracking takes the left cell of row 3. Having no bottom inset marks it as the last row.
		GridBagConstraints gbc_setTracking = new GridBagConstraints();
		gbc_setTracking.fill = GridBagConstraints.HORIZONTAL;
		gbc_setTracking.insets = new Insets(0, 0, 0, 5);
		gbc_setTracking.gridx = 0;
		gbc_setTracking.gridy = 3;
		controlsPane.add(setTracking, gbc_setTracking);

		panel = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		panel.setBorder(new TitledBorder(null, "\u63CF\u8FB9",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				null));

		// Shadow group. The click listener added next is the only shown caller that reveals the
		// soft shadow check box.
		panel_2 = new JPanel();
		// five clicks on the shadow panel reveal the soft shadow option
		panel_2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 5){
					setSoftShadowSettingVisiable(true);
				}
			}
		});
		FlowLayout flowLayout_2 = (FlowLayout) panel_2.getLayout();
		flowLayout_2.setAlignment(FlowLayout.LEFT);
		panel_2.setBorder(new TitledBorder(null, "\u9634\u5F71",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				null));

		// Holds the nine alignment radio buttons. Its GridLayout is set further down, before they
		// are added.
		panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null, "\u5BF9\u9F50",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				null));

		JPanel panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(null, "\u64CD\u4F5C",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				null));

		// The groups keep references to the panels, so panels that are filled after this point,
		// such as panel_1 and panel_3, still show their later children once setLayout runs.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(
				Alignment.LEADING).addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(panel_3, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 708, Short.MAX_VALUE)
						.addComponent(controlsPane, GroupLayout.DEFAULT_SIZE, 708, Short.MAX_VALUE)
						.addComponent(fontPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 708, Short.MAX_VALUE)
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
														.addComponent(panel_2, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
														.addComponent(panel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE))
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(panel_1, GroupLayout.PREFERRED_SIZE, 210, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap()));
		// Vertically, the outline and shadow panels stack beside the alignment panel. The
		// non-resizable parallel group lets the alignment panel stretch to the height of that
		// stack, while the controls grid is held at 167 pixels.
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(fontPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING,false)
												.addGroup(groupLayout.createSequentialGroup()
														.addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(ComponentPlacement.RELATED)
														.addComponent(panel_2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))

										.addComponent(panel_1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(controlsPane, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(panel_3, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
						.addContainerGap()));

		copyout = new JButton("\u5C06\u6837\u5F0F\u62F7\u8D1D\u4E3A\u5B57\u7B26\u4E32");
		copyout.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Copy exports the whole style through asString and hands the result to
				// Utils.copyout, then shows a confirmation dialog. Without a style nothing
				// happens.
				if (getStyle() == null)
					return;
				Utils.copyout(getStyle().asString());
				JOptionPane.showMessageDialog(null, "ASS样式字符串已经拷贝到剪贴板。");
			}
		});
		copyout.setFocusable(false);
		panel_3.add(copyout);

		pastein = new JButton("\u4ECE\u5B57\u7B26\u4E32\u8BBE\u5B9A\u6837\u5F0F");
		pastein.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The input dialog opens before the null-style check, so the user can type text
				// that is then discarded if no style is set.
				String in = JOptionPane.showInputDialog(null,
						"\u5728\u8FD9\u91CC\u7C98\u8D34\u6807\u51C6ASS\u6837\u5F0F\u5B57\u7B26\u4E32",
						"\u4ECE\u5B57\u7B26\u4E32\u8BBE\u5B9A\u6837\u5F0F",
						JOptionPane.PLAIN_MESSAGE);
				// Cancel returns null and is ignored, as is input made only of spaces. Only spaces
				// are stripped, so text containing tabs or newlines counts as input.
				if (in == null || in.replace(" ", "").equals(""))
					return;
				if (getStyle() == null)
					return;
				// Parses the pasted text into the existing style object, then calls setStyle on
				// that same object, because the parse alone does not update the widgets.
				getStyle().setAllPropertyFromString(in, false);
				setStyle(getStyle());
			}
		});
		pastein.setFocusable(false);
		panel_3.add(pastein);

		setRotate = new NewSlider();
		setRotate.setTitle("\u65CB\u8F6C");
		setRotate.setMinimumSize(new Dimension(120, 30));
		setRotate.setMaximumSize(new Dimension(600, 30));
		setRotate.setPreferredSize(new Dimension(289, 30));
		setRotate.setFocusable(false);
		setRotate.setValue(0);
		// Rotation goes from 0 to 360, and the slider value is passed unchanged to setAngle.
		setRotate.setValue_max(360);
		setRotate.setValue_max_tolerance(360);

		setRotate.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setAngle(
						setRotate.getValue());
			}
		});
		GridBagConstraints gbc_setRotate = new GridBagConstraints();
		gbc_setRotate.fill = GridBagConstraints.HORIZONTAL;
		gbc_setRotate.gridx = 2;
		gbc_setRotate.gridy = 3;
		controlsPane.add(setRotate, gbc_setRotate);

		// Buttons are added row by row into a 3x3 grid. Their alignment codes in add order are 7,
		// 8, 9, 4, 5, 6, 1, 2, 3, which lays the codes out like a numeric keypad.
		panel_1.setLayout(new GridLayout(3, 3, 0, 0));

		rbTL = new JRadioButton("\u5DE6\u4E0A");
		rbTL.setFocusable(false);
		rbTL.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				// Selecting one button in the group also fires a deselect event on the previous
				// one. The isSelected check means only the newly selected button writes its code.
				if (rbTL.isSelected()) {
					getStyle().setAlignment(7);
				}
			}
		});
		panel_1.add(rbTL);

		rbTM = new JRadioButton("\u4E2D\u4E0A");
		rbTM.setFocusable(false);
		rbTM.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if (rbTM.isSelected()) {
					getStyle().setAlignment(8);
				}
			}
		});
		panel_1.add(rbTM);

		rbTR = new JRadioButton("\u53F3\u4E0A");
		rbTR.setFocusable(false);
		rbTR.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if (rbTR.isSelected()) {
					getStyle().setAlignment(9);
				}
			}
		});
		panel_1.add(rbTR);

		rbML = new JRadioButton("\u5DE6\u4E2D");
		rbML.setFocusable(false);
		rbML.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if (rbML.isSelected()) {
					getStyle().setAlignment(4);
				}
			}
		});
		panel_1.add(rbML);

		rbMM = new JRadioButton("\u6B63\u4E2D");
		rbMM.setFocusable(false);
		rbMM.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if (rbMM.isSelected()) {
					getStyle().setAlignment(5);
				}
			}
		});
		panel_1.add(rbMM);

		rbMR = new JRadioButton("\u53F3\u4E2D");
		rbMR.setFocusable(false);
		rbMR.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if (rbMR.isSelected()) {
					getStyle().setAlignment(6);
				}
			}
		});
		panel_1.add(rbMR);

		rbBL = new JRadioButton("\u5DE6\u4E0B");
		rbBL.setFocusable(false);
		rbBL.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if (rbBL.isSelected()) {
					getStyle().setAlignment(1);
				}
			}
		});
		panel_1.add(rbBL);

		rbBM = new JRadioButton("\u4E2D\u4E0B");
		rbBM.setFocusable(false);
		rbBM.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if (rbBM.isSelected()) {
					getStyle().setAlignment(2);
				}
			}
		});
		panel_1.add(rbBM);

		rbBR = new JRadioButton("\u53F3\u4E0B");
		rbBR.setFocusable(false);
		rbBR.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if (rbBR.isSelected()) {
					getStyle().setAlignment(3);
				}
			}
		});
		panel_1.add(rbBR);

		// The group keeps exactly one alignment selected. That is what makes the single write per
		// change, described above, hold.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rbTL);
		buttonGroup.add(rbTM);
		buttonGroup.add(rbTR);
		buttonGroup.add(rbML);
		buttonGroup.add(rbMM);
		buttonGroup.add(rbMR);
		buttonGroup.add(rbBL);
		buttonGroup.add(rbBM);
		buttonGroup.add(rbBR);
		// Sets the default selection while the style is still null, so the listener returns early
		// and no alignment code is written.
		rbBM.setSelected(true);

		shadowColorPane = new ColorSwatch(8 + 16);
		shadowColorPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				// Same pick flow as the text colour, but it reads and writes the back colour,
				// which this panel shows as the shadow colour.
				Color pcolor = ColorPicker.showDialog(null, "选取字体颜色",
						ASSColor.ASSToColor(getStyle()
								.getBackColour()), true);
				if (pcolor != null) {
					getStyle().setBackColour(ASSColor.ColorToASS(pcolor,
							true));
					shadowColorPane.setForeground(pcolor);
				}
			}
		});
		// Semi-transparent dark placeholder shown until setStyle supplies the real back colour.
		shadowColorPane.setForeground(new Color(10, 10, 10, 180));
		panel_2.add(shadowColorPane);

		setShadowDistance = new NewSlider();
		setShadowDistance.setTitle("\u8DDD\u79BB");
		setShadowDistance.setPreferredSize(new Dimension(256, 30));
		setShadowDistance.setValue(10);
		setShadowDistance.setValue_max(50);
		// Distance starts at 10. The two limits differ here, 50 and 400, as they do for the margin
		// sliders.
		setShadowDistance.setValue_max_tolerance(400);
		setShadowDistance.setFocusable(false);
		setShadowDistance.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setShadow(
						setShadowDistance.getValue());
			}
		});
		panel_2.add(setShadowDistance);

		// Starts hidden, but its state is still set by setStyle and still writes useSoftShadow
		// when toggled once visible.
		softShadowCheckBox = new JCheckBox("柔化阴影");
		softShadowCheckBox.setFocusable(false);
		softShadowCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				if(softShadowCheckBox.isSelected())
					getStyle().setUseSoftShadow(true);
				else
					getStyle().setUseSoftShadow(false);
			}
		});
		softShadowCheckBox.setVisible(false);
		panel_2.add(softShadowCheckBox);
		
		// Outline colour swatch, the same size as the other two swatches (8 + 16 equals 24).
		borderColorPane = new ColorSwatch(24);
		borderColorPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				Color pcolor = ColorPicker.showDialog(null, "选取字体颜色",
						ASSColor.ASSToColor(getStyle()
								.getOutlineColour()), true);
				if (pcolor != null) {
					getStyle().setOutlineColour(ASSColor.ColorToASS(pcolor,
							true));
					borderColorPane.setForeground(pcolor);
				}
			}
		});
		borderColorPane.setForeground(new Color(20,20,20,240));
		panel.add(borderColorPane);

		setOutlineWidth = new NewSlider();
		setOutlineWidth.setTitle("\u5BBD\u5EA6");
		setOutlineWidth.setValue_max(10);
		setOutlineWidth.setValue_max_tolerance(50);
		setOutlineWidth.setPreferredSize(new Dimension(256, 30));
		// Outline width defaults to 8, within the slider's limit of 10.
		setOutlineWidth.setValue(8);

		setOutlineWidth.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				getStyle().setOutline(
						setOutlineWidth.getValue());
			}
		});
		panel.add(setOutlineWidth);
		
		rectBorderCheckBox = new JCheckBox("矩形边框");
		rectBorderCheckBox.setFocusable(false);
		rectBorderCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (onlyUpdateComponent)
					return;
				if (getStyle() == null)
					return;
				// Checked writes border style 3 and unchecked writes 1. setStyle maps back only 3
				// to checked, so any other stored value shows unchecked, and re-toggling then
				// writes 1.
				if(rectBorderCheckBox.isSelected())
					getStyle().setBorderStyle(3);
				else
					getStyle().setBorderStyle(1);
			}
		});
		panel.add(rectBorderCheckBox);
		
		
		// The layout is installed last, after every child panel has been built and filled.
		setLayout(groupLayout);
	}

	/**
	 * Shows or hides the soft shadow check box without changing its selection or the style.
	 */
	public void setSoftShadowSettingVisiable(boolean dis){
		softShadowCheckBox.setVisible(dis);
	}
	public V4PlusStyle getStyle() {
		return style;
	}

	/**
	 * The argument must be non-null, because its font name is read straight away. Each widget is
	 * then set from the style while onlyUpdateComponent blocks the guarded listeners.
	 */
	public void setStyle(V4PlusStyle s) {
		style = s;
		// Set before the first widget change, because each setSelected or setValue below can fire
		// a listener that would otherwise write the value back into the style.
		onlyUpdateComponent = true;
		boolean inMyList = false;
		// Linear search of the model for the style's font name, stopping at the first equal entry.
		for(int i=0;i<fontComboBoxModel.getSize();i++){
			if(style.getFontname().equals(fontComboBoxModel.getElementAt(i))){
				inMyList = true;
				break;
			}
		}
		// A non-editable JComboBox ignores setSelectedItem for a value not in its model. Appending
		// the missing name first lets it be selected, and each name is appended only once, since a
		// repeat call finds it.
		if(!inMyList){
			fontComboBoxModel.addElement(style.getFontname());
		}
		// This is not guarded by the flag, but selection alone fires none of the listeners that
		// write the font name.
		setCurrentSelectedFont(style.getFontname());
		fontSizeSpinner.setValue(style.getFontsize());
		textColorPane
				.setForeground(ASSColor.ASSToColor(style
						.getPrimaryColour()));
		borderColorPane
				.setForeground(ASSColor.ASSToColor(style
						.getOutlineColour()));
		shadowColorPane.setForeground(ASSColor.ASSToColor(style
				.getBackColour()));
		checkBoxBold.setSelected(style.isBold());
		checkBoxItalic.setSelected(style.isItalic());
		checkBoxUnderline.setSelected(style.isUnderline());
		checkBoxStrike.setSelected(style.isStrikeOut());
		// The scale, spacing and angle getters are cast to int for the sliders, so any fractional
		// part is dropped; for example, 120.7 shows as 120.
		setScaleX.setValue((int)style.getScaleX());
		setScaleY.setValue((int)style.getScaleY());
		setTracking.setValue((int)style.getSpacing());
		setRotate.setValue((int)style.getAngle());
		
		// Only border style 3 checks the box. Any other value leaves it unchecked.
		if(style.getBorderStyle() == 3){
			rectBorderCheckBox.setSelected(true);
		}else{
			rectBorderCheckBox.setSelected(false);
		}
		
		setOutlineWidth
				.setValue(style.getOutline());
		setShadowDistance
				.setValue(style.getShadow());
		softShadowCheckBox.setSelected(style.isUseSoftShadow());
		setMarginLeft.setValue(style.getMarginL());
		setMarginBottom.setValue(style.getMarginV());
		setMarginRight.setValue(style.getMarginR());
		// The inverse of the radio button listeners. A value outside 1 to 9 matches no case and
		// leaves the previous selection in place.
		switch (style.getAlignment()) {
		case 1:
			rbBL.setSelected(true);
			break;
		case 2:
			rbBM.setSelected(true);
			break;
		case 3:
			rbBR.setSelected(true);
			break;
		case 4:
			rbML.setSelected(true);
			break;
		case 5:
			rbMM.setSelected(true);
			break;
		case 6:
			rbMR.setSelected(true);
			break;
		case 7:
			rbTL.setSelected(true);
			break;
		case 8:
			rbTM.setSelected(true);
			break;
		case 9:
			rbTR.setSelected(true);
			break;
		}
		// Cleared only after every widget has been updated, so user edits made from this point on
		// reach the style again.
		onlyUpdateComponent = false;
	}

	/**
	 * Selects the font name in the list and tells the renderer which row is selected, keeping its
	 * highlight in step with the selection.
	 */
	public void setCurrentSelectedFont(String fontname) {
		fontComboBox.setSelectedItem(fontname);
		FontListCellRenderer renderer = (FontListCellRenderer) fontComboBox
				.getRenderer();
		// If the name is not in the model, the selection does not change and the renderer receives
		// the index of whatever remains selected, or -1 if nothing is.
		renderer.setMouseOverFontCellIndex(fontComboBox.getSelectedIndex());
	}

}

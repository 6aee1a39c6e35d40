/*
 * Builds a modal settings dialog for exporting subtitles as an XML sequence plus PNG images, with
 * a live preview above and the export options below. Every control writes straight into the shared
 * XmlConfig singleton, and the preview panel reads its size, frame rate, preview text and style
 * back from that singleton on each paint. Changes that affect the picture call onChange, which
 * queues a repaint on the Swing event thread so that background threads and style listeners can
 * use it too. The Start button checks the path and sequence name, stores them in XmlConfig and
 * records STAT_OK, which a caller can read through getState once the modal dialog returns.
 * showVideoSnapshot grabs a frame from the player on a separate thread so the preview can draw it
 * behind the subtitle.
 */
package org.daltanix.core.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.FramerateComboboxModel;
import org.daltanix.core.ass.V4StyleChangeListener;
import org.daltanix.graphics.SafetyFrameRenderer;
import org.daltanix.graphics.SubtitleRenderer;
import org.daltanix.graphics.V4StyleRenderer;
import org.daltanix.main.PlayerManager;
import org.daltanix.utils.Utils;
import org.daltanix.views.ColorManager;
import org.daltanix.views.V4ControlsPaneNew;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.ui.XSplitPanUI;

/**
 * Implements V4StyleChangeListener so that edits to the shared style object redraw the preview
 * through onChange.
 */
public class ExportXmlAndPngConfig extends JDialog implements V4StyleChangeListener{

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private ExportXmlPreviewPane previewPane;
	private JScrollPane previewScrollPane;
	private V4ControlsPaneNew controlPane;
	/**
	 * Shared by the checkboxes, which switch its 4:3 guide, and by the preview paint, which
	 * resizes it to the drawn video area before rendering.
	 */
	private SafetyFrameRenderer safetyFrameRenderer;
	/**
	 * Mirrors the snapshot checkbox; the paint method draws the snapshot only when this is true
	 * and a snapshot exists.
	 */
	private boolean showSnapshot = true;
	/**
	 * Filled by the GetSnapshot thread; stays null until the first grab finishes, and the preview
	 * shows a waiting message while it is null.
	 */
	private BufferedImage videoSnapshot;
	
	/********************************************************
	 *	返回状态
	 *******************************************************/
	public static final int STAT_CANCEL = 0;
	public static final int STAT_OK = 1;
	/**
	 * Starts as cancel, so closing the window with its close button leaves the state as cancel.
	 * Only the Start button sets STAT_OK.
	 */
	private int state = STAT_CANCEL;
	private JTextField txtarctime;
	private JCheckBox show43FrameCheckBox;
	private JCheckBox showFrameCheckBox;
	private JTextField outputPath;
	private JTextArea infoTextArea;
	private JComboBox resolutionComboBox;
	private JComboBox fpsCombobox;
	private JComboBox softwareComboBox;
	private JComboBox XmlOutputFormatComboBox;
	private JSpinner heightSpinner;
	private JSpinner widthSpinner;
	private JTextField xmlSeqName;
	private JCheckBox showSnapshotCheckBox;
	private JCheckBox writePngMetaCheckBox;

	/**
	 * Create the dialog.
	 */
	public ExportXmlAndPngConfig() {
		setIconImage(IMG.ICON);
		setTitle("XML+PNG序列 - 输出设置");
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Created with a placeholder size; the preview calls setResolution with the real drawn
		// size before each render.
		safetyFrameRenderer = new SafetyFrameRenderer(1280, 720);
		setBounds(100, 100, 1050, 760);
		setMinimumSize(new Dimension(800, 660));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(5, 0));
		JSplitPane splitPane = new JSplitPane();
				splitPane.setUI(new XSplitPanUI()); 	//设置splitPan UI
				splitPane.setDividerSize(10);		//设置分割条尺寸
				splitPane.setBorder(null);
				// Gives the preview only a tenth of any extra height, so most of the resizing goes
				// to the settings area below.
				splitPane.setResizeWeight(0.1);
				splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
				contentPanel.add(splitPane, BorderLayout.CENTER);
				
						/*******************************************
						 * 		--------------------------
						 * 		|	|					 |
						 * 		|	|					 |
						 * 		|	|					 |
						 * 		|---|					 |
						 * 		|---|-------------------
						 * 		|						 
						 * 		|						 
						 * 		--------------------------
						 *******************************************/
				previewPane = new ExportXmlPreviewPane();
				previewPane.setToolTipText("双击画面切换原始大小/自适应");
				previewScrollPane = new JScrollPane(previewPane);
				previewScrollPane.setPreferredSize(new Dimension(800, 400));
				previewScrollPane.setMinimumSize(new Dimension(800, 240));
				previewScrollPane.setBorder(new LineBorder(Color.RED));
				// A double click switches between the two view modes. A 10x10 preferred size marks
				// fit mode, because the scroll viewport stretches a view that is smaller than
				// itself to fill it. The configured video size gives one-to-one pixels with
				// scrollbars. revalidate is needed so that the scroll pane lays out again with the
				// new preferred size.
				previewPane.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							if (previewPane.getPreferredSize().width == 10 && previewPane.getPreferredSize().height == 10) 
								previewPane.setPreferredSize(new Dimension(XmlConfig.getXmlConfig().getVideoWidth(), XmlConfig.getXmlConfig().getVideoHeight()));
							else previewPane.setPreferredSize(new Dimension(10, 10));
							previewScrollPane.revalidate();
						}
					}
				});
			splitPane.setLeftComponent(previewScrollPane);
				JPanel panel2 = new JPanel(new BorderLayout());
			splitPane.setRightComponent(panel2);
					JPanel assSetting = new JPanel(new BorderLayout());
					assSetting.setBorder(new TitledBorder(null, "\u6837\u5F0F\u8BBE\u5B9A", TitledBorder.CENTER, TitledBorder.TOP, null, null));
								JScrollPane scrollPane = new JScrollPane();
								scrollPane.setBorder(null);
							assSetting.add(scrollPane, BorderLayout.CENTER);
				panel2.add(assSetting, BorderLayout.CENTER);
		        controlPane = new V4ControlsPaneNew();
				// The control pane edits the same style object that the preview renders, and the
				// dialog registers on that object at the end of the constructor, so edits appear
				// in the preview.
				controlPane.setStyle(XmlConfig.getXmlConfig().getStyle());
				scrollPane.setViewportView(controlPane);
						JPanel panel = new JPanel();
					panel2.add(panel, BorderLayout.NORTH);
				JLabel lblStyleName = new JLabel("\u9884\u89C8\u6587\u672C");
				panel.add(lblStyleName);
						txtarctime = new JTextField();
						// A caret listener fires on every caret move, including clicks and the
						// setText call just below, not only on edits. Each event copies the whole
						// text into XmlConfig and repaints.
						txtarctime.addCaretListener(new CaretListener() {
							public void caretUpdate(CaretEvent e) {
								XmlConfig.getXmlConfig().setPreviewText(txtarctime.getText());
								onChange();
							}
						});
						txtarctime.setText(XmlConfig.getXmlConfig().getPreviewText());
						txtarctime.setPreferredSize(new Dimension(300, 24));
					panel.add(txtarctime);
						show43FrameCheckBox = new JCheckBox("\u663E\u793A4:3\u5B89\u5168\u7EBF");
						// Set before the listener is attached, so no event fires and the safety
						// renderer keeps its own 4:3 setting at this point.
						show43FrameCheckBox.setSelected(false);
						show43FrameCheckBox.setFocusable(false);
						show43FrameCheckBox.addItemListener(new ItemListener() {
							public void itemStateChanged(ItemEvent e) {
								safetyFrameRenderer.setDisplay43(show43FrameCheckBox.isSelected());
								onChange();
							}
						});
							showFrameCheckBox = new JCheckBox("\u663E\u793A\u5B89\u5168\u7EBF");
							showFrameCheckBox.addChangeListener(new ChangeListener() {
								public void stateChanged(ChangeEvent e) {
									onChange();
								}
							});
							showSnapshotCheckBox = new JCheckBox("\u663E\u793A\u622A\u56FE");
							showSnapshotCheckBox.setFocusable(false);
							// The listener is attached before setSelected(true), so the change
							// from the default unselected state fires it once, setting
							// showSnapshot to true and queuing a repaint.
							showSnapshotCheckBox.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									showSnapshot = showSnapshotCheckBox.isSelected();
									onChange();
								}
							});
							showSnapshotCheckBox.setSelected(true);
						panel.add(showSnapshotCheckBox);
					showFrameCheckBox.setSelected(true);
					showFrameCheckBox.setFocusable(false);
				panel.add(showFrameCheckBox);
			panel.add(show43FrameCheckBox);
					JPanel panel_1 = new JPanel();
				panel2.add(panel_1, BorderLayout.SOUTH);
				panel_1.setLayout(new BorderLayout(0, 0));
				JLabel label_4 = new JLabel("\u8F93\u51FA\u8DEF\u5F84\uFF1A");
			panel_1.add(label_4, BorderLayout.WEST);
				outputPath = new JTextField();
				// The initial output path is the stored directory joined with the stored file base
				// name plus ".xml"; the Start button later splits it back into these two parts.
				java.io.File xFile = new File(XmlConfig.getXmlConfig().getPATH(), XmlConfig.getXmlConfig().getXmlFileNameString() + ".xml");
	            outputPath.setText(xFile.getAbsolutePath());
			panel_1.add(outputPath);
				JButton chooseLocationBtn = new JButton("\u9009\u62E9\u4FDD\u5B58\u4F4D\u7F6E");
				chooseLocationBtn.addActionListener(new ActionListener() {		
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// The dialog opens in the stored directory only when one is set and still
						// exists; otherwise it opens in the platform default.
						FileDialog dialog = new FileDialog(ExportXmlAndPngConfig.this, "选择字幕保存位置", FileDialog.SAVE);
						if (!XmlConfig.getXmlConfig().getPATH().equals("")) {
							File pathFile = new File(XmlConfig.getXmlConfig().getPATH());
							if (pathFile.exists()) dialog.setDirectory(pathFile.getAbsolutePath());
						}
						dialog.setFile(XmlConfig.getXmlConfig().getXmlFileNameString() + ".xml");
						dialog.setPreferredSize(new Dimension(900, 500));
						dialog.setModal(true);
						dialog.setAlwaysOnTop(true);
						dialog.setVisible(true);
						// getFile returns null when the dialog is cancelled, so the path stays
						// unchanged. PATH is updated at once, and Start overwrites it again from
						// the text field.
						if (dialog.getFile() != null) {
							File file = new File(dialog.getDirectory(), dialog.getFile());
							XmlConfig.getXmlConfig().setPATH(dialog.getDirectory());
							outputPath.setText(file.getAbsolutePath());
							System.out.println(file.getAbsolutePath());
						}
					}
				});
			panel_1.add(chooseLocationBtn, BorderLayout.EAST);
				JScrollPane scrollPane_1 = new JScrollPane();
				scrollPane_1.setBorder(null);
				scrollPane_1.setPreferredSize(new Dimension(270, 100));
			panel2.add(scrollPane_1, BorderLayout.WEST);
						JPanel xmlSetting = new JPanel();
					scrollPane_1.setViewportView(xmlSetting);
					xmlSetting.setBorder(new TitledBorder(null, "XML\u8F93\u51FA\u8BBE\u5B9A", TitledBorder.CENTER, TitledBorder.TOP, null, null));
					GridBagLayout gbl_xmlSetting = new GridBagLayout();
					// Minimum widths for the label and value columns; column 1 takes all extra
					// width through its weight of 1.0.
					gbl_xmlSetting.columnWidths = new int[]{79, 44};
					// Ten rows, all zero except row 8, which is held at 62 pixels for the wrapped
					// info text. The last row weight, Double.MIN_VALUE, puts any leftover height
					// in an empty final row so the fields stay at the top.
					gbl_xmlSetting.rowHeights = new int[10];
					gbl_xmlSetting.rowHeights[8] = 62;
					gbl_xmlSetting.columnWeights = new double[]{0.0, 1.0};
					gbl_xmlSetting.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
					xmlSetting.setLayout(gbl_xmlSetting);
							JLabel label_7 = new JLabel("\u5E8F\u5217\u540D\u79F0\uFF1A");
							label_7.setHorizontalAlignment(SwingConstants.RIGHT);
							GridBagConstraints gbc_label_7 = new GridBagConstraints();
							gbc_label_7.anchor = GridBagConstraints.EAST;
							gbc_label_7.insets = new Insets(0, 0, 5, 5);
							gbc_label_7.gridx = 0;
							gbc_label_7.gridy = 0;
						xmlSetting.add(label_7, gbc_label_7);
							xmlSeqName = new JTextField();
							xmlSeqName.setToolTipText("<html>\u5728\u8FD9\u91CC\u8F93\u5165\u5E8F\u5217\u540D\u79F0<br>\u8BE5\u540D\u79F0\u5C06\u5728\u5F71\u89C6\u7F16\u8F91\u8F6F\u4EF6\u4E2D\u663E\u793A<br>\u63A8\u8350\u53EA\u7528\u4E2D\u82F1\u6587\u3001\u6570\u5B57\u3001\u4E0B\u5212\u7EBF\uFF0C\u5C3D\u91CF\u4E0D\u7528\u7279\u6B8A\u7B26\u53F7</html>");
							xmlSeqName.setColumns(10);
							xmlSeqName.setText(XmlConfig.getXmlConfig().getNAME());
							GridBagConstraints gbc_xmlSeqName = new GridBagConstraints();
							gbc_xmlSeqName.insets = new Insets(0, 0, 5, 0);
							gbc_xmlSeqName.fill = GridBagConstraints.HORIZONTAL;
							gbc_xmlSeqName.gridx = 1;
							gbc_xmlSeqName.gridy = 0;
						xmlSetting.add(xmlSeqName, gbc_xmlSeqName);
							JLabel label_6 = new JLabel("\u753B\u9762\u9884\u8BBE\uFF1A");
							label_6.setHorizontalAlignment(SwingConstants.RIGHT);
							GridBagConstraints gbc_label_6 = new GridBagConstraints();
							gbc_label_6.anchor = GridBagConstraints.EAST;
							gbc_label_6.insets = new Insets(0, 0, 5, 5);
							gbc_label_6.gridx = 0;
							gbc_label_6.gridy = 1;
						xmlSetting.add(label_6, gbc_label_6);
							resolutionComboBox = new JComboBox<String>();
							resolutionComboBox.setFocusable(false);
							resolutionComboBox.setModel(new DefaultComboBoxModel(XmlConfig.ResolutionPreset));
							// Selected before the item listener is attached, so this choice does
							// not change the spinners; the spinner values set later pick the
							// matching preset instead.
							resolutionComboBox.setSelectedIndex(7);
							GridBagConstraints gbc_resolutionComboBox = new GridBagConstraints();
							gbc_resolutionComboBox.insets = new Insets(0, 0, 5, 0);
							gbc_resolutionComboBox.fill = GridBagConstraints.HORIZONTAL;
							gbc_resolutionComboBox.gridx = 1;
							gbc_resolutionComboBox.gridy = 1;
						xmlSetting.add(resolutionComboBox, gbc_resolutionComboBox);
							JLabel label = new JLabel("\u753B\u9762\u5BBD\u5EA6\uFF1A");
							label.setHorizontalAlignment(SwingConstants.RIGHT);
							GridBagConstraints gbc_label = new GridBagConstraints();
							gbc_label.anchor = GridBagConstraints.EAST;
							gbc_label.insets = new Insets(0, 0, 5, 5);
							gbc_label.gridx = 0;
							gbc_label.gridy = 2;
						xmlSetting.add(label, gbc_label);
							widthSpinner = new JSpinner();
							widthSpinner.setFocusable(false);
							widthSpinner.setOpaque(false);
							// Width is limited to 64 to 12800 in steps of 1, and height below to
							// 48 to 12800. The spinner listeners rely on these models holding
							// whole numbers when they parse the value text.
							widthSpinner.setModel(new SpinnerNumberModel(1920, 64, 12800, 1));
							GridBagConstraints gbc_widthSpinner = new GridBagConstraints();
							gbc_widthSpinner.fill = GridBagConstraints.HORIZONTAL;
							gbc_widthSpinner.insets = new Insets(0, 0, 5, 0);
							gbc_widthSpinner.gridx = 1;
							gbc_widthSpinner.gridy = 2;
						xmlSetting.add(widthSpinner, gbc_widthSpinner);
							JLabel label_1 = new JLabel("\u753B\u9762\u9AD8\u5EA6\uFF1A");
							label_1.setHorizontalAlignment(SwingConstants.RIGHT);
							GridBagConstraints gbc_label_1 = new GridBagConstraints();
							gbc_label_1.anchor = GridBagConstraints.EAST;
							gbc_label_1.insets = new Insets(0, 0, 5, 5);
							gbc_label_1.gridx = 0;
							gbc_label_1.gridy = 3;
						xmlSetting.add(label_1, gbc_label_1);
							heightSpinner = new JSpinner();
							heightSpinner.setOpaque(false);
							heightSpinner.setFocusable(false);
							heightSpinner.setModel(new SpinnerNumberModel(1080, 48, 12800, 1));
							GridBagConstraints gbc_heightSpinner = new GridBagConstraints();
							gbc_heightSpinner.fill = GridBagConstraints.HORIZONTAL;
							gbc_heightSpinner.insets = new Insets(0, 0, 5, 0);
							gbc_heightSpinner.gridx = 1;
							gbc_heightSpinner.gridy = 3;
						xmlSetting.add(heightSpinner, gbc_heightSpinner);
							JLabel label_3 = new JLabel("\u5E27\u901F\u7387\uFF1A");
							label_3.setHorizontalAlignment(SwingConstants.RIGHT);
							GridBagConstraints gbc_label_3 = new GridBagConstraints();
							gbc_label_3.anchor = GridBagConstraints.EAST;
							gbc_label_3.insets = new Insets(0, 0, 5, 5);
							gbc_label_3.gridx = 0;
							gbc_label_3.gridy = 4;
						xmlSetting.add(label_3, gbc_label_3);
							fpsCombobox = new JComboBox<Float>();
							// Attached before the model is set. setSelectedItem below fires it
							// only if the stored rate differs from the model's current selection,
							// and then it writes that same rate back to XmlConfig.
							fpsCombobox.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									XmlConfig.getXmlConfig().setFramerate((Float) fpsCombobox.getSelectedItem());
								}
							});
							fpsCombobox.setFocusable(false);
							fpsCombobox.setModel(new FramerateComboboxModel());
							fpsCombobox.setSelectedItem(XmlConfig.getXmlConfig().getFramerate());
							GridBagConstraints gbc_fpsCombobox = new GridBagConstraints();
							gbc_fpsCombobox.insets = new Insets(0, 0, 5, 0);
							gbc_fpsCombobox.fill = GridBagConstraints.HORIZONTAL;
							gbc_fpsCombobox.gridx = 1;
							gbc_fpsCombobox.gridy = 4;
						xmlSetting.add(fpsCombobox, gbc_fpsCombobox);
						writePngMetaCheckBox = new JCheckBox("\u5199\u5165PNG\u5143\u6570\u636E");
						writePngMetaCheckBox.setSelected(XmlConfig.getXmlConfig().isWritePngMeta());
						writePngMetaCheckBox.addItemListener(new ItemListener() {
							@Override
							public void itemStateChanged(ItemEvent arg0) {
								XmlConfig.getXmlConfig().setWritePngMeta(writePngMetaCheckBox.isSelected());
							}
						});
						
							JLabel label_2 = new JLabel("\u56FE\u50CF\u683C\u5F0F\uFF1A");
							label_2.setHorizontalAlignment(SwingConstants.RIGHT);
							GridBagConstraints gbc_label_2 = new GridBagConstraints();
							gbc_label_2.anchor = GridBagConstraints.EAST;
							gbc_label_2.insets = new Insets(0, 0, 5, 5);
							gbc_label_2.gridx = 0;
							gbc_label_2.gridy = 5;
						xmlSetting.add(label_2, gbc_label_2);
							XmlOutputFormatComboBox = new JComboBox<String>();
							XmlOutputFormatComboBox.setFocusable(false);
							// A single fixed entry, shown disabled, so there is nothing to choose
							// here.
							XmlOutputFormatComboBox.setModel(new DefaultComboBoxModel(new String[] {"PNG\u5E8F\u5217"}));
							XmlOutputFormatComboBox.setEnabled(false);
							GridBagConstraints gbc_XmlOutputFormatComboBox = new GridBagConstraints();
							gbc_XmlOutputFormatComboBox.insets = new Insets(0, 0, 5, 0);
							gbc_XmlOutputFormatComboBox.fill = GridBagConstraints.HORIZONTAL;
							gbc_XmlOutputFormatComboBox.gridx = 1;
							gbc_XmlOutputFormatComboBox.gridy = 5;
						xmlSetting.add(XmlOutputFormatComboBox, gbc_XmlOutputFormatComboBox);
						writePngMetaCheckBox.setFocusable(false);
						writePngMetaCheckBox.setToolTipText("<html>\u5199\u5165\u5143\u6570\u636E\u6709\u52A9\u4E8E\u4ECA\u540E\u5355\u72EC\u4FEE\u6539\u6B64\u56FE\u7247\u4E2D\u7684\u6587\u672C<br>\u800C\u4E0D\u7528\u5C06\u6574\u4E2A\u5DE5\u7A0B\u90FD\u91CD\u65B0\u6E32\u67D3\u4E00\u904D<br>\u5199\u5165\u5143\u6570\u636E\u51E0\u4E4E\u4E0D\u4F1A\u589E\u52A0\u6587\u4EF6\u5927\u5C0F<br>\u4F46\u662F\u6E32\u67D3\u901F\u5EA6\u4F1A\u7A0D\u6162\u4E00\u70B9<br>\u5982\u679C\u786E\u8BA4\u6587\u5B57\u5185\u5BB9\u65E0\u9700\u4FEE\u6539\uFF0C\u5219\u65E0\u9700\u5199\u5165\u5143\u6570\u636E</html>");
						GridBagConstraints gbc_writePngMetaCheckBox = new GridBagConstraints();
						gbc_writePngMetaCheckBox.anchor = GridBagConstraints.WEST;
						gbc_writePngMetaCheckBox.insets = new Insets(0, 0, 5, 0);
						gbc_writePngMetaCheckBox.gridx = 1;
						gbc_writePngMetaCheckBox.gridy = 6;
						xmlSetting.add(writePngMetaCheckBox, gbc_writePngMetaCheckBox);
							JLabel label_5 = new JLabel("\u5E94\u7528\u8F6F\u4EF6\uFF1A");
							label_5.setHorizontalAlignment(SwingConstants.RIGHT);
							GridBagConstraints gbc_label_5 = new GridBagConstraints();
							gbc_label_5.anchor = GridBagConstraints.EAST;
							gbc_label_5.insets = new Insets(0, 0, 5, 5);
							gbc_label_5.gridx = 0;
							gbc_label_5.gridy = 7;
						xmlSetting.add(label_5, gbc_label_5);
							softwareComboBox = new JComboBox<String>();
							softwareComboBox.setFocusable(false);
							softwareComboBox.setModel(new DefaultComboBoxModel(new String[] {"Final Cut Pro 7", "Premiere", "After Effects", "Vegas", "Edius"}));
							// Shows a note for the chosen application by comparing the lowercased
							// name with each entry. An entry with no match leaves the previous
							// note in place.
							softwareComboBox.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent arg0) {
									String app = softwareComboBox.getSelectedItem().toString();
									if (app.toLowerCase().equals("final cut pro 7")) infoTextArea.setText("支持Final Cut Pro 7，如果你使用FCPX，请使用FCPXML输出工具。");
									if (app.toLowerCase().equals("premiere")) infoTextArea.setText("支持Premiere CS6 - CC2017及以上版本，早期版本未测试不保证效果。");
									if (app.toLowerCase().equals("after effects")) infoTextArea.setText("支持After Effects CS6 - CC2017及以上版本，早期版本未测试不保证效果。");
									if (app.toLowerCase().equals("vegas")) infoTextArea.setText("支持Vegas 10 - 13及以上版本，早期版本未测试不保证效果。");
									if (app.toLowerCase().equals("edius")) infoTextArea.setText("支持Edius 6 - 8及以上版本，早期版本未测试不保证效果。输出路径中不要包含中文和特殊字符！");
								}
							});
							// The model already selects its first entry, so this call fires no
							// item event. That matters because infoTextArea is only created below,
							// and the listener would otherwise run while it is still null.
							softwareComboBox.setSelectedIndex(0);
							GridBagConstraints gbc_softwareComboBox = new GridBagConstraints();
							gbc_softwareComboBox.insets = new Insets(0, 0, 5, 0);
							gbc_softwareComboBox.fill = GridBagConstraints.HORIZONTAL;
							gbc_softwareComboBox.gridx = 1;
							gbc_softwareComboBox.gridy = 7;
						xmlSetting.add(softwareComboBox, gbc_softwareComboBox);
							infoTextArea = new JTextArea();
							// Set as disabled and not editable, so the note cannot be focused or
							// changed; it is updated only by the application listener.
							infoTextArea.setPreferredSize(new Dimension(100, 45));
							infoTextArea.setText("\u652F\u6301Final Cut Pro 7\uFF0C\u5982\u679C\u4F60\u4F7F\u7528FCPX\uFF0C\u8BF7\u4F7F\u7528FCPXML\u8F93\u51FA\u5DE5\u5177\u3002");
							infoTextArea.setOpaque(false);
							infoTextArea.setLineWrap(true);
							infoTextArea.setEnabled(false);
							infoTextArea.setEditable(false);
							GridBagConstraints gbc_infoTextArea = new GridBagConstraints();
							gbc_infoTextArea.anchor = GridBagConstraints.NORTH;
							gbc_infoTextArea.gridwidth = 2;
							gbc_infoTextArea.fill = GridBagConstraints.HORIZONTAL;
							gbc_infoTextArea.gridx = 0;
							gbc_infoTextArea.gridy = 8;
						xmlSetting.add(infoTextArea, gbc_infoTextArea);
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
			JLabel infoLbl = new JLabel();
			infoLbl.setText("如果制作双语字幕，请分轨输出，PNG不会自动回换行");
			buttonPane.add(infoLbl);
			JButton cancelButton = new JButton("\u53D6\u6D88");
			cancelButton.setPreferredSize(new Dimension(100, 30));
			cancelButton.setFocusable(false);
			// Records cancel and hides the dialog, which lets the modal setVisible call in the
			// caller return.
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					setState(STAT_CANCEL);
					setVisible(false);
				}
			});
			JButton button = new JButton("\u5E2E\u52A9");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Utils.openLinkInBrowser("http://docs.example/export-to-nles.html");
				}
			});
			button.setPreferredSize(new Dimension(100, 30));
			button.setFocusable(false);
		buttonPane.add(button);
			buttonPane.add(cancelButton);
					JButton okButton = new JButton("\u5F00\u59CB");
					okButton.setFocusable(false);
					// The checks run in order and stop at the first failure: empty path, a parent
					// folder that is missing or absent, a name not ending in ".xml"
					// (case-sensitive, so ".XML" fails), and then an empty sequence name. Nothing
					// is written to XmlConfig until all of them pass.
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (outputPath.getText().trim().equals("")) {
				               	 JOptionPane.showMessageDialog(null, "请选择正确的输出位置。", "未填写输出位置", JOptionPane.ERROR_MESSAGE);
					              return;
				            }
							java.io.File xmlFile = new File(outputPath.getText());
			                // getParentFile is null for a bare file name with no folder, such as
			                // "out.xml", and that is rejected the same way as a folder that does
			                // not exist.
			                if (xmlFile.getParentFile() == null || !xmlFile.getParentFile().exists()) {
			                    JOptionPane.showMessageDialog(null, "请选择正确的输出位置。", "输出位置不存在", JOptionPane.ERROR_MESSAGE);
			                    return;
			                }
			                if (!outputPath.getText().endsWith(".xml")) {
			                    JOptionPane.showMessageDialog(null, "文件名必须以.xml结束。", "文件名错误", JOptionPane.ERROR_MESSAGE);
			                    return;
			                }
			                if (xmlSeqName.getText().trim().equals("")) {
			                	JOptionPane.showMessageDialog(null, "必须要填写序列名称，\n这将有助于你在非编软件中辨识该XML序列。", "XML序列名未填写", JOptionPane.ERROR_MESSAGE);
				              return;
			                }
			                XmlConfig.getXmlConfig().setNAME(xmlSeqName.getText());
			                // Only the base name is kept, so "/a/b/seq1.xml" is stored as "seq1".
			                // The directory of the path in the text field is stored in PATH.
			                XmlConfig.getXmlConfig().setPATH(xmlFile.getParentFile().getAbsolutePath());
			                XmlConfig.getXmlConfig().setXmlFileNameString(FilenameUtils.getBaseName(xmlFile.getName()));
					        // The state is set before the closing animation starts, so it is
					        // already STAT_OK when the dialog stops being visible.
					        setState(STAT_OK);
					        new WindowSlideDownAndDisappear(ExportXmlAndPngConfig.this).start();
						}
					});
				okButton.setPreferredSize(new Dimension(200, 30));
			buttonPane.add(okButton);
			
			// Acts only on entries containing "x", split at the first "x": "1280x720" gives width
			// "1280" and height "720". Setting the width spinner fires its listener while the
			// height is still the old value, so that listener looks up the mixed pair first, and
			// the height update follows it.
			resolutionComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent arg0) {
					if (resolutionComboBox.getSelectedItem().toString().contains("x")) {
						String sr = resolutionComboBox.getSelectedItem().toString();
						String w = sr.substring(0, sr.indexOf("x"));
						String h = sr.substring(sr.indexOf("x") + 1);
						if (w.equals(widthSpinner.getValue()) && h.equals(heightSpinner.getValue())) return;
						else {
							widthSpinner.setValue(Integer.parseInt(w));
							heightSpinner.setValue(Integer.parseInt(h));
							// Only in one-to-one mode is the preferred size set again to the new
							// video size. In fit mode the 10x10 marker is left as it is.
							if (previewPane.getPreferredSize().width != 10 && previewPane.getPreferredSize().height != 10) {
								previewPane.setPreferredSize(new Dimension(XmlConfig.getXmlConfig().getVideoWidth(), XmlConfig.getXmlConfig().getVideoHeight()));
								previewScrollPane.revalidate();
							}
						}
					}
				}
			});
			
			// Stores the new width, repaints, then selects the preset whose text equals "width x
			// height". For example, 1920 and 1080 match an entry "1920x1080" if the list has one.
			// If none matches, it selects entry 0 and, in one-to-one mode, resizes the preview. A
			// matching preset returns early, so the resize here is skipped in that case.
			widthSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					XmlConfig.getXmlConfig().setVideoWidth(Integer.parseInt(widthSpinner.getValue().toString()));
					onChange();
					for (int i = 0; i < XmlConfig.ResolutionPreset.length; i++){
						if (XmlConfig.ResolutionPreset[i].equals(widthSpinner.getValue() + "x" + heightSpinner.getValue())){
							resolutionComboBox.setSelectedIndex(i);
							return;
						}
					}
					resolutionComboBox.setSelectedIndex(0);
					if (previewPane.getPreferredSize().width != 10 && previewPane.getPreferredSize().height != 10) {
						previewPane.setPreferredSize(new Dimension(XmlConfig.getXmlConfig().getVideoWidth(), XmlConfig.getXmlConfig().getVideoHeight()));
						previewScrollPane.revalidate();
					}
				}
			});
			// Fires the width listener only if the stored width differs from the model's 1920. The
			// height listener is not attached yet at this point, so the preset lookup here still
			// uses the model's height.
			widthSpinner.setValue(XmlConfig.getXmlConfig().getVideoWidth());
			
			// Mirrors the width listener for height, with the same preset lookup, fallback to
			// entry 0 and one-to-one resize.
			heightSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					XmlConfig.getXmlConfig().setVideoHeight(Integer.parseInt(heightSpinner.getValue().toString()));
					onChange();
					for (int i = 0; i < XmlConfig.ResolutionPreset.length; i++){
						if (XmlConfig.ResolutionPreset[i].equals(widthSpinner.getValue() + "x" + heightSpinner.getValue())){
							resolutionComboBox.setSelectedIndex(i);
							return;
						}
					}
					resolutionComboBox.setSelectedIndex(0);
					if (previewPane.getPreferredSize().width != 10 && previewPane.getPreferredSize().height != 10) {
						previewPane.setPreferredSize(new Dimension(XmlConfig.getXmlConfig().getVideoWidth(), XmlConfig.getXmlConfig().getVideoHeight()));
						previewScrollPane.revalidate();
					}
				}
			});
			// Same as for width: it fires only when the stored height differs from 1080, and then
			// it also settles the preset selection for the stored pair.
			heightSpinner.setValue(XmlConfig.getXmlConfig().getVideoHeight());
			
			
			//设置位置
			Utils.setCenterOnScreen(ExportXmlAndPngConfig.this);
			
			// Attached last, after all the controls exist, so style events only arrive once the
			// preview pane is ready to repaint.
			XmlConfig.getXmlConfig().getStyle().addStyleChangeListener(this);
	}
	
	/**
	 * Meant to be read after the modal dialog returns: STAT_OK only after a successful Start, and
	 * STAT_CANCEL otherwise.
	 */
	public int getState(){
		return state;
	}
	
	private void setState(int state){
		this.state = state;
	}
	
	/**
	 * Draws a checkerboard background, a video area fitted to the panel with the original aspect
	 * ratio, the optional snapshot, the subtitle rendered at full video size and then scaled down,
	 * and the optional safety frame.
	 */
	class ExportXmlPreviewPane extends JPanel {
		private static final long serialVersionUID = 3500289993367125852L;
		
		/**
		 * Size in pixels of each checkerboard square.
		 */
		private int gap = 16;
		private SubtitleRenderer subtitleRenderer = new V4StyleRenderer();
		
		public ExportXmlPreviewPane(){}
		
		private BufferedImage subtitleImage;
		
		@Override
		protected void paintComponent(Graphics g) {
			// The subtitle image is rebuilt on every paint, so text, size and style changes always
			// show.
			subtitleImage = null;
			g.clearRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, getWidth(), getHeight());
			int ny = 0;
			g.setColor(ColorManager.BLACKE_ALPHA_30);
			// Each row fills every other square, and odd rows move one square to the right. With a
			// width of 64, the even rows fill x = 0, 32 and 64, and the odd rows fill 16, 48 and
			// 80.
			while (ny * gap <= getHeight()) {
				for (int nx = 0; nx * gap <= getWidth(); nx += 2) {
					if (ny % 2 == 0) {
						g.fillRect(nx * gap, ny * gap, gap, gap);
					} else {
						g.fillRect((nx + 1) * gap, ny * gap, gap, gap);
					}
				}
				ny++;
			}
			
			int vw = 0, vh = 0, vx = 0, vy = 0;
			g.setColor(ColorManager.WHITE_ALPHA_150);
			// Compares the panel height with the height the video would need at the full panel
			// width. For a 1920x1080 video in an 800x400 panel: 800/1920*1080 = 450, which is more
			// than 400. So the height is fixed at vh = 400, vw = 400/1080*1920 = 711, and vx =
			// (800-711)/2 = 44.
			if (((float)getWidth() / XmlConfig.getXmlConfig().getVideoWidth() * XmlConfig.getXmlConfig().getVideoHeight()) > getHeight()) {//左右辅助黑区
				vh = getHeight();
				vw = (int)((float)vh / XmlConfig.getXmlConfig().getVideoHeight() * XmlConfig.getXmlConfig().getVideoWidth());
				vx = (getWidth() - vw) / 2;
				if (showSnapshot && videoSnapshot != null) g.drawImage(videoSnapshot, vx, 0, vw, vh, null);
				else g.fillRect(vx, 0, vw, vh);
				
				subtitleImage = subtitleRenderer.renderToImage(
						XmlConfig.getXmlConfig().getVideoWidth(), 
						XmlConfig.getXmlConfig().getVideoHeight(), 
						XmlConfig.getXmlConfig().getPreviewText(), 
						XmlConfig.getXmlConfig().getStyle());
				g.drawImage(subtitleImage, vx, 0, vw, vh, null);
				
				if (showFrameCheckBox.isSelected()) {
					// The safety frame is rendered at the drawn size rather than the video size,
					// so its lines keep their on-screen thickness.
					safetyFrameRenderer.setResolution(vw, vh);
					g.drawImage(safetyFrameRenderer.render(), vx, 0, vw, vh, null);
				}
			} else {//上下辅助黑区
				// The panel is tall enough, so the width is fixed instead. In an 800x500 panel: vw
				// = 800, vh = 450, and vy = (500-450)/2 = 25.
				vw = getWidth();
				vh = (int)((float)vw / XmlConfig.getXmlConfig().getVideoWidth() * XmlConfig.getXmlConfig().getVideoHeight());
				vy = (getHeight() - vh) / 2;
				if (showSnapshot && videoSnapshot != null) g.drawImage(videoSnapshot, 0, vy, vw, vh, null);
				else g.fillRect(0, vy, vw, vh);
				
				subtitleImage = subtitleRenderer.renderToImage(
						XmlConfig.getXmlConfig().getVideoWidth(), 
						XmlConfig.getXmlConfig().getVideoHeight(), 
						XmlConfig.getXmlConfig().getPreviewText(), XmlConfig.getXmlConfig().getStyle());
				g.drawImage(subtitleImage, 0, vy, vw, vh, null);
				
				if (showFrameCheckBox.isSelected()) {
					safetyFrameRenderer.setResolution(vw, vh);
					g.drawImage(safetyFrameRenderer.render(), 0, vy, vw, vh, null);
				}
			}
			//显示画面尺寸
			g.setFont(FontManager.GENERAL16);
			g.setColor(ColorManager.WHITE_ALPHA_150);
			// The message depends only on whether a snapshot exists, not on the checkbox, so it
			// also shows while snapshots are turned off.
			if (videoSnapshot == null) g.drawString("正在准备视频截图…", 5, getHeight() - 6);
			g.drawString("画面尺寸：" + XmlConfig.getXmlConfig().getVideoWidth() + "x" + XmlConfig.getXmlConfig().getVideoHeight(), 5, 20);
		}
	}
	
	//获取画面截图
	class GetSnapshot extends Thread {
		@Override
		public void run() {
			// Runs off the event thread; onChange then moves the repaint back onto the event
			// thread.
			videoSnapshot = PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().getSnapshot();
			onChange();
		}
	}
	
	//生成截图
	public void showVideoSnapshot() {
		// Each call starts a new thread, and whichever grab finishes last is the one the preview
		// shows.
		new GetSnapshot().start();
	}
	
	@Override
	public void onChange() {
		// Queued with invokeLater so it can be called from any thread, including the snapshot
		// thread and style listeners, while the repaint itself runs on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				previewPane.repaint();
			}
		});
	}
}

/*
 * Builds a modal dialog where the user ticks subtitle formats, picks per-format encodings and
 * options plus one shared frame rate, and then writes every ticked format in a single pass. The
 * constructor only lays out widgets and wires two buttons. Export then reads the current widget
 * state, creates a folder beside the loaded video, and calls each ticked format's encode step and
 * then its save step in a fixed order. Afterwards it replaces the dialog's contents with a
 * completion label and starts a slide-down animation. The format widgets are fields so that Export
 * can read them after construction.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.FramerateComboboxModel;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.srt.SRTCore;
import org.daltanix.core.subtype.AvidDsCapCore;
import org.daltanix.core.subtype.EncoreCore;
import org.daltanix.core.subtype.ExcelCore;
import org.daltanix.core.subtype.LrcCore;
import org.daltanix.core.subtype.MicroDVDCore;
import org.daltanix.core.subtype.PlainTextCore;
import org.daltanix.core.subtype.SpruceSTLCore;
import org.daltanix.core.subtype.TimedTextCore;
import org.daltanix.core.subtype.WebVTTCore;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.Utils;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

public class ExportDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Frame-rate selector. Its selected item's text is parsed as a float in Export and passed only
	 * to the formats marked with an asterisk.
	 */
	private JComboBox fps;
	private JCheckBox chckbxSrt;
	private JCheckBox chckbxMicroDvd;
	private JCheckBox chckbxEncore;
	/**
	 * Encoding choices for SRT. The selected string is handed unchanged to the SRT save call, so
	 * the item texts must stay names that the save step accepts.
	 */
	private JComboBox srtEncoding;
	private JCheckBox chckbxExcel;
	private JCheckBox checkbxPlainText;
	private JCheckBox chckbxWebvtt;
	private JPanel panel_1;
	private JLabel label;
	private JLabel label_1;
	private JCheckBox chckbxTtext;
	private JComboBox plainTextEncoding;
	private JComboBox webvttEncoding;
	private JLabel lblsubtitleexport;
	private JCheckBox chckbxAvidDsCap;
	private JLabel lblMpegPart;
	private JLabel label_2;
	private JComboBox dscapEncoding;
	/**
	 * Choosing NTSC or PAL here picks the Encore timecode mode, as described in Export.
	 */
	private JComboBox encoreSetting;
	/**
	 * Whether Encore lines are numbered. It starts ticked.
	 */
	private JCheckBox encoreWithIndix;
	private JCheckBox chckbxSpruceStl;
	private JLabel lblfps_1;
	private JCheckBox chckbxLrc;
	private JCheckBox chckbxVideostudio;
	private JLabel lblvideostudioProutf;
	private JLabel lblbom;

	/**
	 * Create the dialog.
	 */
	public ExportDialog() {
		setIconImage(IMG.ICON);
		// The minimum height is 30 pixels less than the initial height, so the user can shrink the
		// dialog slightly. The minimum width equals the initial width.
		setMinimumSize(new Dimension(630, 580));
		setBounds(0, 0, 630, 610);
		setTitle("导出字幕文件");
		// Closing the window only hides it, but Cancel and the end of Export dispose it. The
		// dialog is modal, so the caller's setVisible(true) blocks until one of these happens.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setModal(true);
		JPanel panel = new JPanel();
		// Outer titled panel. All format rows go inside it through the GridBagLayout set up
		// further down.
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "字幕格式选择", TitledBorder.CENTER, TitledBorder.TOP,
				null, new Color(187, 187, 187)));

		panel_1 = new JPanel();
		// The cast works because a new JPanel uses FlowLayout by default. Right alignment puts the
		// Cancel and Export buttons at the bottom-right.
		FlowLayout flowLayout = (FlowLayout) panel_1.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		lblsubtitleexport = new JLabel("文件会保存到“视频文件名_Subtitle_Export”文件夹中");
 
		
		JPanel panel_2 = new JPanel();
		// panel_2 holds the frame-rate row and is left-aligned, unlike the button row.
		FlowLayout flowLayout_1 = (FlowLayout) panel_2.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		// The content pane stacks four parts top to bottom: the frame-rate row, the format panel,
		// the hint label, and the button row. All four stretch to the same width.
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(panel, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 618, Short.MAX_VALUE)
						.addComponent(panel_2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 618, Short.MAX_VALUE)
						.addComponent(lblsubtitleexport, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 618, Short.MAX_VALUE)
						.addComponent(panel_1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 618, Short.MAX_VALUE))
					.addContainerGap())
		);
		// Only the format panel can grow vertically, with a preferred height of 466. The
		// frame-rate row and the button row are kept at their preferred heights, so extra window
		// height all goes to the format grid.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panel_2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(panel, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(lblsubtitleexport)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(panel_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
 

		JLabel lblfps = new JLabel("帧速率（FPS）:");
		panel_2.add(lblfps);

		fps = new JComboBox();
		panel_2.add(fps);
		fps.setFocusable(false);
		// The combo's items come from FramerateComboboxModel. Index 3 is whatever that model holds
		// at that position, and it must exist or setSelectedIndex throws.
		fps.setModel(new FramerateComboboxModel());
		fps.setSelectedIndex(3);
		
		JLabel label_3 = new JLabel("下方带*号格式需指定帧速率");
		panel_2.add(label_3);
		
		// The label's text is a single glyph drawn with the icon font set below, so it needs that
		// font to render as an icon.
		JLabel infoLbl = new JLabel("\uf059");
		panel_2.add(infoLbl);
		infoLbl.setHorizontalAlignment(SwingConstants.CENTER);
		infoLbl.setFont(FontManager.ICONFONT14);
		// The tooltip points users to the file menu for exports to editing applications, because
		// none of those formats are produced by this dialog.
		infoLbl.setToolTipText("<html>勾选你需要的格式，可以一次性导出"
				+ "<br><br><b>导出到Premiere、FCP7、Edius、Vegas、AE不在这里!!<br>请使用文件“菜单”-“导出非编数据交换格式”-“FCP XML + 位图序列”"
				+ "<br><br>导出到FCPX不在这里!!<br>请使用文件“菜单”-“导出非编数据交换格式”-“Final Cut Pro X - FCPXML”</b></html>");
 

		JButton cancel = new JButton("取消");

		cancel.setPreferredSize(new Dimension(80, 29));
		cancel.setFocusable(false);
		panel_1.add(cancel);

		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Leaves without writing anything. Disposing the modal dialog lets the caller's
				// blocked setVisible call return.
				dispose();
			}

		});

		JButton submit = new JButton("导出");
		submit.setFocusable(false);
		panel_1.add(submit);
		submit.setPreferredSize(new Dimension(150, 29));

		// Uses an ActionListener, so any completed press of the button exports, even when the
		// pointer moves between press and release.
		submit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				Export();
			}
		});

		GridBagLayout gbl_panel = new GridBagLayout();
		
		// Five entries describe four real columns; the trailing 0 and Double.MIN_VALUE entries
		// follow GridBagLayout's array convention. Column 0 is a spacer, and columns 1 and 2 get
		// minimum widths of 175 and 160. Column 3 carries the only non-zero weight, so it absorbs
		// all extra width.
		gbl_panel.columnWidths = new int[]{0, 175, 160, 140, 0};
		// Thirteen rows are used. Row 0 is a 10-pixel top gap, row 1 holds the column headings,
		// and rows 2 to 12 hold one format each.
		gbl_panel.rowHeights = new int[] { 10, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		gbl_panel.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		panel.setLayout(gbl_panel);
		
		label_2 = new JLabel("    ");
		GridBagConstraints gbc_label_2 = new GridBagConstraints();
		// This blank label spans all 13 rows in column 0 and acts as a fixed left indent for the
		// grid.
		gbc_label_2.gridheight = 13;
		gbc_label_2.insets = new Insets(0, 0, 0, 5);
		gbc_label_2.gridx = 0;
		gbc_label_2.gridy = 0;
		panel.add(label_2, gbc_label_2);
		
		label = new JLabel("字幕格式");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.fill = GridBagConstraints.HORIZONTAL;
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.gridx = 1;
		gbc_label.gridy = 1;
		panel.add(label, gbc_label);
		
		label_1 = new JLabel("格式选项/文件编码");
		GridBagConstraints gbc_label_1 = new GridBagConstraints();
		gbc_label_1.fill = GridBagConstraints.HORIZONTAL;
		// The heading spans columns 2 and 3 because some rows put an encoding combo in column 2
		// and an extra option or note in column 3.
		gbc_label_1.gridwidth = 2;
		gbc_label_1.insets = new Insets(0, 0, 5, 0);
		gbc_label_1.gridx = 2;
		gbc_label_1.gridy = 1;
		panel.add(label_1, gbc_label_1);

		chckbxSrt = new JCheckBox("SRT");
		chckbxSrt.setPreferredSize(new Dimension(100, 25));
		chckbxSrt.setMinimumSize(new Dimension(100, 25));
		chckbxSrt.setFocusable(false);
		// SRT is the only format ticked by default, so pressing Export straight away writes just
		// an SRT file.
		chckbxSrt.setSelected(true);

		GridBagConstraints gbc_chckbxSrt = new GridBagConstraints();
		gbc_chckbxSrt.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxSrt.anchor = GridBagConstraints.NORTH;
		gbc_chckbxSrt.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxSrt.gridx = 1;
		gbc_chckbxSrt.gridy = 2;
		panel.add(chckbxSrt, gbc_chckbxSrt);
		
		srtEncoding = new JComboBox();
		GridBagConstraints gbc_srtEncoding = new GridBagConstraints();
		gbc_srtEncoding.fill = GridBagConstraints.HORIZONTAL;
		gbc_srtEncoding.insets = new Insets(0, 0, 5, 5);
		gbc_srtEncoding.gridx = 2;
		gbc_srtEncoding.gridy = 2;
		panel.add(srtEncoding, gbc_srtEncoding);
		srtEncoding.setFocusable(false);
		srtEncoding.setModel(new DefaultComboBoxModel(new String[] { "GBK", "GB18030", "BIG5", "UTF-8", "UTF-8 (BOM)","UTF-16" }));
		// Index 4 selects "UTF-8 (BOM)" from the list above.
		srtEncoding.setSelectedIndex(4);

		chckbxMicroDvd = new JCheckBox("Micro DVD *");
		chckbxMicroDvd.setPreferredSize(new Dimension(100, 25));
		chckbxMicroDvd.setMinimumSize(new Dimension(100, 25));
		chckbxMicroDvd.setFocusable(false);

		GridBagConstraints gbc_chckbxMicroDvd = new GridBagConstraints();
		gbc_chckbxMicroDvd.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxMicroDvd.anchor = GridBagConstraints.NORTH;
		gbc_chckbxMicroDvd.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxMicroDvd.gridx = 1;
		gbc_chckbxMicroDvd.gridy = 3;
		panel.add(chckbxMicroDvd, gbc_chckbxMicroDvd);
		
		chckbxSpruceStl = new JCheckBox("Spruce STL");
		chckbxSpruceStl.setPreferredSize(new Dimension(100, 25));
		chckbxSpruceStl.setMinimumSize(new Dimension(100, 25));
		chckbxSpruceStl.setFocusable(false);
		GridBagConstraints gbc_chckbxSpruceStl = new GridBagConstraints();
		gbc_chckbxSpruceStl.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxSpruceStl.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxSpruceStl.gridx = 1;
		gbc_chckbxSpruceStl.gridy = 4;
		panel.add(chckbxSpruceStl, gbc_chckbxSpruceStl);


		lblfps_1 = new JLabel("固定使用30fps时间码");
		GridBagConstraints gbc_lblfps_1 = new GridBagConstraints();
		gbc_lblfps_1.anchor = GridBagConstraints.WEST;
		gbc_lblfps_1.gridwidth = 2;
		gbc_lblfps_1.insets = new Insets(0, 0, 5, 0);
		gbc_lblfps_1.gridx = 2;
		gbc_lblfps_1.gridy = 4;
		panel.add(lblfps_1, gbc_lblfps_1);
		
		// This format is written by the SRT code with extension "utf" and a fixed encoding, so it
		// has no encoding selector of its own.
		chckbxVideostudio = new JCheckBox("会声会影(*.UTF)");
		chckbxVideostudio.setPreferredSize(new Dimension(100, 25));
		chckbxVideostudio.setMinimumSize(new Dimension(100, 25));
		chckbxVideostudio.setFocusable(false);
		GridBagConstraints gbc_chckbxVideostudio = new GridBagConstraints();
		gbc_chckbxVideostudio.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxVideostudio.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxVideostudio.gridx = 1;
		gbc_chckbxVideostudio.gridy = 5;
		panel.add(chckbxVideostudio, gbc_chckbxVideostudio);
		
		lblvideostudioProutf = new JLabel("适用于会声会影的字幕格式，文件扩展名为*.utf");
		GridBagConstraints gbc_lblvideostudioProutf = new GridBagConstraints();
		gbc_lblvideostudioProutf.anchor = GridBagConstraints.WEST;
		gbc_lblvideostudioProutf.gridwidth = 2;
		gbc_lblvideostudioProutf.insets = new Insets(0, 0, 5, 0);
		gbc_lblvideostudioProutf.gridx = 2;
		gbc_lblvideostudioProutf.gridy = 5;
		panel.add(lblvideostudioProutf, gbc_lblvideostudioProutf);

		chckbxAvidDsCap = new JCheckBox("Avid DS Caption *");
		chckbxAvidDsCap.setPreferredSize(new Dimension(100, 25));
		chckbxAvidDsCap.setMinimumSize(new Dimension(100, 25));
		chckbxAvidDsCap.setFocusable(false);
		GridBagConstraints gbc_chckbxAvidDsCap = new GridBagConstraints();
		gbc_chckbxAvidDsCap.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxAvidDsCap.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxAvidDsCap.gridx = 1;
		gbc_chckbxAvidDsCap.gridy = 6;
		panel.add(chckbxAvidDsCap, gbc_chckbxAvidDsCap);
		
		dscapEncoding = new JComboBox();
		dscapEncoding.setModel(new DefaultComboBoxModel(new String[] { "UTF-8", "UTF-16LE" }));
		// Index 1 selects "UTF-16LE".
		dscapEncoding.setSelectedIndex(1);
		dscapEncoding.setFocusable(false);
		GridBagConstraints gbc_dscapEncoding = new GridBagConstraints();
		gbc_dscapEncoding.insets = new Insets(0, 0, 5, 5);
		gbc_dscapEncoding.fill = GridBagConstraints.HORIZONTAL;
		gbc_dscapEncoding.gridx = 2;
		gbc_dscapEncoding.gridy = 6;
		panel.add(dscapEncoding, gbc_dscapEncoding);
		
		lblbom = new JLabel("此文件格式均带有BOM");
		GridBagConstraints gbc_lblbom = new GridBagConstraints();
		gbc_lblbom.anchor = GridBagConstraints.WEST;
		gbc_lblbom.insets = new Insets(0, 0, 5, 0);
		gbc_lblbom.gridx = 3;
		gbc_lblbom.gridy = 6;
		panel.add(lblbom, gbc_lblbom);
		

		chckbxEncore = new JCheckBox("Encore *");
		chckbxEncore.setPreferredSize(new Dimension(100, 25));
		chckbxEncore.setMinimumSize(new Dimension(100, 25));
		chckbxEncore.setFocusable(false);
		GridBagConstraints gbc_chckbxEncore = new GridBagConstraints();
		gbc_chckbxEncore.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxEncore.anchor = GridBagConstraints.NORTH;
		gbc_chckbxEncore.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxEncore.gridx = 1;
		gbc_chckbxEncore.gridy = 7;
		panel.add(chckbxEncore, gbc_chckbxEncore);

		encoreSetting = new JComboBox();
		encoreSetting.setModel(new DefaultComboBoxModel(new String[] { "NTSC", "PAL" }));
		// Index 1 selects PAL, so Encore uses plain SMPTE timecode unless NTSC is chosen.
		encoreSetting.setSelectedIndex(1);
		encoreSetting.setFocusable(false);
		GridBagConstraints gbc_encoreSetting = new GridBagConstraints();
		gbc_encoreSetting.insets = new Insets(0, 0, 5, 5);
		gbc_encoreSetting.fill = GridBagConstraints.HORIZONTAL;
		gbc_encoreSetting.gridx = 2;
		gbc_encoreSetting.gridy = 7;
		panel.add(encoreSetting, gbc_encoreSetting);


		encoreWithIndix = new JCheckBox("带行编号");
		encoreWithIndix.setFocusable(false);
		encoreWithIndix.setSelected(true);
		GridBagConstraints gbc_encoreWithIndix = new GridBagConstraints();
		gbc_encoreWithIndix.anchor = GridBagConstraints.WEST;
		gbc_encoreWithIndix.insets = new Insets(0, 0, 5, 0);
		gbc_encoreWithIndix.gridx = 3;
		gbc_encoreWithIndix.gridy = 7;
		panel.add(encoreWithIndix, gbc_encoreWithIndix);

		 
		chckbxWebvtt = new JCheckBox("WebVTT");
		chckbxWebvtt.setPreferredSize(new Dimension(100, 25));
		chckbxWebvtt.setMinimumSize(new Dimension(100, 25));
		chckbxWebvtt.setFocusable(false);
		GridBagConstraints gbc_chckbxWebvtt = new GridBagConstraints();
		gbc_chckbxWebvtt.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxWebvtt.anchor = GridBagConstraints.NORTH;
		gbc_chckbxWebvtt.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxWebvtt.gridx = 1;
		gbc_chckbxWebvtt.gridy = 8;
		panel.add(chckbxWebvtt, gbc_chckbxWebvtt);
		
		webvttEncoding = new JComboBox();
		webvttEncoding.setModel(new DefaultComboBoxModel(new String[] {"GBK", "GB18030", "BIG5", "UTF-8","UTF-16"}));
		// Index 3 selects "UTF-8". The WebVTT list has no BOM variant, unlike the SRT list.
		webvttEncoding.setSelectedIndex(3);
		webvttEncoding.setFocusable(false);
		GridBagConstraints gbc_webvttEncoding = new GridBagConstraints();
		gbc_webvttEncoding.insets = new Insets(0, 0, 5, 5);
		gbc_webvttEncoding.fill = GridBagConstraints.HORIZONTAL;
		gbc_webvttEncoding.gridx = 2;
		gbc_webvttEncoding.gridy = 8;
		panel.add(webvttEncoding, gbc_webvttEncoding);

		chckbxTtext = new JCheckBox("TTEXT");
		chckbxTtext.setPreferredSize(new Dimension(100, 25));
		chckbxTtext.setMinimumSize(new Dimension(100, 25));
		chckbxTtext.setFocusable(false);
		GridBagConstraints gbc_chckbxTtext = new GridBagConstraints();
		gbc_chckbxTtext.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxTtext.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxTtext.gridx = 1;
		gbc_chckbxTtext.gridy = 9;
		panel.add(chckbxTtext, gbc_chckbxTtext);

		
		lblMpegPart = new JLabel("MPEG-4 Part 17/3GPP Timed Text");
		GridBagConstraints gbc_lblMpegPart = new GridBagConstraints();
		gbc_lblMpegPart.anchor = GridBagConstraints.WEST;
		gbc_lblMpegPart.gridwidth = 2;
		gbc_lblMpegPart.insets = new Insets(0, 0, 5, 0);
		gbc_lblMpegPart.gridx = 2;
		gbc_lblMpegPart.gridy = 9;
		panel.add(lblMpegPart, gbc_lblMpegPart);

		
		chckbxLrc = new JCheckBox("LRC");
		chckbxLrc.setPreferredSize(new Dimension(100, 25));
		chckbxLrc.setMinimumSize(new Dimension(100, 25));
		chckbxLrc.setFocusable(false);
		GridBagConstraints gbc_chckbxLrc = new GridBagConstraints();
		gbc_chckbxLrc.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxLrc.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxLrc.gridx = 1;
		gbc_chckbxLrc.gridy = 10;
		panel.add(chckbxLrc, gbc_chckbxLrc);

		
		chckbxExcel = new JCheckBox("Excel");
		chckbxExcel.setPreferredSize(new Dimension(100, 25));
		chckbxExcel.setMinimumSize(new Dimension(100, 25));
		chckbxExcel.setFocusable(false);

		GridBagConstraints gbc_chckbxExcel = new GridBagConstraints();
		gbc_chckbxExcel.fill = GridBagConstraints.HORIZONTAL;
		gbc_chckbxExcel.anchor = GridBagConstraints.NORTH;
		gbc_chckbxExcel.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxExcel.gridx = 1;
		gbc_chckbxExcel.gridy = 11;
		panel.add(chckbxExcel, gbc_chckbxExcel);

	 
		checkbxPlainText = new JCheckBox("纯文本");
		checkbxPlainText.setPreferredSize(new Dimension(100, 25));
		checkbxPlainText.setMinimumSize(new Dimension(100, 25));
		checkbxPlainText.setFocusable(false);
		GridBagConstraints gbc_checkbxPlainText = new GridBagConstraints();
		gbc_checkbxPlainText.fill = GridBagConstraints.HORIZONTAL;
		// The last row has no bottom inset, matching the bottom of the grid.
		gbc_checkbxPlainText.insets = new Insets(0, 0, 0, 5);
		gbc_checkbxPlainText.anchor = GridBagConstraints.NORTH;
		gbc_checkbxPlainText.gridx = 1;
		gbc_checkbxPlainText.gridy = 12;
		panel.add(checkbxPlainText, gbc_checkbxPlainText);
		
		plainTextEncoding = new JComboBox();
		plainTextEncoding.setModel(new DefaultComboBoxModel(new String[] {"GBK", "GB18030", "BIG5", "UTF-8","UTF-16"}));
		// Index 3 selects "UTF-8", the same default as WebVTT.
		plainTextEncoding.setSelectedIndex(3);
		plainTextEncoding.setFocusable(false);
		GridBagConstraints gbc_plainTextEncoding = new GridBagConstraints();
		gbc_plainTextEncoding.insets = new Insets(0, 0, 0, 5);
		gbc_plainTextEncoding.fill = GridBagConstraints.HORIZONTAL;
		gbc_plainTextEncoding.gridx = 2;
		gbc_plainTextEncoding.gridy = 12;
		panel.add(plainTextEncoding, gbc_plainTextEncoding);
		// The GroupLayout was built for the content pane and only takes effect here. The four
		// parts enter the content pane through its groups rather than through explicit add calls.
		getContentPane().setLayout(groupLayout);

		// This runs after setBounds has fixed the size, so any positioning it does uses the final
		// 630 by 610 size.
		Utils.setCenterOnScreen(this); 

	}

	/** 导出字幕文件 **/
	private void Export() {

		// The video path comes from the application singleton. The export folder is derived from
		// it, so this line needs a loaded video path.
		File videoFile = new File(DaltaNix.getDaltanix().videofile);

		// For example, a video at /movies/clip.mp4 gives the base name "clip", and the folder
		// becomes /movies/clip_Subtitle_Export.
		String nameString = FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);

		File exportFolder = new File(videoFile.getParent(), nameString + "_Subtitle_Export");

		// mkdirs returns false without throwing if the folder already exists, so exporting again
		// reuses the same folder. Its result is ignored.
		exportFolder.mkdirs();

		// The text of the selected frame-rate item is parsed. For example, "25" becomes 25.0f. An
		// item that is not a plain number throws NumberFormatException here, before any format is
		// written.
		float framerate = Float.parseFloat(fps.getSelectedItem().toString());

		if (chckbxSrt.isSelected()) {
			// Every format follows the same pattern: an encode call builds the content, then a
			// save call writes it. The encode call must come first.
			SRTCore.EncodeSrt();

			// The first argument is the file extension. The second is the encoding string, exactly
			// as shown in the combo.
			SRTCore.saveSrtFile("srt",(String)srtEncoding.getSelectedItem());
		}

		if (chckbxVideostudio.isSelected()){
			// This reuses the SRT encoder. If SRT is also ticked, the content is encoded a second
			// time and then saved as a ".utf" file with a fixed "UTF-8 (BOM)" encoding.
			SRTCore.EncodeSrt();
			SRTCore.saveSrtFile("utf","UTF-8 (BOM)");
		}
		

		if (chckbxMicroDvd.isSelected()) {
			// MicroDVD counts frames, so it takes the parsed frame rate. Spruce STL below does
			// not, and its note says it always uses 30 fps timecode.
			MicroDVDCore.EncodeMicroDVD(framerate);

			MicroDVDCore.saveMicroDVDFile();
		}
		
		if (chckbxSpruceStl.isSelected()) {
			SpruceSTLCore.EncodeSpruceSTL();
			SpruceSTLCore.saveSpruceSTLFile();
		}

		if (chckbxAvidDsCap.isSelected()) {
			// The Avid DS Caption encoder takes the frame rate. The save call takes the chosen
			// encoding.
			AvidDsCapCore.EncodeDsCap(framerate);
			AvidDsCapCore.saveDsCapFile((String)dscapEncoding.getSelectedItem());
		}

		if (chckbxEncore.isSelected()) {
			// "NTSC" maps to drop-frame SMPTE and any other choice, which here can only be "PAL", maps
			// to plain SMPTE.
			EncoreCore.EncodeEncore(framerate, encoreWithIndix.isSelected(),
					encoreSetting.getSelectedItem().equals("NTSC") ? TimecodeUtils.TIMECODE_SMPTE_DF : TimecodeUtils.TIMECODE_SMPTE);
			EncoreCore.saveEncoreFile();
		}

		if (chckbxTtext.isSelected()) {
			TimedTextCore.EncodeTTEXT();
			TimedTextCore.saveTtextFile();
		}

		if (checkbxPlainText.isSelected()) {
			PlainTextCore.EncodePlainText();
			PlainTextCore.savePlainTextFile((String)plainTextEncoding.getSelectedItem());
 
		}

		if (chckbxWebvtt.isSelected()) {
			WebVTTCore.EncodeWebVTT();
			WebVTTCore.saveWebVTTFile((String)webvttEncoding.getSelectedItem());
		}

		if (chckbxLrc.isSelected()) {
			LrcCore.EncodeLrc();
			LrcCore.saveLrcFile();
		}
		
		if (chckbxExcel.isSelected()) {
			// Excel combines encoding and saving in one call, unlike the other formats.
			ExcelCore.EncodeExcelAndSaveFile();
		}

		// Once all writes return, the whole form is removed and the dialog becomes a single
		// centred completion label. The writes run on the event thread, so the form stays frozen
		// until they finish.
		getContentPane().removeAll();
		JLabel doneLabel = new JLabel("导出完成");
		doneLabel.setFont(FontManager.GENERAL32);
		doneLabel.setForeground(ColorManager.BORDER_ON);
		doneLabel.setHorizontalAlignment(JLabel.CENTER);
		setBackground(ColorManager.DARK_GREY);
		getContentPane().setBackground(ColorManager.DARK_GREY);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(doneLabel, BorderLayout.CENTER);
		// pack shrinks the dialog to the label's preferred size before the animation starts.
		pack();
		
		(new WindowSlideDownAndDisappear(this)).start();

		 

	}

}

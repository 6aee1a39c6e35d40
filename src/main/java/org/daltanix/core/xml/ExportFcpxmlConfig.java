/*
 * Builds the modal dialog that collects FCPXML export settings (sequence name, frame size, frame
 * rate and title template) and tells the caller through getState whether a save location was
 * confirmed. Every widget starts from the shared XmlConfig.getXmlConfig() object. The size
 * spinners, frame rate box and template box write each change back into that object at once. The
 * sequence name, save directory and file base name are written only when a save location is
 * chosen. The resolution preset box and the two spinners keep each other in step: picking a preset
 * fills the spinners, and editing a spinner reselects the matching preset or falls back to entry
 * 0.
 */
package org.daltanix.core.xml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.FramerateComboboxModel;
import org.daltanix.utils.Utils;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;
import org.daltanix.views.img.IMG;

public class ExportFcpxmlConfig extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * 状态
     */
    public static final int STAT_CANCEL = 0; // 取消
    public static final int STAT_OK = 1; // 确定
    /**
     * Starts as STAT_CANCEL, so closing through the window's close button, which only disposes,
     * reports a cancel; only the save-location path in the export handler sets STAT_OK.
     */
    private int state = STAT_CANCEL;
    /**
     * Nothing in this class changes this value apart from setType, so it stays FCPXML1_1 unless a
     * caller sets it.
     */
    private XmlCore.XML_TYPE type = XmlCore.XML_TYPE.FCPXML1_1;

    private final JPanel contentPanel = new JPanel();
    private JComboBox fpsComboBox;
    private JSpinner widthSpinner;
    private JSpinner heightSpinner;
    private JComboBox resolutionComboBox;
    private JTextField xmlSeqName;
    private JComboBox titleTemplate;

    /**
     * 创建一个对话框
     */
    public ExportFcpxmlConfig() {
        setIconImage(IMG.ICON);
        setResizable(false);
        setBounds(100, 100, 402, 389);
        setTitle("FCPXML - 输出设置");
        // DEFAULT_MODALITY_TYPE is APPLICATION_MODAL, so a caller's setVisible(true) blocks until
        // the dialog is disposed, and getState can be read right after that call returns.
        setModalityType(DEFAULT_MODALITY_TYPE);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout(0, 0));

        // 一些用于注解的文本
        JTextArea lblfcpxmlfinalCutPro = new JTextArea("*注：FCPXML支持导入Final Cut Pro X，不支持FCP7。\nFCPXML 1.1版本仅包含文字和时间轴数据，"
                + "没有传递给FCPX任何字体样式数据，所以导入FCPX后的字体是默认字体。\n导入FCPX后，可以进一步设置字幕样式。");
        lblfcpxmlfinalCutPro.setLineWrap(true);
        lblfcpxmlfinalCutPro.setDragEnabled(false);
        lblfcpxmlfinalCutPro.setEditable(false);
        lblfcpxmlfinalCutPro.setOpaque(false);
        lblfcpxmlfinalCutPro.setPreferredSize(new Dimension(300, 100));
        contentPanel.add(lblfcpxmlfinalCutPro, BorderLayout.SOUTH);

        JPanel panel_1 = new JPanel();
        contentPanel.add(panel_1, BorderLayout.CENTER);
        GridBagLayout gbl_panel_1 = new GridBagLayout();
        // The zero-filled sizes leave each cell to its component's preferred size; columns 1 and 3
        // carry weight 1.0 and split any spare width, so the width and height spinners on row 3
        // grow equally, while all rows have weight 0 and never stretch.
        gbl_panel_1.columnWidths = new int[5];
        gbl_panel_1.rowHeights = new int[7];
        gbl_panel_1.columnWeights = new double[] { 0.0, 1.0, 0.0, 1.0, Double.MIN_VALUE };
        gbl_panel_1.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
        panel_1.setLayout(gbl_panel_1);

        // 第一行，版本
        JLabel lblFcpxml = new JLabel("FCPXML版本：");
        GridBagConstraints gbc_lblFcpxml = new GridBagConstraints();
        gbc_lblFcpxml.insets = new Insets(0, 0, 5, 5);
        gbc_lblFcpxml.gridx = 0;
        gbc_lblFcpxml.gridy = 0;
        panel_1.add(lblFcpxml, gbc_lblFcpxml);

        JComboBox comboBox = new JComboBox();
        GridBagConstraints gbc_comboBox = new GridBagConstraints();
        gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBox.gridwidth = 3;
        gbc_comboBox.insets = new Insets(0, 0, 5, 0);
        gbc_comboBox.gridx = 1;
        gbc_comboBox.gridy = 0;
        panel_1.add(comboBox, gbc_comboBox);
        // 仅有一个版本可选，因此禁用
        comboBox.setEnabled(false);
        // This box's selection is never read; the format handed back to callers comes from the
        // type field instead.
        comboBox.setModel(new DefaultComboBoxModel(new String[] { "FCPXML 1.1" }));
        comboBox.setPreferredSize(new Dimension(150, 27));

        // 第二行，序列名称
        JLabel label_4 = new JLabel("序列名称：");
        GridBagConstraints gbc_label_4 = new GridBagConstraints();
        gbc_label_4.insets = new Insets(0, 0, 5, 5);
        gbc_label_4.anchor = GridBagConstraints.EAST;
        gbc_label_4.gridx = 0;
        gbc_label_4.gridy = 1;
        panel_1.add(label_4, gbc_label_4);

        xmlSeqName = new JTextField();
        xmlSeqName.setDragEnabled(false);
        xmlSeqName.setToolTipText(
                "<html>在这里输入序列名称<br>该名称将在FCPX中显示<br>推荐只用中英文、数字、下划线，尽量不用特殊符号</html>");
        // Prefilled from the config but written back only in the export handler, so cancelling
        // keeps the previously stored sequence name.
        xmlSeqName.setText(XmlConfig.getXmlConfig().getNAME());
        xmlSeqName.setColumns(10);
        GridBagConstraints gbc_xmlSeqName = new GridBagConstraints();
        gbc_xmlSeqName.gridwidth = 3;
        gbc_xmlSeqName.insets = new Insets(0, 0, 5, 0);
        gbc_xmlSeqName.fill = GridBagConstraints.HORIZONTAL;
        gbc_xmlSeqName.gridx = 1;
        gbc_xmlSeqName.gridy = 1;
        panel_1.add(xmlSeqName, gbc_xmlSeqName);

        // 第三行，画面预设
        JLabel label_3 = new JLabel("画面预设：");
        GridBagConstraints gbc_label_3 = new GridBagConstraints();
        gbc_label_3.insets = new Insets(0, 0, 5, 5);
        gbc_label_3.anchor = GridBagConstraints.EAST;
        gbc_label_3.gridx = 0;
        gbc_label_3.gridy = 2;
        panel_1.add(label_3, gbc_label_3);

        resolutionComboBox = new JComboBox();
        resolutionComboBox.setFocusable(false);
        resolutionComboBox.setModel(new DefaultComboBoxModel(XmlConfig.ResolutionPreset));
        // The item listener is attached only after this preselection, so no event fires here; that
        // matters because widthSpinner and heightSpinner are still null at this point. The box
        // also shows entry 7 even when the stored size matches another preset, because the
        // spinners are loaded later without listeners.
        resolutionComboBox.setSelectedIndex(7);
        // 当下拉框值改变时触发
        resolutionComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // JComboBox calls this for both the DESELECTED and SELECTED events, and both read
                // getSelectedItem, so the new preset is applied twice, the second time changing
                // nothing; an entry without "x" leaves the spinners as they are.
                if (resolutionComboBox.getSelectedItem().toString().contains("x")) {
                    String sr = resolutionComboBox.getSelectedItem().toString();
                    // For "1280x720", indexOf finds "x" at 4, giving w "1280" and h "720"; text
                    // that is not plain digits on either side makes Integer.parseInt throw
                    // NumberFormatException.
                    String w = sr.substring(0, sr.indexOf("x"));
                    String h = sr.substring(sr.indexOf("x") + 1);
                    // Setting the width first runs the width listener with the new width and the
                    // old height, which may match no preset and briefly select entry 0; setting
                    // the height then runs the height listener, which finds the full pair and
                    // reselects this preset. A spinner set to the value it already holds fires no
                    // change event, which stops this chain from looping.
                    widthSpinner.setValue(Integer.parseInt(w));
                    heightSpinner.setValue(Integer.parseInt(h));
                }
            }
        });
        GridBagConstraints gbc_resolutionComboBox = new GridBagConstraints();
        gbc_resolutionComboBox.gridwidth = 3;
        gbc_resolutionComboBox.insets = new Insets(0, 0, 5, 0);
        gbc_resolutionComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_resolutionComboBox.gridx = 1;
        gbc_resolutionComboBox.gridy = 2;
        panel_1.add(resolutionComboBox, gbc_resolutionComboBox);

        // 第四行，画面宽度和高度
        JLabel label = new JLabel("设定宽度：");
        GridBagConstraints gbc_label = new GridBagConstraints();
        gbc_label.insets = new Insets(0, 0, 5, 5);
        gbc_label.anchor = GridBagConstraints.EAST;
        gbc_label.gridx = 0;
        gbc_label.gridy = 3;
        panel_1.add(label, gbc_label);

        widthSpinner = new JSpinner(new SpinnerNumberModel(1920, 64, 12800, 1));
        widthSpinner.setOpaque(false);
        widthSpinner.setFocusable(false);
        // Loaded before the change listener is attached, so the stored width is not written back
        // and the preset box is not moved.
        widthSpinner.setValue(XmlConfig.getXmlConfig().getVideoWidth());
        widthSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // The config is updated immediately, so a later cancel does not undo this width.
                XmlConfig.getXmlConfig().setVideoWidth(Integer.parseInt(widthSpinner.getValue().toString()));
                // Builds the text from both spinners, for example 1920 and 1080 give "1920x1080",
                // and compares it exactly with each preset; the first match is selected and the
                // return skips the fallback.
                for (int i = 0; i < XmlConfig.ResolutionPreset.length; i++) {
                    if (XmlConfig.ResolutionPreset[i]
                            .equals(widthSpinner.getValue() + "x" + heightSpinner.getValue())) {
                        resolutionComboBox.setSelectedIndex(i);
                        return;
                    }
                }
                // With no matching preset, entry 0 is selected; that runs the preset box listener,
                // which touches the spinners only if entry 0 contains "x".
                resolutionComboBox.setSelectedIndex(0);
            }
        });
        GridBagConstraints gbc_widthSpinner = new GridBagConstraints();
        gbc_widthSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_widthSpinner.insets = new Insets(0, 0, 5, 5);
        gbc_widthSpinner.gridx = 1;
        gbc_widthSpinner.gridy = 3;
        panel_1.add(widthSpinner, gbc_widthSpinner);

        JLabel label_1 = new JLabel("设定高度：");
        GridBagConstraints gbc_label_1 = new GridBagConstraints();
        gbc_label_1.anchor = GridBagConstraints.EAST;
        gbc_label_1.insets = new Insets(0, 0, 5, 5);
        gbc_label_1.gridx = 2;
        gbc_label_1.gridy = 3;
        panel_1.add(label_1, gbc_label_1);

        heightSpinner = new JSpinner(new SpinnerNumberModel(1080, 48, 12800, 1));
        heightSpinner.setOpaque(false);
        heightSpinner.setFocusable(false);
        heightSpinner.setValue(XmlConfig.getXmlConfig().getVideoHeight());
        heightSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Mirrors the width listener: the height goes straight into the config, then the
                // same preset lookup runs on the current width and height pair.
                XmlConfig.getXmlConfig().setVideoHeight(Integer.parseInt(heightSpinner.getValue().toString()));
                for (int i = 0; i < XmlConfig.ResolutionPreset.length; i++) {
                    if (XmlConfig.ResolutionPreset[i]
                            .equals(widthSpinner.getValue() + "x" + heightSpinner.getValue())) {
                        resolutionComboBox.setSelectedIndex(i);
                        return;
                    }
                }
                resolutionComboBox.setSelectedIndex(0);
            }
        });
        GridBagConstraints gbc_heightSpinner = new GridBagConstraints();
        gbc_heightSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_heightSpinner.insets = new Insets(0, 0, 5, 0);
        gbc_heightSpinner.gridx = 3;
        gbc_heightSpinner.gridy = 3;
        panel_1.add(heightSpinner, gbc_heightSpinner);

        // 第五行，帧速率
        JLabel label_2 = new JLabel("帧速率：");
        GridBagConstraints gbc_label_2 = new GridBagConstraints();
        gbc_label_2.anchor = GridBagConstraints.EAST;
        gbc_label_2.insets = new Insets(0, 0, 5, 5);
        gbc_label_2.gridx = 0;
        gbc_label_2.gridy = 4;
        panel_1.add(label_2, gbc_label_2);

        fpsComboBox = new JComboBox();
        fpsComboBox.setFocusable(false);
        fpsComboBox.setModel(new FramerateComboboxModel());
        // Selected before the listener exists, so the stored frame rate is not written back; the
        // cast in the listener below needs every item in FramerateComboboxModel to be a Float, or
        // it throws ClassCastException.
        fpsComboBox.setSelectedItem(XmlConfig.getXmlConfig().getFramerate());
        fpsComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Runs on both deselect and select, writing the newly selected rate twice.
                XmlConfig.getXmlConfig().setFramerate((Float) fpsComboBox.getSelectedItem());
            }
        });
        GridBagConstraints gbc_fpsComboBox = new GridBagConstraints();
        gbc_fpsComboBox.insets = new Insets(0, 0, 5, 5);
        gbc_fpsComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_fpsComboBox.gridx = 1;
        gbc_fpsComboBox.gridy = 4;
        panel_1.add(fpsComboBox, gbc_fpsComboBox);

        // 第六行，字幕模板
        JLabel label_5 = new JLabel("字幕模板：");
        GridBagConstraints gbc_label_5 = new GridBagConstraints();
        gbc_label_5.anchor = GridBagConstraints.EAST;
        gbc_label_5.insets = new Insets(0, 0, 0, 5);
        gbc_label_5.gridx = 0;
        gbc_label_5.gridy = 5;
        panel_1.add(label_5, gbc_label_5);

        titleTemplate = new JComboBox();
        titleTemplate.setFocusable(false);
        String[] nicknames = new String[XmlConfig.FcpxTitleTemp.length];
        for (int i = 0; i < XmlConfig.FcpxTitleTemp.length; i++) {
            // Display names come from column 3 of each FcpxTitleTemp row, kept in row order, so a
            // combo index is also the row index in FcpxTitleTemp; the index stored by the listener
            // below relies on that.
            nicknames[i] = XmlConfig.FcpxTitleTemp[i][3];
        }
        DefaultComboBoxModel ttModel = new DefaultComboBoxModel(nicknames);
        titleTemplate.setModel(ttModel);
        // JComboBox.setSelectedIndex throws IllegalArgumentException if the stored index is below
        // -1 or not smaller than the number of templates.
        titleTemplate.setSelectedIndex(XmlConfig.getXmlConfig().getFcpxTitleTempIndex());
        titleTemplate.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                XmlConfig.getXmlConfig().setFcpxTitleTempIndex(titleTemplate.getSelectedIndex());
            }
        });
        GridBagConstraints gbc_titleTemplate = new GridBagConstraints();
        gbc_titleTemplate.gridwidth = 3;
        gbc_titleTemplate.insets = new Insets(0, 0, 0, 5);
        gbc_titleTemplate.fill = GridBagConstraints.HORIZONTAL;
        gbc_titleTemplate.gridx = 1;
        gbc_titleTemplate.gridy = 5;
        panel_1.add(titleTemplate, gbc_titleTemplate);

        // 按钮右对齐的流向布局
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        // 确定按钮
        JButton okButton = new JButton("导出");
        okButton.setPreferredSize(new Dimension(200, 30));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // 保存时会出现文件储存路径选择窗口
                FileDialog dialog = new FileDialog(ExportFcpxmlConfig.this, "选择字幕保存位置", FileDialog.SAVE);
                // The stored directory is offered as the start location only when it is non-empty
                // and exists on disk; otherwise FileDialog uses its own default.
                if (!XmlConfig.getXmlConfig().getPATH().equals("")) {
                    File pathFile = new File(XmlConfig.getXmlConfig().getPATH());
                    if (pathFile.exists()) {
                        dialog.setDirectory(pathFile.getAbsolutePath());
                    }
                }
                // Suggests the stored base name with ".fcpxml" appended.
                dialog.setFile(XmlConfig.getXmlConfig().getXmlFileNameString() + ".fcpxml");
                dialog.setPreferredSize(new Dimension(900, 500));
                dialog.setModal(true);
                dialog.setAlwaysOnTop(true);
                // The FileDialog is modal, so this call blocks until it closes; getFile returns
                // null when the user cancels it, in which case nothing is saved, the state is left
                // as it was and this dialog stays open.
                dialog.setVisible(true);
                if (dialog.getFile() != null) {
                    File fcpxmlFile = new File(dialog.getDirectory(), dialog.getFile());
                    // 将原始输入全部存入Config
                    XmlConfig.getXmlConfig().setPATH(dialog.getDirectory());
                    XmlConfig.getXmlConfig().setNAME(xmlSeqName.getText());
                    // getBaseName drops the directory and the last extension, so "subs.fcpxml"
                    // becomes "subs"; the suggestion built above then adds ".fcpxml" back without
                    // doubling it.
                    XmlConfig.getXmlConfig().setXmlFileNameString(FilenameUtils.getBaseName(fcpxmlFile.getName()));
                    // The state is set before the window is handed to WindowSlideDownAndDisappear,
                    // so it already reads STAT_OK by the time that class acts on the window.
                    setState(STAT_OK);
                    new WindowSlideDownAndDisappear(ExportFcpxmlConfig.this).start();
                }
            }
        });

        // 取消按钮
        JButton cancelButton = new JButton("取消");
        cancelButton.setPreferredSize(new Dimension(80, 30));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the outcome is reset; the size, frame rate and template already written
                // into the config by the listeners stay there.
                setState(STAT_CANCEL);
                dispose();
            }
        });

        // 帮助按钮
        JButton button = new JButton("帮助");
        button.setPreferredSize(new Dimension(80, 30));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // 打开浏览器
                Utils.openLinkInBrowser("http://help.example/export-to-nles.html");
            }
        });
        buttonPane.add(button);
        buttonPane.add(cancelButton);
        buttonPane.add(okButton);
        // Pressing Enter anywhere in the dialog runs the export handler and opens the save dialog.
        getRootPane().setDefaultButton(okButton);

        // 居中显示
        Utils.setCenterOnScreen(this);
    }

    /**
     * 显示dialogconfig的是控件结果。
     */
    public int getState() {
        // Holds STAT_OK only after a save location was chosen; otherwise STAT_CANCEL.
        return state;
    }

    /**
     * 设置当前状态
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 返回选择的xml类型
     */
    public XmlCore.XML_TYPE getType_2() {
        return type;
    }

    /**
     * 设置返回的xml类型
     */
    public void setType(XmlCore.XML_TYPE type) {
        this.type = type;
    }
}

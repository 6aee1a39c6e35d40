/*
 * A modal settings dialog that gathers what an XML sequence export needs: a subtitle template file
 * (.prtl), the output .xml path, a sequence name, a frame size and a frame rate. Width, height,
 * frame rate and the chosen folder are written into the shared XmlConfig singleton as soon as they
 * change. The name, folder and file base name are written only when the start button passes its
 * checks. The dialog records STAT_OK or STAT_CANCEL, and after it closes the caller reads getState
 * and getOriPrtlString to decide whether to export and which template text to use.
 */
package org.daltanix.core.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.FramerateComboboxModel;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.Utils;
import org.daltanix.views.ColorManager;
import org.daltanix.views.animate.WindowSlideDownAndDisappear;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

/**
 * XML+PRTL序列输出设置窗口
 * @see JDialog
 */
public class ExportXmlAndPrtlConfig extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Root panel of the dialog; the template picker sits NORTH, the XML settings CENTER and the
     * output path row SOUTH, while the buttons go in a separate pane below it.
     */
    private final JPanel contentPanel = new JPanel();
    /**返回值：取消*/
    public static final int STAT_CANCEL=0;
    /**返回值：确定*/
    public static final int STAT_OK=1;
    /**返回值*/
    private int state=ExportXmlAndPrtlConfig.STAT_CANCEL;

    /**
     * Holds the full target path; the start button reads it and splits it into folder and base
     * name, so hand-typed text is accepted as long as it passes those checks.
     */
    private JTextField outputPath;
    /**
     * Preset strings of the form "WIDTHxHEIGHT". Index 0 is the entry the spinner listeners fall
     * back to when the current size matches no preset.
     */
    private JComboBox resolutionComboBox;
    private JComboBox fpsCombobox;
    private JSpinner heightSpinner;
    private JSpinner widthSpinner;
    private JTextField xmlSeqName;
    /**模板prtl文件*/
    private File prtlFile;
    /**模板prtl字符串*/
    private String oriPrtlString="";

    /**
     * Shows the loaded template's file name, or the prompt text again after a rejected or
     * unreadable file.
     */
    private JLabel prtlInfo;


    /**
     * 创建输出设置对话框
     */
    public ExportXmlAndPrtlConfig() {
        setIconImage(IMG.ICON);
        setResizable(false);
        setModal(true);
        setTitle("XML+PRTL序列 - 输出设置");
        setModalityType(ModalityType.APPLICATION_MODAL);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setBounds(100, 100, 457, 438);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout(5, 0));

        JPanel pathSetting = new JPanel();
        contentPanel.add(pathSetting, BorderLayout.SOUTH);
        pathSetting.setLayout(new BorderLayout(0, 0));

        JLabel label_4 = new JLabel("输出路径：");
        pathSetting.add(label_4, BorderLayout.WEST);

        outputPath = new JTextField();
        // Initial path built from the saved folder and base name, e.g. PATH "D:\subs" and name
        // "ep1" give "D:\subs\ep1.xml".
        File xFile= new File(XmlConfig.getXmlConfig().getPATH(),XmlConfig.getXmlConfig().getXmlFileNameString()+".xml");
        outputPath.setText(xFile.getAbsolutePath());
        pathSetting.add(outputPath);

        JButton chooseLocationBtn = new JButton("选择保存位置");
        chooseLocationBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                FileDialog dialog = new FileDialog(ExportXmlAndPrtlConfig.this,"选择字幕保存位置",FileDialog.SAVE);
                // The starting folder is preset only when a folder is saved and still exists;
                // otherwise the dialog opens in its default location.
                if(!XmlConfig.getXmlConfig().getPATH().equals("")){
                    File pathFile= new File(XmlConfig.getXmlConfig().getPATH());
                    if(pathFile.exists()){
                        dialog.setDirectory(pathFile.getAbsolutePath());
                    }
                }
                dialog.setFile(XmlConfig.getXmlConfig().getXmlFileNameString()+".xml");
                dialog.setPreferredSize(new Dimension(900,500));
                dialog.setModal(true);
                dialog.setAlwaysOnTop(true);
                dialog.setVisible(true);
                // getFile() is null when the save dialog is cancelled, and then neither the text
                // field nor the config changes.
                if (!(dialog.getFile() == null)) {
                    File file=new File(dialog.getDirectory(), dialog.getFile());
                    // The folder is written to the shared config here, before the start button is
                    // pressed, so it persists even if this dialog is then cancelled.
                    XmlConfig.getXmlConfig().setPATH(dialog.getDirectory());
                    outputPath.setText(file.getAbsolutePath());
                    System.out.println(file.getAbsolutePath());
                }
            }
        });
        pathSetting.add(chooseLocationBtn, BorderLayout.EAST);

        JPanel xmlSetting = new JPanel();
        xmlSetting.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "XML输出设定", TitledBorder.CENTER, TitledBorder.TOP, null, new Color(187, 187, 187)));
        contentPanel.add(xmlSetting, BorderLayout.CENTER);
        GridBagLayout gbl_xmlSetting = new GridBagLayout();
        // Two grid columns, where the second (weight 1.0) takes all spare width so the input
        // fields stretch; the trailing MIN_VALUE row weight keeps the five rows packed at the top.
        gbl_xmlSetting.columnWidths = new int[]{79, 44};
        gbl_xmlSetting.rowHeights = new int[6];
        gbl_xmlSetting.columnWeights = new double[]{0.0, 1.0};
        gbl_xmlSetting.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        xmlSetting.setLayout(gbl_xmlSetting);

        JLabel label_7 = new JLabel("序列名称：");
        label_7.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_label_7 = new GridBagConstraints();
        gbc_label_7.anchor = GridBagConstraints.EAST;
        gbc_label_7.insets = new Insets(0, 0, 5, 5);
        gbc_label_7.gridx = 0;
        gbc_label_7.gridy = 0;
        xmlSetting.add(label_7, gbc_label_7);

        xmlSeqName = new JTextField();
        xmlSeqName.setToolTipText("<html>在这里输入序列名称<br>该名称将在影视编辑软件中显示<br>推荐只用中英文、数字、下划线，尽量不用特殊符号</html>");
        xmlSeqName.setColumns(10);
        xmlSeqName.setText(XmlConfig.getXmlConfig().getNAME());
        GridBagConstraints gbc_xmlSeqName = new GridBagConstraints();
        gbc_xmlSeqName.insets = new Insets(0, 0, 5, 0);
        gbc_xmlSeqName.fill = GridBagConstraints.HORIZONTAL;
        gbc_xmlSeqName.gridx = 1;
        gbc_xmlSeqName.gridy = 0;
        xmlSetting.add(xmlSeqName, gbc_xmlSeqName);

        JLabel label_6 = new JLabel("画面预设：");
        label_6.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_label_6 = new GridBagConstraints();
        gbc_label_6.anchor = GridBagConstraints.EAST;
        gbc_label_6.insets = new Insets(0, 0, 5, 5);
        gbc_label_6.gridx = 0;
        gbc_label_6.gridy = 1;
        xmlSetting.add(label_6, gbc_label_6);

        resolutionComboBox = new JComboBox();
        resolutionComboBox.setFocusable(false);
        resolutionComboBox.setModel(new DefaultComboBoxModel(XmlConfig.ResolutionPreset));
        // The initial selection is made before the item listener is attached. The listener reads
        // widthSpinner and heightSpinner, which are still null at this point.
        resolutionComboBox.setSelectedIndex(7);
        resolutionComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent arg0) {
                // Only entries containing "x" are parsed. For example, "1920x1080" splits at the
                // first "x" into "1920" and "1080", and those values are pushed into the spinners.
                // Other entries leave the spinners untouched. Both DESELECTED and SELECTED events
                // reach this method, and each reads the currently selected item.
                if(resolutionComboBox.getSelectedItem().toString().contains("x")) {
                    String sr=resolutionComboBox.getSelectedItem().toString();
                    String w=sr.substring(0,sr.indexOf("x"));
                    String h=sr.substring(sr.indexOf("x")+1);
                    widthSpinner.setValue(Integer.parseInt(w));
                    heightSpinner.setValue(Integer.parseInt(h));
                }
            }
        });

        GridBagConstraints gbc_resolutionComboBox = new GridBagConstraints();
        gbc_resolutionComboBox.insets = new Insets(0, 0, 5, 0);
        gbc_resolutionComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_resolutionComboBox.gridx = 1;
        gbc_resolutionComboBox.gridy = 1;
        xmlSetting.add(resolutionComboBox, gbc_resolutionComboBox);

        JLabel label = new JLabel("画面宽度：");
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_label = new GridBagConstraints();
        gbc_label.anchor = GridBagConstraints.EAST;
        gbc_label.insets = new Insets(0, 0, 5, 5);
        gbc_label.gridx = 0;
        gbc_label.gridy = 2;
        xmlSetting.add(label, gbc_label);

        // Width is limited to 64 to 12800 in steps of 1; the 1280 default is replaced at once by
        // the saved width.
        widthSpinner = new JSpinner(new SpinnerNumberModel(1280, 64, 12800, 1));
        // The saved value is loaded before the change listener is attached, so loading neither
        // writes back to the config nor touches heightSpinner, which does not exist yet.
        widthSpinner.setValue(XmlConfig.getXmlConfig().getVideoWidth());
        widthSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                // Every change is stored in the config immediately. The listener then looks for a
                // preset equal to the current pair, e.g. width 1920 and height 1080 form
                // "1920x1080". If one matches it is selected; otherwise index 0 is selected.
                XmlConfig.getXmlConfig().setVideoWidth(Integer.parseInt(widthSpinner.getValue().toString()));
                for (int i=0;i<XmlConfig.ResolutionPreset.length;i++){
                    if(XmlConfig.ResolutionPreset[i].equals(widthSpinner.getValue()+"x"+heightSpinner.getValue())){
                        resolutionComboBox.setSelectedIndex(i);
                        return;
                    }
                }
                resolutionComboBox.setSelectedIndex(0);
            }
        });
        widthSpinner.setFocusable(false);
        widthSpinner.setOpaque(false);
        GridBagConstraints gbc_widthSpinner = new GridBagConstraints();
        gbc_widthSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_widthSpinner.insets = new Insets(0, 0, 5, 0);
        gbc_widthSpinner.gridx = 1;
        gbc_widthSpinner.gridy = 2;
        xmlSetting.add(widthSpinner, gbc_widthSpinner);

        JLabel label_1 = new JLabel("画面高度：");
        label_1.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_label_1 = new GridBagConstraints();
        gbc_label_1.anchor = GridBagConstraints.EAST;
        gbc_label_1.insets = new Insets(0, 0, 5, 5);
        gbc_label_1.gridx = 0;
        gbc_label_1.gridy = 3;
        xmlSetting.add(label_1, gbc_label_1);

        // Height is limited to 48 to 12800; as with width, the 720 default is overwritten by the
        // saved height before any listener exists.
        heightSpinner = new JSpinner(new SpinnerNumberModel(720, 48, 12800, 1));
        heightSpinner.setValue(XmlConfig.getXmlConfig().getVideoHeight());
        heightSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Mirror of the width listener: stores the height, then reselects the matching
                // preset or index 0.
                XmlConfig.getXmlConfig().setVideoHeight(Integer.parseInt(heightSpinner.getValue().toString()));
                for (int i=0;i<XmlConfig.ResolutionPreset.length;i++){
                    if(XmlConfig.ResolutionPreset[i].equals(widthSpinner.getValue()+"x"+heightSpinner.getValue())){
                        resolutionComboBox.setSelectedIndex(i);
                        return;
                    }
                }
                resolutionComboBox.setSelectedIndex(0);
            }
        });
        heightSpinner.setOpaque(false);
        heightSpinner.setFocusable(false);
        GridBagConstraints gbc_heightSpinner = new GridBagConstraints();
        gbc_heightSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_heightSpinner.insets = new Insets(0, 0, 5, 0);
        gbc_heightSpinner.gridx = 1;
        gbc_heightSpinner.gridy = 3;
        xmlSetting.add(heightSpinner, gbc_heightSpinner);

        JLabel label_3 = new JLabel("帧速率：");
        label_3.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_label_3 = new GridBagConstraints();
        gbc_label_3.anchor = GridBagConstraints.EAST;
        gbc_label_3.insets = new Insets(0, 0, 0, 5);
        gbc_label_3.gridx = 0;
        gbc_label_3.gridy = 4;
        xmlSetting.add(label_3, gbc_label_3);

        fpsCombobox = new JComboBox();
        fpsCombobox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent arg0) {
                // Every item event writes the selected rate into the config; the cast requires the
                // model's items to be Float.
                XmlConfig.getXmlConfig().setFramerate((Float) fpsCombobox.getSelectedItem());
            }
        });
        fpsCombobox.setFocusable(false);
        fpsCombobox.setModel(new FramerateComboboxModel());
        // Preselects the saved rate, which relies on the model holding an equal Float.
        fpsCombobox.setSelectedItem(XmlConfig.getXmlConfig().getFramerate());
        GridBagConstraints gbc_fpsCombobox = new GridBagConstraints();
        gbc_fpsCombobox.fill = GridBagConstraints.HORIZONTAL;
        gbc_fpsCombobox.gridx = 1;
        gbc_fpsCombobox.gridy = 4;
        xmlSetting.add(fpsCombobox, gbc_fpsCombobox);

        JPanel importPrtl = new JPanel();
        // The whole panel works as a button: a click anywhere on it opens the template chooser.
        importPrtl.setBorder(new LineBorder(ColorManager.PREMIERE_COLOR,2));
        importPrtl.setBackground(new Color(38, 3, 51));
        importPrtl.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent arg0) {
                FileDialog fileDialog=new FileDialog(ExportXmlAndPrtlConfig.this,"请选择一个Premiere字幕模板文件（prtl）",FileDialog.LOAD);
                fileDialog.setModal(true);
                fileDialog.setFilenameFilter(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Only the file name suffix is checked here; whether the file really is a
                        // template is decided after it is read.
                        if (name.endsWith("prtl")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                fileDialog.pack();

                // When a video file is loaded, the chooser starts in that video's folder.
                if (DaltaNix.getDaltanix().videofile != null) {
                    fileDialog.setDirectory(new File(DaltaNix.getDaltanix().videofile).getParent());
                }
                fileDialog.setVisible(true);

                // A null file means the chooser was cancelled, and the previously loaded template,
                // if any, stays in place.
                if (fileDialog.getFile()!=null){
                    prtlFile=new File(fileDialog.getDirectory(),fileDialog.getFile());
                    try {
                        // prtlFile is already assigned at this point. If the read fails an error
                        // is shown and both fields are cleared as for a rejected file.
                        oriPrtlString= FileUtils.readFileToString(prtlFile,"UTF-16LE");
                        // 校验是否为UTF-16编码的Premiere字幕模板
                        if(oriPrtlString.matches("(?s).*xml version=\"1.0\" encoding=\"UTF-16\".+<TRString.*>.+</TRString>.+</Adobe_Root>")) {
                            // Success keeps both prtlFile and oriPrtlString set. A file whose text
                            // does not fully match the pattern is rejected. With (?s) the dots
                            // also match line breaks, and the whole text must hold a UTF-16 XML
                            // declaration, a non-empty TRString element and end with the closing
                            // root tag named in the pattern.
                            prtlInfo.setText(prtlFile.getName());
                        }else {
                            JOptionPane.showMessageDialog(null, "该文件不是有效的Premiere字幕模板文件"+"\n"+"请检查后重试", "请确认文件是否规范", JOptionPane.ERROR_MESSAGE);
                            // Clearing prtlFile makes the start button refuse to continue until a
                            // valid template is chosen.
                            oriPrtlString=null;
                            prtlFile=null;
                            prtlInfo.setText("选择Premiere字幕模板文件");
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(null, "无法读取该文件"+"\n"+"请检查后重试", "读取失败", JOptionPane.ERROR_MESSAGE);
                        oriPrtlString=null;
                        prtlFile=null;
                        prtlInfo.setText("选择Premiere字幕模板文件");
                        return;
                    }
                }else {
                    return;
                }
            }
        });
        importPrtl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        contentPanel.add(importPrtl, BorderLayout.NORTH);
        importPrtl.setLayout(new BorderLayout(0, 0));

        // Decorative glyph drawn with the icon font above the file name label.
        JLabel label_5 = new JLabel("\uF15C");
        label_5.setVerticalAlignment(SwingConstants.BOTTOM);
        label_5.setPreferredSize(new Dimension(200, 50));
        label_5.setFont(FontManager.ICONFONT36);
        label_5.setForeground(ColorManager.PREMIERE_COLOR);
        label_5.setHorizontalAlignment(SwingConstants.CENTER);
        importPrtl.add(label_5, BorderLayout.CENTER);

        prtlInfo = new JLabel("选择Premiere字幕模板文件");
        prtlInfo.setForeground(ColorManager.PREMIERE_COLOR);
        prtlInfo.setVerticalAlignment(SwingConstants.TOP);
        prtlInfo.setPreferredSize(new Dimension(200, 50));
        prtlInfo.setHorizontalAlignment(SwingConstants.CENTER);
        importPrtl.add(prtlInfo, BorderLayout.SOUTH);
        // The buttons appear in the order they are added: help, cancel, start, right-aligned.
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        JButton cancelButton = new JButton("取消");

        cancelButton.setPreferredSize(new Dimension(100,30));
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // State is set before hiding. The dialog is only hidden, not disposed, so the
                // caller can still read the getters afterwards.
                setState(STAT_CANCEL);
                setVisible(false);
            }
        });

        JButton button = new JButton("帮助");
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Opens the export help page in the system browser; state and settings are
                // unaffected.
                Utils.openLinkInBrowser("http://help.example/export-to-nles.html");
            }
        });
        button.setPreferredSize(new Dimension(100,30));
        buttonPane.add(button);

        buttonPane.add(cancelButton);
        JButton okButton = new JButton("开始");
        okButton.setFocusable(false);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Checks run in a fixed order: template, non-blank path, existing parent folder,
                // ".xml" suffix, non-blank sequence name. The first failure shows its error and
                // returns with state unchanged, so nothing is written to the config.
                if(prtlFile==null){
                    JOptionPane.showMessageDialog(null, "请选择Prtl字幕模板文件。","未指定模板文件",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if(outputPath.getText().trim().equals("")){
                    JOptionPane.showMessageDialog(null, "请选择正确的输出位置。","未填写输出位置",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                File xmlFile=new File(outputPath.getText());
                // A bare name such as "ep1.xml" has no parent file and is rejected, as is a folder
                // that does not exist.
                if(xmlFile.getParentFile()==null || !xmlFile.getParentFile().exists()){
                    JOptionPane.showMessageDialog(null, "请选择正确的输出位置。","输出位置不存在",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The suffix test is case-sensitive, so "ep1.XML" is refused.
                if(!outputPath.getText().endsWith(".xml")){
                    JOptionPane.showMessageDialog(null, "文件名必须以.xml结束。","文件名错误",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if(xmlSeqName.getText().trim().equals("")){
                    JOptionPane.showMessageDialog(null, "必须要填写序列名称，\n这将有助于你在非编软件中辨识该XML序列。","XML序列名未填写",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Stored as typed; the trim above is used only to test for blank input.
                XmlConfig.getXmlConfig().setNAME(xmlSeqName.getText());
                // Only the base name is stored, for example "D:\subs\ep1.xml" gives "ep1". The
                // folder of the path in the text field is stored in PATH.
                XmlConfig.getXmlConfig().setPATH(xmlFile.getParentFile().getAbsolutePath());
                XmlConfig.getXmlConfig().setXmlFileNameString(FilenameUtils.getBaseName(xmlFile.getName()));
                // STAT_OK is recorded before the closing animation starts, so it is already in
                // place for the caller when the dialog goes away.
                setState(STAT_OK);
                new WindowSlideDownAndDisappear(ExportXmlAndPrtlConfig.this).start();
            }
        });
        okButton.setPreferredSize(new Dimension(200,30));
        buttonPane.add(okButton);

        // Centred after setBounds has fixed the 457 by 438 size.
        Utils.setCenterOnScreen(this);
    }

    /**
     * 获得创建此对象的状态，说明如下：<br>
     * <code>
     * STAT_CANCEL : 直接退出，或者点击取消退出<br>
     * STAT_OK : 点击“开始”<br>
     * </code>
     * @return 状态
     */
    public int getState() {
        // STAT_CANCEL unless the start button passed all its checks, because closing the window or
        // pressing cancel never sets STAT_OK.
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Returns "" if no template was ever chosen and null after a rejected or unreadable one. When
     * the state is STAT_OK, prtlFile is non-null, which the load code only allows after this
     * string has passed the template check, so the string holds the validated template text.
     */
    public String getOriPrtlString() {
        return oriPrtlString;
    }
}

/*
 * Lets the user load a text file of alternating lines in two languages, choose how its bytes are
 * decoded, and turn it into one row per line pair. The constructor builds the dialog and then
 * either opens a file chooser or reads the given file. readFile loads the raw bytes into the
 * shared content field on a background thread, ranks candidate charsets with ICU's
 * CharsetDetector, and decodes with the best match through displayText. Picking another charset
 * re-decodes the same bytes. preview and build both split the decoded text into pairs: preview
 * fills two side-by-side columns, and build joins each pair with SPLITTER for the dashboard.
 */
package org.daltanix.views;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.commons.io.FileUtils;
import org.daltanix.utils.StringUtils;
import org.daltanix.utils.Utils;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.ui.XSplitPanUI;

public class ImportDuoLanFilePreview extends JDialog {

    private static final long serialVersionUID = 1L;
    private JTextArea textArea;
    private JTextArea outA;
    private JTextArea outB;
    private JComboBox encodingComboBox;
    /**
     * The chosen file; it stays null until the constructor argument or the chooser supplies one,
     * and readFile does nothing while it is null.
     */
    private File file;
    /**
     * Raw file bytes, kept so that displayText can decode them again with any charset without
     * rereading the file; it must be set before displayText runs.
     */
    private byte[] content;
    /**
     * Candidate charsets from detectAll, in the order the detector returns them; index 0 is
     * treated as the automatic choice.
     */
    private CharsetMatch[] matchs;
    private JCheckBox allowEdit;
    private JLabel infoLbl;
    private JLabel showEncodingLbl;
    private JRadioButton rdbtL1;
    private JRadioButton rdbtL2;
    private JTabbedPane tabbedPane;
    private JCheckBox ignoreBlankLine;
    /**
     * Fixed marker that build places between the first-language and second-language halves of each
     * output row.
     */
    public static final String SPLITTER = "⊂↹⊃";
    private JButton openFileBtn;

    public ImportDuoLanFilePreview(File filein) {
        setIconImage(IMG.ICON);
        setMinimumSize(new Dimension(680, 350));
        setBounds(100, 100, 750, 650);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("导入双语文本");
        setModal(true);

        JButton continueBtn = new JButton("继续");
        continueBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String mix = build();
                // build returns "" for empty, single-line or odd-line text, so the dashboard keeps
                // its old content in those cases; the dialog is disposed either way.
                if (!"".equals(mix)) {
                    DashboardNew.getDashboard().paneContent.setText(mix);
                }
                dispose();
            }
        });

        allowEdit = new JCheckBox("允许编辑预览框中的内容");
        allowEdit.setFocusable(false);
        // Editing applies to the decoded text and both columns, but preview and build read only
        // textArea, so edits made in outA or outB are not used by them.
        allowEdit.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (allowEdit.isSelected()) {
                    textArea.setEditable(true);
                    textArea.setCaretPosition(0);
                    outA.setEditable(true);
                    outB.setEditable(true);
                } else {
                    textArea.setEditable(false);
                    outA.setEditable(false);
                    outB.setEditable(false);
                }
            }
        });

        JButton cancelBtn = new JButton("取消");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        cancelBtn.setFocusable(false);

        // Tab 0 shows the decoded text and tab 1 shows the two-column split; the preview button
        // switches to index 1.
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);

        JPanel optionPanel = new JPanel();
        optionPanel.setBorder(null);

        JPanel toolPanel = new JPanel();
        FlowLayout flowLayout = (FlowLayout) toolPanel.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);

        GroupLayout groupLayout = new GroupLayout(getContentPane());
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(tabbedPane, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 738,
                                                Short.MAX_VALUE)
                                        .addGroup(Alignment.TRAILING,
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(allowEdit)
                                                        .addPreferredGap(ComponentPlacement.RELATED, 308,
                                                                Short.MAX_VALUE)
                                                        .addComponent(cancelBtn)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(continueBtn, GroupLayout.PREFERRED_SIZE, 174,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addComponent(toolPanel, GroupLayout.DEFAULT_SIZE, 738, Short.MAX_VALUE)
                                        .addComponent(optionPanel, GroupLayout.DEFAULT_SIZE, 738, Short.MAX_VALUE))
                                .addContainerGap()));
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(
                                groupLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(toolPanel, GroupLayout.PREFERRED_SIZE, 39,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(optionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(continueBtn).addComponent(cancelBtn)
                                                .addComponent(allowEdit))
                                        .addContainerGap()));

        openFileBtn = new JButton("打开文件");
        toolPanel.add(openFileBtn);
        openFileBtn.setPreferredSize(new Dimension(150, 28));
        openFileBtn.setFocusable(false);
        openFileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                selectFile();
            }
        });

        JLabel encodingLabel = new JLabel("文本编码：");
        toolPanel.add(encodingLabel);

        encodingComboBox = new JComboBox();
        toolPanel.add(encodingComboBox);
        encodingComboBox.setPreferredSize(new Dimension(140, 28));
        encodingComboBox.setFocusable(false);

        encodingComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                try {
                    // The combo holds charset names from the detector, so choosing one decodes the
                    // stored bytes again. An UnsupportedEncodingException is caught and leaves the
                    // shown text unchanged.
                    displayText(encodingComboBox.getSelectedItem().toString());
                } catch (UnsupportedEncodingException e1) {
                }

            }
        });

        showEncodingLbl = new JLabel("就绪");
        toolPanel.add(showEncodingLbl);

        infoLbl = new JLabel("\uf059");
        toolPanel.add(infoLbl);

        infoLbl.setHorizontalAlignment(SwingConstants.CENTER);
        infoLbl.setFont(FontManager.ICONFONT14);
        infoLbl.setToolTipText("<html>" + "在导入文本类型的文件时<br>" + "预览内容并选择合适的编码<br>" + "选择正确的编码即可消除乱码<br>"
                + "<font color=\"#666666\">" + "·一般情况下自动检测的编码就很准确<br>"
                + "·如有异常可按顺序尝试其他编码<br>" + "·当预览框中的内容全部显示正确时，即可继续<br>" + "·按“预览效果”可以将原内容按单双行切分<br>"
                + "·可选择第一语言和第二语言的左右顺序" + "</font></html>");

        rdbtL1 = new JRadioButton("单数行为第一语言");
        rdbtL1.setFocusable(false);
        rdbtL2 = new JRadioButton("双数行为第一语言");
        rdbtL2.setFocusable(false);
        optionPanel.add(rdbtL1);
        optionPanel.add(rdbtL2);

        ButtonGroup lGroup = new ButtonGroup();
        lGroup.add(rdbtL1);
        lGroup.add(rdbtL2);
        rdbtL1.setSelected(true);

        JButton previewBtn = new JButton("预览效果");
        previewBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                preview();
                tabbedPane.setSelectedIndex(1);
            }
        });

        ignoreBlankLine = new JCheckBox("自动忽略空白行");
        ignoreBlankLine.setFocusable(false);
        // On by default, so blank separator lines are removed before pairing and do not affect the
        // even-count check.
        ignoreBlankLine.setSelected(true);
        optionPanel.add(ignoreBlankLine);
        optionPanel.add(previewBtn);

        JScrollPane originalScroll = new JScrollPane();
        tabbedPane.addTab("原文预览", null, originalScroll, null);

        originalScroll.setBorder(null);

        textArea = new JTextArea();
        textArea.setDragEnabled(false);
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setFont(FontManager.GENERAL14);
        originalScroll.setViewportView(textArea);

        JSplitPane splitPane = new JSplitPane();
        splitPane.setUI(new XSplitPanUI());
        splitPane.setResizeWeight(0.5);
        splitPane.setBorder(null);
        tabbedPane.addTab("效果预览", null, splitPane, null);

        JScrollPane scrollPaneA = new JScrollPane();
        scrollPaneA.setBorder(new TitledBorder("第一语言"));
        splitPane.setLeftComponent(scrollPaneA);

        outA = new JTextArea();
        outA.setDragEnabled(false);
        outA.setOpaque(false);
        outA.setEditable(false);
        scrollPaneA.setViewportView(outA);

        JScrollPane scrollPaneB = new JScrollPane();
        scrollPaneB.setBorder(new TitledBorder("第二语言"));
        splitPane.setRightComponent(scrollPaneB);
        // Both scroll panes share one vertical scrollbar model, so the two columns scroll together
        // and each pair stays level.
        scrollPaneB.getVerticalScrollBar().setModel(scrollPaneA.getVerticalScrollBar().getModel());

        outB = new JTextArea();
        outB.setDragEnabled(false);
        outB.setOpaque(false);
        outB.setEditable(false);
        scrollPaneB.setViewportView(outB);
        getContentPane().setLayout(groupLayout);

        Utils.setCenterOnScreen(this);

        // With no file given, the chooser opens while the constructor is still running, before the
        // dialog itself is shown.
        if (filein == null) {
            selectFile();
        } else {
            file = filein;
            readFile();
        }
    }

    private void selectFile() {
        // The dialog is modal, so setVisible blocks until the user picks a file or cancels. A
        // cancel leaves getFile null, and the current file and text are kept.
        FileDialog dialog = new FileDialog(this, "选择TXT文本文件", FileDialog.LOAD);
        dialog.setFile("*.txt");

        dialog.setFilenameFilter(new FilenameFilter() {// 文件过滤器
            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive, so a name ending in ".TXT" is hidden.
                if (name.endsWith(".txt")) {
                    return true;
                }
                return false;
            }
        });

        dialog.setPreferredSize(new Dimension(900, 500));

        dialog.setModal(true);
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);// 加上这句就会有对话款弹出
        if (dialog.getFile() != null) {
            file = new File(dialog.getDirectory(), dialog.getFile());
            readFile();
        }
    }

    /**
     * Returns the decoded text as it is now, including any edits the user has made.
     */
    public String getText() {
        return textArea.getText();
    }

    private void readFile() {

        // Reading and detection run on a new thread, so selectFile and the constructor return
        // before the text appears.
        new Thread() {
            @Override
            public void run() {
                if (file == null) {
                    return;
                }

                try {
                    // The labels and text areas are cleared first, so text from an earlier file
                    // does not stay visible while the new one loads or if reading fails.
                    showEncodingLbl.setText("");
                    textArea.setText("");
                    outA.setText("");
                    outB.setText("");

                    content = FileUtils.readFileToByteArray(file);

                    CharsetDetector detector = new CharsetDetector();
                    detector.setText(content);
                    // ICU returns matches ordered by decreasing confidence, so matchs[0] is the
                    // detector's best guess and the combo lists the other guesses in the same
                    // order.
                    matchs = detector.detectAll();

                    String[] charsetStrings = new String[matchs.length];
                    for (int i = 0; i < matchs.length; i++) {
                        charsetStrings[i] = matchs[i].getName();
                    }
                    encodingComboBox.setModel(new DefaultComboBoxModel(charsetStrings));
                    encodingComboBox.setSelectedIndex(0);

                    // The text is decoded here with the top match, and the label then reports
                    // which charset was detected.
                    displayText(matchs[0].getName());
                    showEncodingLbl.setText("自动检测编码为：" + matchs[0].getName());

                } catch (IOException e) {
                    showEncodingLbl.setText("读取错误");
                }
            }
        }.start();

    }

    /**
     * Decodes the whole byte array with the named charset and normalises line endings to "\n"
     * before it is shown. The preview columns are cleared because they no longer match the new
     * text.
     */
    private void displayText(String charset) throws UnsupportedEncodingException {
        String contentString = new String(content, charset);

        // Text that uses only "\r" line breaks has each "\r" turned into a newline, so "a\rb"
        // becomes "a\nb". Otherwise every "\r" is removed, so "a\r\nb" becomes "a\nb". Mixed input
        // such as "a\rb\nc" contains "\n", so it becomes "ab\nc".
        if (contentString.contains("\r") && !contentString.contains("\n")) {
            contentString = contentString.replace("\r", "\n");
        }
        contentString = contentString.replace("\r", "");

        textArea.setText(contentString);
        outA.setText("");
        outB.setText("");
    }

    /**
     * Shows the same pairing that build produces, but as two columns, one line per pair in each.
     */
    public void preview() {
        String content = textArea.getText();

        // Blank text, or text without a single newline, cannot form a pair, so the method returns
        // and leaves both columns unchanged.
        if (content.trim().equals("") || !content.contains("\n")) {
            return;
        }
        String[] lines;
        if (ignoreBlankLine.isSelected()) {
            lines = StringUtils.removeBlankLine(content).split("\n");
        } else {
            // String.split drops trailing empty strings, so "a\nb\n" gives two lines and a final
            // newline does not make the count odd.
            lines = content.split("\n");
        }

        // Every first-language line needs a partner, so an odd count is rejected with a message
        // before either column is touched.
        if (lines.length % 2 != 0) {
            JOptionPane.showMessageDialog(ImportDuoLanFilePreview.this, "原文不是双数行");
            return;
        }

        outA.setText("");
        outB.setText("");

        // Because the length is even, stepping by two up to length - 1 visits every pair exactly
        // once. For example, with lines A1, B1, A2, B2 and the odd-lines option selected, outA
        // gets A1 and A2 and outB gets B1 and B2; the other option swaps the columns.
        for (int i = 0; i < lines.length - 1; i += 2) {
            if (rdbtL1.isSelected()) {
                outA.append(lines[i]);
                outA.append("\n");
                outB.append(lines[i + 1]);
                outB.append("\n");
            } else {
                outA.append(lines[i + 1]);
                outA.append("\n");
                outB.append(lines[i]);
                outB.append("\n");
            }
        }
    }

    /**
     * Repeats preview's checks and splitting on the current textArea, so the result does not
     * depend on whether preview was run first or on what the columns show. It returns "" when the
     * text cannot be paired.
     */
    public String build() {
        String content = textArea.getText();

        if (content.trim().equals("") || !content.contains("\n")) {
            return "";
        }
        String[] lines;
        if (ignoreBlankLine.isSelected()) {
            lines = StringUtils.removeBlankLine(content).split("\n");
        } else {
            lines = content.split("\n");
        }

        if (lines.length % 2 != 0) {
            // 双数行
            JOptionPane.showMessageDialog(ImportDuoLanFilePreview.this, "原文不是双数行", "", JOptionPane.ERROR_MESSAGE);
            return "";
        }

        StringBuilder builder = new StringBuilder();

        // Each pair becomes one row with the first language first. For example, lines A1, B1, A2,
        // B2 with the odd-lines option selected give "A1" + SPLITTER + "B1\n" followed by "A2" +
        // SPLITTER + "B2\n".
        for (int i = 0; i < lines.length - 1; i += 2) {
            if (rdbtL1.isSelected()) {
                builder.append(lines[i]);
                builder.append(SPLITTER);
                builder.append(lines[i + 1]);
                builder.append("\n");
            } else {
                builder.append(lines[i + 1]);
                builder.append(SPLITTER);
                builder.append(lines[i]);
                builder.append("\n");
            }
        }
        return builder.toString();
    }
}

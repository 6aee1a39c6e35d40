/*
 * Shows a modal dialog that loads a text file's raw bytes, ranks candidate charsets for them with
 * ICU's CharsetDetector, and previews the decoded text with line endings normalised to \n. The
 * constructor builds the UI, then either opens a file chooser or reads the given file directly;
 * both paths end in readFile. readFile fills the shared content and matchs fields, repopulates the
 * encoding combo box in the same order as matchs, and renders with the top match. Picking another
 * combo entry calls displayText again on the stored data. "继续" keeps the text for getText, while
 * "取消" and closing the window empty it first.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.commons.io.FileUtils;
import org.daltanix.utils.Utils;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

/**
 * 文件导入预览窗口，可预览文本格式的字幕文件翻译
 * 
 */
public class ImportFilePreview extends JDialog {

	private static final long serialVersionUID = 1L;
	private JTextArea textArea;
	private JComboBox comboBox;
	/**
	 * Defaults only; the constructor overwrites both before selectFile can read them.
	 */
	private String filenameExtension = ".txt";
	private String fileDialogTitle = "Open a text file";
	private File file;
	/**
	 * Raw bytes of the last file read, kept so a non-UTF charset choice can be decoded again
	 * without touching the disk.
	 */
	private byte[] content;
	/**
	 * Detector results, ranked by descending confidence; combo box entry i is the name of
	 * matchs[i].
	 */
	private CharsetMatch[] matchs;
	private JCheckBox allowEdit;
	private JLabel lblNewLabel;
	private JLabel info;
	private JPanel panel;
	private JButton button_2;

	/**
	 * 创建导入文件预览窗口，文件选择对话框
	 * 
	 * @param ext
	 *            默认文件类型，对应 .txt，.lrc 等
	 * @param dt
	 *            文件选择窗口 标题
	 */
	public ImportFilePreview(File filein, String ext, String dt) {
		setIconImage(IMG.ICON);
		setMinimumSize(new Dimension(580, 320));
		setBounds(100, 100, 600, 650);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);

		JButton button = new JButton("继续");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only disposes, so whatever the text area holds, including user edits, is what
				// getText returns afterwards.
				dispose();
			}
		});

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(new TitledBorder(null, "内容预览", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		allowEdit = new JCheckBox("允许编辑预览框中的内容");
		allowEdit.setToolTipText("请谨慎修改，避免破坏原有格式");
		allowEdit.setFocusable(false);
		allowEdit.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (allowEdit.isSelected()) {
					textArea.setEditable(true);
					textArea.requestFocus();
				} else {
					textArea.setEditable(false);
				}
			}
		});

		JButton button_1 = new JButton("取消");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Emptied before disposing so a later getText returns "", which lets the caller
				// tell a cancel from "继续".
				textArea.setText("");
				dispose();
			}
		});
		button_1.setFocusable(false);

		panel = new JPanel();
		// The cast holds because a new JPanel uses FlowLayout by default.
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);

		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.TRAILING).addGroup(groupLayout
				.createSequentialGroup().addContainerGap()
				.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
						.addGroup(groupLayout.createSequentialGroup().addComponent(allowEdit)
								.addPreferredGap(ComponentPlacement.RELATED, 158, Short.MAX_VALUE)
								.addComponent(button_1).addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(button, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE))
						.addComponent(panel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE))
				.addContainerGap()));
		groupLayout
				.setVerticalGroup(groupLayout
						.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(panel, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 536, Short.MAX_VALUE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(button)
										.addComponent(button_1).addComponent(allowEdit))
								.addContainerGap()));

		button_2 = new JButton("打开文件");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFile();
			}
		});
		button_2.setFocusable(false);
		button_2.setPreferredSize(new Dimension(150, 28));
		panel.add(button_2);

		JLabel label = new JLabel("文本编码：");
		panel.add(label);

		comboBox = new JComboBox();
		comboBox.setPreferredSize(new Dimension(140, 28));
		panel.add(comboBox);
		comboBox.setFocusable(false);
		comboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// An item listener hears both the DESELECTED old entry and the SELECTED new one,
				// so filtering on SELECTED decodes once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					try {
						ImportFilePreview.this.displayText(comboBox.getSelectedItem().toString());
					} catch (UnsupportedEncodingException e1) {
						// 不支持的编码，保持当前预览内容
					}
				}
			}
		});

		info = new JLabel("就绪");
		panel.add(info);

		lblNewLabel = new JLabel("\uF059");
		lblNewLabel.setFont(FontManager.ICONFONT14);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(lblNewLabel);

		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setFont(FontManager.GENERAL14);
		scrollPane.setViewportView(textArea);

		getContentPane().setLayout(groupLayout);

		// 绑定事件
		this.addWindowListener(new WindowAdapter() {
			// Closing from the title bar empties the text just as "取消" does; DISPOSE_ON_CLOSE then
			// disposes the dialog.
			public void windowClosing(WindowEvent e) {
				textArea.setText("");
				super.windowClosing(e);
			}

		});

		Utils.setCenterOnScreen(this);

		// Assigned after the UI is built but before selectFile or readFile run, because the file
		// dialog's title and filter read these fields.
		this.fileDialogTitle = dt;
		this.filenameExtension = ext;

		// With no file given, the chooser opens at once; if the user cancels it, nothing is read
		// and the preview stays empty.
		if (filein == null) {
			selectFile();
		} else {
			file = filein;
			readFile();
		}
	}

	/**
	 * 获取预览框中的文本
	 */
	public String getText() {
		return textArea.getText();
	}

	public void setInfoTooltip(String tip) {
		lblNewLabel.setToolTipText(tip);
	}

	private void selectFile() {
		FileDialog dialog = new FileDialog(this, this.fileDialogTitle, FileDialog.LOAD);
		// Seeds the chooser with a pattern such as "*.txt". The filter below compares suffixes
		// case-sensitively, so ".txt" accepts "a.txt" but not "a.TXT".
		dialog.setFile("*" + this.filenameExtension);
		dialog.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(ImportFilePreview.this.filenameExtension)) {
					return true;
				}
				return false;
			}
		});
		dialog.setPreferredSize(new Dimension(900, 500));
		dialog.setModal(true);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);

		// getFile returns null when the user dismisses the chooser, so the current file and
		// preview are left as they were.
		if (dialog.getFile() != null) {
			file = new File(dialog.getDirectory(), dialog.getFile());
			readFile();
		}
	}

	/**
	 * 读文件
	 */
	private void readFile() {
		// Loading is queued on the event thread, so the constructor returns before the text
		// appears, and a file chosen while another still loads is read after it.
		Runnable readTH = new Runnable() {
			@Override
			public void run() {
				try {
					// Cleared first so the previous file's text and status don't remain on screen
					// if this read fails.
					info.setText("");
					textArea.setText("");
					content = FileUtils.readFileToByteArray(file);

					CharsetDetector detector = new CharsetDetector();
					detector.setText(content);

					matchs = detector.detectAll();

					// Names are copied into a parallel array, so a combo box selection can be
					// passed straight to displayText as a charset name.
					String[] charsetStrings = new String[matchs.length];
					for (int i = 0; i < matchs.length; i++) {
						charsetStrings[i] = matchs[i].getName();
					}

					comboBox.setModel(new DefaultComboBoxModel<String>(charsetStrings));
					comboBox.setSelectedIndex(0);
					// Rendered explicitly with the highest-confidence match, rather than relying
					// on the combo box listener to fire when the model is replaced.
					displayText(matchs[0].getName());
					info.setText("自动检测编码为：" + matchs[0].getName());
				} catch (IOException e) {
					textArea.setText("读取错误");
					info.setText("文件读取错误");
				}

			}
		};

		SwingUtilities.invokeLater(readTH);
	}

	/**
	 * 以指定编码显示文件内容，统一换行符为 \n
	 */
	private void displayText(String charset) throws UnsupportedEncodingException {
		String contentString = "";
		// UTF charsets are decoded by re-reading the file through Utils.readFile; an IOException
		// there leaves contentString as "" and empties the preview. Other charsets decode the
		// stored bytes, and an unknown name throws UnsupportedEncodingException before the text
		// area is touched.
		if (charset.toLowerCase().startsWith("utf")) {
			try {
				contentString = Utils.readFile(file, charset);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			contentString = new String(content, charset);
		}

		// Text using only \r as the line break has it converted, so "a\rb\r" becomes "a\nb\n".
		// Otherwise any remaining \r is dropped, turning "a\r\nb" into "a\nb".
		if (contentString.contains("\r") && !contentString.contains("\n")) {
			contentString = contentString.replace("\r", "\n");
		}

		contentString = contentString.replace("\r", "");

		textArea.setText(contentString);
	}
}

/*
 * Modal dialog that fills a wrapping text area with the workspace's project comment when it is
 * built. Save writes the area's text back to the workspace manager and closes the dialog. Cancel,
 * like closing the window, discards the edits.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.daltanix.main.WorkspaceManager;
import org.daltanix.utils.Utils;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

/**
 * 编辑工程备忘信息，随工程文件保存。
 */
public class EditProjectComment extends JDialog {

	private static final long serialVersionUID = 1L;

	final JTextArea textArea = new JTextArea();
	final JButton saveButton = new JButton("保存");

	public EditProjectComment() {
		setIconImage(IMG.ICON);
		setTitle("编辑工程备忘信息");
		setModal(true);
		setBounds(100, 100, 480, 320);
		getContentPane().setLayout(new BorderLayout());

		textArea.setFont(FontManager.GENERAL14);
		textArea.setLineWrap(true);
		// The comment is read once at construction, so reshowing the same dialog shows the text as
		// it was when the dialog was built.
		textArea.setText(WorkspaceManager.getWM().getProjectComment());
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setBorder(new EmptyBorder(8, 8, 8, 8));
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Nothing reaches the workspace until this point, so the stored comment changes
				// only when the user saves.
				WorkspaceManager.getWM().setProjectComment(textArea.getText());
				dispose();
			}
		});
		buttonPane.add(cancelButton);
		buttonPane.add(saveButton);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		Utils.setCenterOnScreen(this);
	}
}

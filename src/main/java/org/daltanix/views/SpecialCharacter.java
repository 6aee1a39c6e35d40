/*
 * Edits a special-character list kept as SpecialCharacter.txt in the resources directory. The
 * constructor builds the text area and a menu item, then starts a ReadDict thread that sets the
 * shared dict field and loads the file as UTF-8, or shows a prompt when the file is missing.
 * Clicking the menu item writes the area's text back to dict, creating the file if needed. Saving
 * does nothing until dict is set, or after a failed read.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.ComponentFactory;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

public class SpecialCharacter extends JDialog {

	private static final long serialVersionUID = 1L;
	JTextArea character;
	/**
	 * Null until ReadDict sets it; reset to null after a read error, which turns later saves into
	 * no-ops.
	 */
	File dict;

	public SpecialCharacter() {
		setIconImage(IMG.ICON);
		setBounds(100, 100, 450, 300);

		JScrollPane scrollPane = ComponentFactory.creatXScrollPane();
		scrollPane.setBorder(null);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		character = new JTextArea();
		character.setForeground(ColorManager.BLOCK_TEXT);
		character.setBackground(ColorManager.WINDOW_GREY);
		character.setSelectedTextColor(ColorManager.TEXT_SELECTION_FG);
		character.setSelectionColor(ColorManager.TEXT_SELECTION_BG);
		character.setCaretColor(Color.WHITE);
		character.setFont(FontManager.GENERAL16);
		scrollPane.setViewportView(character);

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenuItem mntmNewMenuItem = new JMenuItem("保存到特殊字符表");
		// The save runs from a mouse click on the item, not from an action event.
		mntmNewMenuItem.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				saveToDictFile();
			}
		});
		menuBar.add(mntmNewMenuItem);

		// Reading runs off the constructing thread; a save clicked before it assigns dict is
		// skipped.
		new ReadDict().start();
	}

	class ReadDict extends Thread {
		@Override
		public void run() {
			dict = new File(Utils.getResourcesDir(false) + File.separator + "SpecialCharacter.txt");
			if (dict.exists()) {
				try {
					String content = FileUtils.readFileToString(dict, "UTF-8");
					character.setText(content);
				} catch (IOException e) {
					// Leave dict unset so a save cannot replace the unread file.
					dict = null;
					e.printStackTrace();
				}
			}else{
				// dict still points at the missing path here, so the first save creates the file.
				character.setText("未找到特殊字符字典文件\n请在这里编辑后点击保存");
			}
		}
	}

	private void saveToDictFile() {
		if (dict != null) {
			try {
				if(!dict.exists()){
					// Only creates the file when it is absent.
					dict.createNewFile();
				}
				// Replaces the whole file with the current text, in the same UTF-8 encoding used
				// for reading.
				FileUtils.writeStringToFile(dict, character.getText(), "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}

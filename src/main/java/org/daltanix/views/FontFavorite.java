/*
 * A modal dialog for picking favourite fonts and for choosing whether the font chooser lists all
 * system fonts or only favourites. The left list shows FontManager.sysFonts. The right list is
 * backed by myFavFontsModel, which starts from FontManager's stored favourites, and the > and -
 * buttons copy selected names into it or remove them. Nothing is stored until Save, which writes
 * the list and the display choice to Preference.DALTANIX_PREFERENCES and closes the dialog.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.BackingStoreException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.ui.FontListCellRenderer;

public class FontFavorite extends JDialog {

	private static final long serialVersionUID = 1L;

	private JList myList;
	private JList allList;
	/**
	 * Holds the favourite font names as Strings; it is the only list Save writes, and both buttons
	 * edit it.
	 */
	private DefaultListModel myFavFontsModel = new DefaultListModel<>();//收藏字体

	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton useSysFonts;
	private JRadioButton useMyFonts;

	/**
	 * 字体收藏管理
	 */
	public FontFavorite() {
		setTitle("字体管理助手");
		setResizable(false);
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 635, 466);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		setContentPane(contentPanel);

		JScrollPane scrollPaneA = new JScrollPane();
		scrollPaneA.setBorder(new TitledBorder(null, "系统字体", TitledBorder.LEADING, TitledBorder.TOP,null, null));
		scrollPaneA.setPreferredSize(new Dimension(280, 100));
		contentPanel.add(scrollPaneA, BorderLayout.WEST);

		allList = new JList(FontManager.sysFonts);//全部的系统字体
		allList.setFocusable(false);
		allList.setCellRenderer(new FontListCellRenderer());
		scrollPaneA.setViewportView(allList);

		JScrollPane scrollPaneB = new JScrollPane();
		scrollPaneB.setBorder(new TitledBorder(null, "我喜爱的字体", TitledBorder.LEADING, TitledBorder.TOP,null, null));
		scrollPaneB.setPreferredSize(new Dimension(280, 100));
		contentPanel.add(scrollPaneB, BorderLayout.EAST);

		String[] myfonts = FontManager.getMyFontStringArray();
		// Stored favourites are copied into the model only when the array is non-null and
		// non-empty; otherwise the right list starts empty.
		if(myfonts!=null && myfonts.length!=0){//有收藏的字体
			myFavFontsModel.clear();
			for(String fontName : FontManager.getMyFontStringArray()){
				myFavFontsModel.addElement(fontName);
			}
		}

		myList = new JList();//我的收藏字体
		myList.setFocusable(false);
		myList.setModel(myFavFontsModel);
		myList.setCellRenderer(new FontListCellRenderer());
		scrollPaneB.setViewportView(myList);

		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(50, 200));
		contentPanel.add(panel, BorderLayout.CENTER);

		JButton button = new JButton("?");
		button.setFocusable(false);
		panel.add(button);

		JButton button_1 = new JButton(">");
		button_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				addToFav();
			}
		});
		panel.add(button_1);

		JButton button_2 = new JButton("-");
		button_2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeFromFav();
			}
		});
		panel.add(button_2);

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null, "字体选择框显示选项", TitledBorder.LEADING, TitledBorder.TOP,null, null));
		contentPanel.add(panel_1, BorderLayout.NORTH);

		useSysFonts = new JRadioButton("显示所有系统字体");
		useSysFonts.setFocusable(false);
		panel_1.add(useSysFonts);

		useMyFonts = new JRadioButton("只显示我喜爱的字体");
		useMyFonts.setFocusable(false);
		panel_1.add(useMyFonts);

		buttonGroup.add(useSysFonts);
		buttonGroup.add(useMyFonts);

		JPanel panel_2 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_2.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		contentPanel.add(panel_2, BorderLayout.SOUTH);

		JButton btnSave = new JButton("保存");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// One radio button is always selected, so this rejects only favourites-only mode
				// with an empty list, and the dialog stays open so fonts can be added.
				if(!useSysFonts.isSelected() && myFavFontsModel.size()==0){//选择使用自定义字体，但实际上没有自定义字体
					JOptionPane.showMessageDialog(FontFavorite.this, "在当前模式下，右侧列表不能为空", "哎哟", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
					return;
				}

				StringBuilder fontsBuilder = new StringBuilder();
				// Each name is encoded as UTF-8, then Base64, then followed by @, which the Base64
				// alphabet never uses, so names with any characters split cleanly: A and B give
				// QQ==@Qg==@, and an empty list stores an empty string.
				for(int i=0;i<myFavFontsModel.getSize();i++){
					fontsBuilder.append(Base64.encodeBase64String(StringUtils.getBytesUtf8((String) myFavFontsModel.get(i))));
					fontsBuilder.append("@");
				}

				try {
					Preference.DALTANIX_PREFERENCES.put("MyFavoriteFonts", fontsBuilder.toString()); //$NON-NLS-1$
					// The flag is true when favourites-only mode is chosen.
					Preference.DALTANIX_PREFERENCES.putBoolean("MyFavoriteFontsUsed", !useSysFonts.isSelected()); //$NON-NLS-1$
					// flush pushes both values to the backing store; if it fails, only a message
					// is printed and the dialog still closes.
					Preference.DALTANIX_PREFERENCES.flush();
				} catch (BackingStoreException e) {
					System.err.println("收藏字体信息保存失败");
				}

				dispose();
			}
		});
		panel_2.add(btnSave);

		// The radio buttons start from the saved display choice, so exactly one is selected from
		// the start.
		if(FontManager.isUseSysFontList()){
			useSysFonts.setSelected(true);
		}else {
			useMyFonts.setSelected(true);
		}

		Utils.setCenterOnScreen(this);
	}

	/**
	 * Copies each selected system font into the favourites and skips names already present,
	 * compared with equals, so no duplicates are added; with no selection it does nothing.
	 */
	private void addToFav(){
		Object[] selection = allList.getSelectedValues();
		if(selection==null || selection.length==0){
			return;
		}

		for (Object string : selection) {
			if(!myFavFontsModel.contains(string)){
				myFavFontsModel.addElement(string);
			}
		}
	}

	/**
	 * Removes the first matching entry for each selected favourite; with no selection it does
	 * nothing.
	 */
	private void removeFromFav(){
		Object[] selection = myList.getSelectedValues();
		if(selection==null || selection.length==0){
			return;
		}

		for (Object string : selection) {
			myFavFontsModel.removeElement(string);
		}
	}

}

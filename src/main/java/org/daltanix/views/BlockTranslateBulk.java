/*
 * Drives an always-on-top dialog that steps through the subtitle blocks of one group on the shared
 * timeline, one block at a time, for translation. The constructor builds five rows: source,
 * translation, a bar of reusable word buttons, navigation controls and status. It also adds a
 * lookup pane and restores saved words and colors from preferences. Showing the dialog runs
 * initDisplay, which picks the group and the first block; loadPre and loadNext write the edited
 * text back through saveToBlock, then move to the nearest visible block of that group. Online
 * lookups re-enable their button from the translator's listener, and closing the window saves the
 * block, the words and the colors.
 */
package org.daltanix.views;

import com.bric.swing.ColorPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.daltanix.core.TimeMarkManager;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.preference.Preference;
import org.daltanix.translate.TransListener;
import org.daltanix.translate.YoudaoTrans;
import org.daltanix.utils.UndoRedoUtil;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.EditorTextField;
import org.daltanix.views.components.XButton;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.ui.XScrollThinUI;

public class BlockTranslateBulk extends JDialog {


	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private EditorTextField resultText;
	private EditorTextField originalText;
	private JLabel info;
	private XButton btnTrans;
	private JTextArea dictText;
	private JScrollPane scrollPane;
	private JLabel showhideDict;
	private XButton searchDict;
	private JLabel lblG;
	private JPanel utilsPane;

	private JLabel oriLbl;
	private JLabel transLbl;

	/**
	 * Placeholder texts shown in the two fields whenever no block is current.
	 */
	private String empOriString = "Here is a line of raw english subtitle content.";
	private String empResString = "这里是翻译好的一句中文字幕";

	/**
	 * The block being edited; null until initDisplay or fromThisBlock sets it, and set back to
	 * null when it is no longer in the timeline.
	 */
	private Block currBlock = null;
	/**
	 * Group being worked through: 1 to 5 for the numbered groups, 6 and 7 for the two special
	 * groups, and -1 until one has been chosen.
	 */
	private int targetGroup = -1;

	/**
	 * Undo history of the translation field; cleared on each move between blocks.
	 */
	private UndoManager undoManager;

	public BlockTranslateBulk() {
		setTitle("Daltanix - 字幕批量翻译助手");
		setIconImage(IMG.ICON);
		setAlwaysOnTop(true);
		setBounds(100, 100, 1030, 305);
		setMinimumSize(new Dimension(870,250));
		getContentPane().setBackground(ColorManager.WINDOW_GREY);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setOpaque(false);
		contentPanel.setBorder(null);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new GridLayout(5, 1, 0, 0));
		
		JPanel oriPane = new JPanel();
		oriPane.setOpaque(false);
		contentPanel.add(oriPane);
		oriPane.setLayout(new BorderLayout(0, 0));
		oriPane.setBorder(new MatteBorder(0, 0, 1, 0, ColorManager.BT_BODER));
		
		// One key handler is shared by both text fields, so every shortcut works whichever field
		// has focus; after any key, focus is handed back to the translation field.
		KeyAdapter adapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				// Enter behaves like F10 and moves to the next block, saving the current text
				// first.
				if (key == KeyEvent.VK_ENTER){
					loadNext();
				}
				else if (key == KeyEvent.VK_1 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(1);
				}
				else if (key == KeyEvent.VK_2 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(2);
				}
				else if (key == KeyEvent.VK_3 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(3);
				}
				else if (key == KeyEvent.VK_4 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(4);
				}
				else if (key == KeyEvent.VK_5 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(5);
				}
				else if (key == KeyEvent.VK_6 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(6);
				}
				else if (key == KeyEvent.VK_7 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(7);
				}
				else if (key == KeyEvent.VK_8 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(8);
				}
				else if (key == KeyEvent.VK_9 && (e.isControlDown()||e.isMetaDown())){
					insertWordFrom(9);
				}
				else if (key == KeyEvent.VK_F1){
					//清空译文
					resultText.setText("");
				}
				else if (key == KeyEvent.VK_F2){
					//复制原文
					resultText.setText(originalText.getText());
				}
				else if (key == KeyEvent.VK_F5){
					if (currBlock != null){
						// Adds a timeline mark at the current block's start time; nothing happens
						// when no block is loaded.
						TimeMarkManager.getTimeMarkManager().creatTimeMark(currBlock.time_start, 500);
					}
				}
				else if (key == KeyEvent.VK_F7){
					searchDictOnline();
				}
				else if (key == KeyEvent.VK_F8){
					// F8 translates only while the translate button is visible.
					if (btnTrans.isVisible()){//未开启隐藏模式的二次验证
						translateAndApply();
					}
					// Typing exactly this text and pressing F8 makes the translate button visible
					// and clears the field.
					if (resultText.getText().equals("#enablef8#")){
						btnTrans.setVisible(true);
						resultText.setText("");
					}
				}
				else if (key == KeyEvent.VK_F9){
					loadPre();
				}
				else if (key == KeyEvent.VK_F10){
					loadNext();
				}

				resultText.requestFocusInWindow();
			}
		};
		
		// Read-only field showing the source line of the current block.
		originalText = new EditorTextField();
		originalText.addKeyListener(adapter);
		originalText.setGap(5);
		originalText.setBorder(new EmptyBorder(0, 5, 0, 0));
		originalText.setEditable(false);
		originalText.setFont(FontManager.GENERAL18);
		originalText.setBackground(ColorManager.WINDOW_GREY);
		originalText.setForeground(ColorManager.WAVE_GREEN_FULL);
		originalText.setText(empOriString);
		oriPane.add(originalText, BorderLayout.CENTER);
		
		oriLbl = new JLabel("原文");
		oriLbl.setToolTipText("单击设定原文颜色");
		oriLbl.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The picker returns null when cancelled, so the color only changes when one is
				// chosen; the choice is saved on close.
				Color pcolor = ColorPicker.showDialog(BlockTranslateBulk.this, "选取原文颜色", originalText.getForeground(), false);
				if (pcolor != null){
					originalText.setForeground(pcolor);
				}
			}
		});
		oriLbl.setBorder(new EmptyBorder(3, 5, 0, 0));
		oriLbl.setForeground(ColorManager.BT_BODER);
		oriPane.add(oriLbl, BorderLayout.NORTH);
		
		// Clicking copies the source into the translation field, the same as F2.
		JLabel copyLbl = new JLabel("\uf0ab");
		copyLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//复制原文
				resultText.setText(originalText.getText());
			}
		});
		copyLbl.setToolTipText("将原文复制到译文区域(F2)");
		copyLbl.setFont(FontManager.ICONFONT14);
		copyLbl.setForeground(ColorManager.BT_BODER);
		copyLbl.setHorizontalAlignment(SwingConstants.CENTER);
		copyLbl.setPreferredSize(new Dimension(30, 30));
		oriPane.add(copyLbl, BorderLayout.EAST);
		
		JPanel transPane = new JPanel();
		transPane.setOpaque(false);
		transPane.setBorder(new MatteBorder(0, 0, 1, 0, ColorManager.BT_BODER));
		contentPanel.add(transPane);
		transPane.setLayout(new BorderLayout(0, 0));
		
		// Editable field holding the translation; saveToBlock writes its text into the block.
		resultText = new EditorTextField();
		// Dragging is enabled so selected text can be dropped onto a word button.
		resultText.setDragEnabled(true);
		resultText.addKeyListener(adapter);
		resultText.setGap(5);
		resultText.setBorder(new EmptyBorder(0, 5, 0, 0));
		resultText.setFont(FontManager.GENERAL18);
		resultText.setBackground(ColorManager.WINDOW_GREY);
		resultText.setCaretColor(ColorManager.WAVE_GREEN_FULL);
		resultText.setText(empResString);
		transPane.add(resultText, BorderLayout.CENTER);
		resultText.setColumns(10);
		
		transLbl = new JLabel("译文");
		transLbl.setToolTipText("单击设定译文颜色");
		transLbl.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Color pcolor = ColorPicker.showDialog(BlockTranslateBulk.this, "选取译文颜色", resultText.getForeground(), false);
				if (pcolor != null){
					resultText.setForeground(pcolor);
				}
			}
		});
		transLbl.setBorder(new EmptyBorder(3, 5, 0, 0));
		transLbl.setForeground(ColorManager.BT_BODER);
		transPane.add(transLbl, BorderLayout.NORTH);
		
		JLabel clearTrans = new JLabel("\uf057");
		clearTrans.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//清空译文
				resultText.setText("");
			}
		});
		clearTrans.setToolTipText("清空译文内容(F1)");
		clearTrans.setFont(FontManager.ICONFONT14);
		clearTrans.setForeground(ColorManager.BT_BODER);
		clearTrans.setHorizontalAlignment(SwingConstants.CENTER);
		clearTrans.setPreferredSize(new Dimension(30, 30));
		transPane.add(clearTrans, BorderLayout.EAST);
		
		// The word bar scrolls only sideways, so a long list of words keeps the row height fixed.
		JScrollPane utilsScrollPane = new JScrollPane();
		utilsScrollPane.setOpaque(false);
		utilsScrollPane.getViewport().setOpaque(false);
		utilsScrollPane.setBorder(new MatteBorder(0, 0, 1, 0, ColorManager.BT_BODER));
		utilsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		utilsScrollPane.getHorizontalScrollBar().setOpaque(false);
		utilsScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(200, 10));
		utilsScrollPane.getHorizontalScrollBar().setUI(new XScrollThinUI());
		contentPanel.add(utilsScrollPane);
		
		utilsPane = new JPanel();
		utilsPane.setOpaque(false);
		utilsPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 8));
		utilsScrollPane.setViewportView(utilsPane);
		
		// The add button is always the first component of the word bar; its text is compared
		// elsewhere to tell it apart from word buttons, so changing it means changing those checks
		// too.
		WordButton addWordBtn = new WordButton("<html>＋</html>");
		addWordBtn.setPreferredSize(new Dimension(50, 37));
		addWordBtn.setToolTipText("将词汇拖拽到此按钮来添加常用词");
		utilsPane.add(addWordBtn);
		
		JPanel controlPane = new JPanel();
		controlPane.setOpaque(false);
		controlPane.setBorder(new MatteBorder(0, 0, 1, 0, ColorManager.BT_BODER));
		contentPanel.add(controlPane);
		controlPane.setLayout(new BorderLayout(0, 0));
		
		JPanel buttonsPane = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonsPane.getLayout();
		flowLayout.setVgap(13);
		flowLayout.setHgap(10);
		buttonsPane.setBackground(ColorManager.DARK_GREY);
		controlPane.add(buttonsPane, BorderLayout.CENTER);
		
		searchDict = new XButton("查询选中词汇");
		searchDict.setPreferredSize(new Dimension(110,28));
		searchDict.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				searchDictOnline();
			}
		});
		searchDict.setToolTipText("仅支查询中英文词汇(F7)");
		buttonsPane.add(searchDict);
		
		btnTrans = new XButton("在线翻译整句");
		btnTrans.setPreferredSize(new Dimension(110,28));
		btnTrans.setToolTipText("仅支持中英互译，不支持其他语言(F8)");
		btnTrans.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				translateAndApply();
			}
		});
		buttonsPane.add(btnTrans);
		
		XButton insertMark = new XButton("插入标记");
		insertMark.setPreferredSize(new Dimension(80,28));
		insertMark.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (currBlock != null){
					TimeMarkManager.getTimeMarkManager().creatTimeMark(currBlock.time_start, 500);
				}
			}
		});
		insertMark.setToolTipText("<html>在时间轴里插入标记,方便后续检查(F5)<br>标记位置为当前字幕开始时间</html>");
		buttonsPane.add(insertMark);
		
		// Clickable panel that works as the previous-block control, like F9; the next panel
		// mirrors it on the east side for F10.
		JPanel pre = new JPanel();
		pre.setBackground(ColorManager.BT_BACKGROUND_HOVER);
		pre.setPreferredSize(new Dimension(80, 60));
		pre.setBorder(new MatteBorder(0, 0, 0, 1, ColorManager.BT_BODER));
		pre.setLayout(new BorderLayout(0, 0));
		pre.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				loadPre();
			}
		});
		controlPane.add(pre, BorderLayout.WEST);
		
		JLabel lblF = new JLabel("F9");
		lblF.setHorizontalAlignment(SwingConstants.CENTER);
		pre.add(lblF, BorderLayout.SOUTH);
		
		JLabel iconPre = new JLabel("\uf137");
		iconPre.setFont(FontManager.ICONFONT24);
		iconPre.setHorizontalAlignment(SwingConstants.CENTER);
		pre.add(iconPre, BorderLayout.CENTER);
		
		JPanel next = new JPanel();
		next.setBackground(ColorManager.BT_BACKGROUND_HOVER);
		next.setPreferredSize(new Dimension(80, 60));
		next.setBorder(new MatteBorder(0, 1, 0, 0, ColorManager.BT_BODER));
		next.setLayout(new BorderLayout(0, 0));
		next.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				loadNext();
			}
		});
		controlPane.add(next, BorderLayout.EAST);
		
		JLabel lblF10 = new JLabel("F10");
		lblF10.setHorizontalAlignment(SwingConstants.CENTER);
		next.add(lblF10, BorderLayout.SOUTH);
		
		JLabel iconNext = new JLabel("\uf138");
		iconNext.setFont(FontManager.ICONFONT24);
		iconNext.setHorizontalAlignment(SwingConstants.CENTER);
		next.add(iconNext, BorderLayout.CENTER);
		
		JPanel statusPane = new JPanel();
		statusPane.setBackground(ColorManager.DARK_GREY);

		statusPane.setLayout(new BorderLayout(0, 0));
		
		info = new JLabel("就绪");
		info.setBorder(new EmptyBorder(0, 10, 0, 0));
		statusPane.add(info);
		
		contentPanel.add(statusPane);
		
		// Toggles the lookup pane on the right; revalidate makes the layout be redone so the
		// pane's width is taken or given back.
		showhideDict = new JLabel("\uf0da");
		showhideDict.setFont(FontManager.ICONFONT14);
		showhideDict.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				scrollPane.setVisible(!scrollPane.isVisible());
				contentPanel.revalidate();
				if (scrollPane.isVisible()){
					showhideDict.setText("\uf0da");
				}else{
					showhideDict.setText("\uf0d9");
				}
			}
		});
		showhideDict.setPreferredSize(new Dimension(50, 30));
		showhideDict.setHorizontalAlignment(SwingConstants.CENTER);
		statusPane.add(showhideDict, BorderLayout.EAST);
		
		// Placeholder until initDisplay writes the chosen group's name and color.
		lblG = new JLabel("<html>目标小组：<br>未指定<html>");
		lblG.setPreferredSize(new Dimension(80,32));
		lblG.setBorder(new MatteBorder(0, 0, 0, 1, ColorManager.BT_BODER));
		statusPane.add(lblG, BorderLayout.WEST);
		
		// Lookup pane; it receives detailed lookups and the cross-reference built by getTM.
		scrollPane = new JScrollPane();
		scrollPane.setOpaque(false);
		scrollPane.setBorder(new MatteBorder(0, 1, 0, 0, ColorManager.BT_BODER));
		scrollPane.setPreferredSize(new Dimension(300, 200));
		dictText = new JTextArea();
		dictText.setOpaque(false);
		dictText.setEditable(false);
		scrollPane.setViewportView(dictText);

		getContentPane().add(scrollPane, BorderLayout.EAST);
		
		
		//load上次保存着的词汇按钮
		String words = Preference.DALTANIX_PREFERENCES.get("TransHelperWords", "NULL");
		// Words are stored as one string: each word is Base64-encoded from UTF-8 and followed by
		// '@'. Base64 never uses '@', so the split is unambiguous, and the trailing separator
		// gives no empty element because split drops trailing empty strings. "NULL" marks a
		// missing key; an empty string means no words were saved.
		if (!words.equals("NULL") && !words.equals("")){
			String[] eles = words.split("@");
			
			for (int i = 0; i < eles.length; i++) {
				// Goes through addWordButton, so a stored duplicate is skipped.
				addWordButton(StringUtils.newStringUtf8(Base64.decodeBase64(eles[i])));
			}
		}
		
		//load上次使用的颜色
		int orirgb = Preference.DALTANIX_PREFERENCES.getInt("TransHelperOriColor", -1);
		// A missing key means no saved color, so the default foreground is kept.
		if (Preference.DALTANIX_PREFERENCES.get("TransHelperOriColor", null) != null){
			originalText.setForeground(new Color(orirgb));
		}
		int transrgb = Preference.DALTANIX_PREFERENCES.getInt("TransHelperTransColor", -1);
		if (Preference.DALTANIX_PREFERENCES.get("TransHelperTransColor", null) != null){
			resultText.setForeground(new Color(transrgb));
		}
		
		// On close, the current text is saved into its block before the words and colors are
		// written; for example, the words "ok" and "yes" are stored as "b2s=@eWVz@".
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				saveToBlock();
				StringBuilder builder = new StringBuilder();
				Component[] ones = utilsPane.getComponents();
				for (int i = 0; i < ones.length; i++) {
					if (ones[i] instanceof WordButton){
						WordButton button = (WordButton) ones[i];
						// The add button is skipped so only real words are stored.
						if (!button.getText().equals("<html>＋</html>")){
							builder.append(Base64.encodeBase64String(StringUtils.getBytesUtf8(button.getText())));
							builder.append("@");
						}
					}
				}
				Preference.DALTANIX_PREFERENCES.put("TransHelperWords", builder.toString());
				Preference.DALTANIX_PREFERENCES.putInt("TransHelperOriColor", originalText.getForeground().getRGB());
				Preference.DALTANIX_PREFERENCES.putInt("TransHelperTransColor", resultText.getForeground().getRGB());
				try {
					// flush pushes the changes to the backing store; a failure only prints a
					// message.
					Preference.DALTANIX_PREFERENCES.flush();
				} catch (BackingStoreException e1) {
					System.err.println("常用词汇保存失败");
				}
				System.out.println("词汇保存完成");
			}
			
		});

		// Undo and redo are bound to the translation field only.
		undoManager = UndoRedoUtil.initUndoRedo(resultText);
		Utils.setCenterOnScreen(this);
		
	}
	
	/**
	 * initDisplay runs each time the dialog is shown, so changes made to the timeline while it was
	 * hidden are picked up.
	 */
	@Override
	public void setVisible(boolean v) {
		super.setVisible(v);
		if (v){
			initDisplay();
		}
		
	}
	
	/**
	 * The block's translation field holds the source line, while its text holds the working
	 * translation. On a first visit the translation field is null, so the current text is copied
	 * into it. For example, a block with text "Hello" gets translation "Hello" and both fields
	 * show "Hello"; after the user types "你好" and moves on, saveToBlock sets the text to "你好"
	 * while the source stays "Hello".
	 */
	private void displayBlock(){
		if (currBlock == null){
			originalText.setText(empOriString);
			resultText.setText(empResString);
			return;
		}
		if (currBlock.getTranslation() == null){
			currBlock.setTranslation(currBlock.getText(false, ""));
		}
		originalText.setText(currBlock.getTranslation());
		resultText.setText(currBlock.getText(false, ""));
		
		//获取可能已翻译好的前后文
		getTM();
	}
	
	/**
	 * Builds a cross-reference of how the same source line was already translated elsewhere. A
	 * block counts when it is visible, is not the current block, has a stored source equal to the
	 * current one, and has text that differs from that source. Each match adds its start time in
	 * SRT form and its text. When nothing matches, the lookup pane keeps whatever it showed
	 * before.
	 */
	private void getTM(){
		if (currBlock == null){
			return;
		}
		boolean found = false;
		StringBuilder builder = null;
		for (Block b:Timeline.getTimeline().getBlocks()){
			if (!b.isHidden() 
				&& b.getTranslation()!=null 
				&& !b.getText(false, "").equals(b.getTranslation())
				&& !b.equals(currBlock)
				){//不是空白译文
				if (b.getTranslation().equals(currBlock.getTranslation())){//原文一致
					if (!found){
						//第一次找到，新建builder
						found = true;
						builder = new StringBuilder("[前后文参考]\n");
						builder.append("[原文]").append(b.getTranslation()).append("\n\n");
					}
					builder.append("[").append(TimecodeUtils.formatTime(b.time_start, TimecodeUtils.TIMECODE_SRT, 0)).append("]处译为：\n");
					builder.append(b.getText(false, ""));
					builder.append("\n\n");
				}
			}
		}
		if (found){
			dictText.setText(builder.toString());
		}
	}
	
	private void initDisplay(){
		if (Timeline.getTimeline().getBlocks().size() == 0) {
			return;
		}
		// Cancelling the group prompt stores group 1 and returns without showing a block, so the
		// next show skips the prompt.
		if (targetGroup == -1) {
			targetGroup = selectGroup();
			if (targetGroup == -1){
				targetGroup = 1;
				return;
			}
		}
		// The blocks are sorted in their natural order before any index is used, since loadPre and
		// loadNext find neighbours by list index.
		Collections.sort(Timeline.getTimeline().getBlocks());
		
		// With no current block, this starts at the first visible block of the group; if the group
		// has none, currBlock stays null and the placeholders are shown.
		if (currBlock == null) {
			for (Block b : Timeline.getTimeline().getBlocks()) {
				if (!b.isHidden() && b.group == targetGroup) {
					currBlock = b;
					break;
				}
			}
		} else {
			// A block removed from the timeline while the dialog was open is dropped, which shows
			// the placeholders.
			if (Timeline.getTimeline().getBlocks().indexOf(currBlock) == -1){
				currBlock = null;
			}

		}
		
		displayBlock();
		
		// Groups 1 to 5 show their number; 6 and 7 show the names offered in selectGroup.
		if (targetGroup <= 5) {
            lblG.setText(new StringBuilder("<html>目标小组：<br>组").append(targetGroup).append("<html>").toString());
        } else if (targetGroup == 6) {
            lblG.setText("<html>目标小组：<br>专用组A<html>");
        } else if (targetGroup == 7) {
            lblG.setText("<html>目标小组：<br>专用组B<html>");
        }
        lblG.setForeground(ColorManager.getGroupColor(targetGroup));
        
	}
	
	/**
	 * Saves first, so the edit survives even when there is nowhere to move. Walks backwards from
	 * the current index to the nearest visible block in the target group. For example, with the
	 * current block at index 4 and index 3 hidden, index 2 becomes current if it is in the group.
	 * Nothing moves when the current block is not in the list.
	 */
	private void loadPre() {
		saveToBlock();
		if (Timeline.getTimeline().getBlocks().size() == 0) {
			return;
		}
		int currIndex = Timeline.getTimeline().getBlocks().indexOf(currBlock);
		if (currIndex == -1) {
			return;
		}

		boolean found = false;
		Block oneBlock = null;
		for (int i = currIndex - 1; i >= 0; i--) {
			oneBlock = Timeline.getTimeline().getBlocks().get(i);
			if (!oneBlock.isHidden() && oneBlock.group == targetGroup) {
				currBlock = oneBlock;
				found = true;
				break;
			}
		}
		if (found) {
			
			displayBlock();
			// Clearing the undo history stops undo from restoring the previous block's text into
			// this one.
			undoManager.discardAllEdits();
		}else{
			info.setText("前面没有了…");
		}

	}

	/**
	 * Same walk as loadPre, but forward to the end of the list, with the same save-first order.
	 */
	private void loadNext() {
		saveToBlock();
		if (Timeline.getTimeline().getBlocks().size() == 0) {
			return;
		}
		int currIndex = Timeline.getTimeline().getBlocks().indexOf(currBlock);
		if (currIndex == -1) {
			return;
		}

		boolean found = false;
		Block oneBlock = null;
		for (int i = currIndex + 1; i < Timeline.getTimeline().getBlocks().size(); i++) {
			oneBlock = Timeline.getTimeline().getBlocks().get(i);
			if (!oneBlock.isHidden() && oneBlock.group == targetGroup) {
				currBlock = oneBlock;
				found = true;
				break;
			}
		}
		if (found) {
			
			displayBlock();
			undoManager.discardAllEdits();
		}else{
			info.setText("后面没有了…");
		}
	}
	
	/**
	 * Opens the dialog at a given block; hidden blocks are ignored. If the dialog is already open,
	 * the edit in progress is saved. The block's group becomes the target, so initDisplay skips
	 * the prompt, and invokeLater queues the showing on the event thread.
	 */
	public void fromThisBlock(Block b){
		if (b.isHidden()){
			return;
		}
		if (isVisible()){
			saveToBlock();
		}
		currBlock = b;
		targetGroup = b.group;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setVisible(true);
			}
		});
	}
	
	
	/**
	 * Writes only the translation field into the block's text; the source kept in the block's
	 * translation field is not touched here.
	 */
	private void saveToBlock(){
		if (currBlock == null){
			return;
		}
		currBlock.setText(resultText.getText());
	}
	
	/**
	 * Returns 1 to 5 for the numbered choices, 6 and 7 for the two special groups, and -1 when the
	 * prompt is cancelled; "2" is preselected.
	 */
	private int selectGroup() {
		int togint = -1;
		String[] avgps = { "1", "2", "3", "4", "5", "专用组A", "专用组B" };
		String tog = (String) JOptionPane.showInputDialog(this, "选择要翻译的分组", "选择分组", JOptionPane.PLAIN_MESSAGE, null, avgps, "2");
		if (tog != null) {
			if (tog.equals("专用组A")) {
				return 6;
			} else if (tog.equals("专用组B")) {
				return 7;
			} else {
				togint = Integer.parseInt(tog);
			}
		}
		return togint;
	}
	
	/**
	 * A disabled button means a request is in flight, so another one is ignored until the listener
	 * re-enables it. A result starting with the error prefix goes only to the status line and
	 * leaves the translation untouched.
	 */
	private void translateAndApply(){

		if (!btnTrans.isEnabled()){
			return;
		}
		if (originalText.getText().equals("")){
			return;
		}
		YoudaoTrans trans = new YoudaoTrans();

		trans.setListener(new TransListener() {
			@Override
			public void TransDone(String result) {
				if (!result.startsWith("错误代码:")){
					resultText.setText(result);
					info.setText("翻译完成");
				}else{
					info.setText(result);
				}
				btnTrans.setEnabled(true);
			}
		});
		
		trans.Translate(originalText.getText());
		info.setText("翻译中…");
		btnTrans.setEnabled(false);
	}
	
	/**
	 * Takes the selection in the translation field if that field has focus, otherwise the
	 * selection in the source field; an empty or whitespace-only selection only gives a status
	 * message. With the lookup pane open, a detailed lookup fills the pane; otherwise a short
	 * result goes to the status line.
	 */
	private void searchDictOnline(){
		if (!searchDict.isEnabled()){
			return;
		}
		String word = "";
		if (resultText.hasFocus()){
			word = resultText.getSelectedText();
		}else{
			word = originalText.getSelectedText();
		}
		if (org.apache.commons.lang3.StringUtils.isBlank(word)){
			info.setText("没有选中词汇");
		}else{
			YoudaoTrans trans = new YoudaoTrans();

			if (scrollPane.isVisible()){
				trans.setListener(new TransListener() {
					@Override
					public void TransDone(String result) {
						dictText.setText(result);
						info.setText("查询完成");
						searchDict.setEnabled(true);
					}
				});
				
				trans.TranslateDetail(word);
			}else{
				
				trans.setListener(new TransListener() {
					@Override
					public void TransDone(String result) {
						info.setText("查询结果："+result);
						searchDict.setEnabled(true);
					}
				});
				
				trans.Translate(word);
			}

			info.setText("查询中…");
			searchDict.setEnabled(false);
		}
	}
	
	/**
	 * An index with no button at that position is ignored. For example, with the add button and
	 * two words there are 3 components, so index 3 returns and index 2 inserts the second word at
	 * the caret.
	 */
	private void insertWordFrom(int index){
		if (index+1 > utilsPane.getComponentCount()){
			return;
		}
		WordButton button = (WordButton) utilsPane.getComponent(index);
		
		try {
			resultText.getDocument().insertString(resultText.getCaretPosition(), button.getText(), null);
		} catch (BadLocationException e1) {

		}
	}
	
	/**
	 * Refuses a word equal to the text of any existing button and reports it in the status line;
	 * new buttons go at the end, so a word's shortcut number is its position.
	 */
	private void addWordButton(String word) {
		Component[] ones = utilsPane.getComponents();
		for (int i = 0; i < ones.length; i++) {
			if (ones[i] instanceof WordButton) {
				WordButton button = (WordButton) ones[i];
				if (!button.getText().equals(word)) {
					continue;
				} else {
					info.setText("词汇已存在");
					return;
				}
			}
		}

		utilsPane.add(new WordButton(word));
		utilsPane.revalidate();
	}
	
	/**
	 * Word chip that is also its own drop target: dropping text on the add button creates a new
	 * word, and dropping it on a word button replaces that word.
	 */
	class WordButton extends JButton implements DropTargetListener {

		private static final long serialVersionUID = 1L;

		public WordButton(String text) {
			super(text);
			setOpaque(false);
			// A non-focusable button leaves focus and caret in the translation field, which is
			// where the word is inserted.
			setFocusable(false);
			setToolTipText("<html>单击将该词汇插入到译文<br>右键单击删除该词汇</html>");
			@SuppressWarnings("unused")
			DropTarget dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY, this);
			
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (getText().equals("<html>＋</html>")){
						return;
					}
					// Right click removes the word; repaint clears the area the removed button
					// leaves behind.
					if (e.getButton() == MouseEvent.BUTTON3){
						utilsPane.remove(WordButton.this);
						utilsPane.revalidate();
						utilsPane.repaint();
					}else{
						try {
							resultText.getDocument().insertString(resultText.getCaretPosition(), getText(), null);
						} catch (BadLocationException e1) {

						}
					}
				}
			});
		}

		@Override
		public void dragEnter(DropTargetDragEvent dtde) {

		}

		@Override
		public void dragExit(DropTargetEvent dte) {

		}

		@Override
		public void dragOver(DropTargetDragEvent dtde) {

		}

		@Override
		public void drop(DropTargetDropEvent dtde) {

			// Only drops that offer plain text are handled.
			if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					String word = (String) dtde.getTransferable().getTransferData(DataFlavor.stringFlavor);
					if (getText().equals("<html>＋</html>")){
						addWordButton(word);
					}else{
						setText(word);
					}
				} catch (UnsupportedFlavorException | IOException e) {

				}

				dtde.dropComplete(true);

			}
		}

		@Override
		public void dropActionChanged(DropTargetDragEvent dtde) {

		}

		/**
		 * Draws the button's shortcut number in its corner. The number is its position in the word
		 * bar, counted from 1 after the add button, and is drawn only for 1 to 9 to match the Ctrl
		 * or Meta digit shortcuts.
		 */
		@Override
		protected void paintBorder(Graphics g) {
			super.paintBorder(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(ColorManager.WAVE_GREEN);
			g2d.setFont(FontManager.TIMECODE12);
			int index = 0;
			for (int i = 1; i < getParent().getComponentCount(); i++) {
				if (getParent().getComponent(i) == this) {
					index = i;
					break;
				}
			}

			if (index > 0 && index < 10) {
				g2d.drawString(index + "", 6, 16);
			}

			g2d.dispose();
		}
	}
}

/*
 * Gives the user a text area of subtitle lines that other code consumes one line at a time through
 * getLine(). When getLine removes a line, it pushes that line onto historyList, and
 * recoverOneLine() pops the newest line back onto the top of the text, so reads can be undone in
 * reverse order. The text area turns focusable only when clicked and turns non-focusable again
 * when it loses focus. While it has focus, function keys control playback, the font size, the
 * editor and a return to the timeline. The two checkboxes write their state straight into
 * Preference.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.utils.StringUtils;
import org.daltanix.views.components.ComponentFactory;
import org.daltanix.views.components.XButton;
import org.daltanix.views.font.FontManager;

public class DashPaneContent extends JPanel{

	private static final long serialVersionUID = 1L;
	
	private JTextArea timetext;
	private JCheckBox cb_ignoreblank;
	private JCheckBox cb_onlychinese;
	
	/**
	 * Placeholder text, written at construction and written again by reset().
	 */
	private static final String INFO = "单击这里编辑字幕稿\n"
			+ "[在这里按F1键控制播放与暂停]\n"
			+ "[按F9缩小字体，按F10放大字体]\n"
			+ "[按Esc键将焦点返回时间轴]\n"
			+ "[在底部设定过滤条件]";
	
	private JScrollPane scrollPane;
	private XButton recoverBtn;
	private XButton editBtn;
	
	/**
	 * A stack of lines removed by getLine(true), with the newest at the end. Only reset() empties
	 * it wholesale.
	 */
	private ArrayList<String> historyList = new ArrayList<String>();
	
	public DashPaneContent(){

		setBackground(ColorManager.DARK_GREY);

		timetext = new JTextArea();
		timetext.setTabSize(4);
		timetext.setBackground(ColorManager.DARKER_GREY);
		timetext.setSelectedTextColor(ColorManager.TEXT_SELECTION_FG);
		timetext.setSelectionColor(ColorManager.TEXT_SELECTION_BG);
		timetext.setCaretColor(Color.WHITE);
		timetext.setFont(FontManager.GENERAL16);
		timetext.setText(INFO);
		timetext.setBorder(new EmptyBorder(0, 5, 0, 0));
		// The area starts out unable to take focus, so keys typed elsewhere do not land in it by
		// accident. A click sets it focusable and requests focus, and the focusLost handler below
		// clears the flag again.
		timetext.setFocusable(false);
		timetext.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent evt) {
				timetext.setFocusable(false);
			}
		});
		timetext.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent evt) {
				timetext.setFocusable(true);
				timetext.requestFocusInWindow();
			}
		});
		timetext.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				int k = e.getKeyCode();
				if(k == KeyEvent.VK_F1){
					DaltaNix.getDaltanix().play();
				}else if(k == KeyEvent.VK_F8){
					enterEditor();
				}else if(k == KeyEvent.VK_F9){
					// F9 and F10 change the size by one point and stay within 8 to 24. At 8, F9
					// does nothing, and at 24, F10 does nothing. deriveFont with Font.PLAIN also
					// drops any bold or italic style.
					int size = timetext.getFont().getSize();
					if(size > 8){
						timetext.setFont(timetext.getFont().deriveFont(Font.PLAIN, size - 1));
					}
				}else if(k == KeyEvent.VK_F10){
					int size = timetext.getFont().getSize();
					if(size < 24){
						timetext.setFont(timetext.getFont().deriveFont(Font.PLAIN, size + 1));
					}
				}else if(k == KeyEvent.VK_ESCAPE){
					// Moves focus to the timeline, which fires focusLost here and makes the area
					// non-focusable until it is clicked again.
					TimelinePane.getTLPane().requestFocus();
				}
			}
		});
		
		scrollPane = ComponentFactory.creatXScrollPane();
		scrollPane.setViewportView(timetext);
		scrollPane.setBorder(BorderFactory.createLineBorder(ColorManager.DARKER_GREY));
		
		JPanel panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEADING);
		panel.setBackground(ColorManager.DARK_GREY);
		panel.setOpaque(false);
		
		recoverBtn = new XButton("\uf112", true);
		recoverBtn.setToolTipText("恢复一句原文");
		recoverBtn.setPreferredSize(new Dimension(25, 25));
		recoverBtn.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				recoverOneLine();
			}
		});
		panel.add(recoverBtn);
		
		editBtn = new XButton("\uf040", true);
		editBtn.setToolTipText("进入高级编辑模式");
		editBtn.setPreferredSize(new Dimension(25, 25));
		editBtn.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				enterEditor();
			}
		});
		panel.add(editBtn);
		
		cb_ignoreblank = ComponentFactory.creatCheckBox("忽略空白行");
		cb_ignoreblank.setToolTipText("<html>将内容区域的文本批量插入到时间轴时<br>忽略空白行以及只包含空格的行</html>");
		// Each box starts from the stored preference, and every toggle writes the new state back
		// at once.
		cb_ignoreblank.setSelected(Preference.getPreference().isGet_text_from_textarea_ignore_blank());
		cb_ignoreblank.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent evt) {
				Preference.getPreference().setGet_text_from_textarea_ignore_blank(
						cb_ignoreblank.isSelected());
			}
		});
		panel.add(cb_ignoreblank);
		
		cb_onlychinese = ComponentFactory.creatCheckBox("仅保留包含中文的行");
		cb_onlychinese.setToolTipText("<html>将内容区域的文本批量插入到时间轴时<br>仅保留包含中文的行<br>不包含中文的行将被抛弃</html>");
		cb_onlychinese.setSelected(Preference.getPreference().isGet_text_from_textarea_only_chinese());
		cb_onlychinese.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent evt) {
				Preference.getPreference().setGet_text_from_textarea_only_chinese(
						cb_onlychinese.isSelected());
			}
		});
		panel.add(cb_onlychinese);
		
		setLayout(new BorderLayout(0, 0));
		add(scrollPane, BorderLayout.CENTER);
		add(panel, BorderLayout.SOUTH);
		
	}
	
	public void reset(){
		timetext.setText(INFO);
		historyList.clear();
	}
	
	public String getText(){
		return timetext.getText();
	}
	
	public void setText(String t){
		timetext.setText(t);
	}
	
	/**
	 * 批量句轴打轴一次取出一句，若有其他字符则忽略
	 */
	public String getLine(boolean deleteLineAfterRead){
		// Empty text returns "" before splitting. split drops trailing empty strings, so text made
		// only of newlines, such as "\n\n", gives a zero-length array, which the next check
		// catches.
		if(timetext.getText().equals(""))
			return "";
		String[] lines  = timetext.getText().split("\n");
		if(lines.length == 0)
			return "";
		int skip = 0;
		// Skips leading lines that StringUtils.needSkipLine rejects. If every line is rejected,
		// the method returns "" and the text is left unchanged.
		while(StringUtils.needSkipLine(lines[skip])){
			skip++;
			if(skip == lines.length){
				return "";
			}
		}
		// Rebuilds the text from the lines after the chosen one, each ending in "\n". Skipped
		// lines before it are dropped and not saved. For example, with text "x\nA\nB" where only x
		// is skipped, the area keeps "B\n", history gains "A", and x is gone.
		if(deleteLineAfterRead){
			StringBuilder rebuild = new StringBuilder();
			for(int i = skip + 1;i < lines.length;i++){
				rebuild.append(lines[i]).append("\n");
			}
			timetext.setText(rebuild.toString());
			// Moving the caret to offset 0 scrolls the view back to the new first line.
			timetext.setCaretPosition(0);
			addToRecover(lines[skip]);
		}
		return lines[skip];
	}
	
	public void addToRecover(String l){
		historyList.add(l);
	}

	/**
	 * Pops the newest entry and inserts it with a newline at offset 0. After reading A and then B,
	 * history is [A, B]: the first call restores B and the second puts A above it, so the original
	 * order returns. It returns true even when the history is empty and nothing changes.
	 */
	public boolean recoverOneLine(){
		if (historyList.size() >= 1){
			timetext.insert(historyList.get(historyList.size() - 1) + "\n", 0);
			historyList.remove(historyList.size() - 1);
		}
		return true;
	}
	
	/**
	 * invokeLater opens the editor after the current mouse or key event finishes. TextEditor
	 * receives the text area itself, and afterwards the area is made focusable and asked for
	 * focus.
	 */
	private void enterEditor() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// 弹出编辑窗口
				new TextEditor(timetext).setVisible(true);
				timetext.setFocusable(true);
				timetext.requestFocusInWindow();
			}
		});
	}
}

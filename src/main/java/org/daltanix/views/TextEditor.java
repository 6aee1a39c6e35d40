/*
 * A modal dialog copies the text of a target component into its own text area and returns it to
 * that component only when the user saves. The search box, previous/next buttons and check boxes
 * all lead to changeHighlight, which rebuilds every match highlight from getPattern and uses the
 * shared current index to pick the match that gets a distinct painter and is scrolled into view.
 * Splitting, replacing, merging and resetting each replace the whole text with setText, and the
 * document listener then refreshes the line and character counts. The save button copies the
 * edited text back before disposing; the discard button only disposes.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.apache.commons.lang3.StringUtils;
import org.daltanix.preference.Preference;
import org.daltanix.utils.UndoRedoUtil;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.TextLineNumber;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.jdesktop.swingx.JXTextArea;

public class TextEditor extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	// variables 
	private final transient Highlighter.HighlightPainter currentPainter = new DefaultHighlighter.DefaultHighlightPainter(ColorManager.WAVE_GREEN_FULL);
	private final transient Highlighter.HighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(ColorManager.WHITE_ALPHA_100);
	private final transient HighlightHandler handler = new HighlightHandler();
	/**
	 * Index of the selected match among the highlights; -1 when nothing matched. The prev/next
	 * handler shifts it by one, and changeHighlight wraps it into range.
	 */
	private int current;
	
	/**
	 * May be null, in which case the dialog starts empty, shows no line-number gutter and saving
	 * does nothing.
	 */
	private JTextComponent targetTextComponent; // to exchange text if needed
	/**
	 * Kept so reset() can clear the edit history after reloading the text.
	 */
	private UndoManager undoManager;
	
	private JXTextArea textArea;
	private JTextField from;
	private JTextField to;
	private JSpinner lengthSpinner;
	private JButton replace;
	private JButton regxReplace;
	private JTextField matchFilter;
	private JLabel infoLabel;
	private JCheckBox checkWord;
	private JCheckBox ignoreCase;
	
	private JScrollPane scrollPane;
	private JButton nextButton;
	private JButton prevButton;
	
	private JTabbedPane tabbedPane;

	private JPanel splitAndRetouchPane;
	

	private JLabel lineCount;
	private JPanel statsPane;
	private JLabel characterCount;
	private JRadioButton leftShowLN;
	private JRadioButton leftShowLL;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Only created when a target component exists, so code that uses it must allow for null.
	 */
	private TextLineNumber lineNumber;
	private JTextField splitBy;
	private JButton splitBtn;
	private JSeparator separator;
	private JLabel mergeChLbl;
	private JTextField mergeCharacter;
	private JLabel infoLbl;
	
	/**
	 * Create the dialog.
	 */
	public TextEditor(JTextComponent target) {
		targetTextComponent = target;
		
		setTitle("Daltanix - 高级文本编辑器");
		setIconImage(IMG.ICON);
		setAlwaysOnTop(true);
		// As a modal dialog, showing it blocks the caller until dispose() is called by the save or
		// discard button or by closing the window.
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 811, 660);
		setMinimumSize(new Dimension(800, 500));
		
		JPanel topPane = new JPanel();
		getContentPane().add(topPane, BorderLayout.NORTH);
		topPane.setLayout(new BorderLayout(0, 0));
		
		JPanel searchPane = new JPanel();
		FlowLayout fl_searchPane = (FlowLayout) searchPane.getLayout();
		fl_searchPane.setAlignment(FlowLayout.RIGHT);
		topPane.add(searchPane, BorderLayout.EAST);
		
		matchFilter = new JTextField();
		matchFilter.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks within 22 px of the left edge or 20 px of the right edge rerun the
				// search; clicks elsewhere only place the caret.
				if(e.getX()<22) {
					changeHighlight(true);
				} else if(e.getX() > matchFilter.getWidth() - 20) {
					changeHighlight(true);
				}
			}
		});
		matchFilter.putClientProperty("JTextField.variant", "search");
		matchFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Key code 10 is KeyEvent.VK_ENTER.
				if(e.getKeyCode()==10) { // if hit enter
					changeHighlight(true);
				}
			}
		});
		matchFilter.setToolTipText("<html>填写搜索条件<br>支持普通字符串和正则表达式<br>输入完后按回车可快速生效</html>"); //$NON-NLS-1$
		matchFilter.setPreferredSize(new Dimension(200, 32));
		searchPane.add(matchFilter);
		
		prevButton = new JButton("\u25B2");
		prevButton.setToolTipText("查找上一个");
		prevButton.setFocusable(false);
		prevButton.setActionCommand("prev");
		prevButton.setPreferredSize(new Dimension(50, 34));
		prevButton.addActionListener(handler);
		searchPane.add(prevButton);
		
		nextButton = new JButton("\u25BC");
		nextButton.setToolTipText("查找下一个");
		nextButton.setFocusable(false);
		nextButton.setActionCommand("next");
		nextButton.setPreferredSize(new Dimension(50, 34));
		nextButton.addActionListener(handler);
		searchPane.add(nextButton);
		
		ignoreCase = new JCheckBox("忽略大小写");
		ignoreCase.setFocusable(false);
		ignoreCase.setSelected(true);
		// The check boxes share the prev/next handler, but their action command is their label, so
		// current is left as it is and only the search reruns with the new flags.
		ignoreCase.addActionListener(handler);
		searchPane.add(ignoreCase);
		
		checkWord = new JCheckBox("匹配整词");
		checkWord.setToolTipText("一般针对英文使用，需要目标词汇前后都有空格");
		checkWord.setFocusable(false);
		checkWord.addActionListener(handler);
		searchPane.add(checkWord);
		
		JPanel controlPane = new JPanel();
		topPane.add(controlPane, BorderLayout.WEST);
		
		JButton discardBtn = new JButton("舍弃修改");
		discardBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		discardBtn.setFocusable(false);
		discardBtn.setPreferredSize(new Dimension(100, 34));
		controlPane.add(discardBtn);
		
		JButton saveBtn = new JButton("保存修改");
		saveBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveChanges();
				dispose();
			}
		});
		saveBtn.setFocusable(false);
		saveBtn.setPreferredSize(new Dimension(120, 34));
		controlPane.add(saveBtn);
		
		infoLbl = new JLabel("\uF059");
		infoLbl.setFont(FontManager.ICONFONT14);
		infoLbl.setHorizontalAlignment(SwingConstants.CENTER);
		infoLbl.setToolTipText("<html>操作说明<br><br>1、搜索框可用于搜索，支持正则表达式<br>2、工具栏中可进行分行、替换等操作<br>3、文本区域支持以下快捷键：<br><font color=\"#666666\">——</font>撤销、重做<br><font color=\"#666666\">——</font>F2向上合并<br><font color=\"#666666\">——</font>F3向下合并<br>4、左侧默认显示行序号，可切换为显示每行字数<br><br>编辑完毕后保存修改并返回主界面<br><br>更详细说明请看：daltanix.org/guide.html</html>");
		controlPane.add(infoLbl);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(new EmptyBorder(0, 8, 0, 8));
		tabbedPane.setPreferredSize(new Dimension(500, 70));
		topPane.add(tabbedPane, BorderLayout.SOUTH);
		
		splitAndRetouchPane = new JPanel();
		tabbedPane.addTab("整理与切分", null, splitAndRetouchPane, null);
		
		splitBy = new JTextField();
		splitBy.setPreferredSize(new Dimension(80, 28));
		splitAndRetouchPane.add(splitBy);
		
		splitBtn = new JButton("切分");
		splitBtn.setToolTipText("按照左侧的字符进行切分换行，支持正则表达式");
		splitBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				splitText();
			}
		});
		splitBtn.setPreferredSize(new Dimension(70, 34));
		splitBtn.setFocusable(false);
		splitAndRetouchPane.add(splitBtn);
		
		separator = new JSeparator();
		separator.setPreferredSize(new Dimension(16, 16));
		separator.setOrientation(SwingConstants.VERTICAL);
		splitAndRetouchPane.add(separator);
		
		mergeChLbl = new JLabel("F2、F3合并间隔符");
		splitAndRetouchPane.add(mergeChLbl);
		
		mergeCharacter = new JTextField();
		mergeCharacter.setText(" ");
		mergeCharacter.setPreferredSize(new Dimension(40, 28));
		splitAndRetouchPane.add(mergeCharacter);
		
		JPanel replacePane = new JPanel();
		tabbedPane.addTab("查找与替换", null, replacePane, null);
		
		JLabel rfLbl = new JLabel("批量将");
		replacePane.add(rfLbl);
		
		from = new JTextField();
		from.setPreferredSize(new Dimension(100, 28));
		replacePane.add(from);
		
		JLabel rtLbl = new JLabel("替换为");
		replacePane.add(rtLbl);
		
		to = new JTextField();
		to.setPreferredSize(new Dimension(100, 28));
		replacePane.add(to);
		
		replace = new JButton("替换");
		replace.setPreferredSize(new Dimension(70, 34));
		replace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button is disabled while the replacement runs synchronously on the event
				// thread and is re-enabled afterwards.
				replace.setEnabled(false);
				replaceText(false);
				replace.setEnabled(true);
			}
		});
		replace.setFocusable(false);
		replacePane.add(replace);
		
		regxReplace = new JButton("正则替换");
		regxReplace.setPreferredSize(new Dimension(90, 34));
		regxReplace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				regxReplace.setEnabled(false);
				// Any exception from replaceAll, such as an invalid pattern, passes out of
				// replaceText; the finally block still re-enables the button.
				try {
					replaceText(true);
				} finally {
					regxReplace.setEnabled(true);
				}
			}
		});
		regxReplace.setFocusable(false);
		replacePane.add(regxReplace);
		
		JPanel settingPane = new JPanel();
		tabbedPane.addTab("设置", null, settingPane, null);
		
		leftShowLN = new JRadioButton("左侧显示行号");
		leftShowLN.setFocusable(false);
		leftShowLN.setSelected(true);
		buttonGroup.add(leftShowLN);
		settingPane.add(leftShowLN);
		
		leftShowLL = new JRadioButton("左侧显示每行字数");
		leftShowLL.setFocusable(false);
		// Because both radio buttons share one group, selecting the line-number option deselects
		// this one and fires this listener too, so the else branch restores line-number mode.
		leftShowLL.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if(lineNumber == null)
					return;
				if(leftShowLL.isSelected()) {
					lineNumber.setCurrMode(TextLineNumber.MODE.LINE_LENGTH);
					infoLabel.setText("文本编辑框左侧将显示每行字数，字数超标的行将高亮显示");
				} else {
					lineNumber.setCurrMode(TextLineNumber.MODE.LINE_NUM);
					infoLabel.setText("文本编辑框左侧将显示每行编号，当前行将高亮显示");
				}
				lineNumber.updateUI();
			}
		});
		buttonGroup.add(leftShowLL);
		settingPane.add(leftShowLL);
		
		JSeparator separator1 = new JSeparator();
		separator1.setPreferredSize(new Dimension(16, 16));
		separator1.setOrientation(SwingConstants.VERTICAL);
		settingPane.add(separator1);
		
		JLabel toolongLbl = new JLabel("内容过长标识");
		settingPane.add(toolongLbl);
		
		// Allowed values run from 1 to 500 in steps of 1. The stored threshold must be in that
		// range, or the SpinnerNumberModel constructor throws.
		lengthSpinner = new JSpinner(new SpinnerNumberModel(Preference.getPreference().getText_too_long_threshold(), 1, 500, 1));
		lengthSpinner.setToolTipText("输入数字，输入后按回车确定");
		lengthSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				System.out.println("max-length=" + lengthSpinner.getValue());
				// The new threshold is written to the shared preferences at once, not only when
				// saving, and the gutter is repainted to show it.
				Preference.getPreference().setText_too_long_threshold((Integer) lengthSpinner.getValue());
				lineNumber.updateUI();
			}
		});
		lengthSpinner.setPreferredSize(new Dimension(70, 26));
		settingPane.add(lengthSpinner);
		
		JSeparator separator2 = new JSeparator();
		separator2.setPreferredSize(new Dimension(16, 16));
		separator2.setOrientation(SwingConstants.VERTICAL);
		settingPane.add(separator2);
		
		JButton setLengthBtn = new JButton("重置内容");
		setLengthBtn.setPreferredSize(new Dimension(100, 34));
		setLengthBtn.setFocusable(false);
		setLengthBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});
		settingPane.add(setLengthBtn);
		
		scrollPane = new JScrollPane();
		scrollPane.setBorder(new CompoundBorder(new EmptyBorder(8, 8, 8, 8), new LineBorder(ColorManager.DARK_GREY, 1, true)));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		textArea = new JXTextArea();
		textArea.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int k = e.getKeyCode();
				// Key codes 112, 113 and 114 are VK_F1, VK_F2 and VK_F3. F2 merges the caret line
				// upward and F3 merges it downward.
				if(k == 112) {
					
				} else if(k == 113) {
					merge(true);
				} else if(k == 114) {
					merge(false);
				}
			}
		});
		textArea.setBorder(new EmptyBorder(0, 5, 0, 0));
		textArea.setForeground(ColorManager.BLOCK_TEXT);
		textArea.setBackground(ColorManager.WINDOW_GREY);
		textArea.setSelectedTextColor(ColorManager.BLOCK_TEXT);
		textArea.setCaretColor(ColorManager.TEXT);
		textArea.setFont(FontManager.GENERAL16);
		
		// Registered before the initial setText, so loading the target text already fills in the
		// line and character counts.
		textArea.getDocument().addDocumentListener(new TextStatsListener());
		scrollPane.setViewportView(textArea);
		
		if(targetTextComponent!=null) {
			lineNumber = new TextLineNumber(textArea);
			lineNumber.setBackground(ColorManager.WINDOW_GREY);
			lineNumber.setForeground(ColorManager.WHITE_ALPHA_50);
			lineNumber.setHighlightForeground(ColorManager.WAVE_GREEN_FULL);
			scrollPane.setRowHeaderView(lineNumber);
		}
		
		JPanel statusPane = new JPanel();
		statusPane.setLayout(new BorderLayout(0, 0));
		statusPane.setBorder(new EmptyBorder(4, 8, 4, 8));
		statusPane.setBackground(ColorManager.DARK_GREY);
		getContentPane().add(statusPane, BorderLayout.SOUTH);
		
		infoLabel = new JLabel("就绪");
		statusPane.add(infoLabel, BorderLayout.CENTER);
		
		statsPane = new JPanel();
		statsPane.setPreferredSize(new Dimension(240, 16));
		statsPane.setOpaque(false);
		statusPane.add(statsPane, BorderLayout.EAST);
		statsPane.setLayout(new GridLayout(1, 2, 0, 0));
		
		lineCount = new JLabel("行数：0");
		statsPane.add(lineCount);
		
		characterCount = new JLabel("字数：0");
		statsPane.add(characterCount);
		
		if(targetTextComponent!=null)
			textArea.setText(targetTextComponent.getText());
		
		// Set up after the initial text is loaded; reset() later uses the returned manager to drop
		// all edit history.
		undoManager = UndoRedoUtil.initUndoRedo(textArea);
		Utils.setCenterOnScreen(this);
	}

	public JTextComponent getTargetTextComponent() {
		return targetTextComponent;
	}

	public void setTargetTextComponent(JTextComponent targetTextComponent) {
		this.targetTextComponent = targetTextComponent;
	}

	private static void scrollToCenter(JTextComponent tc, int pos) throws BadLocationException {
		// Finds the pixel rectangle of the character, then widens it to the viewport width,
		// starting half a width to the left, and gives it half the viewport height. For a 600x400
		// viewport and a character at x=900 this requests x=600, width 600, height 200, which
		// keeps the match well inside the visible area rather than on its edge. If the component
		// is not in a viewport, nothing scrolls.
		java.awt.Rectangle rect = tc.modelToView(pos);
		java.awt.Container c = SwingUtilities.getAncestorOfClass(JViewport.class, tc);
		if (rect != null && c instanceof JViewport) {
			rect.x = (int) (rect.x - c.getWidth() * 0.5);
			rect.width = c.getWidth();
			rect.height = (int) (c.getHeight() * 0.5);
			tc.scrollRectToVisible(rect);
		}
	}

	/**
	 * Returns null for a blank filter, which makes changeHighlight clear all highlights. A filter
	 * that does not compile also returns null, after "语法错误" is shown in the status label.
	 */
	private Pattern getPattern() {
		String text = matchFilter.getText();
		if (StringUtils.isBlank(text)) {
			return null;
		}
		try {
			String cw = checkWord.isSelected() ? "\\b" : ""; //$NON-NLS-1$ //$NON-NLS-2$
			// The filter text is used as a raw regex. With whole-word matching on, "cat" becomes
			// \bcat\b.
			String pattern = String.format("%s%s%s", cw, text, cw); //$NON-NLS-1$
			// UNICODE_CASE is added so that case folding also covers non-ASCII letters and not
			// only ASCII.
			int flags = ignoreCase.isSelected()
					? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
							: 0;
					return Pattern.compile(pattern, flags);
		} catch (PatternSyntaxException ex) {
			infoLabel.setText("语法错误");
			return null;
		}
	}


	/**
	 * showtostats controls whether the "current / total" counter is written to the status label;
	 * the replace paths pass false so their "替换完成" message stays visible.
	 */
	private void changeHighlight(boolean showtostats) {
		Highlighter highlighter     = textArea.getHighlighter();
		// All highlights are cleared and rebuilt on every call, so after any edit the matches
		// always reflect the current text.
		highlighter.removeAllHighlights();
		Document doc       = textArea.getDocument();
		try {
			Pattern pattern = getPattern();
			if (pattern != null) {
				Matcher matcher = pattern.matcher(doc.getText(0, doc.getLength()));
				// find() without a start index also steps past empty matches
				while (matcher.find()) {
					int start = matcher.start();
					int end = matcher.end();
					highlighter.addHighlight(start, end, highlightPainter);
				}
			}
			Highlighter.Highlight[] array = highlighter.getHighlights();
			int hits     = array.length;
			if (hits == 0) {
				current = -1;
			} else {
				// Wraps the index in both directions. With 5 hits, prev from 0 gives -1, and
				// (-1+5)%5 = 4 selects the last match; next from 4 gives 5, and (5+5)%5 = 0
				// selects the first.
				current = (current + hits) % hits;
				// The chosen highlight is removed and added back with currentPainter so that only
				// it gets the distinct colour.
				Highlighter.Highlight hh = highlighter.getHighlights()[current];
				highlighter.removeHighlight(hh);
				highlighter.addHighlight(hh.getStartOffset(), hh.getEndOffset(),
						currentPainter);
				scrollToCenter(textArea, hh.getStartOffset());
			}
			// Skipped when the pattern failed to compile, so the syntax-error message set by
			// getPattern is not overwritten. A blank filter still shows "00 / 00".
			if(showtostats && (pattern != null || StringUtils.isBlank(matchFilter.getText())))
				infoLabel.setText(String.format("%02d / %02d%n", current + 1, hits));  //$NON-NLS-1$
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		matchFilter.repaint();
	}
	class TextStatsListener implements DocumentListener {
		@Override
		public void removeUpdate(DocumentEvent e) {
			doStats();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			doStats();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {

		}

		private void doStats() {
			// Counts characters without newlines: each line after the first adds one '\n' to the
			// document length. For "ab\ncd", the length is 5 over 2 lines, giving 5 - 2 + 1 = 4.
			characterCount.setText("字数：" + (textArea.getDocument().getLength() - textArea.getLineCount()+1));
			lineCount.setText("行数：" + textArea.getLineCount());
		}



	}
	/**
	 * Handles the prev/next buttons and the two search check boxes. Only the buttons whose command
	 * is "prev" or "next" move the index; every source then reruns the search.
	 */
	class HighlightHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			if (o instanceof AbstractButton) {
				String cmd = ((AbstractButton) o).getActionCommand();
				if ("prev".equals(cmd)) { //$NON-NLS-1$
					current--;
				} else if ("next".equals(cmd)) { //$NON-NLS-1$
					current++;
				}
			}
			changeHighlight(true);
		}
	}

	
	private void splitText() {
		// An empty separator or empty text is treated as nothing to do.
		if(splitBy.getText().equals("") || textArea.getText().equals(""))
			return;
		
		String result;
		try {
			// The separator is a regex and is itself replaced by the newline, so "a,b,c" split by
			// "," becomes three lines "a", "b" and "c".
			result = textArea.getText().replaceAll(splitBy.getText(), "\n");
		} catch (PatternSyntaxException ex) {
			infoLabel.setText("语法错误");
			return;
		}
		
		textArea.setText(result);
	}
	
	private void replaceText(boolean useRegx) {
		if(from.getText().equals("")) {
			changeHighlight(false);
			return; 
		}
		int cp = textArea.getCaretPosition();
		String resultString;
		// In regex mode the typed sequences \n, \r and \t in the replacement become real control
		// characters, so "\n" in the "to" field breaks lines. Other characters keep their
		// replaceAll meaning, for example $1 for a group.
		if(useRegx)
			resultString = textArea.getText().replaceAll(from.getText(), to.getText().replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t"));
		else {
			// Literal mode uses String.replace, so regex metacharacters in either field are
			// matched and inserted as plain text.
			resultString = textArea.getText().replace(from.getText(), to.getText());
		}
		
		textArea.setText(resultString);
		// setText replaces the whole document, so the old caret offset is restored but capped at
		// the new length. A caret at 40 in text that shrinks to 30 characters ends at 30.
		if(cp < resultString.length()) {
			textArea.setCaretPosition(cp);
		} else {
			textArea.setCaretPosition(resultString.length());
		}
		infoLabel.setText("替换完成");
		// Highlights are recomputed because the old offsets no longer match the replaced text.
		changeHighlight(false);
	}
	
	public void merge(boolean up) {
		// The scroll position and caret are saved first because setText replaces the whole
		// document; both are restored afterwards so the view does not jump.
		int sp = scrollPane.getVerticalScrollBar().getValue();
		int cp = textArea.getCaretPosition();
		String resultString;
		if(up)
			resultString = org.daltanix.utils.StringUtils.mergeToPrevious(textArea.getText(), cp, mergeCharacter.getText() );
		else
			resultString = org.daltanix.utils.StringUtils.mergeToNext(textArea.getText(), cp, mergeCharacter.getText() );
		
		textArea.setText(resultString);
		if(cp < resultString.length()) {
			textArea.setCaretPosition(cp);
		} else {
			textArea.setCaretPosition(resultString.length());
		}
		scrollPane.getVerticalScrollBar().setValue(sp);
	}
	
	private void reset() {
		if(targetTextComponent!=null)
			textArea.setText(targetTextComponent.getText());
		else
			textArea.setText("");
			
		// Clears undo history so that undo cannot step back past the reloaded text into earlier
		// edits.
		undoManager.discardAllEdits();
	}
	
	private void saveChanges() {
		// Only the save button calls this; closing the window or discarding leaves the target
		// unchanged.
		if(targetTextComponent!=null)
			targetTextComponent.setText(textArea.getText());
	}
}

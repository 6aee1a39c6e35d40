/*
 * Represents one subtitle cue on the timeline as a Swing panel: the text lives in an embedded
 * editor field, the timing in time_start and time_end, and the track in layer, with optional
 * mother/child links that make child blocks follow the mother's x position, width and times. Mouse
 * handlers move the block, resize either edge, change its layer by vertical drag and snap to other
 * blocks or the playhead, but they only change pixels; mouseReleased then commits the times
 * according to drag_type. In tool states 10, 11 and 100 the same handlers instead link blocks,
 * exchange content or split the text at the pointer. Key handlers cover editing, deleting,
 * nudging, grouping and undo, and edits made in the embedded field go into the timeline's shared
 * undo manager. As an Observer of Time, the block turns its playing highlight and the preview text
 * on and off as playback enters and leaves its range, and getDialogue writes it out as ASS
 * Dialogue lines.
 */
package org.daltanix.views;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.daltanix.core.Convert;
import org.daltanix.core.Style;
import org.daltanix.core.Time;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.core.ass.V4PlusStyleManager;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.main.PreviewManager;
import org.daltanix.main.ToolManager;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.EditorTextField;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.menu.BlockMenu;
import org.jdesktop.swingx.JXPanel;
import org.jfugue.Player;

/**
 * Comparable orders blocks by start time, then layer, then end time. Observer receives Time
 * updates in update.
 */
public class Block extends JXPanel implements Observer, Comparable<Block> {
	private static final long serialVersionUID = 1L;
	// 字幕文字编辑框
	private EditorTextField edittext = new EditorTextField();
	// 右键菜单
	private static BlockMenu menu;
	// 翻译的文字
	private String translation;
	// 两侧可拉伸区域的宽度
	private static int resize_anchor = 8;

	// 所在轨道层
	int layer = 0;

	// 字幕分组
	public int group = 1;

	// 开始时间
	public long time_start = 0;
	// 结束时间
	public long time_end = 0;
	// 是否在播放状态
	private boolean playme = false;

	// 是否在块上
	private boolean on = false;
	// 是否在左边可伸缩部分上
	private boolean onleft = false;
	// 是否在右边可伸缩部分上
	private boolean onright = false;
	// 块是否被按下
	private boolean pressed = false;
	// 块是否被选中了
	private boolean chosen = false;
	// 字幕之间是否被吸附到一个值上
	private boolean usesnapvalue = false;
	// 是否处于文字编辑模式中
	private boolean editing = false;

	// 母子/交换工具下鼠标是否在本块上
	boolean onme = false;

	// 是母块
	boolean ismother = false;
	// 是子块
	boolean ischild = false;
	// 子集对象
	Vector<Block> childs;
	// 母对象
	Block mother;
	// 隐藏标识
	private boolean ishiden = false;

	// 当前块的样式记录
	Style styleINS = new Style(getme());

	// 拖动数据记录
	int drag_type = 0;
	int movex = 0;
	/**
	 * sx and sy are the pointer position inside the block at press time. Right-edge drags keep x
	 * fixed, so e.getX() - sx is the total drag distance. Moves and left-edge drags shift the
	 * block on each event, so for them the same expression is only the step since the last event.
	 */
	int sx = 0;
	int sy = 0;
	int ex = 0;
	int ey = 0;
	/**
	 * Holds the width at press time for right-edge resizing and end snapping. Entering edit mode
	 * reuses it for the width to restore when editing ends.
	 */
	int temp_width = 0; // 临时宽度
	/**
	 * Right edge x at press time. Left-edge snapping computes the new width as this value minus
	 * the snap target, which keeps the right edge where it was.
	 */
	int temp_blockend = 0; // 临时block的x终止位置，用于在drag时保最小大小
	// 在Snap到某点后，在释放保存时应该使用的值
	long snap_to_value = 0;
	// 前后相邻的块
	Block[] neighbors = new Block[2]; // 0 as before 1 as after

	// 劈分字幕时的前后两段文字
	String split_a = "";
	/**
	 * Both halves are refilled by the split tool on mouse move and on release. They keep their
	 * previous values when the split index comes out as 0.
	 */
	String split_b = "";

	public Block(String t) {

		// The block must be focusable to get key events and the focus events that set chosen and
		// the timeline's repeat range.
		setFocusable(true);
		// 在paintComponent中手动绘制背景
		setDoubleBuffered(false);
		// 随机生成唯一名称
		setName(UUID.randomUUID().toString());

		// Registers every mouse, focus, key, caret and undo listener for this block and its
		// editor, once per instance.
		init(); // 初始化事件监听
		// The editor stays disabled and hidden until double-click or Enter starts editing. Until
		// then paintComponent draws the text itself.
		edittext.setEnabled(false);
		edittext.setVisible(false);
		edittext.setDragEnabled(false);
		edittext.setOpaque(false);
		edittext.setBackground(ColorManager.BLOCK_BG);
		edittext.setFont(FontManager.GENERAL14);
		edittext.setDisabledTextColor(ColorManager.BLOCK_TEXT);
		edittext.setForeground(ColorManager.BLOCK_EDIT_TEXT);
		edittext.setSelectionColor(ColorManager.BLOCK_EDIT_SELECTION);
		edittext.setSelectedTextColor(ColorManager.BLOCK_EDIT_SELECTED);
		edittext.setCaretColor(ColorManager.BLOCK_EDIT_TEXT);
		edittext.setBorder(null);
		edittext.setText(t);

		edittext.setGap(1);

		// The tooltip mirrors the text. The overridden setToolTipText turns an empty string into
		// no tooltip.
		setToolTipText(t);

		// The editor is a child component whose bounds are set only in paintComponent while
		// editing is true.
		add(edittext);
	}

	/**
	 * 创建字幕块，anishow 为 true 时渐显
	 * 
	 * @param t
	 */
	public Block(String t, boolean anishow) {

		// With anishow the block starts fully transparent and the Show thread fades it in, then
		// looks up its neighbours. Without it, the alpha is set to 1 and no neighbour search
		// happens here.
		this(t);
		if (anishow) {
			setAlpha(0f);
			(new Show()).start();
		} else {
			setAlpha(1f);
		}

	}

	/**
	 * 是否是隐藏状态
	 * 
	 * @return
	 */
	public boolean isHidden() {
		return ishiden;
	}

	/**
	 * 设置是否隐藏
	 * 
	 * @param h
	 */
	public void setHidden(boolean h) {
		// Only a flag. Hidden blocks are drawn under a mask and are skipped by update when
		// playback enters their range.
		ishiden = h;
	}

	/**
	 * 把字幕块放到指定层，超出范围时返回 false
	 * 
	 * @param l
	 */
	public boolean setLayer(int l) {
		// Valid layers run from 1 to track_max. The y position is (l - 1) * track height + ruler
		// height + 1; for example, with track height 30 and ruler 20, layer 3 sits at y 81. The
		// overridden setLocation also syncs children and the in/out marks.
		if (l < 1 || l > Preference.getPreference().getTrack_max()) {
			return false;
		}
		layer = l;
		setLocation(getX(), (l - 1) * Preference.getPreference().getTrack_hight()
				+ Preference.getPreference().getRuler_hight() + 1);
		return true;
	}

	/**
	 * 字幕在第几层。
	 */
	public int getLayer() {
		return layer;
	}

	/**
	 * 设置字幕文字
	 * 
	 * @param t
	 */
	public void setText(String t) {
		// The change runs later on the event thread, so getText called right after this can still
		// return the old text.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				edittext.setText(t);
				Block.this.setToolTipText(t);
				Block.this.repaint();
			}

		});
	}

	/**
	 * @return the translation
	 */
	public String getTranslation() {
		return translation;
	}

	/**
	 * @param translation the translation to set
	 */
	public void setTranslation(String translation) {
		this.translation = translation;
	}

	/**
	 * 空文字时清除提示
	 * 
	 * @param text
	 */
	@Override
	public void setToolTipText(String text) {
		// An empty string clears the tooltip, so an empty block shows no tip.
		if (text.equals("")) {
			super.setToolTipText(null);
		} else {
			super.setToolTipText(text);
		}
	}

	/**
	 * 获取此块的样式控制实例
	 */
	public Style getStyleIns() {
		return styleINS;
	}

	/**
	 * 改变字幕样式
	 */
	public void changeStyle() {
		// Builds the list of style names from the style manager in index order and preselects the
		// block's current style. A cancelled dialog returns null and leaves the style as it is.
		// Message type -1 is JOptionPane.PLAIN_MESSAGE.
		String[] assStyles = new String[V4PlusStyleManager.getV4PlusStyleManager().getStyleCount()];
		for (int i = 0; i < V4PlusStyleManager.getV4PlusStyleManager().getStyleCount(); i++) {
			assStyles[i] = V4PlusStyleManager.getV4PlusStyleManager().getStyleByIndex(i).getStyleName();
		}
		String tostyle = (String) JOptionPane.showInputDialog(null, "选择字幕块使用的ASS样式", "设定样式",
				-1, null, assStyles, getStyleIns().getV4Style());
		if (tostyle != null) {
			getStyleIns().setV4Style(tostyle);
		}
	}

	/**
	 * 获取字幕文字
	 * 
	 * @return the text
	 */
	public String getText(boolean withstyle, String styleformat) {
		// With withstyle, the raw editor text goes through Style.StylizeText for the given format;
		// this class passes "ASS" and "HTML".
		String content = edittext.getText();
		if (withstyle) {
			return styleINS.StylizeText(content, styleformat);
		}
		return content;
	}

	/**
	 * 获取母块及子块的文字，以空格连接
	 * 
	 * @return
	 */
	public String getMotherAndChildrenTextComp() {
		// With no children, this is just the block's own text; otherwise the mother's text comes
		// first and each child's text follows in list order after a single space.
		if (childs == null) {
			return getText(false, "");
		}
		StringBuilder builder = new StringBuilder();
		builder.append(getText(false, ""));
		for (int i = 0; i < childs.size(); i++) {
			builder.append(" ").append(childs.get(i).getText(false, ""));
		}
		return builder.toString();
	}

	/**
	 * 获取母块及子块的文字数组
	 * 
	 * @return
	 */
	public String[] getMotherAndChildrenTextArray() {
		// Index 0 always holds the mother's own text, and children follow from index 1 in list
		// order.
		if (childs == null) {
			String[] lines = new String[1];
			lines[0] = getText(false, "");
			return lines;
		}
		String[] lines = new String[childs.size() + 1];
		lines[0] = getText(false, "");
		for (int i = 0; i < childs.size(); i++) {
			lines[i + 1] = childs.get(i).getText(false, "");
		}
		return lines;
	}

	/**
	 * 返回 ASS 的 Dialogue 行
	 * 
	 * @return
	 */
	public String getDialogue() {
		StringBuilder dialogueBuilder = new StringBuilder();
		// Effects that do not start with "@" produce a single line. The ASS layer is written as
		// track_max - layer, so with track_max 5 a block on layer 1 gets ASS layer 4. Fields
		// follow the ASS Dialogue order: Layer, Start, End, Style, Name, MarginL, MarginR,
		// MarginV, Effect, Text.
		if (!styleINS.getV4Effect().startsWith("@")) {
			// 是正常模式
			dialogueBuilder.append("Dialogue: ").append(Preference.getPreference().getTrack_max() - layer).append(",");
			dialogueBuilder.append(TimecodeUtils.formatTime(time_start, TimecodeUtils.TIMECODE_ASS, 0)).append(",");
			dialogueBuilder.append(TimecodeUtils.formatTime(time_end, TimecodeUtils.TIMECODE_ASS, 0)).append(",");
			dialogueBuilder.append(styleINS.getV4Style()).append(",");
			dialogueBuilder.append(styleINS.getV4Name()).append(",");
			dialogueBuilder.append(styleINS.getV4MarginL()).append(",");
			dialogueBuilder.append(styleINS.getV4MarginR()).append(",");
			dialogueBuilder.append(styleINS.getV4MarginV()).append(",");
			// An effect that starts with a backslash is written as an empty Effect field.
			if (styleINS.getV4Effect().startsWith("\\")) {
				dialogueBuilder.append(",");
			} else {
				dialogueBuilder.append(styleINS.getV4Effect()).append(",");
			}
			dialogueBuilder.append(getText(true, "ASS"));
			// B 类型时补足换行
			if (Preference.getPreference().getAss_type().equals("B")) {
				for (int j = getLayer(); j < Preference.getPreference().getTrack_max(); j++) {
					dialogueBuilder.append("\\N ");
				}
			}
		} else {
			// 根据特效种类判断后，进行解析
			if (styleINS.getV4Effect().startsWith("@typewriter")) {
				// 打字机效果
				String asst = getText(true, "ASS");
				// ta is everything up to and including the last "}" (the leading override tags)
				// and tb is the visible text after it. If tb is empty, the result is "" and no
				// line is written. An "@" effect other than @typewriter also yields "".
				String ta = asst.substring(0, asst.lastIndexOf("}") + 1);
				String tb = asst.substring(asst.lastIndexOf("}") + 1);
				if (tb.length() == 0) {
					return "";
				}
				// 默认打字效果占字幕时长的 25%
				int split = 25;
				// An effect such as "@typewriter@40" replaces the default 25 percent with 40
				// percent of the duration for the typing phase.
				if (styleINS.getV4Effect().matches("@typewriter@\\d+")) {
					split = Integer
							.parseInt(styleINS.getV4Effect().substring(styleINS.getV4Effect().lastIndexOf("@") + 1));
				}
				// 实际每个字的播放间隔
				int intervo = (int) ((time_end - time_start) * ((float) split / 100f) / tb.length());
				// 逐字输出
				for (int i = 1; i < tb.length(); i++) {
					dialogueBuilder.append("Dialogue: ").append(Preference.getPreference().getTrack_max() - layer)
							.append(",");
					dialogueBuilder.append(TimecodeUtils.formatTime(time_start + intervo * i, TimecodeUtils.TIMECODE_ASS, 0)).append(",");
					dialogueBuilder
							.append(TimecodeUtils.formatTime(time_start + intervo * (i + 1), TimecodeUtils.TIMECODE_ASS, 0))
							.append(",");
					dialogueBuilder.append(styleINS.getV4Style()).append(",");
					dialogueBuilder.append(styleINS.getV4Name()).append(",");
					dialogueBuilder.append(styleINS.getV4MarginL()).append(",");
					dialogueBuilder.append(styleINS.getV4MarginR()).append(",");
					dialogueBuilder.append(styleINS.getV4MarginV()).append(",");
					dialogueBuilder.append(",");
					// Fade tags are stripped from the partial lines so that each step pops in
					// without fading.
					dialogueBuilder.append(ta.replaceAll("\\\\fad\\(\\d+,\\d+\\)", ""));
					dialogueBuilder.append(tb.substring(0, i));
					dialogueBuilder.append("{\\alphaff}");
					dialogueBuilder.append(tb.substring(i));
					// B 类型时补足换行
					if (Preference.getPreference().getAss_type().equals("B")) {
						for (int j = getLayer(); j < Preference.getPreference().getTrack_max(); j++) {
							dialogueBuilder.append("\\N ");
						}
					}
					// Partial lines end with CRLF. The final full line below does not.
					dialogueBuilder.append("\r\n");
				}
				// 最后输出一个完整的块
				dialogueBuilder.append("Dialogue: ").append(Preference.getPreference().getTrack_max() - layer).append(",");
				dialogueBuilder.append(TimecodeUtils.formatTime(time_start + intervo * tb.length(), TimecodeUtils.TIMECODE_ASS, 0))
						.append(",");
				dialogueBuilder.append(TimecodeUtils.formatTime(time_end, TimecodeUtils.TIMECODE_ASS, 0)).append(",");
				dialogueBuilder.append(styleINS.getV4Style()).append(",");
				dialogueBuilder.append(styleINS.getV4Name()).append(",");
				dialogueBuilder.append(styleINS.getV4MarginL()).append(",");
				dialogueBuilder.append(styleINS.getV4MarginR()).append(",");
				dialogueBuilder.append(styleINS.getV4MarginV()).append(",");
				dialogueBuilder.append(",");
				// Only the final complete line keeps a fade, rewritten to \fad(0,200): no fade-in,
				// with a fade-out at the end.
				dialogueBuilder.append(ta.replaceAll("\\\\fad\\(\\d+,\\d+\\)", "\\\\fad(0,200)"));
				dialogueBuilder.append(tb);
				// B 类型时补足换行
				if (Preference.getPreference().getAss_type().equals("B")) {
					for (int j = getLayer(); j < Preference.getPreference().getTrack_max(); j++) {
						dialogueBuilder.append("\\N ");
					}
				}
			}
		}
		return dialogueBuilder.toString();
	}

	/**
	 * 设置块是否被选中
	 * 
	 * @param c
	 */
	public void setChosen(boolean c) {
		// Sets the flag only. The change shows up on the next repaint.
		chosen = c;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The editor bounds are recomputed on each paint while editing, inset past both resize
		// handles, so they follow width changes such as the widening to 500 when editing starts.
		if (editing) {
			edittext.setBounds(resize_anchor + 5, 4, getWidth() - 2 * resize_anchor - 10,
					Preference.getPreference().getTrack_hight() - 7);
		}

		// Paint order matters: background, group tint, text, edge handles, selection bar,
		// mother/child marks, hidden mask, then border. This puts the mask over the content and
		// keeps the border visible on top.
		if (on && !editing) {
			g.setColor(ColorManager.BLOCK_HOVER);
		} else {
			g.setColor(ColorManager.BLOCK_BG);
		}
		g.fillRect(0, 0, getWidth(), getHeight());
		// 基础填色
		g.setColor(ColorManager.getGroupColorBG(group));
		g.fillRect(0, 0, getWidth(), getHeight());
		// 画文字
		Graphics2D g2d = ((Graphics2D) g);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (!editing) {
			g2d.setColor(ColorManager.BLOCK_TEXT);
			g2d.setFont(FontManager.GENERAL14);
			// Text starts just past the left handle, with its baseline at half the track height
			// plus 5.
			g2d.drawString(edittext.getText(), resize_anchor + 5,
					Preference.getPreference().getTrack_hight() /2 +5);
		}
		// 两侧拉伸区域
		if (onleft && !editing) {
			g2d.setColor(ColorManager.BLOCK_SELECTION);
		} else {
			g2d.setColor(ColorManager.getGroupColor(group));
		}
		// The left handle is resize_anchor wide and highlighted only while hovered and not
		// editing. The right handle below mirrors it.
		g2d.fillRect(1, 1, resize_anchor, getHeight() - 2);
		if (onright && !editing) {
			g2d.setColor(ColorManager.BLOCK_SELECTION);
		} else {
			g2d.setColor(ColorManager.getGroupColor(group));
		}
		g2d.fillRect(getWidth() - (resize_anchor + 1), 1, resize_anchor, getHeight() - 2);

		if (chosen || editing) {
			g2d.setColor(ColorManager.BLOCK_SELECTION);
			// The selection bar spans the gap between the handles. For example, with anchor 8 and
			// width 20, sltw is 0, so a full-width 3-pixel bar is drawn instead.
			int sltw = getWidth() - 2 * resize_anchor - 4;
			if (sltw < 2) {
				g2d.fillRect(1, 1, getWidth() - 2, 3);
			} else {
				g2d.fillRect(resize_anchor + 2, 1, (getWidth() - 2 * resize_anchor - 4), 2);
			}
		}

		// 母块、子块标记
		g2d.setFont(FontManager.ICONFONT14);
		g2d.setColor(ColorManager.WHITE_ALPHA_200);
		if (ismother) {
			g2d.drawString("\uf175", getWidth() - 8, getHeight() - 4);
		}
		if (ischild) {
			g2d.drawString("\uf176", getWidth() - 8, 14);
		}

		if (ishiden) {
			g2d.setColor(ColorManager.BLOCK_HIDE_MASK);
			g2d.fillRect(0, 0, getWidth(), getHeight());
		}

		// Under the link (10) and exchange (11) tools, the hovered target gets a tool-specific
		// border. Otherwise a playing block's border uses its group colour.
		if (onme) {
			if (ToolManager.getTM().getToolState() == 10) {
				g2d.setColor(ColorManager.BLOCK_BORDER_ASSIGN);
			} else if (ToolManager.getTM().getToolState() == 11) {
				g2d.setColor(ColorManager.BLOCK_BORDER_EXCHANGE);
			}
		} else {
			if (playme) {
				g2d.setColor(ColorManager.getGroupColor(group));
			} else {
				g2d.setColor(ColorManager.BLOCK_BORDER);
			}
		}
		g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

	}

	/**
	 * Publishes this block's pixel span to the timeline pane while it is hovered and -1, -1
	 * otherwise. The right value is inclusive (x + width - 1). The method is called from
	 * setLocation and setSize, so the marks follow a hovered block while it is being dragged.
	 */
	public void updateBlockIO() {
		if (on) {
			TimelinePane.getTLPane().blockio[0] = this.getX();
			TimelinePane.getTLPane().blockio[1] = (this.getX() + this.getWidth()) - 1;
			TimelinePane.getTLPane().myrepaint(false);
		} else {
			TimelinePane.getTLPane().blockio[0] = -1;
			TimelinePane.getTLPane().blockio[1] = -1;
			TimelinePane.getTLPane().myrepaint(false);
		}
	}

	/**
	 * 移动后同步子块并更新入出点标记
	 */
	@Override
	public void setLocation(int x, int y) {
		// After moving, children take the mother's x but keep their own y, then the in/out marks
		// are refreshed.
		super.setLocation(x, y);
		updateChildren();
		updateBlockIO();
	}

	/**
	 * 改变大小后同步子块并更新入出点标记
	 */
	@Override
	public void setSize(int width, int height) {
		// After resizing, children get the mother's width and height, then the marks are
		// refreshed.
		super.setSize(width, height);
		updateChildren();
		updateBlockIO();
	}

	/**
	 * 设定入点时间
	 * 
	 * @param t
	 * @return
	 */
	public boolean setInTime(long t) {
		// Rejects negative times and times not before time_end. The new width is the current right
		// edge minus the new x, so the right edge stays put while the left edge moves. The
		// timeline's repeat range is then set to the block's span.
		if (t < 0 || t >= time_end) {
			return false;
		}
		time_start = t;
		this.setSize(this.getX() + this.getWidth() - Convert.time_to_x(time_start), this.getHeight());
		this.setLocation(Convert.time_to_x(time_start), this.getY());
		Timeline.getTimeline().repeat_start = time_start;
		Timeline.getTimeline().repeat_end = time_end;
		repaint();
		return true;
	}

	/**
	 * 设定出点时间
	 * 
	 * @param t
	 * @return
	 */
	public boolean setOutTime(long t) {
		// Rejects times below 1 and times not after time_start. The left edge stays put and the
		// width runs to the new end's x.
		if (t < 1 || t <= time_start) {
			return false;
		}
		time_end = t;
		this.setSize(Convert.time_to_x(time_end) - this.getX(), this.getHeight());
		Timeline.getTimeline().repeat_start = time_start;
		Timeline.getTimeline().repeat_end = time_end;
		repaint();
		return true;
	}

	/**
	 * 设定开始位置，不改变块的宽度
	 * 
	 * @param t
	 * @return
	 */
	public boolean setStartPosition(long t) {
		// Moves the block without changing its width, and leaves time_end unchanged. addChild
		// calls setOutTime right after this to bring the end time back in line.
		if (t < 0) {
			return false;
		}
		time_start = t;
		this.setLocation(Convert.time_to_x(time_start), this.getY());
		Timeline.getTimeline().repeat_start = time_start;
		Timeline.getTimeline().repeat_end = time_end;
		repaint();
		return true;
	}

	/**
	 * 增加子块，这个方法没有去判断此块是否可以作为子
	 * 
	 * @param block
	 */
	public void addChild(Block block) {
		// No checks are made: a block already in the list is added again. setStartPosition must
		// come before setOutTime, because setOutTime rejects an end that is not after the child's
		// start, and the mother's end is after the mother's start.
		ismother = true;
		block.setIsChild(true);
		block.setStartPosition(time_start);
		block.setOutTime(time_end);
		block.mother = getme();
		if (childs == null) {
			childs = new Vector<Block>();
		}
		childs.add(block);
	}

	/**
	 * 去除子块，没有子块时不再作为母块
	 * 
	 * @param b
	 */
	public void removeChild(Block b) {
		// Call this only on a mother, because childs is dereferenced without a null check. When
		// the last child goes, the block stops being a mother and childs becomes null.
		if (childs.contains(b)) {
			b.setIsChild(false);
			childs.removeElement(b);
		}
		if (childs.size() == 0) {
			ismother = false;
			childs = null;
		}
		repaint();
	}

	/**
	 * 获取本块作为母块的所有子块唯一码
	 * 
	 * @return
	 */
	public String getChildrenIDs() {

		// Each child name is followed by "@@@", for example "id1@@@id2@@@". A block that is not a
		// mother gives "".
		if (ismother && childs != null) {
			StringBuilder cd = new StringBuilder();
			for (int i = 0; i < childs.size(); i++) {
				cd.append(childs.get(i).getName()).append("@@@");
			}
			return cd.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * 获得所有子块
	 * @return
	 */
	public Block[] getChildrenBlocks() {
		// Returns a separate array of the current children. childs must not be null.
		final Block[] cs = new Block[childs.size()];
		childs.copyInto(cs);
		return cs;
	}

	/**
	 * 设定本块是否是其他块的子块
	 * 
	 * @param v
	 */
	public void setIsChild(boolean v) {
		// Clearing the flag also drops the mother link. Setting it leaves the link for addChild to
		// fill in.
		ischild = v;
		if (!ischild) {
			mother = null;
		}
		repaint();
	}

	/**
	 * @return the ischild
	 */
	public boolean isChild() {
		return ischild;
	}

	/**
	 * 释放子集合，不释放块本身
	 */
	public void releaseChildren() {
		// Unmarks every child and drops the list. The children keep their current positions and
		// times.
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				childs.get(i).setIsChild(false);
			}
			ismother = false;
			childs = null;
		}
	}

	/**
	 * 是否为母块
	 * 
	 * @return
	 */
	public boolean isMother() {
		return ismother;
	}

	/**
	 * 设置是否为母块
	 * 
	 * @param im
	 */
	public void setIsMother(boolean im) {
		// Changes the flag only. childs is left as it is.
		ismother = im;
	}

	/**
	 * 获取母块
	 * 
	 * @return
	 */
	public Block getMotherBlock() {
		return mother;
	}

	/**
	 * 是否含有指定名称的子块
	 * 
	 * @param hash
	 * @return
	 */
	public boolean haveChild(String hash) {
		// Matches by component name, which is the random UUID set in the constructor. hash must
		// not be null.
		if (childs != null) {
			for (int j = 0; j < childs.size(); j++) {
				if (hash.equals(childs.get(j).getName())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 当前块变化时，同步子块的位置、大小和时间
	 */
	public void updateChildren() {
		// Copies the mother's x, size and times onto each child. The times are assigned directly,
		// so the timeline's repeat range is not touched.
		if (ismother && childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				final Block block = childs.get(i);
				block.setLocation(this.getX(), block.getY());
				block.setSize(this.getWidth(), this.getHeight());
				block.time_start = time_start;
				block.time_end = time_end;
			}
		}
	}

	/**
	 * 查找同层首尾相接的相邻块
	 */
	private void findNeibours() {
		// First clears the back-links held by the old neighbours, then scans every timeline block
		// except itself and its own children. A block counts as a neighbour only on the same layer
		// and with exactly equal touching times; if several match, the last one scanned wins.
		if (neighbors[0] != null) {
			neighbors[0].neighbors[1] = null;
		}
		if (neighbors[1] != null) {
			neighbors[1].neighbors[0] = null;
		}
		neighbors[0] = null;
		neighbors[1] = null;
		Block oneblock = null;
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			oneblock = Timeline.getTimeline().getBlocks().get(i);
			if (oneblock.getName().equals(getName()) || haveChild(oneblock.getName())) {
				continue;
			}
			if (time_start == oneblock.time_end && layer == oneblock.layer) {
				neighbors[0] = oneblock;
				oneblock.neighbors[1] = getme();
			}
			if (time_end == oneblock.time_start && layer == oneblock.layer) {
				neighbors[1] = oneblock;
				oneblock.neighbors[0] = getme();
			}
		}
	}

	/**
	 * 清除相邻块记录
	 */
	public void releaseNeighbours() {
		// Clears only this block's side. Other blocks may still list it as their neighbour.
		neighbors[0] = null;
		neighbors[1] = null;
	}

	/**
	 * 初始化事件监听
	 */
	public void init() {
		/**
		 * 鼠标移动事件
		 */
		addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseMoved(MouseEvent e) {
				if (editing) {
					return;
				}
				movex = e.getX();
				// In the split tool, the pointer's share of the width picks a character index. For
				// example, x 50 on a 200-pixel block with 10 characters gives 0.25, so sp is 2 and
				// the preview shows the first 2 characters and the remaining 8 in two colours.
				if (ToolManager.getTM().getToolState() == 100
						&& getme().getText(false, "").length() > 0) {
					// 劈分字幕
					final float percent = (float) movex / (float) (getme().getWidth());
					final int sp = (int) (getme().getText(false, "").length() * percent);
					if (sp > 0) {
						split_a = getText(false, "").substring(0, sp);
						split_b = getText(false, "").substring(sp);
						PreviewManager.getIns().setPreviewText("<font color=\"#00FFFF\">" + split_a
								+ "</font>/" + "<font color=\"#FF9F00\">" + split_b + "</font>");
					}
				}

				// The left zone spans 0 to anchor+1 pixels and the right zone mirrors it. The
				// cursor and the repaint change only when a zone is entered or left, so ordinary
				// moves inside a zone cost nothing.
				if (movex >= 0 && movex <= resize_anchor + 1) {
					// 左侧拉伸区域
					boolean onleft_ori = onleft;
					onleft = true;
					if (onleft_ori != onleft) {
						if (ToolManager.getTM().isAllow_ripple()) {
							setCursor(IMG.rippleTrim);
						} else {
							setCursor(IMG.resizeLeft);
						}
						repaint();
					}
				} else {
					if (movex >= getWidth() - (resize_anchor + 1) && movex <= getWidth()) {
						boolean onright_ori = onright;
						onright = true;
						if (onright_ori != onright) {
							if (ToolManager.getTM().isAllow_ripple()) {
								setCursor(IMG.rippleTrim);
							} else {
								setCursor(IMG.resizeRight);
							}
							repaint();
						}
					} else {
						boolean onleft_ori = onleft;
						boolean onright_ori = onright;
						onright = false;
						onleft = false;
						if (onleft_ori != onleft || onright_ori != onright) {
							setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							repaint();
						}
					}
				}
			}

			/**
			 * 鼠标拖动事件
			 */
			@Override
			public void mouseDragged(MouseEvent e) {

				if (editing) {
					return;
				}

				// 母子/交换模式下只更新拖拽标记
				if (ToolManager.getTM().getToolState() == 10
						|| ToolManager.getTM().getToolState() == 11) {
					// Under the link and exchange tools, a drag only moves the end of the pane's
					// drag line, in pane coordinates. The block itself does not move.
					TimelinePane.getTLPane().dragMark[2] = getX() + e.getX();
					TimelinePane.getTLPane().dragMark[3] = getY() + e.getY();
					TimelinePane.getTLPane().repaint();
					return;
				}

				int playhead = Convert.time_to_x(Timeline.getTimeline().getCurrTime());
				if (onright) {
					// 右侧拉伸，不能小于最小宽度
					if (temp_width + (e.getX() - sx) < 2 * resize_anchor + 3) {
						return;
					}
					boolean snap = false;
					// 吸附，按住 Alt 时不吸附
					if (ToolManager.getTM().isAllow_snap() && (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == 0) {
						Block oneblock = null;
						for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
							oneblock = Timeline.getTimeline().getBlocks().get(i);
							if (oneblock.getName().equals(getName()) || haveChild(oneblock.getName())) {
								continue;
							}
							int endx = oneblock.getX() + oneblock.getWidth();
							if (Math.abs((getX() + temp_width + (e.getX() - sx)) - oneblock.getX()) < Preference
									.getPreference().getSnap_factor()) {
								if (oneblock.getX() - getX() < 2 * resize_anchor + 3) {
									break;
								}
								setSize(oneblock.getX() - getX(), getHeight());
								snap = true;
								usesnapvalue = true;
								snap_to_value = oneblock.time_start;
								break;
							}
							if (Math.abs((getX() + temp_width + (e.getX() - sx)) - endx) < Preference.getPreference()
									.getSnap_factor()) {
								if (endx - getX() < 2 * resize_anchor + 3) {
									break;
								}
								setSize(endx - getX(), getHeight());
								snap = true;
								usesnapvalue = true;
								snap_to_value = oneblock.time_end;
								break;
							}
						}
						// 吸附到播放头
						if (!snap) {
							if (!PlayerManager.getPlayerManager().isPlaying()) {
								if (Math.abs((getX() + temp_width + (e.getX() - sx)) - playhead) < Preference
										.getPreference().getSnap_factor()) {
									if (playhead - getX() < 2 * resize_anchor + 3) {
										// 吸附后宽度过小，不吸附
									} else {
										setSize(playhead - getX(), getHeight());
										snap = true;
										usesnapvalue = true;
										snap_to_value = Timeline.getTimeline().getCurrTime();
									}
								}
							}
						}
					}
					// 未吸附
					if (!snap) {
						// Without a snap, usesnapvalue is cleared so that release converts the
						// pixel edge to time.
						setSize(temp_width + (e.getX() - sx), getHeight());
						usesnapvalue = false;
					}
					// drag_type tells mouseReleased which times to commit: 1 for the start, 2 for
					// the end, 3 for both, keeping the duration.
					drag_type = 2;

				} else {

					// 左侧拉伸
					if (onleft) {
						// 不能移出左边界
						if (getX() + (e.getX() - sx) < 1) {
							return;
						}
						// block 拖拽后不能小于最小宽度
						if (getWidth() - (e.getX() - sx) < 2 * resize_anchor + 3) {
							return;
						}
						boolean snap = false;
						// 吸附，按住 Alt 时不吸附
						if (ToolManager.getTM().isAllow_snap() && (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == 0) {
							Block oneblock = null;
							for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
								oneblock = Timeline.getTimeline().getBlocks().get(i);
								if (oneblock.getName().equals(getName()) || haveChild(oneblock.getName())) {
									continue;
								}
								int endx = oneblock.getX() + oneblock.getWidth();
								if (Math.abs((getX() + (e.getX() - sx)) - endx) < Preference.getPreference()
										.getSnap_factor()) {
									// The width is measured back from temp_blockend, so the right
									// edge stays where it was at press time while the left edge
									// jumps to the other block's end.
									if (temp_blockend - (oneblock.getX() + oneblock.getWidth()) < 2 * resize_anchor + 3) {
										break;
									}
									setSize(temp_blockend - (oneblock.getX() + oneblock.getWidth()), getHeight());
									setLocation(oneblock.getX() + oneblock.getWidth(), getY());
									snap = true;
									usesnapvalue = true;
									snap_to_value = oneblock.time_end;
									break;
								}
								if (Math.abs((getX() + (e.getX() - sx)) - oneblock.getX()) < Preference.getPreference()
										.getSnap_factor()) {
									if (temp_blockend - oneblock.getX() < 2 * resize_anchor + 3) {
										break;
									}
									setSize(temp_blockend - oneblock.getX(), getHeight());
									setLocation(oneblock.getX(), getY());
									snap = true;
									usesnapvalue = true;
									snap_to_value = oneblock.time_start;
									break;
								}
								// 吸附到播放头
								if (!snap) {
									if (!PlayerManager.getPlayerManager().isPlaying()) {
										if (Math.abs((getX() + (e.getX() - sx)) - playhead) < Preference.getPreference().getSnap_factor()
												&& temp_blockend - playhead >= 2 * resize_anchor + 3) {
											setSize(temp_blockend - playhead, getHeight());
											setLocation(playhead, getY());
											snap = true;
											usesnapvalue = true;
											snap_to_value = Timeline.getTimeline().getCurrTime();
										}
									}
								}
							}
						}
						// 未吸附
						if (!snap) {
							// Without a snap, the width shrinks by the same step that x advances,
							// which keeps the right edge fixed.
							setSize(getWidth() - (e.getX() - sx), getHeight());
							setLocation(getX() + (e.getX() - sx), getY());
							usesnapvalue = false;
						}
						drag_type = 1;
					} else {

						// 垂直拖动换层
						if (Math.abs(e.getY() - sy) > getHeight()) {
							if (e.getY() - sy > 0) {
								if (layer < Preference.getPreference().getTrack_max()) {
									if (ismother) {
										boolean ok = true;
										for (int i = 0; i < childs.size(); i++) {
											if (childs.get(i).getLayer() == Preference.getPreference().getTrack_max()) {
												ok = false;
											}
										}
										if (ok) {
											// 母块与子块一起下移
											setLayer(layer + 1);
											for (int c = 0; c < childs.size(); c++) {
												childs.get(c).setLayer(childs.get(c).getLayer() + 1);
											}
										}
									} else {
										setLayer(layer + 1);
									}
								}
							} else if (layer > 1) {
								if (ismother) {
									boolean ok = true;
									for (int i = 0; i < childs.size(); i++) {
										if (childs.get(i).getLayer() == 1) {
											ok = false;
										}
									}
									if (ok) {
										// 母块与子块一起上移
										setLayer(layer - 1);
										for (int c = 0; c < childs.size(); c++) {
											childs.get(c).setLayer(childs.get(c).getLayer() - 1);
										}
									}
								} else {
									setLayer(layer - 1);
								}
							}
						}

						// While Shift is held, a drag only changes layers and never moves the
						// block sideways; keyReleased clears the flag.
						if (TimelinePane.getTLPane().shiftdrag) {
							return;
						}

						// 水平移动
						// 不能移出左边界
						if (getX() + (e.getX() - sx) < 1) {
							return;
						}
						// 靠近左边界时吸附到起点
						if (Math.abs(getX() + (e.getX() - sx)) < Preference.getPreference().getSnap_factor()) {
							setLocation(1, getY());
							usesnapvalue = false;
							drag_type = 3;
							return;
						}
						// 吸附，按住 Alt 时不吸附
						boolean snap = false;
						if (ToolManager.getTM().isAllow_snap() && (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == 0) {
							Block oneblock = null;
							// 块的起点吸附到其他块的首尾
							for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
								oneblock = Timeline.getTimeline().getBlocks().get(i);
								if (oneblock.getName().equals(getName()) || haveChild(oneblock.getName())) {
									continue;
								}
								int endx = oneblock.getX() + oneblock.getWidth();
								if (Math.abs((getX() + (e.getX() - sx)) - endx) < Preference.getPreference().getSnap_factor()) {
									setLocation(oneblock.getX() + oneblock.getWidth(), getY());
									snap = true;
									usesnapvalue = true;
									snap_to_value = oneblock.time_end;
									break;
								}
								if (Math.abs((getX() + (e.getX() - sx)) - oneblock.getX()) < Preference.getPreference()
										.getSnap_factor()) {
									setLocation(oneblock.getX(), getY());
									snap = true;
									usesnapvalue = true;
									snap_to_value = oneblock.time_start;
									break;
								}
							}
							// 块的终点吸附到其他块的首尾
							for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
								oneblock = Timeline.getTimeline().getBlocks().get(i);
								if (oneblock.getName().equals(getName()) || haveChild(oneblock.getName())) {
									continue;
								}
								int endx = oneblock.getX() + oneblock.getWidth();
								if (Math.abs((getX() + temp_width + (e.getX() - sx)) - endx) < Preference
										.getPreference().getSnap_factor()) {
									setLocation(oneblock.getX() + oneblock.getWidth() - temp_width, getY());
									snap = true;
									usesnapvalue = true;
									// The stored value is a start time that lands the block's end
									// on the target. For example, a target end of 10000 minus a
									// duration of 3000 gives a start of 7000.
									snap_to_value = oneblock.time_end - (time_end - time_start);
									break;
								}
								if (Math.abs((getX() + temp_width + (e.getX() - sx)) - oneblock.getX()) < Preference
										.getPreference().getSnap_factor()) {
									setLocation(oneblock.getX() - temp_width, getY());
									snap = true;
									usesnapvalue = true;
									snap_to_value = oneblock.time_start - (time_end - time_start);
									break;
								}

							}
							// 吸附到播放头
							if (!snap) {
								if (!PlayerManager.getPlayerManager().isPlaying()) {
									if (Math.abs((getX() + (e.getX() - sx)) - playhead) < Preference.getPreference()
											.getSnap_factor()) {
										setLocation(playhead, getY());
										snap = true;
										usesnapvalue = true;
										snap_to_value = Timeline.getTimeline().getCurrTime();
									}
								}
							}
						}

						// 未吸附
						if (!snap) {
							// 波纹移动（Ripple）
							if (ToolManager.getTM().isAllow_ripple()) {
								// a means the previous neighbour would still end after its own
								// start, and b means the next neighbour would still start before
								// its own end. The block moves only if every neighbour it has can
								// be trimmed, and each neighbour is reshaped to keep touching it.
								boolean a = false;
								boolean b = false;
								if (neighbors[0] != null) {
									if (Convert.x_to_time(getX() + (e.getX() - sx)) > neighbors[0].time_start) {
										a = true;
									}
								}
								if (neighbors[1] != null) {
									if (Convert.x_to_time(getX() + (e.getX() - sx) + getWidth()) < neighbors[1].time_end) {
										b = true;
									}
								}
								// 有前一块
								if (neighbors[0] != null) {
									// 有后一块
									if (neighbors[1] != null) {
										if (a && b) {
											neighbors[0].setOutTime(Convert.x_to_time(getX() + (e.getX() - sx)));
											neighbors[1]
													.setInTime(Convert.x_to_time(getX() + (e.getX() - sx) + getWidth()));
											setLocation(getX() + (e.getX() - sx), getY());
										}
									} else {
										// 无后一块
										if (a) {
											neighbors[0].setOutTime(Convert.x_to_time(getX() + (e.getX() - sx)));
											setLocation(getX() + (e.getX() - sx), getY());
										}
									}
								} else {
									// 无前一块，有后一块
									if (neighbors[1] != null) {
										if (b) {
											neighbors[1]
													.setInTime(Convert.x_to_time(getX() + (e.getX() - sx) + getWidth()));
											setLocation(getX() + (e.getX() - sx), getY());
										}
									} else {
										setLocation(getX() + (e.getX() - sx), getY());
									}
								}
							} else {
								setLocation(getX() + (e.getX() - sx), getY());

							}
							usesnapvalue = false;
						}
						drag_type = 3;
					}
				}
			}
		});
		/**
		 * 鼠标事件
		 */
		addMouseListener(new MouseListener() {

			// 鼠标进入
			@Override
			public void mouseEntered(MouseEvent e) {
				// Under the link and exchange tools, the hovered block becomes temp_mother, the
				// drop target for the drag that started on another block.
				on = true;
				// 母子/交换工具下标记目标块
				if (ToolManager.getTM().getToolState() == 10
						|| ToolManager.getTM().getToolState() == 11) {
					onme = true;
					Timeline.getTimeline().temp_mother = getme();
				}
				// 预览文字
				if (!PlayerManager.getPlayerManager().isPlaying()) {
					// The preview shows the hovered text only while stopped, so that hovering does
					// not overwrite the text shown during playback.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							PreviewManager.getIns().setPreviewText(getme().getText(true, "HTML"));
							Block.this.repaint();
						}

					});
				}
				updateBlockIO();
			}

			// 鼠标离开
			@Override
			public void mouseExited(MouseEvent e) {
				// Ignored while the button is down, so hover and handle state survive when a drag
				// runs past the block's edges. mouseReleased does the cleanup instead.
				if (pressed) {
					return;
				}
				// 母子/交换工具下清除目标块
				if (ToolManager.getTM().getToolState() == 10
						|| ToolManager.getTM().getToolState() == 11) {
					Timeline.getTimeline().temp_mother = null;
				}
				on = false;
				onleft = false;
				onright = false;
				onme = false;
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				if (!PlayerManager.getPlayerManager().isPlaying()) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							PreviewManager.getIns().setPreviewText("");
							Block.this.repaint();
						}

					});
				}
				updateBlockIO();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (editing) {
					return;
				}
				// The pressed block becomes temp_child. The drag line starts just inside the left
				// handle at mid-height, and its end follows mouseDragged.
				if (ToolManager.getTM().getToolState() == 10
						|| ToolManager.getTM().getToolState() == 11) {
					// 记录拖拽起点块
					Timeline.getTimeline().temp_child = getme();
					// 拖拽标记起点
					TimelinePane.getTLPane().dragMark[0] = getX() + resize_anchor + 2;
					TimelinePane.getTLPane().dragMark[1] = getY() + getHeight() / 2;
					// 拖拽标记终点，随 mouseDragged 更新
					TimelinePane.getTLPane().dragMark[2] = getX() + e.getX();
					TimelinePane.getTLPane().dragMark[3] = getY() + e.getY();
				}

				pressed = true;
				// Resetting drag_type to 0 means a click without a drag commits no time in
				// mouseReleased, because the switch has no case 0.
				drag_type = 0;
				sx = e.getX();
				sy = e.getY();
				temp_width = getWidth();
				temp_blockend = getX() + getWidth();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getme().repaint();
					}
				});
			}

			@Override
			public void mouseReleased(MouseEvent e) {

				if (editing) {
					return;
				}

				// 母子模式：建立母子关系并清除拖拽标记
				if (ToolManager.getTM().getToolState() == 10) {
					// Link mode builds the relationship from temp_child and temp_mother, clears
					// the drag line (-1 means none) and returns before any time is committed.
					Timeline.getTimeline().buildRelationship();
					TimelinePane.getTLPane().dragMark[0] = -1;
					TimelinePane.getTLPane().dragMark[1] = -1;
					TimelinePane.getTLPane().dragMark[2] = -1;
					TimelinePane.getTLPane().dragMark[3] = -1;
					pressed = false;
					onleft = false;
					onright = false;
					onme = false;
					// 鼠标已离开块时取消悬停
					if (e.getX() < 0 || e.getX() > getWidth() || e.getY() < 0 || e.getY() > getHeight()) {
						on = false;
					}
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							getme().repaint();
							TimelinePane.getTLPane().myrepaint(false);
						}
					});
					return;
				} else if (ToolManager.getTM().getToolState() == 11) {
					Timeline.getTimeline().exchangeContent();
					TimelinePane.getTLPane().dragMark[0] = -1;
					TimelinePane.getTLPane().dragMark[1] = -1;
					TimelinePane.getTLPane().dragMark[2] = -1;
					TimelinePane.getTLPane().dragMark[3] = -1;
					pressed = false;
					onleft = false;
					onright = false;
					onme = false;
					if (e.getX() < 0 || e.getX() > getWidth() || e.getY() < 0 || e.getY() > getHeight()) {
						on = false;
					}
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							getme().repaint();
							TimelinePane.getTLPane().myrepaint(false);
						}
					});
					return;
				} else if (ToolManager.getTM().getToolState() == 100
						&& e.getX() >= 0 && e.getX() <= getWidth() && e.getY() >= 0 && e.getY() <= getHeight()) {
					final int sp = (int) (getText(false, "").length() * ((float) e.getX() / (float) getWidth()));
					if (sp > 0) {
						split_a = getText(false, "").substring(0, sp);
						split_b = getText(false, "").substring(sp);
					}
					Block half = new Block(split_b, true);
					half.setLayer(layer);
					half.group = getme().group;
					// Splits at the playhead only when the preference is on and the playhead lies
					// strictly inside the block; otherwise it splits at the pointer's time. The
					// half's start is set before its end so that setOutTime's start check passes.
					if (Preference.getPreference().isSplit_block_at_playhead()
							&& Timeline.getTimeline().getCurrTime() > time_start
							&& Timeline.getTimeline().getCurrTime() < time_end) {
						// 后半段从播放头开始
						half.setStartPosition(Timeline.getTimeline().getCurrTime());
						half.setOutTime(time_end);
						setOutTime(Timeline.getTimeline().getCurrTime());
					} else {
						half.setStartPosition(Convert.x_to_time(getX() + e.getX()));
						half.setOutTime(time_end);
						setOutTime(Convert.x_to_time(getX() + e.getX()));
					}
					setText(split_a);
					Timeline.getTimeline().add_block(half, layer, true);

					pressed = false;
					onleft = false;
					onright = false;
					onme = false;
					// The split tool resets to the normal tool after a single split.
					ToolManager.getTM().setToolState(0);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							getme().repaint();
							TimelinePane.getTLPane().myrepaint(false);
						}
					});
					return;
				}
				// 普通模式
				switch (drag_type) {
				case 1: {
					if (usesnapvalue) {
						time_start = snap_to_value;
					} else {
						time_start = Convert.x_to_time(getX());
					}
					break;
				}
				case 2: {
					if (usesnapvalue) {
						time_end = snap_to_value;
					} else {
						time_end = Convert.x_to_time(getX() + getWidth());
					}
					break;
				}
				case 3: {
					// A move keeps the duration: for example, a block of length 3000 moved to
					// start 5000 ends at 8000.
					long len = time_end - time_start;
					if (usesnapvalue) {
						time_start = snap_to_value;
					} else {
						time_start = Convert.x_to_time(getX());
					}
					time_end = time_start + len;
					break;
				}
				}
				// When the block is selected, the timeline's repeat range follows the committed
				// times.
				if (chosen) {
					Timeline.getTimeline().repeat_start = time_start;
					Timeline.getTimeline().repeat_end = time_end;
					TimelinePane.getTLPane().myrepaint(false);
				}
				pressed = false;
				// 记录释放位置
				ex = e.getX();
				ey = e.getY();
				onleft = false;
				onright = false;
				onme = false;
				// 鼠标已离开块时取消悬停
				if (e.getX() < 0 || e.getX() > getWidth() || e.getY() < 0 || e.getY() > getHeight()) {
					on = false;
				}
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				updateBlockIO();
				updateChildren();
				getme().repaint();
				// Neighbours are searched after the times are committed, because matching compares
				// exact start and end times.
				findNeibours();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A left click gives focus, and focusGained then marks the block chosen and sets
				// the repeat range. The click also selects the block's layer.
				if (e.getButton() == MouseEvent.BUTTON1) {
					getme().requestFocus();
					// 选中所在层
					if (TimelinePane.getTLPane().selected_layer != layer) {
						TimelinePane.getTLPane().selected_layer = layer;
					}
				}

				if (e.getButton() == MouseEvent.BUTTON3) {
					// One context menu is created on first use and shared by all blocks.
					if (menu == null) {
						menu = new BlockMenu();
					}
					menu.show(getme(), e.getX(), e.getY());
				}

				// A double click enters editing: the width is saved in temp_width, blocks of 500
				// pixels or less are widened to 500, and the block moves to the modal layer so
				// that it draws above the others.
				if (e.getClickCount() == 2) {
					edittext.setEnabled(true);
					edittext.setVisible(true);
					edittext.requestFocusInWindow();
					temp_width = getWidth();
					if (getWidth() <= 500) {
						setSize(500, getHeight());
					}
					editing = true;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							TimelinePane.getTLPane().setLayer(getme(), JLayeredPane.MODAL_LAYER);
							getme().repaint();
						}
					});
				}

			}
		});

		/**
		 * focuslistener
		 */
		addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus deselects the block and clears the repeat range (-1 for both ends).
				chosen = false;
				Timeline.getTimeline().repeat_start = -1;
				Timeline.getTimeline().repeat_end = -1;
			}

			@Override
			public void focusGained(FocusEvent e) {
				chosen = true;
				Timeline.getTimeline().repeat_start = time_start;
				Timeline.getTimeline().repeat_end = time_end;
				TimelinePane.getTLPane().myrepaint(true);
			}

		});

		/**
		 * keylistener
		 */
		this.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Any key release ends the Shift-only layer drag.
				TimelinePane.getTLPane().shiftdrag = false;
			}

			@Override
			public void keyPressed(KeyEvent ke) {
				final int k = ke.getKeyCode();
				System.out.println(k);
				if (ke.isShiftDown()) {
					TimelinePane.getTLPane().shiftdrag = true;
				}
				// 删除字幕块
				if (k == KeyEvent.VK_DELETE || k == KeyEvent.VK_BACK_SPACE) {
					if (ismother) {
						releaseChildren();
					} else if (ischild) {
						getMotherBlock().removeChild(getme());
					}
					Timeline.getTimeline().remove_block(getme());
					on = false;
					updateBlockIO();
				} else if (k == KeyEvent.VK_SPACE) {
					//#space#
					DaltaNix.getDaltanix().play();
				} else if (k == KeyEvent.VK_ESCAPE) {
					//#esc#
					TimelinePane.getTLPane().requestFocusInWindow();
				} else if (k == KeyEvent.VK_ENTER) {
					//#enter#
					edittext.setEnabled(true);
					edittext.setVisible(true);
					edittext.requestFocusInWindow();
					temp_width = getWidth();
					if (getWidth() <= 500) {
						setSize(500, getHeight());
					}
					editing = true;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							TimelinePane.getTLPane().setLayer(getme(), JLayeredPane.MODAL_LAYER);
							getme().repaint();
						}
					});
				} else if (k == KeyEvent.VK_1 && ke.isAltDown()) {
					//#alt+1#
					group = 1;
					repaint();
				} else if (k == KeyEvent.VK_2 && ke.isAltDown()) {
					//#alt+2#
					group = 2;
					repaint();
				} else if (k == KeyEvent.VK_3 && ke.isAltDown()) {
					//#alt+3#
					group = 3;
					repaint();
				} else if (k == KeyEvent.VK_4 && ke.isAltDown()) {
					//#alt+4#
					group = 4;
					repaint();
				} else if (k == KeyEvent.VK_5 && ke.isAltDown()) {
					//#alt+5#
					group = 5;
					repaint();
				} else {
					if (k == KeyEvent.VK_EQUALS) {
						//#=#
						if (resize_anchor < 20) {
							resize_anchor++;
						}
						repaint();
					} else if (k == KeyEvent.VK_MINUS) {
						//#-#
						if (resize_anchor > 2) {
							resize_anchor--;
						}
						repaint();
					} else if (k == KeyEvent.VK_OPEN_BRACKET) {
						//#[#
						setInTime(Timeline.getTimeline().getCurrTime());
					} else if (k == KeyEvent.VK_CLOSE_BRACKET) {
						//#]#
						setOutTime(Timeline.getTimeline().getCurrTime());
					} else if (k == KeyEvent.VK_LEFT && time_start >= Convert.x_to_time(1)) {
						//#left#
						setLocation(getX() - 1, getY());
						time_start -= Convert.x_to_time(1);
						time_end -= Convert.x_to_time(1);
					} else if (k == KeyEvent.VK_RIGHT) {
						//#right#
						setLocation(getX() + 1, getY());
						time_start += Convert.x_to_time(1);
						time_end += Convert.x_to_time(1);
					} else if (k == KeyEvent.VK_DOWN && ke.isAltDown()) {
						//#alt+down#
						// 从文本区取一行作为字幕文字
						setText(Timeline.getTimeline().getLineFromTextarea(true));
						repaint();
					} else if (k == KeyEvent.VK_D) {
						//#d#
						ToolManager.getTM().setToolState(2000);
					} else if (k == KeyEvent.VK_A) {
						//#a#
						ToolManager.getTM().setToolState(0);
					} else if (k == KeyEvent.VK_X) {
						//#x#
						ToolManager.getTM().setToolState(11);
					} else if (k == KeyEvent.VK_B) {
						//#b#
						ToolManager.getTM().setToolState(10);
					} else if (k == KeyEvent.VK_F2) {
						//#F2#
						DaltaNix.btb.fromThisBlock(getme());
					} else if (k == KeyEvent.VK_F3) {
						//#F3#改变样式
						changeStyle();
					} else if (k == KeyEvent.VK_F4) {
						//#F4#设置ASS效果代码
						String effect = JOptionPane.showInputDialog(null, "设置ASS效果代码",
								getStyleIns().getV4Effect());
						if (effect != null) {
							getStyleIns().setV4Effect(effect);
						}
					} else if (k == KeyEvent.VK_F1) {
						//#F1#详细时间更改
						System.out.println(getme().toString());
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								final BlockTimeAdjustDialog dialog = new BlockTimeAdjustDialog();
								dialog.bindBlock(getme());
								dialog.setVisible(true);
							}
						});
					} else if (k == KeyEvent.VK_S) {
						if (ke.isControlDown() || ke.isMetaDown()) {
							//#ctrl+s#
							DaltaNix.getDaltanix().reGenASSAndProj(true, false);
						} else {
							//#s#snap
							if (ToolManager.getTM().isAllow_snap()) {
								ToolManager.getTM().setAllow_snap(false);
							} else {
								ToolManager.getTM().setAllow_snap(true);
							}
						}
					} else if (k == KeyEvent.VK_C) {
						// C alone arms the split tool. With Ctrl or Meta it copies the text
						// instead.
						if (!ke.isControlDown() && !ke.isMetaDown()) {
							//#c#
							ToolManager.getTM().setToolState(100);
						} else {
							Utils.copyout(edittext.getText());
						}
					} else if (k == KeyEvent.VK_V && (ke.isControlDown() || ke.isMetaDown())) {
						//#v#
						setText(Utils.pastein());
					} else if (k == KeyEvent.VK_Y) {
						//#y#
						if (ke.isControlDown() || ke.isMetaDown()) {
							// 重做
							if (Timeline.getTimeline().um.canRedo()) {
								Timeline.getTimeline().um.redo();
								repaint();
							}
						}
					} else if (k == KeyEvent.VK_Z) {
						//#z#
						if (ke.isControlDown() || ke.isMetaDown()) {
							// 撤销
							if (Timeline.getTimeline().um.canUndo()) {
								Timeline.getTimeline().um.undo();
								repaint();
							}
						}
					}
				}
				// Consumes every key event, handled or not.
				ke.consume();
			}
		});
		/**
		 * 文字编辑框按键
		 */
		edittext.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				final int k = e.getKeyCode();
				if (k == KeyEvent.VK_ENTER) {
					// 回车结束编辑；Alt+回车把光标后或选中的文字移到下方新块；Ctrl+回车在下方新建块
					setToolTipText(edittext.getText());
					edittext.setEnabled(false);
					edittext.setVisible(false);
					setSize(temp_width, getHeight());
					if (!e.isControlDown() && !e.isMetaDown()) {

						if (e.isAltDown()) {
							// Alt+Enter moves text only when the caret is before the end: the
							// selection if there is one, otherwise everything after the caret. For
							// example, "hello world" with the caret at 5 keeps "hello" and moves "
							// world" to a new block below.
							if (edittext.getCaretPosition() < edittext.getText().length()) {
								String keep = edittext.getText();
								String transfer = "";
								if (edittext.getSelectedText() != null) {
									keep = edittext.getText().substring(0, edittext.getSelectionStart())
											+ edittext.getText().substring(edittext.getSelectionEnd(),
													edittext.getText().length());
									transfer = edittext.getSelectedText();
								} else {
									keep = edittext.getText().substring(0, edittext.getCaretPosition());
									transfer = edittext.getText().substring(edittext.getCaretPosition(),
											edittext.getText().length());
								}
								edittext.setText(keep);
								setToolTipText(keep);
								Timeline.getTimeline().add_block_below(getme(), transfer,
										Preference.getPreference().isAuto_bind_on_break_line(), true);
							}
						}else {
							requestFocusInWindow();
						}

					} else {
						if (e.isAltDown() || Preference.getPreference().isAuto_bind_on_break_line()) {
							Timeline.getTimeline().add_block_below(getme(), "->", true, true);
						} else {
							Timeline.getTimeline().add_block_below(getme(), "->", false, true);
						}
					}
					editing = false;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							TimelinePane.getTLPane().setLayer(getme(), JLayeredPane.DEFAULT_LAYER);
							getme().repaint();
						}
					});
				} else if (k == KeyEvent.VK_Y && (e.isControlDown() || e.isMetaDown())) {
					if (Timeline.getTimeline().um.canRedo()) {
						Timeline.getTimeline().um.redo();
						repaint();
					}
				} else if (k == KeyEvent.VK_Z && (e.isControlDown() || e.isMetaDown())) {
					if (Timeline.getTimeline().um.canUndo()) {
						Timeline.getTimeline().um.undo();
						repaint();
					}
				} else if (k == KeyEvent.VK_ESCAPE) {
					// 退出编辑
					setToolTipText(edittext.getText());
					edittext.setEnabled(false);
					edittext.setVisible(false);
					setSize(temp_width, getHeight());
					editing = false;
					TimelinePane.getTLPane().setLayer(getme(), JLayeredPane.DEFAULT_LAYER);
					requestFocusInWindow();
				} else if (k == KeyEvent.VK_F1) {
					// Inside the editor F1 starts playback, whereas on the block itself F1 opens
					// the time dialog.
					DaltaNix.getDaltanix().play();
				}
			}
		});

		/**
		 * 文字编辑框失去焦点时结束编辑
		 */
		edittext.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {
				// Any focus loss ends editing and keeps the typed text, so clicking elsewhere acts
				// like confirming. The repeat range is also cleared.
				setToolTipText(edittext.getText());
				edittext.setEnabled(false);
				edittext.setVisible(false);
				setSize(temp_width, getHeight());
				editing = false;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						TimelinePane.getTLPane().setLayer(getme(), JLayeredPane.DEFAULT_LAYER);
						getme().repaint();
					}
				});
				Timeline.getTimeline().repeat_start = -1;
				Timeline.getTimeline().repeat_end = -1;
			}

			@Override
			public void focusGained(FocusEvent arg0) {
				Timeline.getTimeline().repeat_start = time_start;
				Timeline.getTimeline().repeat_end = time_end;
			}

		});
		/**
		 * 文字编辑框同步提示文字
		 */
		edittext.addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent arg0) {
				setToolTipText(edittext.getText());
			}

		});

		edittext.getDocument().addUndoableEditListener(new UndoableEditListener() {

			@Override
			public void undoableEditHappened(UndoableEditEvent arg0) {
				// Text edits go into the timeline's shared undo manager, so Ctrl+Z on the block or
				// in the editor can undo them.
				Timeline.getTimeline().um.addEdit(arg0.getEdit());
			}

		});
	}

	/**
	 * 返回自身，供内部类使用
	 * 
	 * @return
	 */
	private Block getme() {
		return this;
	}

	/**
	 * 释放此块，anihide 为 true 时渐隐后移除
	 * 
	 * @param anihide
	 */
	public void release(boolean anihide) {
		// Links are undone before the block goes away. With anihide, Hide fades it out and removes
		// it from the pane; otherwise only finalize is called, which prints a message.
		if (ischild) {
			getMotherBlock().removeChild(getme());
		}
		if (ismother) {
			releaseChildren();
		}
		if (anihide) {
			(new Hide()).start();
		} else {
			try {
				getme().finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 渐显动画，结束后查找相邻块
	 */
	class Show extends Thread {
		public Show() {
			setDaemon(true);
		}

		@Override
		public void run() {
			// Raises alpha by 0.1 every 30 ms until it passes 0.9, roughly ten steps. It then pins
			// alpha to 1 and searches for neighbours on the event thread.
			while (getme().getAlpha() <= 0.9) {
				try {
					getme().setAlpha((float) (getme().getAlpha() + 0.1));
					sleep(30);
				} catch (InterruptedException e) {
				}
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					findNeibours();
					getme().setAlpha(1f);
				}
			});
		}
	}

	/**
	 * 渐隐动画，结束后从时间轴面板移除
	 */
	class Hide extends Thread {
		public Hide() {
			setDaemon(true);
		}

		@Override
		public void run() {
			// Each 30 ms step lowers alpha by 0.1 and moves the block down one pixel. Below 0.1
			// the block is hidden and removed from the timeline pane.
			while (getme().getAlpha() >= 0.1f) {
				try {
					getme().setAlpha((float) (getme().getAlpha() - 0.1));
					getme().setLocation(getX(), (getY() + 1));
					sleep(30);
				} catch (InterruptedException e) {
				}
			}
			getme().setAlpha(0);
			setVisible(false);
			TimelinePane.getTLPane().remove(getme());
			try {
				getme().finalize();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 播放监听。进入播放状态
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof Time) {

			Time time = (Time) o;
			// The range is half-open: a time equal to time_start plays, a time equal to time_end
			// does not. The playme flag makes entry happen once per pass, and it is skipped for
			// hidden blocks or hidden layers.
			if (time.getTime() >= time_start && time.getTime() < time_end) {

				if (!playme && !ishiden && Timeline.getTimeline().layer_visiable[layer]) {
					playme = true;

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							PreviewManager.getIns().setPreviewText(getme().getText(true, "HTML"));
							getme().repaint();
						}
					});

					new Thread() {
						@Override
						public void run() {
							// Text such as "#Tone#C" plays the single character after the
							// 6-character prefix with JFugue on its own thread, so the observer is
							// not blocked.
							if (getme().getText(false, "").startsWith("#Tone#") && getme().getText(false, "").length() > 6) {
								Player player = new Player();
								player.play(getme().getText(false, "").substring(6, 7));
							}
						}
					}.start();
				}
			} else {
				// 离开时间范围时结束播放状态
				if (playme) {
					playme = false;

					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							// The preview is cleared only if it still shows this block's text,
							// which keeps a newer block's preview from being wiped.
							if (PreviewManager.getIns().getPreviewText()
									.contains(getme().getText(true, "HTML"))) {
								PreviewManager.getIns().setPreviewText("");
							}
							getme().repaint();
						}

					});
				}
			}
		}
	}

	/**
	 * 字幕块的文字描述
	 */
	@Override
	public String toString() {
		// Gives SRT-style times, layer, group, link flags and raw text, for example for the F1
		// debug print.
		return "[" + TimecodeUtils.formatTime(time_start, TimecodeUtils.TIMECODE_SRT, 0) + "-"
				+ TimecodeUtils.formatTime(time_end, TimecodeUtils.TIMECODE_SRT, 0)
				+ "]" + "@Layer" + layer + "@group="+group+"|ismother=" + ismother + "|ischild=" + ischild
				+ "|text=" + this.getText(false, "");
	}

	/**
	 * 释放功能
	 */
	@Override
	protected void finalize() throws Throwable {
		System.out.println("BLOCK从内容中清除");
		super.finalize();
	}

	/**
	 * 实现字幕块排列
	 */
	@Override
	public int compareTo(Block o) {
		// Blocks sort by start time, then layer, then end time. Equal start, layer and end times
		// give 0.
		if (time_start > o.time_start) {
			// For example, a start of 1000 against 2000 gives -1. With equal starts, layer 2
			// against layer 3 also gives -1.
			return 1;
		} else if (time_start < o.time_start) {
			return -1;
		} else {// 开始时间相同
			if (layer > o.layer) {
				return 1;
			} else if (layer < o.layer) {
				return -1;
			}
			// 开始时间相同，且层级相同
			else if (layer == o.layer) {
				if (time_end > o.time_end) {
					return 1;
				} else if (time_end < o.time_end) {
					return -1;
				}
			}
		}
		return 0;
	}
}

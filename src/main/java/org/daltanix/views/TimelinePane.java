/*
 * Renders and drives the subtitle timeline as one shared, eagerly built layered pane. Block
 * children are placed absolutely from their start and end times. paintComponent draws the
 * spectrum, a highlighted range and the video end line beneath them, and paintChildren draws the
 * playhead, the drag selection and the J/K region over them. Listeners installed by init move the
 * playhead through Timeline.setCurrTime, pick the track, and create blocks from drags, J/K holds
 * and keys. The pane must be the view of a JScrollPane, because getScrollPane climbs two parents,
 * and the deployed flag holds back scroll changes until it is.
 */
package org.daltanix.views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.daltanix.core.Convert;
import org.daltanix.core.ShowStatistics;
import org.daltanix.core.TimeMarkManager;
import org.daltanix.core.Timeline;
import org.daltanix.graphics.PreviewMarkResult;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PLaySection;
import org.daltanix.main.PlayerManager;
import org.daltanix.main.ToolManager;
import org.daltanix.media.wave.SpectrumManager;
import org.daltanix.network.NetManager;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.menu.TLPopupMenu;

/**
 * Reached only through getTLPane. In the playhead arithmetic below, x = 1 stands for time 0.
 */
public class TimelinePane extends JLayeredPane {

	/**
	 * False until set from outside. While false, setPreferredSize leaves the scroll pane alone,
	 * which lets the constructor set a size before the pane has any parent.
	 */
	boolean deployed=false;

	public void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}

	/**
	 * Playhead x in pixels. paintChildren rederives it from the current time on every paint, so
	 * values set by the listeners last only until the next repaint, apart from serving as the base
	 * for arrow-key steps.
	 */
	private int playhead=1;
	/**
	 * One-based track that receives drag-made blocks, zero-layer user blocks and the J/K shading.
	 * The arrow keys and the click handler keep it within 1 to track_max.
	 */
	public int selected_layer = 1;
	
	/**
	 * Set on any key press with Shift down and cleared on every key release.
	 */
	public boolean shiftdrag=false;
	boolean firstcreat=true;
	boolean settime=false;
	/**
	 * True when the last playhead drag landed on a block edge or mark. The playhead line is then
	 * drawn 5 px higher.
	 */
	boolean snap = false;
	
	/**
	 * Record which of J or K is currently holding a region open.
	 */
	boolean jdown=false;
	boolean kdown = false;
	/**
	 * Start time of the open J/K region, or -1 when none is open.
	 */
	long pdTimeStart = -1;
	
	/**
	 * Endpoints x1, y1, x2, y2 of a white line drawn over the blocks. A -1 in the first slot hides
	 * it.
	 */
	public int[] dragMark =new int[] { -1, -1, -1, -1 };
	/**
	 * Start and end x of a range shaded under the blocks. Any mouse click clears it.
	 */
	public int[] blockio = new int[] { -1, -1 };
	/**
	 * Press point in slots 0-1 and current drag point in slots 2-3, with -1 meaning unset. Slots 0
	 * and 2 must both be set for the selection to paint or to make a block.
	 */
	int[] selection = new int[] { -1, -1, -1, -1 };
	TLPopupMenu menu;

	private static final long serialVersionUID = 1L;
	
	/**
	 * Built when the class loads, so the constructor runs while deployed is still false and no
	 * scroll pane exists yet.
	 */
	private static final TimelinePane tlPane = new TimelinePane();

	/**
	 * Absolute layout lets refreshALL and add_block_by_user give each Block its own bounds. Width
	 * comes from time_total multiplied by 1000, and height from the ruler plus track_max tracks.
	 */
	private TimelinePane() {
		// 禁用自动布局管理器(使用空布局，即绝对布局)
		this.setLayout(null);

		// 关闭双缓冲
		this.setDoubleBuffered(false);
		this.setOpaque(false);

		init();
		menu = new TLPopupMenu("MENU");
		this.setPreferredSize(new Dimension(Convert.time_to_x(Timeline.getTimeline().time_total * 1000), Preference.getPreference().getRuler_hight() + Preference.getPreference().getTrack_max() * Preference.getPreference().getTrack_hight()));
	}
	
	public static TimelinePane getTLPane() {
		return tlPane;
	}

	/**
	 * Adds a block without placing it, so the caller must set its bounds.
	 */
	public void add_block(Block newblock) {
		this.add(newblock, JLayeredPane.DEFAULT_LAYER);
	}

	/**
	 * Adds a block made by a user action and places it. It may then move the playhead, focus or
	 * scroll to the block, and it grows the timeline once the playhead has reached the pane width.
	 */
	public void add_block_by_user(Block newblock) {

		this.add(newblock, JLayeredPane.DEFAULT_LAYER);

		// Layer 0 means unassigned, and the block takes the selected track instead.
		if (newblock.layer == 0) {
			newblock.layer = selected_layer;
		}
		// A zero-length block starts at the current time with the default length and sits at the
		// playhead x. With ruler 30, track height 40 and layer 2, its top is 30 + 1 + 40 = 71.
		// Width and height are one pixel short, which leaves a one-pixel gap.
		if (newblock.time_end == newblock.time_start) {
			newblock.time_start = Timeline.getTimeline().getCurrTime();
			newblock.time_end = newblock.time_start + Preference.getPreference().getDefault_block_length();
			newblock.setSize(Convert.time_to_x(Preference.getPreference().getDefault_block_length()) - 1, Preference.getPreference().getTrack_hight() - 1);
			newblock.setLocation(playhead, Preference.getPreference().getRuler_hight() + 1 + (newblock.layer - 1) * Preference.getPreference().getTrack_hight());
		} else {// 时间有变化
			// Otherwise the bounds follow the block's own start and end times.
			int x = Convert.time_to_x(newblock.time_start);
			newblock.setSize(Convert.time_to_x(newblock.time_end) - x, Preference.getPreference().getTrack_hight() - 1);
			newblock.setLocation(x, Preference.getPreference().getRuler_hight() + 1 + (newblock.layer - 1) * Preference.getPreference().getTrack_hight());
		}

		// 自动跳到新块末尾
		if (Preference.getPreference().isMove_playhead_to_end_of_new_block() && !(Preference.getPreference().isPlay_section_after_drag() && ToolManager.getTM().getToolState() == 2000) && ToolManager.getTM().getToolState() != 100 && !PlayerManager.getPlayerManager().isPlaying()) {
			// Reached only when the jump preference is on, the tool state is not 100, playback is
			// stopped, and tool state 2000 is not combined with play-after-drag.
			System.out.println("jump-to-block-end");
			Timeline.getTimeline().setCurrTime(newblock.time_end);
		}

		// Focus goes to the new block only while stopped and only when the select-new-block
		// preference is on.
		if (!PlayerManager.getPlayerManager().isPlaying() && Preference.getPreference().isSelect_new_block()) {
			newblock.requestFocusInWindow();
		}
		// In tool state 2000, once the block's right edge comes within 100 px of the visible right
		// edge, the view scrolls so that edge sits 50 px from the visible left.
		if (ToolManager.getTM().getToolState() == 2000 && newblock.getX() + newblock.getWidth() > this.getScrollPane().getHorizontalScrollBar().getValue() + this.getScrollPane().getWidth() - 100) {
			this.getScrollPane().getHorizontalScrollBar()
					.setValue((newblock.getX() + newblock.getWidth() - 50));
		}
		
		// Grows the timeline: a time_end of 125400 gives 125 + 15 = 140, so the preferred width
		// becomes time_to_x(140000).
		if(playhead>=this.getWidth()){
			Timeline.getTimeline().time_total = ((int)(newblock.time_end / 1000))+15;
			this.setPreferredSize(new Dimension(Convert.time_to_x(Timeline.getTimeline().time_total * 1000), Preference.getPreference().getRuler_hight() + Preference.getPreference().getTrack_max() * Preference.getPreference().getTrack_hight()));
		}

		myrepaint(false);
	}

	// 刷新所有
	public void refreshALL() {

		// 重绘所有字幕块
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			// Rebuilds each block's bounds from its times and layer with the same geometry as
			// add_block_by_user, so bounds follow any change in time scale or track height.
			Block ablock = Timeline.getTimeline().getBlocks().get(i);
			int x = Convert.time_to_x(ablock.time_start);
			ablock.setBounds(x, 1 + Preference.getPreference().getRuler_hight() + (ablock.layer - 1) * Preference.getPreference().getTrack_hight(), Convert.time_to_x(ablock.time_end) - x, Preference.getPreference().getTrack_hight() - 1);
		}

		// 重新布局字幕标记
		for (int i = 0; i < TimeMarkManager.getTimeMarkManager().getMarks().size(); i++) {
			MarkView aMarkView = TimeMarkManager.getTimeMarkManager().getMarks().get(i);
			// Each mark view sits 4 px left of its time's x and 14 px above the ruler's lower
			// edge.
			int x = Convert.time_to_x(aMarkView.getTime()) - 4;
			aMarkView.setLocation(x, Preference.getPreference().getRuler_hight() - 14);
		}

		// Refreshes the playhead and preferred size too. Passing true also repaints the layer
		// column.
		playhead = Convert.time_to_x(Timeline.getTimeline().getCurrTime());

		this.setPreferredSize(new Dimension(Convert.time_to_x(Timeline.getTimeline().time_total * 1000), Preference.getPreference().getRuler_hight() + Preference.getPreference().getTrack_max() * Preference.getPreference().getTrack_hight()));
		myrepaint(true);
	}

	/**
	 * On the very first paint this calls myrepaint(true) once, so the layer column is repainted
	 * alongside.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		if (firstcreat) {
			myrepaint(true);
			firstcreat = false;
		}

		// The spectrum image starts at the x of time 40 and is stretched over the full height
		// below the ruler.
		if (SpectrumManager.getSpectrumManager().isReady()) {
			g.drawImage(SpectrumManager.getSpectrumManager().getSpectrum(), Convert.time_to_x(40), Preference.getPreference().getRuler_hight() + 1, SpectrumManager.getSpectrumManager().getProperlyWidth(), this.getHeight() - Preference.getPreference().getRuler_hight(), null);
		}
		
		// 绘制片段
		if (blockio[0] != -1) {
			// Shades from blockio[0] to blockio[1] below the ruler. If the end is left of the
			// start, the width is negative and nothing is drawn.
			g.setColor(ColorManager.WHITE_ALPHA_30);
			g.fillRect(blockio[0], Preference.getPreference().getRuler_hight() + 1, blockio[1] - blockio[0],
					this.getHeight());
		}

		// 绘制视频结束线
		if (DaltaNix.getDaltanix().videolength != 0) {
			// Skipped when the video length is 0. A zero-width drawRect gives a vertical line at
			// the video length, and its label sits 5 px to the right, level with the middle of the
			// first track.
			g.setColor(ColorManager.BORDER_ON);
			g.setFont(FontManager.GENERAL14);
			g.drawRect(Convert.time_to_x(DaltaNix.getDaltanix().videolength), Preference.getPreference().getRuler_hight() + 1, 0,
					this.getHeight());
			g.drawString("视频结束", Convert.time_to_x(DaltaNix.getDaltanix().videolength) + 5, Preference
					.getPreference().getRuler_hight() + Preference.getPreference().getTrack_hight() / 2 + 5);
		}
	}
	
	//画绝对位置的东西
	protected void paintChildren(Graphics g) {
		
		// Times this paint so the RTP figure at the end shows its cost in ms.
		long st =System.currentTimeMillis();
		// 绘制字幕块
		super.paintChildren(g);
		
		// 绘制基准线
		playhead = Convert.time_to_x(Timeline.getTimeline().getCurrTime());
		g.drawImage(IMG.playheadTop, playhead - 3, Preference.getPreference().getRuler_hight() - 26, 7, 26, null);
		
		g.setColor(ColorManager.PLAYHEAD);
		// When snapped, the line starts 5 px higher and reaches into the ruler.
		if (snap) {
			g.drawLine(playhead, Preference.getPreference().getRuler_hight() - 5, playhead, this.getHeight());
		} else {
			g.drawLine(playhead, Preference.getPreference().getRuler_hight(), playhead, this.getHeight());
		}
		
		// During playback, two fainter lines trail the playhead at 1 and 2 px to its left.
		if (PlayerManager.getPlayerManager().isPlaying()) {
			g.setColor(ColorManager.PLAYHEAD_A100);
			g.drawLine(this.playhead - 1, Preference.getPreference().getRuler_hight(), this.playhead - 1, this.getHeight());
			g.setColor(ColorManager.PLAYHEAD_A50);
			g.drawLine(this.playhead - 2, Preference.getPreference().getRuler_hight(), this.playhead - 2, this.getHeight());
		}
		
		g.setFont(FontManager.TIMECODE12);
		// 绘制拖放范围
		if (selection[0] != -1 && selection[2] != -1) {
			g.setColor(ColorManager.SELECTION);

			// Normalises a drag in any direction. Press (300, 200) with drag point (120, 90) gives
			// origin (120, 90), width 180 and height 110.
			int slsx = selection[0] > selection[2] ? selection[2] : selection[0];
			int slsy = selection[1] > selection[3] ? selection[3] : selection[1];
			int slw = Math.abs(selection[2] - selection[0]);
			int slh = Math.abs(selection[3] - selection[1]);
			// In tool state 2000 only the horizontal span is used on release, so a full-height
			// band with edge lines is drawn. Otherwise the actual rectangle is drawn.
			if (ToolManager.getTM().getToolState() == 2000) {
				g.fillRect(slsx, Preference.getPreference().getRuler_hight() + 1, slw, this.getHeight());
				g.drawLine(slsx, Preference.getPreference().getRuler_hight() + 1, slsx, this.getHeight());
				g.drawLine(slsx + slw - 1, Preference.getPreference().getRuler_hight() + 1, slsx + slw - 1, this.getHeight());
			} else {

				g.fillRect(slsx, slsy, slw, slh);
				g.drawRect(slsx, slsy, slw - 1, slh - 1);
			}
			g.setColor(ColorManager.WHITE_ALPHA_150);
			// The label shows the selection width converted to ms, so a 180 px drag reads as
			// x_to_time(180) ms, placed just right of the band at its top y.
			g.drawString(Convert.x_to_time(slw)+"ms", slsx + slw + 3, slsy);
		}
		
		//绘制点音模式拖动的时轴显示
		if (pdTimeStart!=-1&& Timeline.getTimeline().getCurrTime()>pdTimeStart) {
			// While J or K is held, shades the selected track from the region start to the current
			// time. Nothing shows until the time moves past the start.
			g.setColor( ColorManager.WHITE_ALPHA_50);
			g.fillRect(Convert.time_to_x(pdTimeStart), Preference.getPreference().getRuler_hight()+Preference.getPreference().getTrack_hight() * (selected_layer - 1)+1, Convert.time_to_x(Timeline.getTimeline().getCurrTime()-pdTimeStart)-1, Preference.getPreference().getTrack_hight()-1);
		}
		
		// Draws the dragMark line with a 2 px round-capped white stroke and antialiasing.
		if (dragMark[0] != -1) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(Color.WHITE);
            Stroke lineStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_MITER);
            g2d.setStroke(lineStroke);
            g2d.drawLine(
                    dragMark[0],
                    dragMark[1],
                    dragMark[2],
                    dragMark[3]);
        }
		
		// Shows this method's elapsed ms, pinned 4 px inside the visible left edge and 22 px above
		// the bottom.
		long et = System.currentTimeMillis();
		g.setColor(ColorManager.LAYER_HIGHLIGHT);
		g.drawString("RTP:"+(et-st), getScrollPane().getHorizontalScrollBar().getValue()+4, getHeight()-22);
		
	}

	/**
	 * Passing true also repaints LayerControlPane. The handlers pass true after changing
	 * selected_layer, and false repaints only this pane.
	 */
	public void myrepaint(boolean redraw) {
		if (redraw) {
			LayerControlPane.getLCPane().repaint();
		}
		repaint();
	}

	/**
	 * Once deployed, every size change revalidates the scroll pane and centres the view on the
	 * playhead. Before that, getScrollPane would throw, because the pane has no parent yet.
	 */
	@Override
	public void setPreferredSize(Dimension preferredSize) {
		super.setPreferredSize(preferredSize);
		if (deployed) {
			getScrollPane().revalidate();
			getScrollPane().getHorizontalScrollBar().setValue(playhead - getScrollPane().getWidth() / 2);
		}
	}

	/**
	 * Sets the horizontal scroll value as given. The scroll bar's model keeps it within range.
	 */
	public void scrollTo(int x) {
		int value = x;
		getScrollPane().getHorizontalScrollBar().setValue(value);
	}

	/**
	 * Every handler runs on the event dispatch thread and shares the selection, playhead, J/K and
	 * layer fields with the painting code.
	 */
	private void init() {
		this.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Any click clears the blockio range.
				blockio[0] = -1;
				blockio[1] = -1;
				
				//如果鼠标在轨道范围内，单击或双击切换选择
				if (e.getY() > Preference.getPreference().getRuler_hight()) {

					// Takes focus so the key listener receives keys. With the double-click
					// preference, only a second or later click changes the track; without it,
					// every click does.
					requestFocus();
					boolean changeTrack = false;
					if(Preference.getPreference().isDouble_click_selection()) {
						if (e.getClickCount()>=2) {
							changeTrack = true;
						}
					}else {
						changeTrack = true;
					}
					if (changeTrack) {
						if (e.getY() < Preference.getPreference().getRuler_hight()
								+ Preference.getPreference().getTrack_max() * Preference.getPreference().getTrack_hight() + 1) {
							// Each split line belongs to the track above it, as in the layer
							// column. With ruler 30 and track height 40, y=70 gives 39/40+1 =
							// layer 1 and y=71 gives layer 2. The bound above keeps the result no
							// higher than track_max.
							selected_layer = (e.getY() - Preference.getPreference().getRuler_hight() - 1)
									/ Preference.getPreference().getTrack_hight() + 1;
							myrepaint(true);
						}
					}
					
				}
				// A right click opens the popup menu at the pointer, after any track change above.
				if (e.getButton() == MouseEvent.BUTTON3) {
					menu.show(getme(), e.getX(), e.getY());
				}
				
				// Exactly five clicks toggle the timeline flash preference.
				if(e.getClickCount()==5) {
					Preference.getPreference().setShow_timeline_flash(!Preference.getPreference().isShow_timeline_flash());
				}
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// A press below the ruler starts a drag selection, unless getModifiersEx equals
				// 1088. A press on the ruler, or with that modifier value, stops playback, moves
				// the playhead and sets settime, so a following drag keeps moving it.
				if (e.getY() > Preference.getPreference().getRuler_hight() && e.getModifiersEx() != 1088) {
					selection[0] = e.getX();
					selection[1] = e.getY();
				} else {
					PlayerManager.getPlayerManager().setPlaying(false);
					playhead = e.getX();
					Timeline.getTimeline().setCurrTime(Convert.x_to_time(playhead));
					settime = true;
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Every release ends settime, which stops playhead dragging.
				settime = false;
				// A block is made only from a drag with a non-zero horizontal span, and only with
				// Alt held or in tool state 2000. The vertical extent is ignored.
				if (selection[0] != -1 && selection[2] != -1 && selection[2] != selection[0] && (e.isAltDown() || ToolManager.getTM().getToolState() == 2000)) {
					int nsx = selection[0] > selection[2] ? selection[2] : selection[0];
					int nex = selection[0] > selection[2] ? selection[0] : selection[2];
					
					long startTime = Convert.x_to_time(nsx);
					long endTime = Convert.x_to_time(nex);
					
					// With no-cross on, an end falling inside a block on the selected track is
					// pushed to that block's edge. Dragging 2000 to 5000 over a block spanning
					// 1000 to 3000 makes the start 3000. Only the two ends are tested against each
					// block.
					if (Preference.getPreference().isNo_cross_when_drag()) {									
						for (int i = 0;i<Timeline.getTimeline().getBlocks().size();i++) {
							Block oneBlock = Timeline.getTimeline().getBlocks().get(i);
							if (oneBlock.layer == selected_layer) {
								if (startTime >= oneBlock.time_start && startTime < oneBlock.time_end && oneBlock.time_end>startTime) {
									startTime = oneBlock.time_end;
								}
								if (endTime >= oneBlock.time_start && endTime < oneBlock.time_end && oneBlock.time_start<endTime) {
									endTime = oneBlock.time_start;
								}
							}
						}
					}									
					
					// Under 200 ms, including a range the pushes above have inverted, nothing is
					// created and a warning pops up.
					if (endTime - startTime >= 200) {
						Block newpane = new Block("", true);
										
							newpane.setStartPosition(startTime);
							newpane.setOutTime(endTime);
											
							// Shift or tool state 2000 fills the text from
							// getLineFromTextarea(true).
							if(e.isShiftDown() || ToolManager.getTM().getToolState()==2000){
								newpane.setText(Timeline.getTimeline().getLineFromTextarea(true));
							}
							newpane.group = Preference.getPreference().getDefault_block_group();
							Timeline.getTimeline().add_block(newpane, selected_layer, true);
							// Plays the new range when play-after-drag is on.
							if(Preference.getPreference().isPlay_section_after_drag()) {
								new PLaySection(startTime,endTime).start();
							}
					}else {
						InfoPop.ShowInfoPop("时间点冲突或字幕过短");
					}
				}
				// The selection resets on every release, so the band is gone on the next paint.
				selection[0] = -1;
				selection[1] = -1;
				selection[2] = -1;
				selection[3] = -1;
				myrepaint(false);
			}
		});
		this.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent e) {
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// On the ruler, the drag point's y is pinned just below it and only x follows the
				// pointer.
				if (e.getY() <= Preference.getPreference().getRuler_hight()) {
					selection[2] = e.getX();
					selection[3] = Preference.getPreference().getRuler_hight() + 1;
				} else {
					selection[2] = e.getX();
					selection[3] = e.getY();
				}

				// Only a drag that began on the ruler (settime), and only while stopped, moves the
				// playhead.
				if (settime && !PlayerManager.getPlayerManager().isPlaying()) {
					if (e.getX() >= 1) {
						snap = false;
						// 吸附到字幕块边缘或时间标记
						if (ToolManager.getTM().isAllow_snap()) {
							Block oneblock = null;
							for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
								oneblock = Timeline.getTimeline().getBlocks().get(i);
								int endx = oneblock.getX() + oneblock.getWidth();
								if (Math.abs(e.getX() - oneblock.getX()) < Preference.getPreference().getSnap_factor()) {
									playhead = oneblock.getX();
									Timeline.getTimeline().setCurrTime(oneblock.time_start);
									snap = true;
									break;
								} else if (Math.abs(e.getX() - endx) < Preference.getPreference().getSnap_factor()) {
									playhead = endx;
									Timeline.getTimeline().setCurrTime(oneblock.time_end);
									snap = true;
									break;
								}
							}
							int markx = -1;
							for (int i = 0; i < TimeMarkManager.getTimeMarkManager().getMarks().size(); i++) {
								markx = Convert.time_to_x(TimeMarkManager.getTimeMarkManager().getMarks().get(i).getTime());
								if (Math.abs(e.getX() - markx) < Preference.getPreference().getSnap_factor()) {
									playhead = markx;
									Timeline.getTimeline().setCurrTime(TimeMarkManager.getTimeMarkManager().getMarks().get(i).getTime());
									snap = true;
									break;
								}
							}
						}
						// Unsnapped, the time is (x - 1) times time_unit over time_unit_width.
						// With a ratio of 10, x 101 gives 1000.
						if (!snap) {
							playhead = e.getX();
							Timeline.getTimeline().setCurrTime(
									(long) ((playhead - 1)
											* (Preference.getPreference().getTime_unit() / Preference
													.getPreference().getTime_unit_width())));
						}
					} else {
						// A pointer left of x = 1 clamps the playhead to 1 and the time to 0.
						playhead = 1;
						Timeline.getTimeline().setCurrTime(0);
					}
				}
				// Repaints on every drag move so the selection band follows the pointer.
				myrepaint(false);

			}

		});

		// 键盘动作
		this.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Any key release clears shiftdrag, not only the release of Shift.
				shiftdrag = false;
				switch (e.getKeyCode()) {

				case KeyEvent.VK_SPACE:
	
					break;
					
				case KeyEvent.VK_I:
					
					break;
					
				case KeyEvent.VK_J:
					// Releasing J passes pdTimeStart to add_block_FromPD and closes the region. K
					// below does the same.
					if (jdown) {
						Timeline.getTimeline().add_block_FromPD(pdTimeStart);
						pdTimeStart=-1;
						jdown = false;
					}
					break;
				case KeyEvent.VK_K:
					if (kdown) {
						Timeline.getTimeline().add_block_FromPD(pdTimeStart);
						pdTimeStart=-1;
						kdown = false;
					}
					break;
				case KeyEvent.VK_O:
					
					break;
				case KeyEvent.VK_ALT:
					// Restores the wheel scrolling that pressing Alt turned off.
					getScrollPane().setWheelScrollingEnabled(true);
					break;

				default:
					break;

				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Shift with any key sets shiftdrag. The cases below check Shift again for their
				// own variants.
				if (e.isShiftDown()) {
					shiftdrag = true;
				}

				switch (e.getKeyCode()) {

				case KeyEvent.VK_SPACE:
					DaltaNix.getDaltanix().play();
					break;
					
				case KeyEvent.VK_ENTER:
					// Shift+Enter takes the block from the text area. Plain Enter adds an empty
					// block with layer 0 and the default group.
					if (e.isShiftDown() ) {
						Timeline.getTimeline().add_block_FromTextarea();
					} else {
						Block nb = new Block("", true);
						nb.group = Preference.getPreference().getDefault_block_group();
						Timeline.getTimeline().add_block(nb, 0,true);
					}
					break;
					
				case KeyEvent.VK_ESCAPE:
					// Clearing slots 0 and 2 is enough to hide the selection, since painting and
					// release test only those. Escape also drops an open J/K region without making
					// a block, and leaves fullscreen.
					selection[0] = -1;
					selection[2] = -1;
					pdTimeStart=-1;
					jdown = false;
					kdown = false;
					if(DaltaNix.tlx.isFullScreen()) {
						DaltaNix.getDaltanix().tungleFullscreen();
					}
					break;

				case KeyEvent.VK_LEFT:
					// While stopped, Left steps 1 px, or 10 px with Shift clamped at 1. The time
					// uses the same (x - 1) formula as dragging.
					if (!PlayerManager.getPlayerManager().isPlaying() && playhead > 1) {
						if (e.isShiftDown()) {
							playhead = Math.max(1, playhead - 10);
						} else {
							playhead -= 1;
						}
						Timeline.getTimeline().setCurrTime(
								(long) ((playhead - 1) * (Preference.getPreference().getTime_unit() / Preference
										.getPreference().getTime_unit_width())));
					}
					break;

				case KeyEvent.VK_RIGHT:
					// While stopped and while the playhead is less than the pane width, Right
					// steps 1 px, or 10 px with Shift.
					if (!PlayerManager.getPlayerManager().isPlaying() && playhead < getWidth()) {
						if (e.isShiftDown()) {
							playhead += 10;
						} else {
							playhead += 1;
						}
						Timeline.getTimeline().setCurrTime(
								(long) ((playhead - 1) * (Preference.getPreference().getTime_unit() / Preference
										.getPreference().getTime_unit_width())));
					}
					break;

				case KeyEvent.VK_UP:
					// Up and Down keep the track within 1 to track_max and repaint the layer
					// column.
					if (selected_layer > 1) {
						selected_layer--;
						myrepaint(true);
					}
					break;
				case KeyEvent.VK_DOWN:
					if (selected_layer < Preference.getPreference().getTrack_max()) {
						selected_layer++;
						myrepaint(true);
					}
					break;

				case KeyEvent.VK_1:
					// Marks are created at the current time. Keys 1 and comma pass 100; M, 2 and
					// semicolon pass 500; E and quote pass 900.
					TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 100);
					break;
				case KeyEvent.VK_M:
					TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 500);
					break;
				case KeyEvent.VK_2:
					TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 500);
					break;
				case KeyEvent.VK_COMMA:
					TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 100);
					break;
				case KeyEvent.VK_SEMICOLON:
					TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 500);					
					break;
				case KeyEvent.VK_E:
					TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 900);					
					break;
				case KeyEvent.VK_QUOTE:
					TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 900);
					break;

				case KeyEvent.VK_F8:
					// F8 builds blocks from marks, passing true when Shift is down.
					if (e.isShiftDown()) {
						Timeline.getTimeline().creat_block_from_marks(true);
					}else {
						Timeline.getTimeline().creat_block_from_marks(false);
					}
					break;
					
				case KeyEvent.VK_F4:
					// F4 opens the project comment editor later on the event queue.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							new EditProjectComment().setVisible(true);
						}
					});
					break;

				case KeyEvent.VK_F5:
					// F5 sends a notice through NetManager, then starts a preview built from the
					// dashboard text.
					NetManager.getNetManager().send ("按下了F5键",0);
					new PreviewMarkResult(DashboardNew.getDashboard().paneContent.getText()).start();
					break;
					
				case KeyEvent.VK_DELETE:
					// Delete and Backspace in tool state 2000 call getLineFromTextarea(true) and
					// ignore its result.
					if (ToolManager.getTM().getToolState() == 2000) {
						Timeline.getTimeline().getLineFromTextarea(true);
					}
					break;
					
				case KeyEvent.VK_BACK_SPACE:
					if (ToolManager.getTM().getToolState() == 2000) {
						Timeline.getTimeline().getLineFromTextarea(true);
					}
					break;

				case KeyEvent.VK_D:
					// D, V, X, C, B and A set tool state 2000, 0, 11, 100, 10 and 0. Ctrl or Cmd
					// with V instead adds a block holding Utils.pastein() text.
					ToolManager.getTM().setToolState(2000);
					break;
					
				case KeyEvent.VK_V:
					if (e.isControlDown() || e.isMetaDown()) {
						Block nb = new Block(Utils.pastein(), true);
						nb.group = Preference.getPreference().getDefault_block_group();
						Timeline.getTimeline().add_block(nb, 0,true);
					}else {
						ToolManager.getTM().setToolState(0);
					}
					break;
					
				case KeyEvent.VK_X:
					ToolManager.getTM().setToolState(11);

					break;
					
				case KeyEvent.VK_C:
					ToolManager.getTM().setToolState(100);
					break;

				case KeyEvent.VK_B:
					ToolManager.getTM().setToolState(10);
					break;
					
				case KeyEvent.VK_A:
					ToolManager.getTM().setToolState(0);
					break;

				case KeyEvent.VK_S:
					// Ctrl/Cmd+S calls reGenASSAndProj(true, false), Shift+S saves snapshot "ONE",
					// and plain S toggles the snapping that playhead drags use.
					if (e.isControlDown() || e.isMetaDown()) {
						DaltaNix.getDaltanix().reGenASSAndProj(true, false);
					}else if (e.isShiftDown()) {
						DaltaNix.getDaltanix().SaveSnapshot("ONE");
					} else {
						if (ToolManager.getTM().isAllow_snap()) {
							ToolManager.getTM().setAllow_snap(false);
						} else {
							ToolManager.getTM().setAllow_snap(true);
						}
					}
					break;
				
				case KeyEvent.VK_J:
					// Pressing J while K holds a region first closes K's region, then opens a new
					// one at the current time. Repeats of a held J find jdown set and keep the
					// original start.
					if (kdown) {
						Timeline.getTimeline().add_block_FromPD(pdTimeStart);
						pdTimeStart=-1;
						kdown = false;
					}
					if (!jdown) {
						pdTimeStart = Timeline.getTimeline().getCurrTime();
						jdown = true;
					}
					break;
				case KeyEvent.VK_K:
					// Mirrors J: closes an open J region, then opens a K region.
					if (jdown) {
						Timeline.getTimeline().add_block_FromPD(pdTimeStart);
						pdTimeStart=-1;
						jdown = false;
					}
					if (!kdown) {
						pdTimeStart = Timeline.getTimeline().getCurrTime();
						kdown = true;
					}
					break;
					
				case KeyEvent.VK_I:
					
					break;
					
				case KeyEvent.VK_O:
					if (e.isControlDown() || e.isMetaDown()) {
						DaltaNix.getDaltanix().openProjectFile(null);
					}
					break;
					
				case KeyEvent.VK_ALT:
					// While Alt is held, the scroll pane ignores the wheel. Release or focus loss
					// turns it back on.
					getScrollPane().setWheelScrollingEnabled(false);
					break;
					
				case KeyEvent.VK_Z:
					if (e.isControlDown() || e.isMetaDown()) {

						// Ctrl/Cmd+Z and Ctrl/Cmd+Y undo and redo through the timeline's manager,
						// only when it reports a step is available.
						if (Timeline.getTimeline().um.canUndo()) {
							Timeline.getTimeline().um.undo();
						}

					}
					break;
				case KeyEvent.VK_Y:
					if (e.isControlDown() || e.isMetaDown()) {

						if (Timeline.getTimeline().um.canRedo()) {
							Timeline.getTimeline().um.redo();
						}

					}
					break;
				case KeyEvent.VK_F1:
					// Alt+Shift+F1 opens the developer helper window; F1 without both modifiers
					// starts the statistics.
					if (e.isAltDown() && e.isShiftDown()) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								new DevHelper().setVisible(true);
							}
						});
					} else {
						new ShowStatistics().start();
					}

					break;

				case KeyEvent.VK_F2:
					DaltaNix.getDaltanix().tungleWindowsState();
					break;

				case KeyEvent.VK_F3:
					Timeline.getTimeline().searchByText();

					break;

				case KeyEvent.VK_F:
					// Ctrl/Cmd+F toggles fullscreen only once a video file name is set.
					if ((e.isControlDown() || e.isMetaDown()) &&  !DaltaNix.getDaltanix().videofile.equals("")) {
						DaltaNix.getDaltanix().tungleFullscreen();
					}
					break;
					
				case KeyEvent.VK_OPEN_BRACKET:
					if (!PlayerManager.getPlayerManager().isPlaying()) {
						// Brackets jump to the previous (-1) or next (1) node from
						// getRelativeTimeNode, which returns -1 when there is none. If the
						// playhead then lies outside the visible span, the view is scrolled later
						// so it sits 100 px from the left.
						long t = Timeline.getTimeline().getRelativeTimeNode(Timeline.getTimeline().getCurrTime(), -1);
						if(t!=-1) {
							playhead = Convert.time_to_x(t);
							Timeline.getTimeline().setCurrTime(t);
							if (playhead < TimelinePane.getTLPane().getScrollPane()
									.getHorizontalScrollBar().getValue()	|| playhead > (TimelinePane.getTLPane().getScrollPane()
									.getHorizontalScrollBar().getValue() + TimelinePane.getTLPane().getScrollPane().getWidth())) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										TimelinePane.getTLPane().getScrollPane()
												.getHorizontalScrollBar().setValue(playhead - 100);
									}
								});
							}
						}
					}
					break;
				case KeyEvent.VK_CLOSE_BRACKET:
					if (!PlayerManager.getPlayerManager().isPlaying()) {
						long t = Timeline.getTimeline().getRelativeTimeNode(Timeline.getTimeline().getCurrTime(), 1);
						if(t!=-1) {
							playhead = Convert.time_to_x(t);
							Timeline.getTimeline().setCurrTime(t);
							if (playhead < TimelinePane.getTLPane().getScrollPane()
									.getHorizontalScrollBar().getValue()	|| playhead > (TimelinePane.getTLPane().getScrollPane()
									.getHorizontalScrollBar().getValue() + TimelinePane.getTLPane().getScrollPane().getWidth())) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										TimelinePane.getTLPane().getScrollPane()
												.getHorizontalScrollBar().setValue(playhead - 100);
									}
								});
							}
						}
					}
					break;
					
				default:
					break;

				}
				// Every pressed key is consumed, so later key handling that checks isConsumed
				// skips it.
				e.consume();
			}
		});
		this.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent arg0) {
				// Losing focus drops an open J/K region without making a block, since the key
				// release would go to another component. It also re-enables the wheel in case Alt
				// was still down.
				pdTimeStart=-1;
				jdown = false;
				kdown = false;
				getScrollPane().setWheelScrollingEnabled(true);
				getScrollPane().repaint();
			}

			@Override
			public void focusGained(FocusEvent arg0) {
				// The scroll pane is repainted on either focus change.
				getScrollPane().repaint();
			}

		});
	}

	/**
	 * Gives the anonymous listener a reference to the pane, since this there names the listener.
	 */
	private TimelinePane getme() {
		return this;
	}

	/**
	 * Requires the pane to be a JScrollPane's viewport view: the parent is the viewport and its
	 * parent the scroll pane. With no parent, this throws NullPointerException.
	 */
	public JScrollPane getScrollPane() {
		return (JScrollPane) this.getParent().getParent();
	}
}

/*
 * Builds a toolbar with three areas. The centre row has buttons that create time marks, step
 * between subtitle-block nodes, toggle playback, take a snapshot, set a watermark and remove
 * overlaps. The right side holds a playback-rate combo box, and the left side holds the
 * current-time label and a buffering knob. Buttons act by calling the shared singletons Timeline,
 * TimeMarkManager, PlayerManager, DaltaNix and Watermark directly. State comes back through
 * update: on each PlayerManager notification it syncs the rate selection, the play/pause glyph and
 * the knob. The time label is updated separately, as a Timeline time observer.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.daltanix.core.Convert;
import org.daltanix.core.TimeMarkManager;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.media.Watermark;
import org.daltanix.views.components.Knob;
import org.daltanix.views.components.MainTimeLabel;
import org.daltanix.views.components.XButton;
import org.daltanix.views.font.FontManager;

@SuppressWarnings("rawtypes")
public class MainToolBarPane extends JPanel implements Observer{

	private static final long serialVersionUID = 1L;

	private JPanel timePane;
	private MainTimeLabel mainTimeLabel;
	private Knob buffer;

	private JComboBox playRateControl;
	/**
	 * Labels run from fastest to slowest. The combo box indices and the index checks in update
	 * both depend on this order, with index 5 being 1x.
	 */
	private static final String[] rates = {"4x", "2.5x", "2x", "1.5x", "1.25x", "1x", "0.75x", "0.5x", "0.25x"};

	private XButton btn_play_pause;
	private XButton btn_Snapshot;
	private XButton btn_set_watermark;
	private XButton btn_auto_vad, btn_mark_left, btn_mark_main, btn_mark_right, btn_to_pre, btn_to_next;

	public MainToolBarPane() {
		setOpaque(false);
		setLayout(new BorderLayout(0, 0));
		setBackground(ColorManager.WINDOW_GREY);

		JPanel playbackControlPane = new JPanel();
		playbackControlPane.setOpaque(false);
		playbackControlPane.setBackground(ColorManager.WINDOW_GREY);
		add(playbackControlPane, BorderLayout.CENTER);
		playbackControlPane.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));

		// The three mark buttons differ only in the type code they pass to creatTimeMark along
		// with the current timeline time.
		btn_mark_left = new XButton("◥", false);
		btn_mark_left.setFont(FontManager.GENERAL12);
		btn_mark_left.setToolTipText("<html>创建起始标记点 " +"<img width=\"9\" height=\"14\" src=\"" + this.getClass().getResource("/org/daltanix/views/img/mark_left@2x.png") + "\">"
				+ "<br>快捷键 [,]<br><font color=\"#666666\">·字幕块开始标记<br>·有效搭配：起始点、标准点、结束点</font></html>");
		btn_mark_left.setPreferredSize(new Dimension(30, 22));
		btn_mark_left.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 100);  //100为左边标记
			}
		});
		playbackControlPane.add(btn_mark_left);

		btn_mark_main = new XButton("▼", false);
		btn_mark_main.setToolTipText("<html>创建标准标记点 " +"<img width=\"9\" height=\"14\" src=\"" + this.getClass().getResource("/org/daltanix/views/img/mark@2x.png") + "\">"
				+ "<br>快捷键 [;或M]<br><font color=\"#666666\">·字幕块通用标记<br>·有效搭配：标准点、结束点</font></html>");
		btn_mark_main.setPreferredSize(new Dimension(30, 22));
		btn_mark_main.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 500);  //500为中间标记
			}
		});
		playbackControlPane.add(btn_mark_main);

		btn_mark_right = new XButton("◤", false);
		btn_mark_right.setFont(FontManager.GENERAL12);
		btn_mark_right.setToolTipText("<html>创建结束标记点 " +"<img width=\"9\" height=\"14\" src=\"" + this.getClass().getResource("/org/daltanix/views/img/mark_right@2x.png") + "\">"
				+ "<br>快捷键 [']<br><font color=\"#666666\">·字幕块结束标记<br>·有效搭配：结束点</font></html>");
		btn_mark_right.setPreferredSize(new Dimension(30, 22));
		btn_mark_right.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				TimeMarkManager.getTimeMarkManager().creatTimeMark(Timeline.getTimeline().getCurrTime(), 900);  //900为右边标记
			}
		});
		playbackControlPane.add(btn_mark_right);

		btn_to_pre = new XButton("\uf048", true);
		btn_to_pre.setToolTipText("<html>跳转到上一个字幕块断点<br>快捷键 [左括号按键“[”]</html>");

		btn_to_pre.setPreferredSize(new Dimension(30, 22));
		btn_to_pre.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// Stepping is ignored while playing. getRelativeTimeNode is asked for the
				// neighbouring node before the current time (direction -1). It returns -1 when
				// there is none, and then nothing moves.
				if (!PlayerManager.getPlayerManager().isPlaying()) {
					long t = Timeline.getTimeline().getRelativeTimeNode(Timeline.getTimeline().getCurrTime(), -1);
					if (t != -1) {
						Timeline.getTimeline().setCurrTime(t);

						// Scrolls only when the new playhead x falls outside the visible span from
						// the scroll value to the scroll value plus the viewport width. For
						// example, x = 1500 with the bar at 0 and a width of 800 is off screen.
						// The bar then moves to 1400, leaving the playhead 100 pixels in from the
						// left edge.
						if (Convert.time_to_x(t) < TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue()
								|| Convert.time_to_x(t) > TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue() + TimelinePane.getTLPane().getScrollPane().getWidth()) {
							// The scroll runs on a later turn of the event queue and reads the
							// current time again at that point, rather than using t.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().setValue(Convert.time_to_x(Timeline.getTimeline().getCurrTime()) - 100);
								}
							});
						}
					}
				}
			}
		});
		playbackControlPane.add(btn_to_pre);

		btn_play_pause = new XButton("\uf04b", true);
		btn_play_pause.setToolTipText("<html>播放/暂停 视频<br>快捷键 [空格]</html>");
		btn_play_pause.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// The glyph is not changed here; update swaps it when PlayerManager reports
				// whether it is playing.
				DaltaNix.getDaltanix().play();
			}
		});
		btn_play_pause.setPreferredSize(new Dimension(60, 22));
		btn_play_pause.setMinimumSize(new Dimension(18, 22));
		playbackControlPane.add(btn_play_pause);

		btn_to_next = new XButton("\uf051", true);
		btn_to_next.setToolTipText("<html>跳转到下一个字幕块断点<br>快捷键 [右括号按键“]”]</html>");

		btn_to_next.setPreferredSize(new Dimension(30, 22));
		btn_to_next.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				if (!PlayerManager.getPlayerManager().isPlaying()) {
					// Same logic as the previous-node handler, but with direction +1 to find the
					// next node after the current time.
					long t = Timeline.getTimeline().getRelativeTimeNode(Timeline.getTimeline().getCurrTime(), 1);
					if (t != -1) {
						Timeline.getTimeline().setCurrTime(t);

						if (Convert.time_to_x(t) < TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue()
								|| Convert.time_to_x(t) > TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().getValue() + TimelinePane.getTLPane().getScrollPane().getWidth()) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									TimelinePane.getTLPane().getScrollPane().getHorizontalScrollBar().setValue(Convert.time_to_x(Timeline.getTimeline().getCurrTime()) - 100);
								}
							});
						}
					}
				}
			}
		});
		playbackControlPane.add(btn_to_next);

		btn_Snapshot = new XButton("\uf030", true);
		btn_Snapshot.setPreferredSize(new Dimension(30, 22));
		btn_Snapshot.setToolTipText("<html>保存当前时间点对应的视频截图<br>快捷键 [Shift+S]<br>"
				+ "<font color=\"#666666\">·将以PNG格式保存在“视频文件名_Snapshot_Export”目录下</font></html>");
		btn_Snapshot.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				DaltaNix.getDaltanix().SaveSnapshot("ONE");
			}
		});
		playbackControlPane.add(btn_Snapshot);

		btn_set_watermark = new XButton("\uf02e", true);
		btn_set_watermark.setPreferredSize(new Dimension(30, 22));
		btn_set_watermark.setToolTipText("<html>设定水印<br>"
				+ "<font color=\"#666666\">·选取一张图片作为水印<br>·可以设置位置、透明度</font></html>");
		btn_set_watermark.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Watermark.setWatermark();
			}
		});
		playbackControlPane.add(btn_set_watermark);

		btn_auto_vad = new XButton("\uf0d0", true);
		btn_auto_vad.setPreferredSize(new Dimension(30, 22));
		btn_auto_vad.setToolTipText("<html>一键去除所有重叠<br>"
				+ "<font color=\"#666666\">·清除统一轨道内所有字幕块的重叠<br>·新的分界点为重叠区域的中间值</font></html>");
		btn_auto_vad.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// removeOverlaps returns how many overlaps it handled, and that count is shown in
				// the info popup.
				int oc = Timeline.getTimeline().removeOverlaps();			
				InfoPop.ShowInfoPop("找到并处理" + oc + "处重叠");

			}
		});
		playbackControlPane.add(btn_auto_vad);

		// The right-hand panel, with zero gaps, holds only the rate combo box.
		JPanel miscControlPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		miscControlPane.setOpaque(false);

		miscControlPane.setBackground(ColorManager.WINDOW_GREY);
		add(miscControlPane, BorderLayout.EAST);

		playRateControl = new JComboBox();
		playRateControl.setPreferredSize(new Dimension(70, 22));
		playRateControl.setToolTipText("<html>设定视频播放速度<br>"
				+ "<font color=\"#666666\">·调整播放速度后，视频会稍有卡顿<br>·并有可能与播放头失去同步<br>·可手动拖拽播放头重新建立同步关系</font></html>");
		playRateControl.setOpaque(false);
		playRateControl.setFocusable(false);
		playRateControl.setModel(new DefaultComboBoxModel(rates));
		// Selects index 5 (1x) before the listener is attached, so this initial selection does not
		// call setPlay_rate.
		playRateControl.setSelectedIndex(5);
		playRateControl.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events are acted on, because a change of selection also fires a
				// DESELECTED event for the old item. The number is taken by removing the x from
				// the label, so "1.25x" becomes 1.25f.
				if(e.getStateChange() == ItemEvent.SELECTED)
					PlayerManager.getPlayerManager().setPlay_rate(Float.parseFloat(rates[playRateControl.getSelectedIndex()].replace("x", "")));
			}
		});
		miscControlPane.add(playRateControl);

		timePane = new JPanel();
		timePane.setOpaque(false);
		add(timePane, BorderLayout.WEST);
		timePane.setLayout(new BorderLayout(0, 0));

		mainTimeLabel = new MainTimeLabel();
		timePane.add(mainTimeLabel);


		mainTimeLabel.setMinimumSize(new Dimension(82, 21));
		mainTimeLabel.setTimeValue(0);
		mainTimeLabel.setToolTipText("<html>单击复制时间码<br><font color=\"#666666\">·按住Alt键单击可查看更多格式的时间码</font><br>"
				+"按住左右拖拽可调整时间 [精度0.005s]<br><font color=\"#666666\">·按住Shift拖拽可快速调整 [精度0.010s]<br>·按住Alt拖拽可精细调整 [精度0.001s]</font><br>"
				+"右键单击返回视频开头</html>");
		// Registers the label with Timeline so it follows the current time. This toolbar only sets
		// its initial value of 0.
		Timeline.getTimeline().addTimeObserver(mainTimeLabel);


		buffer = new Knob(false);
		buffer.setPaintLabel(false);
		buffer.setColorIndex(3);
		// 359 is the value update gives for a buffering level of 100. The knob therefore starts
		// full, with colour index 3, the same state update uses when fully buffered.
		buffer.setValue(359);
		buffer.setPreferredSize(new Dimension(21, 21));

		buffer.setToolTipText("<html>缓冲球<br>"
				+ "<font color=\"#666666\">·缓冲时以红色显示，此时不可播放，按播放键不响应<br>"
				+ "·缓冲完成后显示绿色，此时按播放键即可播放<br>"
				+ "·在跳转播放位置时需要缓冲<br>·具体缓冲时间由媒体类型和硬盘读写速度等因素决定</font></html>");

		timePane.add(buffer, BorderLayout.EAST);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Only notifications from PlayerManager are handled; any other Observable is ignored.
		if(o instanceof PlayerManager){
			if("Play_Rate".equals(arg)){
				// Maps the player's rate back to its label's index in rates. A rate not in the
				// list leaves the selection as it is. When the index does change, the combo box
				// listener fires and passes the same rate back to setPlay_rate.
				if(PlayerManager.getPlayerManager().getPlay_rate() == 4.0f){
					playRateControl.setSelectedIndex(0);
				}else if(PlayerManager.getPlayerManager().getPlay_rate() == 2.5){
					playRateControl.setSelectedIndex(1);
				}else if(PlayerManager.getPlayerManager().getPlay_rate() == 2.0f){
					playRateControl.setSelectedIndex(2);
				}else if(PlayerManager.getPlayerManager().getPlay_rate() == 1.5){
					playRateControl.setSelectedIndex(3);
				}else if(PlayerManager.getPlayerManager().getPlay_rate() == 1.25){
					playRateControl.setSelectedIndex(4);
				}else if(PlayerManager.getPlayerManager().getPlay_rate() == 1.0f){
					playRateControl.setSelectedIndex(5);
				}else if(PlayerManager.getPlayerManager().getPlay_rate() == 0.75){
					playRateControl.setSelectedIndex(6);
				}else if(PlayerManager.getPlayerManager().getPlay_rate() == 0.5){
					playRateControl.setSelectedIndex(7);
				}else if(PlayerManager.getPlayerManager().getPlay_rate() == 0.25){
					playRateControl.setSelectedIndex(8);
				}
			}
			// The play/pause glyph and the knob are refreshed on every PlayerManager notification,
			// whatever arg is.
			if(PlayerManager.getPlayerManager().isPlaying()){
				btn_play_pause.setText("\uf04c");
			}else{
				btn_play_pause.setText("\uf04b");
			}

			// Colour index 3 is used only when buffering is exactly 100; any other value gives
			// index 2.
			if(PlayerManager.getPlayerManager().getBuffering() == 100){
				buffer.setColorIndex(3);
			}else{
				buffer.setColorIndex(2);
			}
			// A buffering value of 100 gives 100/100*359 = 359, the knob's full value.
			buffer.setValue((long) ((PlayerManager.getPlayerManager().getBuffering()/100)*359));

		}


	}
}

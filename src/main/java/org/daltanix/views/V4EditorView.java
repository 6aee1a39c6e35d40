/*
 * A modal dialog for editing an ASS V4+ style that shows a live preview of sample text rendered
 * with that style over a snapshot of the video. The constructor saves the style as a string so
 * that Cancel, Reset and closing the window can restore it. Apply only prints the current string
 * and disposes, so the edited style object stays as it is. The dialog registers itself as the
 * style's change listener, so each reported change reaches onChange, which queues a repaint of the
 * preview. setVisible reads the main media's sizes before showing, and a background thread fetches
 * the player snapshot and then repaints.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.core.ass.V4StyleChangeListener;
import org.daltanix.core.xml.XmlConfig;
import org.daltanix.graphics.SafetyFrameRenderer;
import org.daltanix.graphics.SubtitleRenderer;
import org.daltanix.graphics.V4StyleRenderer;
import org.daltanix.main.PlayerManager;
import org.daltanix.main.WorkspaceManager;
import org.daltanix.utils.Utils;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.ui.XSplitPanUI;

public class V4EditorView extends JDialog implements V4StyleChangeListener {

	private static final long serialVersionUID = 1L;

	private V4PlusStyle style;
	/**
	 * The style's text form, captured once at construction; it is the only restore point used by
	 * Cancel, Reset and window closing.
	 */
	private String oriStyleString;
	
	private JPanel contentPane;
	private StylePreviewPane previewPane;
	private JScrollPane previewScrollPane;
	private V4ControlsPaneNew controlsPane;
	private JPanel buttonPane;
	
	/**
	 * These defaults hold until setVisible finds a main media; a mismatch between display and
	 * pixel sizes triggers the non-square-pixel notice in the preview.
	 */
	private int orivw = 1280; //视频显示尺寸
	private int orivh = 720;
	private int oripw = 1280; //视频像素尺寸，也用作字幕画布尺寸
	private int oriph = 720;
	
	/**
	 * Written by GetSnapshot off the event thread and read in paintComponent; null means it is not
	 * fetched yet, so the preview draws a plain fill and a notice instead.
	 */
	private BufferedImage videoSnapshot;
	private SafetyFrameRenderer safetyFrameRenderer;
	private JCheckBox showSnapshotCheckBox;
	private JCheckBox showFrameCheckBox;
	private JTextField txtarctime;

	/**
	 * Create the dialog.
	 */
	public V4EditorView(V4PlusStyle v4style) {
		
		setStyle(v4style);
		getStyle().addStyleChangeListener(this);
		oriStyleString = v4style.asString();
		
		// Starts at 1280x720; setVisible and each paint reset its resolution.
		safetyFrameRenderer = new SafetyFrameRenderer(1280, 720);
		
		setIconImage(IMG.ICON);
		setTitle("ASS样式编辑 - " + v4style.getStyleName());
		setMinimumSize(new Dimension(600, 550));
		setModalityType(DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 760, 740);
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout(0, 0));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
		buttonPane = new JPanel();
		FlowLayout fl_buttonPane = (FlowLayout) buttonPane.getLayout();
		fl_buttonPane.setAlignment(FlowLayout.RIGHT);
		
		JButton button_1 = new JButton("取消");
		button_1.setPreferredSize(new Dimension(80, 35));
		// Cancel restores the saved string into the same style object before disposing, which
		// undoes any live edits.
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				//重置样式
				getStyle().setAllPropertyFromString(oriStyleString, false);
				dispose();
			}
		});
		buttonPane.add(button_1);
		
		JButton button_2 = new JButton("重置");
		button_2.setPreferredSize(new Dimension(80, 35));
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getStyle().setAllPropertyFromString(oriStyleString, false);
				// The controls pane gets its own style object again so it can refresh from the
				// restored values; the dialog stays open.
				controlsPane.setStyle(controlsPane.getStyle());
				onChange();
			}
		});
		buttonPane.add(button_2);
		
		JButton button = new JButton("应用");
		button.setPreferredSize(new Dimension(150, 35));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Nothing is copied here: the style was edited in place, and dispose() does not
				// raise windowClosing, so the edits survive; the string only goes to standard
				// output.
				System.out.println(getStyle().asString());
				dispose();
			}
		});
		buttonPane.add(button);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setUI(new XSplitPanUI());
		// The preview gets 40% of any extra height when the split pane is resized.
		splitPane.setResizeWeight(0.4);
		splitPane.setBorder(null);
		contentPane.add(splitPane);
		
		previewPane = new StylePreviewPane();
		previewPane.setToolTipText("双击画面切换原始大小/自适应");
		previewScrollPane = new JScrollPane(previewPane);
		previewScrollPane.setPreferredSize(new Dimension(600, 300));
		previewScrollPane.setMinimumSize(new Dimension(600, 200));
		previewScrollPane.setBorder(new LineBorder(Color.RED));
		previewScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		previewScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		previewPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// An empty FlowLayout panel prefers 10x10, so that size marks the starting fit
					// mode, where the scroll pane stretches the smaller view to fill the viewport;
					// toggling switches to the display size, e.g. 1280x720, which shows scrollbars
					// in a smaller viewport.
					if (previewPane.getPreferredSize().width == 10
							&& previewPane.getPreferredSize().height == 10) {
						previewPane.setPreferredSize(new Dimension(orivw, orivh));
					} else {
						previewPane.setPreferredSize(new Dimension(10, 10));
					}
					// Makes the scroll pane lay out again with the new preferred size.
					previewScrollPane.revalidate();
				}
			};
		});
		splitPane.setLeftComponent(previewScrollPane);
		
		JPanel settingGroup = new JPanel();
		splitPane.setRightComponent(settingGroup);
		settingGroup.setLayout(new BorderLayout(0, 0));
		
		JPanel setting = new JPanel();
		settingGroup.add(setting, BorderLayout.NORTH);
		
		txtarctime = new JTextField();
		txtarctime.setPreferredSize(new Dimension(300, 24));
		txtarctime.setText("Daltanix@样式预览");
		txtarctime.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent arg0) {
				// Caret events fire on every edit and also on plain caret moves, so the text is
				// saved to the config and the preview repaints each time.
				XmlConfig.getXmlConfig().setPreviewText(txtarctime.getText());
				onChange();
			}
		});
		setting.add(txtarctime);
		
		showFrameCheckBox = new JCheckBox("显示安全框");
		showFrameCheckBox.setFocusable(false);
		// A ChangeListener also fires on press and rollover, not just on selection, so this box
		// can trigger extra repaints.
		showFrameCheckBox.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				onChange();
			}
		});
		setting.add(showFrameCheckBox);
		
		showSnapshotCheckBox = new JCheckBox("显示视频截图");
		showSnapshotCheckBox.setFocusable(false);
		showSnapshotCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				onChange();
			}
		});
		// Selected after its listener is attached, so this initial change already calls onChange;
		// previewPane exists by then.
		showSnapshotCheckBox.setSelected(true);
		setting.add(showSnapshotCheckBox);
		
		// A disabled, read-only field used only to show a fixed note under the controls.
		JTextField textField = new JTextField();
		settingGroup.add(textField, BorderLayout.SOUTH);
		textField.setEnabled(false);
		textField.setEditable(false);
		textField.setText("注：此处的样式可能与播放器显示的样式略有差异，实际效果以播放器显示为准");
		textField.setFont(FontManager.GENERAL14);
		textField.setColumns(10);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().setUnitIncrement(5);
		settingGroup.add(scrollPane, BorderLayout.CENTER);
		
		controlsPane = new V4ControlsPaneNew();
		controlsPane.setStyle(getStyle());
		scrollPane.setViewportView(controlsPane);
		
	   addWindowListener( new WindowListener() {
          public void windowActivated(WindowEvent e) {}
          public void windowClosed(WindowEvent e) {}
          public void windowDeactivated(WindowEvent e) {}
          public void windowDeiconified(WindowEvent e) {}
          public void windowIconified(WindowEvent e) {}
          public void windowOpened(WindowEvent e) {}
          // Runs only on a close request from the window itself, not on the buttons' dispose()
          // calls, so closing this way discards the edits.
          public void windowClosing(WindowEvent e) {
        	//重置样式
    		getStyle().setAllPropertyFromString(oriStyleString, false);
    		System.out.println("关闭样式窗口，重置样式");
          }
        });
		
		Utils.setCenterOnScreen(this);
		// The snapshot fetch starts on its own thread before the dialog is shown.
		showVideoSnapshot();
	}

	
	public V4PlusStyle getStyle() {
		return style;
	}

	public void setStyle(V4PlusStyle style) {
		this.style = style;
	}
	
	@Override
	public void onChange() {
		// Queued on the event thread because callers include the snapshot thread and Swing
		// listeners.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				previewPane.repaint();
			}
		});
	}
	
	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Sizes are read only when showing and only if a main media exists; otherwise the
			// previous values stay.
			if (WorkspaceManager.getWM().getMainMedia() != null) {
				orivw = WorkspaceManager.getWM().getMainMedia().getVideoWidth();
				orivh = WorkspaceManager.getWM().getMainMedia().getVideoHeight();
				oripw = WorkspaceManager.getWM().getMainMedia().getVideoPixelW();
				oriph = WorkspaceManager.getWM().getMainMedia().getVideoPixelH();
				// If any size is negative, all four fall back to 1024x576 together, which keeps
				// display and pixel sizes equal.
				if(orivw < 0 || orivh < 0 || oripw < 0 || oriph < 0) {
					orivw = 1024;
					orivh = 576;
					oripw = 1024;
					oriph = 576;
				}
				safetyFrameRenderer.setResolution(orivw, orivh);
				System.out.println(String.format("视频显示尺寸： %d x %d", orivw, orivh));
				System.out.println(String.format("视频像素尺寸： %d x %d", oripw, oriph));
			}
		} 
		super.setVisible(b);
	}
	
	class StylePreviewPane extends JPanel {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Edge length in pixels of each checkerboard cell.
		 */
		private int gap = 16; //透明背景窗格的大小
		private SubtitleRenderer subtitleRenderer = new V4StyleRenderer(); //字幕渲染引擎 
		private BufferedImage subtitleImage; //渲染后的字幕图像
		
		public StylePreviewPane() {
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			//清空字幕图片
			subtitleImage = null;
			//清空旧画面
			g.clearRect(0, 0, getWidth(), getHeight());
			
			//先绘制背景
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			// Rows alternate their offset by one cell while nx steps by 2, so even rows fill
			// columns 0, 2, 4… and odd rows fill 1, 3, 5…; the loops run while the start is at
			// most the size, so a partial last cell is still covered.
			int ny = 0;
			g.setColor(ColorManager.BLACKE_ALPHA_30);
	        while (ny * gap <= getHeight()) {
	            int nx = 0;
	            while (nx * gap <= getWidth()) {
	                if (ny % 2 == 0) {
	                    g.fillRect(nx * gap, ny * gap, gap, gap);
	                } else {
	                    g.fillRect((nx + 1) * gap, ny * gap, gap, gap);
	                }
	                nx += 2;
	            }
	            ny++;
	        }
	        
	        int vw = 0;
	        int vh = 0;
	        int vx = 0;
	        int vy = 0;
	        //绘制视频画面
			g.setColor(ColorManager.WHITE_ALPHA_150);
			// The left side is the height the video needs at full pane width; e.g. a pane of
			// 800x300 with 1280x720 needs 450 > 300, so vh=300, vw=533 and vx=133, centring it
			// horizontally.
			if (((float) getWidth() / orivw) * orivh > getHeight()) {
				//如果画面宽高比小于显示区域宽高比，则以显示区域高度为准
				vh = getHeight();
				vw = (int) ((float) vh / orivh * orivw);
				vx = (getWidth() - vw) / 2;
				
				if (showSnapshotCheckBox.isSelected() && videoSnapshot != null) {
					g.drawImage(videoSnapshot, vx, 0, vw, vh, null);
				} else {
					g.fillRect(vx, 0, vw, vh);
				}
				
				//绘制字幕
				//按视频像素尺寸渲染字幕，再缩放到显示尺寸
				subtitleImage = subtitleRenderer.renderToImage(oripw, oriph, txtarctime.getText(), getStyle());
				g.drawImage(subtitleImage, vx, 0, vw, vh, null);
				
				//绘制安全框
				if (showFrameCheckBox.isSelected()) {
					// Resized to the on-screen rectangle so the frame lines match the scaled
					// picture.
					safetyFrameRenderer.setResolution(vw, vh);
					g.drawImage(safetyFrameRenderer.render(), vx, 0, vw, vh, null);
				}
			}
			else {
				//否则以显示区域宽度为准
				vw = getWidth();
				// E.g. a pane of 800x600 with 1280x720 gives vw=800, vh=450 and vy=75, centring it
				// vertically.
				vh = (int) ((float) vw / orivw * orivh);
				vy = (getHeight() - vh) / 2;
				
				if (showSnapshotCheckBox.isSelected() && videoSnapshot != null) {
					g.drawImage(videoSnapshot, 0, vy, vw, vh, null);
				} else {
					g.fillRect(0, vy, vw, vh);
				}
				
				//绘制字幕
				//按视频像素尺寸渲染字幕，再缩放到显示尺寸
				subtitleImage = subtitleRenderer.renderToImage(oripw, oriph, txtarctime.getText(), getStyle());
				g.drawImage(subtitleImage, 0, vy, vw, vh, null);
				
				//绘制安全框
				if (showFrameCheckBox.isSelected()) {
					safetyFrameRenderer.setResolution(vw, vh);
					g.drawImage(safetyFrameRenderer.render(), 0, vy, vw, vh, null);
				}
			}
			g.setFont(FontManager.GENERAL16);
			g.setColor(ColorManager.WHITE_ALPHA_150);
			// Shown at the bottom left while the snapshot is still null.
			if (videoSnapshot == null) {
				g.drawString("正在准备视频截图…", 5, getHeight() - 6);
			}
			
			g.setColor(ColorManager.WHITE_ALPHA_200);
			g.drawString("画面尺寸：" + orivw + "x" + orivh, 5, 20);
			// Shown only when display size and pixel size differ.
			if (orivw != oripw || orivh != oriph) {
				g.setFont(FontManager.GENERAL12);
				g.drawString("视频非正方形像素，请调整横向/纵向缩放来修正文字比例", 5, 40);
			}
		}
	}
	
	class GetSnapshot extends Thread {
		/**
		 * Sets the field from this thread, then onChange moves the repaint to the event thread.
		 */
		public void run() {
			videoSnapshot = PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().getSnapshot();
			onChange();
		}
	}
	
	public void showVideoSnapshot() {
		// Each call starts a new thread that fetches the snapshot again.
		new GetSnapshot().start();
	}
}

/*
 * Lets the user pick a watermark image and adjust its position, opacity and scale over a
 * letterboxed preview of the main video's frame, then hands the result to Watermark. The
 * constructor builds a right-hand control column and a central PreviwePane, wires listeners
 * through init(), and loads a bundled logo as the starting watermark. Slider listeners update the
 * shared size fields and labels and schedule a repaint. The preview reads those same fields when
 * it paints. setVisible refreshes the video size from WorkspaceManager each time the dialog is
 * shown. The Apply button renders the watermark onto a transparent canvas at the video's full
 * resolution.
 */
package org.daltanix.views;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltanix.main.WorkspaceManager;
import org.daltanix.media.Watermark;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.NewSlider;
import org.daltanix.views.components.XButton;
import org.daltanix.views.img.IMG;

public class WatermarkDialog extends JDialog {

	/**
	 * 水印编辑器窗口。 编辑水印图片在视频中的透明度、位置、大小。
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Video frame size in pixels, shared by the preview and the Apply canvas; replaced in
	 * setVisible once a main media is loaded.
	 */
	int orivw = 1280;// 原始视频宽
	int orivh = 720;// 原始视频高
	/**
	 * Watermark size in video pixels; the scale listener and image loading overwrite these
	 * starting values.
	 */
	int imgsw = 111;// 缩放后图片宽
	int imgsh = 26;// 缩放后图片高
	PreviwePane videoarea;
	XButton button;
	private NewSlider opacity;// 水印的透明度
	private NewSlider ypos;// 水印的y轴方向位置 0->100
	private NewSlider xpos;// 水印的x轴方向位置 0->100
						
	private File imgFile = null;
	private BufferedImage watermark = null;
	private JLabel xyl;
	private NewSlider scale;
	private XButton close;
	private XButton okbtn;
	private XButton applybtn;
	private JLabel label;
	private JLabel whl;
	private JLabel videoinfo;

	public WatermarkDialog() {
		setIconImage(IMG.ICON);
		getContentPane().setBackground(ColorManager.WINDOW_GREY);
		setTitle("播放/压制 水印编辑器");

		setMinimumSize(new Dimension(640, 520));
		setBounds(100, 100, 1100, 560);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel, BorderLayout.EAST);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] { 267, 0 };
		// Fifteen rows, with only row 7 (the opacity slider) given a fixed minimum height; rows 9
		// and 12 stay empty as spacers between the button groups.
		gbl_panel.rowHeights = new int[15];
		gbl_panel.rowHeights[7] = 28;
		gbl_panel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		panel.setLayout(gbl_panel);
		
		button = new XButton("打开图像");
		GridBagConstraints gbc_button = new GridBagConstraints();
		gbc_button.fill = GridBagConstraints.HORIZONTAL;
		gbc_button.insets = new Insets(0, 0, 5, 0);
		gbc_button.gridx = 0;
		gbc_button.gridy = 0;
		panel.add(button, gbc_button);
		button.setPreferredSize(new Dimension(100, 32));
		
		videoinfo = new JLabel("未加载视频");
		GridBagConstraints gbc_videoinfo = new GridBagConstraints();
		gbc_videoinfo.fill = GridBagConstraints.HORIZONTAL;
		gbc_videoinfo.insets = new Insets(0, 0, 5, 0);
		gbc_videoinfo.gridx = 0;
		gbc_videoinfo.gridy = 1;
		panel.add(videoinfo, gbc_videoinfo);
		
		label = new JLabel("水印实际坐标与尺寸：");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.fill = GridBagConstraints.HORIZONTAL;
		gbc_label.insets = new Insets(0, 0, 5, 0);
		gbc_label.gridx = 0;
		gbc_label.gridy = 2;
		panel.add(label, gbc_label);
		
		xyl = new JLabel("X=0,Y=0");
		GridBagConstraints gbc_xyl = new GridBagConstraints();
		gbc_xyl.fill = GridBagConstraints.HORIZONTAL;
		gbc_xyl.insets = new Insets(0, 0, 5, 0);
		gbc_xyl.gridx = 0;
		gbc_xyl.gridy = 3;
		panel.add(xyl, gbc_xyl);
		
		whl = new JLabel("w=1,h=1");
		GridBagConstraints gbc_whl = new GridBagConstraints();
		gbc_whl.fill = GridBagConstraints.HORIZONTAL;
		gbc_whl.insets = new Insets(0, 0, 5, 0);
		gbc_whl.gridx = 0;
		gbc_whl.gridy = 4;
		panel.add(whl, gbc_whl);

		// Both position sliders run from 0 to 100 and start at 5, so the watermark starts near the
		// top-left corner.
		xpos = new NewSlider();
		xpos.setTitle("横向定位");
		xpos.setFocusable(false);
		xpos.setValue_max(100);
		xpos.setValue_max_tolerance(100);
		xpos.setValue(5);
		xpos.setOpaque(false);
		GridBagConstraints gbc_xpos = new GridBagConstraints();
		gbc_xpos.fill = GridBagConstraints.HORIZONTAL;
		gbc_xpos.insets = new Insets(0, 0, 5, 0);
		gbc_xpos.gridx = 0;
		gbc_xpos.gridy = 5;
		panel.add(xpos, gbc_xpos);

		ypos = new NewSlider();
		ypos.setTitle("纵向定位");
		ypos.setFocusable(false);
		ypos.setValue_max(100);
		ypos.setValue_max_tolerance(100);
		ypos.setValue(5);
		ypos.setOpaque(false);
		GridBagConstraints gbc_ypos = new GridBagConstraints();
		gbc_ypos.fill = GridBagConstraints.HORIZONTAL;
		gbc_ypos.insets = new Insets(0, 0, 5, 0);
		gbc_ypos.gridx = 0;
		gbc_ypos.gridy = 6;
		panel.add(ypos, gbc_ypos);

		// Opacity runs from 0 to 255 and starts fully opaque; it is divided by its maximum to get
		// the 0..1 alpha used in painting and in Apply.
		opacity = new NewSlider();
		opacity.setTitle("透明度");
		opacity.setFloatValue(false);
		opacity.setValue_max(255);
		opacity.setValue_max_tolerance(255);
		opacity.setValue(255);
		opacity.setOpaque(false);
		opacity.setFocusable(false);
		GridBagConstraints gbc_opacity = new GridBagConstraints();
		gbc_opacity.fill = GridBagConstraints.BOTH;
		gbc_opacity.insets = new Insets(0, 0, 5, 0);
		gbc_opacity.gridx = 0;
		gbc_opacity.gridy = 7;
		panel.add(opacity, gbc_opacity);
		
		// Scale is a percentage of the image's native size, from 1 to 500, starting at 100.
		scale = new NewSlider();
		scale.setFloatValue(false);
		scale.setTitle("缩放");
		scale.setValue_min(1);
		scale.setValue(100);
		scale.setValue_max(500);
		scale.setValue_max_tolerance(1000);
		scale.setOpaque(false);
		scale.setFocusable(false);
		GridBagConstraints gbc_scale = new GridBagConstraints();
		gbc_scale.insets = new Insets(0, 0, 5, 0);
		gbc_scale.fill = GridBagConstraints.BOTH;
		gbc_scale.gridx = 0;
		gbc_scale.gridy = 8;
		panel.add(scale, gbc_scale);

		
		close = new XButton("停用水印");
		GridBagConstraints gbc_close = new GridBagConstraints();
		gbc_close.fill = GridBagConstraints.HORIZONTAL;
		gbc_close.insets = new Insets(0, 0, 5, 0);
		gbc_close.gridx = 0;
		gbc_close.gridy = 10;
		panel.add(close, gbc_close);
		close.setPreferredSize(new Dimension(100, 32));
		
		okbtn = new XButton("启用水印");
		GridBagConstraints gbc_okbtn = new GridBagConstraints();
		gbc_okbtn.fill = GridBagConstraints.HORIZONTAL;
		gbc_okbtn.insets = new Insets(0, 0, 5, 0);
		gbc_okbtn.gridx = 0;
		gbc_okbtn.gridy = 11;
		panel.add(okbtn, gbc_okbtn);
		okbtn.setPreferredSize(new Dimension(100, 32));
		
		applybtn = new XButton("应用");
		GridBagConstraints gbc_applybtn = new GridBagConstraints();
		gbc_applybtn.fill = GridBagConstraints.HORIZONTAL;
		gbc_applybtn.gridx = 0;
		gbc_applybtn.gridy = 13;
		panel.add(applybtn, gbc_applybtn);
		applybtn.setPreferredSize(new Dimension(120, 32));

		JPanel adjPane = new JPanel();
		adjPane.setBorder(new LineBorder(Color.RED));
		adjPane.setBackground(ColorManager.DARK_GREY);
		getContentPane().add(adjPane, BorderLayout.CENTER);
		adjPane.setLayout(new BorderLayout(0, 0));
		
		videoarea = new PreviwePane();
		adjPane.add(videoarea, BorderLayout.CENTER);
		
		// init() must run after every slider and button above exists, because it registers
		// listeners on all of them.
		init();
		
		// An IOException while reading the logo leaves watermark null, so the preview then skips
		// drawing it.
		try {
			watermark = ImageIO.read(getClass().getResource("/org/daltanix/views/img/logo.png"));
		} catch (IOException e) {
		}
		Utils.setCenterOnScreen(this);
	}

	/**
	 * 视频渲染区域，也是窗口的中心部分。 用于渲染视频可用部分。背景用抽象网格填充
	 */
	class PreviwePane extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * Side length in pixels of each checkerboard square painted behind the video area.
		 */
		private int gap = 12;// background table cell width/height

		// paint function
		@Override
		protected void paintComponent(Graphics g) {
			// Fills the panel dark grey, then draws every other cell per row with a
			// semi-transparent black, shifting odd rows by one cell to form a checkerboard.
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, getWidth(), getHeight());
			int ny = 0;
			g.setColor(ColorManager.BLACKE_ALPHA_50);
			for (; ny * gap <= this.getHeight(); ny++) {
				for (int nx = 0; nx * gap <= this.getWidth(); nx += 2) {
					if (ny % 2 == 0)
						g.fillRect(nx * gap, ny * gap, gap, gap);
					else
						g.fillRect((nx + 1) * gap, ny * gap, gap, gap);
				}
			}
			// paint video range
			int vw = 0;
			int vh = 0;
			int vx = 0;
			int vy = 0;
			g.setColor(ColorManager.BLACKE_ALPHA_180);
			// Fits the video aspect ratio inside the panel. For a 800x600 panel and 1280x720
			// video, 800/1280*720 = 450 is not above 600, so the width-filling branch is taken:
			// vw=800, vh=450, vy=(600-450)/2=75.
			if (((float) this.getWidth() / orivw) * orivh > this.getHeight()) {// 占满高度模式绘制
				vh = this.getHeight();
				vw = (int) ((float) vh / orivh * orivw);
				vx = (this.getWidth() - vw) / 2;
				g.fillRect(vx, 0, vw, vh);
			} else {// 占满宽度模式绘制
				vw = this.getWidth();
				vh = (int) ((float) vw / orivw * orivh);
				vy = (this.getHeight() - vh) / 2;
				g.fillRect(0, vy, vw, vh);
			}
			
			// paint watermark
			if (watermark != null) {
				// Scales the watermark by the same factor as the video preview, so with vw=800 for
				// a 1280-wide video a 111-pixel-wide watermark is drawn 69 pixels wide.
				int w = (int) (imgsw * ((float) vw / orivw));
				int h = (int) (imgsh * ((float) vh / orivh));
				// Position is a fraction of the free space left after the watermark, so 0 touches
				// the left or top edge and the slider maximum touches the right or bottom edge; vx
				// and vy then shift it into the letterboxed area.
				int x = (int) ((vw - w) * (xpos.getValue() / xpos.getValue_max()));
				int y = (int) ((vh - h) * (ypos.getValue() / ypos.getValue_max()));
				Graphics2D g2d = ((Graphics2D) g);
				// The composite stays set on this Graphics for the rest of this paint call; it is
				// applied after the checkerboard and video rectangle, so only the watermark is
				// drawn with it.
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						opacity.getValue() / opacity.getValue_max());
				g2d.setComposite(ac);
				g2d.drawImage(watermark, x + vx, y + vy, w, h, null);
			}
		}
	}

	@Override
	public void setVisible(boolean b) {
		// Reads the main media size only when the dialog is being shown; without loaded media the
		// previous or default size is kept.
		if(b && WorkspaceManager.getWM().getMainMedia() != null) {
			orivw = WorkspaceManager.getWM().getMainMedia().getVideoWidth();
			orivh = WorkspaceManager.getWM().getMainMedia().getVideoHeight();
			
			// A negative width or height from the media falls back to a 1024x576 frame.
			if(orivw < 0 || orivh < 0) {
				orivw = 1024;
				orivh = 576;
			}
			videoinfo.setText(String.format("视频尺寸： %d x %d", orivw, orivh));
			System.out.println("set watermark info from video");
		};
		super.setVisible(b);
	}
	/**
	 * init call backs
	 * 初始化回调，绑定事件等操作，
	 * 
	 */
	private void init() {

		// Each listener queues the repaint with invokeLater, so it runs on the event thread after
		// the slider's own update finishes.
		opacity.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						videoarea.repaint();
					}
				});
			}
		});

		xpos.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				// Both position listeners recompute X and Y in video pixels, so the label stays
				// correct whichever slider moved. For a 1280-wide video, a 111-wide watermark and
				// the slider at half its maximum, X = 1169 * 0.5 = 584.
				int ox = (int) ((orivw - imgsw)*(xpos.getValue() / xpos.getValue_max()));
				int oy = (int) ((orivh - imgsh)*(ypos.getValue() / ypos.getValue_max()));
				xyl.setText(String.format("X = %d,Y = %d", ox ,oy));
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						videoarea.repaint();
					}
				});
			}
		});

		ypos.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				int ox = (int) ((orivw - imgsw)*(xpos.getValue() / xpos.getValue_max()));
				int oy = (int) ((orivh - imgsh)*(ypos.getValue() / ypos.getValue_max()));
				xyl.setText(String.format("X = %d,Y = %d", ox ,oy));
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						videoarea.repaint();
					}
				});
			}
		});
		
		scale.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				// Size comes from the loaded image's native size times the slider percentage: a
				// 200x50 image at 150 becomes 300x75.
				imgsw =  (int)(watermark.getWidth() *( scale.getValue() / 100.0f));
				imgsh =  (int)(watermark.getHeight() *( scale.getValue() / 100.0f));
				whl.setText(String.format("W = %d,H = %d", imgsw, imgsh));
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						videoarea.repaint();
					}
				});
			}
		});

		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// Opens a native load dialog, filtered to common image extensions, that starts in
				// the folder of the previously chosen file.
				FileDialog fileDialog = new FileDialog(WatermarkDialog.this, "请选择水印的图像文件", FileDialog.LOAD);
				fileDialog.setFilenameFilter(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						// The check is a case-sensitive suffix match on the whole name, so
						// upper-case extensions such as PNG are filtered out.
						if (name.endsWith("jpeg") || name.endsWith("jpg") || name.endsWith("png")
								|| name.endsWith("bmp") || name.endsWith("gif"))
							return true;
						return false;
					}
				});
				fileDialog.pack();
				if (imgFile != null)
					fileDialog.setDirectory(imgFile.getParent());

				fileDialog.setModal(true);
				fileDialog.setAlwaysOnTop(true);
				fileDialog.setVisible(true);

				// getFile() is null when the user cancels, and the current watermark is then kept.
				if (fileDialog.getFile() != null) {
					imgFile = new File(fileDialog.getDirectory(), fileDialog.getFile());
					try {
						BufferedImage img = ImageIO.read(imgFile);
						// ImageIO.read returns null when no installed reader handles the file; the
						// current watermark is then left unchanged.
						if (img == null)
							return;
						watermark = img;
						// A new image starts at its native size; the scale slider keeps its
						// current value until it is moved again.
						imgsw =  watermark.getWidth();
						imgsh =  watermark.getHeight();
						Watermark.creatNewUuid();
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								videoarea.repaint();
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		});
		
		okbtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// The enable and disable buttons only flip the Watermark switch; the image itself
				// is handed over by Apply.
				Watermark.setEnableWatermark(true);
			}
		});
		
		close.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				Watermark.setEnableWatermark(false);
			}
		});
		
		applybtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				//生成一个画布，并且写入Watermark
				BufferedImage outImage = new BufferedImage(orivw,orivh,BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = outImage.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				// Clearing with a fully transparent background leaves every pixel outside the
				// watermark transparent.
				g2d.setBackground(new Color(0,0,0,0));
				g2d.clearRect(0, 0, orivw, orivh);
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						opacity.getValue() / opacity.getValue_max());
				g2d.setComposite(ac);
				// Uses the same fractional formula as the position listeners, so the drawn offset
				// matches the X and Y shown in the label.
				int ox = (int) ((orivw - imgsw)*(xpos.getValue() / xpos.getValue_max()));
				int oy = (int) ((orivh - imgsh)*(ypos.getValue() / ypos.getValue_max()));
				g2d.drawImage(watermark, ox, oy, imgsw, imgsh, null);
				g2d.dispose();
				// The composed frame-sized image replaces the one previously held by Watermark;
				// nothing is sent until Apply is clicked, whatever the sliders show.
				Watermark.setWatermarkImage(outImage);
			}
		});
	}
}

/*
 * Lets a user open a PNG whose embedded metadata carries a frame size, a text and a style string,
 * edit the text, preview the re-rendered result and write it back over the same file. OpenFile
 * copies the metadata into the shared fields width, height, contentString and style, and keeps the
 * decoded pixels in oriImg. The text field's caret listener updates contentString, and the preview
 * pane renders from those fields on every repaint. SaveFile renders the same fields again and
 * writes the image with new metadata to pngFile. Files arrive from the open button's dialog or by
 * drag and drop, and both routes go through OpenFile.
 */
package org.daltanix.core.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.graphics.PngUtils;
import org.daltanix.graphics.V4StyleRenderer;
import org.daltanix.utils.Utils;
import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

/**
 * The dialog registers itself as its own drop target at the end of the constructor, so the
 * DropTargetListener methods below handle files dragged onto the window.
 */
public class PngEditorDialog extends JDialog implements DropTargetListener {
	
	private static final long serialVersionUID = 1L;
	private JTextField textField;
	/**
	 * Set only after a file's metadata was read; while it is null, SaveFile returns without
	 * writing anything.
	 */
	File pngFile;
	
	/**
	 * Canvas size used for rendering and for the preview's aspect ratio; these defaults stay until
	 * a loaded file's width and height keys overwrite them.
	 */
	int width = 1280;
	int height = 720;
	
	V4PlusStyle style = new V4PlusStyle("XML");
	/**
	 * Text handed to the renderer, overwritten both by loaded metadata and by every caret event in
	 * the text field.
	 */
	String contentString = "Please open a PNG file";
	
	/**
	 * True only while the compare button is held down, which switches the preview from the
	 * rendered text to oriImg.
	 */
	boolean showOriImg = false;
	/**
	 * Pixels decoded when the file was opened, so the comparison keeps showing the pre-edit image
	 * even after a save has overwritten the file.
	 */
	private BufferedImage oriImg;
	
	private V4StyleRenderer subtitleRenderer;
	private BufferedImage subtitleImage;
	private ExportXmlPreviewPane panel;
	private JButton saveButton;
	private JLabel infoLabel;
	private JPanel panel_2;
	private JButton compareBtn;
	
	public PngEditorDialog() {
		setIconImage(IMG.ICON);
		setTitle("单张PNG文本修改工具");
		subtitleRenderer = new V4StyleRenderer();
		
		setMinimumSize(new Dimension(650, 420));
		setBounds(100, 100, 800, 600);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		panel = new ExportXmlPreviewPane();
		panel.setBorder(new LineBorder(Color.RED));
		getContentPane().add(panel, BorderLayout.CENTER);
		
		JPanel panel_1 = new JPanel();
		panel_1.setPreferredSize(new Dimension(10, 30));
		getContentPane().add(panel_1, BorderLayout.SOUTH);
		panel_1.setLayout(new BorderLayout(0, 0));
		
		JButton openButton = new JButton("打开PNG文件");
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FileDialog dialog = new FileDialog(PngEditorDialog.this, "选择PNG图像文件");
				dialog.setAlwaysOnTop(true);
				dialog.setModal(true);
				if (pngFile != null)
					dialog.setDirectory(pngFile.getParent());
				dialog.setFilenameFilter(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith(".png"))
							return true;
						return false;
					}
				});
				dialog.setVisible(true);
				if (dialog.getFile() != null) {
					OpenFile(new File(dialog.getDirectory(), dialog.getFile()));
				}
			}
		});
		panel_1.add(openButton, BorderLayout.WEST);
		
		textField = new JTextField();
		textField.setFont(FontManager.GENERAL16);
		textField.setColumns(10);
		textField.addCaretListener(new CaretListener() {
			
			@Override
			public void caretUpdate(CaretEvent event) {
				// An empty field is replaced by a placeholder message, so contentString never
				// becomes empty here; clearing the field and then saving writes that placeholder
				// as the text.
				if (textField.getText().equals(""))
					contentString = "内容不能为空";
				else
					contentString = textField.getText();
				panel.repaint();
			}
		});
		panel_1.add(textField, BorderLayout.CENTER);
		
		panel_2 = new JPanel();
		panel_2.setLayout(new BorderLayout(0, 0));
		panel_1.add(panel_2, BorderLayout.EAST);
		
		saveButton = new JButton("保存文件");
		saveButton.setFocusable(false);
		// Save and compare stay disabled until OpenFile has read a file's metadata, so neither can
		// run before a file is loaded.
		saveButton.setEnabled(false);
		panel_2.add(saveButton, BorderLayout.EAST);
		
		compareBtn = new JButton("对比原图");
		compareBtn.setToolTipText("<html>对比原图和修改后的图<br><br>如果样式有区别，修改单张会导致与其他图片不一致<br>这种情况下，请使用Arctime全部重新输出一遍。</html>");
		// Uses press and release rather than an action listener, so the original image is shown
		// only while the mouse button is held on it.
		compareBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				showOriImg = true;
				repaint();
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				showOriImg = false;
				repaint();
			}
		});
		compareBtn.setFocusable(false);
		compareBtn.setEnabled(false);
		panel_2.add(compareBtn, BorderLayout.WEST);
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("点击了保按钮");
				SaveFile();
			}
		});
		
		infoLabel = new JLabel("就绪。请打开带有元数据的PNG图像进行编辑。");
		getContentPane().add(infoLabel, BorderLayout.NORTH);
		Utils.setCenterOnScreen(this);
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}
	
	/**
	 * Draws a checkerboard, then a canvas with the width:height ratio fitted and centered inside
	 * the pane, then either the original image or a freshly rendered subtitle image scaled into
	 * that canvas.
	 */
	class ExportXmlPreviewPane extends JPanel{
		private static final long serialVersionUID = 3500289993367125852L;

		@Override
		protected void paintComponent(Graphics g) {
			g.clearRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, getWidth(), getHeight());
			int ny = 0;
			int nx = 0;
			int gap = 12;
			
			// checkerboard background
			g.setColor(ColorManager.BLACKE_ALPHA_50);
			// Fills every other 12-pixel cell, with odd rows shifted by one cell so the filled
			// squares alternate from row to row; nx steps by 2 and is reset after each row.
			while(ny * gap <= getHeight()) {
				
				while(nx * gap <= getWidth()) {
					if (ny % 2 == 0) {
						g.fillRect(nx * gap, ny * gap, gap, gap);
					}
					else {
						g.fillRect((nx + 1) * gap, ny * gap, gap, gap);
					}
					
					nx = nx + 2;
				}
				nx = 0;
				ny++;
			}
			
			int vw = 0;
			int vh = 0;
			
			int vx = 0;
			int vy = 0;
			
			g.setColor(ColorManager.WHITE_ALPHA_150);

			// Checks whether the canvas, stretched to the full pane width, would be taller than
			// the pane. With a 1280x720 canvas, an 800x400 pane needs 450 > 400, so the height is
			// capped at 400, vw = 400/720*1280 = 711 and vx = 44. An 800x500 pane fits 450, so the
			// else branch uses the full width and centers vertically with vy = 25.
			if ((float)getWidth() / width * height > getHeight()) {
				vh = getHeight();
				vw = (int) ((float)vh / height * width);
				
				vx = (getWidth() - vw) / 2;
				g.fillRect(vx , 0, vw, vh);
				if (showOriImg && oriImg != null)
					g.drawImage(oriImg, vx , 0, vw, vh, null);
				else {
					// Renders at the full canvas size on every paint, with the same call SaveFile
					// uses, and lets drawImage scale the result into the pane.
					subtitleImage = subtitleRenderer.renderToImage(width, height, contentString, style);
					g.drawImage(subtitleImage, vx , 0, vw, vh, null);
				}
			}
			else {
				vw = getWidth();
				vh = (int) ((float)vw / width * height);
				
				vy = (getHeight() - vh) / 2;
				g.fillRect(0 , vy, vw, vh);
				if (showOriImg && oriImg != null)
					g.drawImage(oriImg, 0 , vy, vw, vh, null);
				else {
					subtitleImage = subtitleRenderer.renderToImage(width, height, contentString, style);
					g.drawImage(subtitleImage, 0 , vy, vw, vh, null);
				}
			}
			
			g.setColor(Color.RED);
			g.setFont(FontManager.GENERAL16);
			g.drawString("画面尺寸：" + width + " x " + height, 20, 32);
		}
	}
	
	/**
	 * 读取文件
	 * @param file
	 */
	private void OpenFile(File file) {
		try {
			// A null result means the file lacks the needed metadata; no field changes and a
			// message dialog is shown instead.
			JsonArray array = PngUtils.readPngMetaViaJava(file);
			if (array != null) {
				pngFile = file;
				// Keys other than the four below are ignored, and a key that is absent leaves the
				// previous file's value or the default in place.
				for (int i = 0; i < array.size(); i++) {
					JsonObject o = array.get(i).getAsJsonObject();
					String key = o.get("key").getAsString();
					String value = o.get("value").getAsString();
					if (key.equals("width"))
						width = Integer.parseInt(value);
					if (key.equals("height"))
						height = Integer.parseInt(value);
					if (key.equals("TextContent")) {
						// The value is stored escaped in the metadata, so it is unescaped here;
						// SaveFile applies the matching escapeJson.
						contentString = StringEscapeUtils.unescapeJson(value);
						textField.setText(contentString);
					}
					if (key.equals("AssStyleString"))
						style.setAllPropertyFromString(StringEscapeUtils.unescapeJson(value), false);
				}
				// The buttons are enabled before the image is read, so if ImageIO.read fails the
				// catch only changes the label, and pngFile and the metadata fields stay set.
				saveButton.setEnabled(true);
				compareBtn.setEnabled(true);
				infoLabel.setText(pngFile.getPath());
				oriImg = ImageIO.read(pngFile);
				panel.repaint();
				return;
			}
			else {
				JOptionPane.showMessageDialog(this, "该PNG图片不包含必要的元数据，无法进行直接编辑\n" +
						"要创建可直接编辑的PNG图片，请在输出时勾选“写入PNG元数据”选项");
			}
			
		} catch (IOException e) {
			infoLabel.setText("读取文件失败");
		}
	}
	/**
	 * 保存文件
	 */
	private void SaveFile() {
		if (pngFile == null)
			return;
		// Only TextContent and AssStyleString are written into the new metadata; no width or
		// height entry is added.
		JsonObject meta = new JsonObject();
		JsonArray array = new JsonArray();
		
		JsonObject one = new JsonObject();
		one.addProperty("key", "TextContent");
		one.addProperty("value", StringEscapeUtils.escapeJson(contentString));
		array.add(one);
		
		JsonObject two = new JsonObject();
		two.addProperty("key", "AssStyleString");
		two.addProperty("value", StringEscapeUtils.escapeJson(style.asString()));
		array.add(two);
		
		meta.add("array", array);
		
		// Re-renders from the current fields so the saved pixels match the metadata just built;
		// the result is written over pngFile in place.
		subtitleImage = subtitleRenderer.renderToImage(width, height, contentString, style);
		try {
			PngUtils.writePngFileViaJava(subtitleImage, pngFile, meta);
			infoLabel.setText(pngFile.getPath() + "[保存成功]");
		} catch (Exception e) {
			infoLabel.setText(pngFile.getPath() + "[保存失败]");
		}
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
		// Only drops that carry a file list are accepted; any other drop is rejected without
		// reading its data.
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			try {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				java.util.List<File> files = (java.util.List<File>) dtde.getTransferable()
						.getTransferData(DataFlavor.javaFileListFlavor);
				// open the first PNG among the dropped files
				for (File f : files) {
					// Opens only the first file whose name ends exactly in .png, so a .PNG ending
					// does not match, and the remaining files are ignored.
					if (f.getName().endsWith(".png")) {
						OpenFile(f);
						break;
					}
				}
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The drop is reported as complete even when reading the transfer failed or no
			// matching file was found.
			dtde.dropComplete(true);
		} else {
			dtde.rejectDrop();
		}
	}
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}
}

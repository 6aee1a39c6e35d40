/*
 * A dialog that shows the JSON media description of a file. The open button lets the user pick a
 * file through a modal FileDialog and passes it to ExtractMediaInfo.extractMediaInfo, and
 * setJsonInfo renders the result. The "format" object fills the single top InfoPane, and each
 * element of the "streams" array gets its own InfoPane stacked below it. The stream pane title is
 * set from codec_type, index and codec_name. While showUnit is false, a few values such as
 * duration, width, height and frame rate are also printed to standard output.
 */
package org.daltanix.views;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.daltanix.media.ExtractMediaInfo;
import org.daltanix.utils.Utils;
import org.daltanix.views.img.IMG;
import org.jdesktop.swingx.VerticalLayout;

public class MediaInfoTool extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel mainPane = new JPanel();
	private InfoPane gen;
	private JPanel streamsPane;
	private JButton openBtn;
	/**
	 * When false, setJsonInfo prints duration, size and frame rate to standard output.
	 * Package-private, with accessors below.
	 */
	boolean showUnit = false;

	/**
	 * Create the dialog.
	 */
	public MediaInfoTool() {
		this.setIconImage(IMG.ICON);
		this.setBounds(100, 100, 520, 600);
		this.setTitle("媒体文件信息助手");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPane, BorderLayout.CENTER);
		mainPane.setLayout(new BorderLayout(20, 20));
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		mainPane.add(scrollPane, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		scrollPane.setViewportView(panel);
		panel.setLayout(new BorderLayout(0, 10));
		
		gen = new InfoPane();
		gen.setTitle("文件基本信息");
		panel.add(gen, BorderLayout.NORTH);
		
		streamsPane = new JPanel();
		panel.add(streamsPane, BorderLayout.CENTER);
		// Stacks the per-stream panes vertically with a 10 px gap.
		streamsPane.setLayout(new VerticalLayout(10));
		
		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okBtn = new JButton("确定");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.setLayout(new BorderLayout(0, 0));
		okBtn.setActionCommand("OK");
		buttonPane.add(okBtn, BorderLayout.EAST);
		// Makes Enter close the dialog.
		getRootPane().setDefaultButton(okBtn);
		
		openBtn = new JButton("选择媒体文件");
		openBtn.setFocusable(false);
		openBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button stays hidden for the whole file choice, because the modal dialog
				// makes selectFile block until it closes.
				openBtn.setVisible(false);
				selectFile(false);
				openBtn.setVisible(true);
			}
		});
		buttonPane.add(openBtn, BorderLayout.WEST);
		Utils.setCenterOnScreen(this);
	}

	/**
	 * With print true, the raw JSON is also echoed to standard output. The open button passes
	 * false.
	 */
	private void selectFile(boolean print) {
		final FileDialog dialog = new FileDialog(this, "选择要解析的媒体文件", FileDialog.LOAD);
		dialog.setPreferredSize(new Dimension(900, 500));
		dialog.setModal(true);
		dialog.setAlwaysOnTop(true);
		// Blocks until the user chooses or cancels. On cancel getFile() is null and the current
		// display is left untouched.
		dialog.setVisible(true);
		if(dialog.getFile() != null){
			File file = new File(dialog.getDirectory(), dialog.getFile());
			JsonObject jsonInfo = ExtractMediaInfo.extractMediaInfo(file, true);
			setJsonInfo(jsonInfo);
			if(print)
				System.out.println(jsonInfo.toString());
		}
		dialog.dispose();
	}

	public void setJsonInfo(JsonObject mainObject) {
		// A null result leaves every pane as it was.
		if(mainObject == null) return;
		Gson gson = new GsonBuilder().create();
		if(mainObject.has("format")) {
			// Rows are cleared only when "format" is present. Without it, the previous file's
			// general rows remain.
			gen.clearRow();
			JsonObject formatObject = mainObject.get("format").getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : formatObject.entrySet()) {
				// JsonElement.toString gives JSON text, so string values keep their quotes (for
				// example "mp4" is shown with quotes). Objects are re-serialised through Gson,
				// while arrays and numbers are shown as raw text.
				String value = entry.getValue().toString();
				if(value.startsWith("{") && value.endsWith("}")) {
					JsonElement temp = new JsonParser().parse(value);
					gen.addRow(entry.getKey(), gson.toJson(temp));
				}
				else {
					gen.addRow(entry.getKey(), value);
				}
			}
			if(!showUnit)
				if(formatObject.has("duration"))
					System.out.println("时长：" + Float.parseFloat(formatObject.get("duration").getAsString())*1000 + "ms");
		}
		// Stream panes are always removed, even when the new JSON has no "streams" array.
		streamsPane.removeAll();
		if(mainObject.has("streams")) {
			JsonArray streamsArray = mainObject.get("streams").getAsJsonArray();
			for (int i = 0; i < streamsArray.size(); i++) {
				InfoPane onestream = new InfoPane();
				// A provisional title using the array position. It is replaced once a codec_type
				// of video, audio or subtitle is seen.
				onestream.setTitle("数据流" + i);
				onestream.clearRow();
				JsonObject onestreamObject = streamsArray.get(i).getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : onestreamObject.entrySet()) {
					String value = entry.getValue().toString();
					if(value.startsWith("{") && value.endsWith("}")) {
						JsonElement temp = new JsonParser().parse(value);
						onestream.addRow(entry.getKey(), gson.toJson(temp));
					}
					else {
						onestream.addRow(entry.getKey(), value);
					}
					if(entry.getKey().equals("codec_type")) {
						// The comparison is against the quoted text because value is the JSON form
						// of the element. Building the title requires the stream object to contain
						// "index" and "codec_name".
						if(value.equals("\"video\"")) {
							onestream.setTitle("数据流" + onestreamObject.get("index").getAsString() + "：视频（" + onestreamObject.get("codec_name").getAsString() + "）");
							if(!showUnit)
								if(onestreamObject.has("width"))
									System.out.println("宽度：" + onestreamObject.get("width").getAsInt());
							if(!showUnit)
								if(onestreamObject.has("height"))
									System.out.println("高度：" + onestreamObject.get("height").getAsInt());
							// The frame rate is printed exactly as stored, without being
							// evaluated.
							if(onestreamObject.has("r_frame_rate")) {
								String rateString = onestreamObject.get("r_frame_rate").getAsString();
								if (!showUnit) {
									System.out.println("帧速率：" + rateString);
								}
							}
						}
						if(value.equals("\"audio\"")) {
							onestream.setTitle("数据流" + onestreamObject.get("index").getAsString() + "：音频（" + onestreamObject.get("codec_name").getAsString() + "）");
						}
						if(value.equals("\"subtitle\"")) {
							onestream.setTitle("数据流" + onestreamObject.get("index").getAsString() + "：字幕/文本（" + onestreamObject.get("codec_name").getAsString() + "）");
						}
					}
				}
				streamsPane.add(onestream);
			}
		}
	}

	public boolean isShowOpenBtn() {
		return openBtn.isVisible();
	}

	public void setShowOpenBtn(boolean showOpenBtn) {
		openBtn.setVisible(showOpenBtn);
	}

	public boolean isShowUnit() {
		return showUnit;
	}

	public void setShowUnit(boolean showUnit) {
		this.showUnit = showUnit;
	}
}

/*
 * Exports the visible subtitle blocks to non-linear editor interchange files. GenerateAll shows a
 * modal settings dialog for the chosen type and, on OK, runs generate on a new thread. generate
 * collects visible blocks in sorted order, writes one PNG or PRTL per block into a side folder
 * when the type needs media, then builds an xmeml or FCPXML document with dom4j and writes it.
 * Media files and clip entries share the block's index, so media[i] belongs to blocks.get(i), and
 * settings come from the XmlConfig singleton throughout.
 */
package org.daltanix.core.xml;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.graphics.PngUtils;
import org.daltanix.graphics.V4StyleRenderer;
import org.daltanix.log.Logger;
import org.daltanix.utils.Utils;
import org.daltanix.views.Block;
import org.daltanix.views.InfoPop;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 导出非编软件的数据交换格式：FCP XML + 位图序列、FCPXML 标题、XML + PRTL 字幕、FCPXML 1.4 + 位图序列。
 * 只导出未隐藏、所在轨道可见的字幕块，每条轨道一条视频轨。
 */
public class XmlCore {

	/**
	 * generate builds a title-based FCPXML for any value other than XML_PNG, XML_PRTL and
	 * FCPXML1_4_PNG.
	 */
	public enum XML_TYPE { XML_PNG, FCPXML, XML_PRTL, FCPXML1_1, FCPXML1_4_PNG }

	/**
	 * 打开对应的设置窗口（模态），确定后在后台生成文件。
	 */
	public static void GenerateAll(XML_TYPE type) {
		// For the FCPXML dialog, the type actually generated is replaced by the dialog's choice.
		XML_TYPE target = type;
		String prtl = null;
		if (type == XML_TYPE.XML_PNG || type == XML_TYPE.FCPXML1_4_PNG) {
			ExportXmlAndPngConfig config = new ExportXmlAndPngConfig();
			config.showVideoSnapshot();
			config.setVisible(true);
			// setVisible on these dialogs returns after they close, so the state check sees the
			// user's answer; cancelling starts no thread.
			if (config.getState() != ExportXmlAndPngConfig.STAT_OK) return;
		} else if (type == XML_TYPE.XML_PRTL) {
			ExportXmlAndPrtlConfig config = new ExportXmlAndPrtlConfig();
			config.setVisible(true);
			if (config.getState() != ExportXmlAndPrtlConfig.STAT_OK) return;
			prtl = config.getOriPrtlString();
		} else {
			ExportFcpxmlConfig config = new ExportFcpxmlConfig();
			config.setVisible(true);
			if (config.getState() != ExportFcpxmlConfig.STAT_OK) return;
			target = config.getType_2();
		}
		final XML_TYPE generateType = target;
		final String prtlTemplate = prtl;
		// Any exception, including runtime ones, is caught, logged and reported in a popup instead
		// of ending the thread silently.
		new Thread() {
			@Override
			public void run() {
				try {
					File out = generate(generateType, prtlTemplate);
					InfoPop.ShowInfoPop("导出完成：" + out.getName());
					// Opens the folder that contains the generated XML file.
					Utils.openNativeDir(out.getParent());
				} catch (Exception e) {
					Logger.disp("XML导出失败：" + e);
					InfoPop.ShowInfoPop("导出失败");
				}
			}
		}.start();
	}

	/**
	 * 按 XmlConfig 生成文件，返回生成的 XML 文件。prtlTemplate 只用于 XML_PRTL。
	 */
	static File generate(XML_TYPE type, String prtlTemplate) throws IOException {
		XmlConfig config = XmlConfig.getXmlConfig();
		String name = config.getXmlFileNameString();
		File folder = new File(config.getPATH());
		Vector<Block> blocks = visibleBlocks();
		// For title-only FCPXML, the media array stays all null and the folder is never created.
		File mediaFolder = new File(folder, name + (type == XML_TYPE.XML_PRTL ? "_PRTL" : "_PNG"));
		File[] media = new File[blocks.size()];
		if (type == XML_TYPE.XML_PNG || type == XML_TYPE.FCPXML1_4_PNG) {
			V4StyleRenderer renderer = new V4StyleRenderer();
			for (int i = 0; i < blocks.size(); i++) {
				// Names are 1-based and padded to four digits: with name "ep", the first block
				// becomes ep_0001.png.
				media[i] = new File(mediaFolder, String.format("%s_%04d.png", name, i + 1));
				writePng(renderer, blocks.get(i).getText(false, ""), media[i]);
			}
		} else if (type == XML_TYPE.XML_PRTL) {
			for (int i = 0; i < blocks.size(); i++) {
				media[i] = new File(mediaFolder, String.format("%s_%04d.prtl", name, i + 1));
				// PRTL files are written in UTF-16LE, not the UTF-8 used for the XML.
				FileUtils.writeStringToFile(media[i], fillPrtl(prtlTemplate, blocks.get(i).getText(false, "")), "UTF-16LE");
			}
		}
		Document document;
		File out;
		if (type == XML_TYPE.XML_PNG || type == XML_TYPE.XML_PRTL) {
			document = xmeml(blocks, media);
			out = new File(folder, name + ".xml");
		} else if (type == XML_TYPE.FCPXML1_4_PNG) {
			document = fcpxmlWithImages(blocks, media);
			out = new File(folder, name + ".fcpxml");
		} else {
			document = fcpxmlTitles(blocks);
			out = new File(folder, name + ".fcpxml");
		}
		Utils.writeXmlFile(out, document, "UTF-8");
		Logger.disp("XML导出：" + out.getAbsolutePath());
		return out;
	}

	/**
	 * Hidden blocks and blocks on hidden tracks are skipped; layer_visiable is indexed by the
	 * block's layer number.
	 */
	private static Vector<Block> visibleBlocks() {
		Vector<Block> list = new Vector<Block>();
		for (Block b : Timeline.getTimeline().getBlocks()) {
			if (!b.isHidden() && Timeline.getTimeline().layer_visiable[b.getLayer()]) list.add(b);
		}
		// Sorting here fixes the index order shared by the media files and the document entries.
		java.util.Collections.sort(list);
		return list;
	}

	private static void writePng(V4StyleRenderer renderer, String text, File png) throws IOException {
		XmlConfig config = XmlConfig.getXmlConfig();
		// Every block is rendered at the configured video size with the same configured style.
		BufferedImage img = renderer.renderToImage(config.getVideoWidth(), config.getVideoHeight(), text, config.getStyle());
		JsonArray array = new JsonArray();
		// When metadata is off, an empty array is still passed to the PNG writer.
		if (config.isWritePngMeta()) {
			array.add(meta("TextContent", StringEscapeUtils.escapeJson(text)));
			array.add(meta("AssStyleString", StringEscapeUtils.escapeJson(config.getStyle().asString())));
		}
		JsonObject metaObject = new JsonObject();
		metaObject.add("array", array);
		// The media folder is created on demand before the first image is written.
		png.getParentFile().mkdirs();
		PngUtils.writePngFileViaJava(img, png, metaObject);
	}

	private static JsonObject meta(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("value", value);
		return o;
	}

	/**
	 * 把 Premiere 字幕模板中 TRString 的文字换成字幕文字。
	 */
	private static String fillPrtl(String template, String text) {
		// & is escaped first so the &lt; and &gt; entities added next are not escaped again.
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// Only the first TRString element is replaced; without DOTALL the pattern matches only
		// when the template's TRString content has no line break, and quoteReplacement keeps $ and
		// \ in the text literal.
		return template.replaceFirst("(<TRString[^>]*>).*?(</TRString>)", "$1" + java.util.regex.Matcher.quoteReplacement(escaped) + "$2");
	}

	/**
	 * xmeml parses this result with Long.parseLong, so it must be a plain frame count.
	 */
	private static String frames(long ms) {
		return TimecodeUtils.formatTime(ms, TimecodeUtils.TIMECODE_FRAME, XmlConfig.getXmlConfig().getFramerate());
	}

	private static void addRate(Element parent) {
		float fps = XmlConfig.getXmlConfig().getFramerate();
		Element rate = parent.addElement("rate");
		// Timebase is the rounded rate and ntsc marks a fractional one: 29.97 gives 30 and TRUE,
		// 25 gives 25 and FALSE.
		rate.addElement("timebase").setText(String.valueOf(Math.round(fps)));
		rate.addElement("ntsc").setText(fps != Math.round(fps) ? "TRUE" : "FALSE");
	}

	/**
	 * FCP 7 XML（xmeml）序列：每个字幕块一个片段，引用对应的图片或字幕文件。
	 */
	private static Document xmeml(Vector<Block> blocks, File[] media) {
		XmlConfig config = XmlConfig.getXmlConfig();
		Document document = DocumentHelper.createDocument();
		document.addDocType("xmeml", null, null);
		Element sequence = document.addElement("xmeml").addAttribute("version", "4").addElement("sequence").addAttribute("id", "sequence-1");
		sequence.addElement("name").setText(config.getNAME());
		long end = 0;
		// The sequence lasts until the latest block end.
		for (Block b : blocks) end = Math.max(end, b.time_end);
		sequence.addElement("duration").setText(frames(end));
		addRate(sequence);
		Element video = sequence.addElement("media").addElement("video");
		Element sample = video.addElement("format").addElement("samplecharacteristics");
		sample.addElement("width").setText(String.valueOf(config.getVideoWidth()));
		sample.addElement("height").setText(String.valueOf(config.getVideoHeight()));
		// One video track per distinct layer, in ascending layer order; blocks keep their sorted
		// order inside each track.
		for (int layer : layers(blocks)) {
			Element track = video.addElement("track");
			for (int i = 0; i < blocks.size(); i++) {
				Block b = blocks.get(i);
				if (b.getLayer() != layer) continue;
				// Length is the difference of the frame-converted endpoints, so duration and out
				// agree with start and end on the frame grid.
				long length = Long.parseLong(frames(b.time_end)) - Long.parseLong(frames(b.time_start));
				// Ids use the block's index in the whole list, so they stay unique across tracks.
				Element clip = track.addElement("clipitem").addAttribute("id", "clipitem-" + (i + 1));
				clip.addElement("name").setText(media[i].getName());
				clip.addElement("duration").setText(String.valueOf(length));
				addRate(clip);
				clip.addElement("start").setText(frames(b.time_start));
				clip.addElement("end").setText(frames(b.time_end));
				clip.addElement("in").setText("0");
				clip.addElement("out").setText(String.valueOf(length));
				Element file = clip.addElement("file").addAttribute("id", "file-" + (i + 1));
				file.addElement("name").setText(media[i].getName());
				file.addElement("pathurl").setText(media[i].toURI().toString());
				addRate(file);
				Element fileSample = file.addElement("media").addElement("video").addElement("samplecharacteristics");
				fileSample.addElement("width").setText(String.valueOf(config.getVideoWidth()));
				fileSample.addElement("height").setText(String.valueOf(config.getVideoHeight()));
			}
		}
		return document;
	}

	/**
	 * Distinct layers in ascending order, one entry per track to create.
	 */
	private static Vector<Integer> layers(Vector<Block> blocks) {
		Vector<Integer> layers = new Vector<Integer>();
		for (Block b : blocks) {
			if (!layers.contains(b.getLayer())) layers.add(b.getLayer());
		}
		java.util.Collections.sort(layers);
		return layers;
	}

	private static String fcpxTime(long ms) {
		// Zero is written as "0s"; other times go through TimecodeUtils in FCPX form.
		return ms == 0 ? "0s" : TimecodeUtils.formatTime(ms, TimecodeUtils.TIMECODE_FCPX, XmlConfig.getXmlConfig().getFramerate());
	}

	/**
	 * FCPXML 的外壳：格式资源、事件、工程、序列和承载字幕的空隙（gap），返回 gap。
	 */
	private static Element fcpxmlSpine(Document document, String version, Vector<Block> blocks, Element[] resourcesOut) {
		XmlConfig config = XmlConfig.getXmlConfig();
		document.addDocType("fcpxml", null, null);
		Element root = document.addElement("fcpxml").addAttribute("version", version);
		Element resources = root.addElement("resources");
		// The single-element array returns the resources element alongside the gap that the method
		// returns.
		resourcesOut[0] = resources;
		// Format r1 is referenced by the sequence and by every image asset.
		resources.addElement("format").addAttribute("id", "r1")
				.addAttribute("frameDuration", TimecodeUtils.formatTime(0, TimecodeUtils.TIMECODE_FCPX, config.getFramerate()))
				.addAttribute("width", String.valueOf(config.getVideoWidth()))
				.addAttribute("height", String.valueOf(config.getVideoHeight()));
		long end = 0;
		for (Block b : blocks) end = Math.max(end, b.time_end);
		Element sequence = root.addElement("library").addElement("event").addAttribute("name", config.getNAME())
				.addElement("project").addAttribute("name", config.getNAME())
				.addElement("sequence").addAttribute("duration", fcpxTime(end)).addAttribute("format", "r1")
				.addAttribute("tcStart", "0s").addAttribute("tcFormat", "NDF");
		// All titles and images go inside one gap spanning the whole duration, positioned by
		// offset and stacked by lane.
		return sequence.addElement("spine").addElement("gap").addAttribute("name", "Gap").addAttribute("offset", "0s")
				.addAttribute("duration", fcpxTime(end)).addAttribute("start", "0s");
	}

	/**
	 * FCPXML 1.1：每个字幕块一个标题，使用选定的标题模板，轨道号作为 lane。
	 */
	private static Document fcpxmlTitles(Vector<Block> blocks) {
		XmlConfig config = XmlConfig.getXmlConfig();
		// The template row supplies the effect id, name and uid; each title refers to the effect
		// by the id in entry 0.
		String[] temp = XmlConfig.FcpxTitleTemp[config.getFcpxTitleTempIndex()];
		Document document = DocumentHelper.createDocument();
		Element[] resources = new Element[1];
		Element gap = fcpxmlSpine(document, "1.1", blocks, resources);
		resources[0].addElement("effect").addAttribute("id", temp[0]).addAttribute("name", temp[1]).addAttribute("uid", temp[2]);
		for (int i = 0; i < blocks.size(); i++) {
			Block b = blocks.get(i);
			// The block text is used both as the title's name attribute and as its displayed text.
			Element title = gap.addElement("title").addAttribute("lane", String.valueOf(b.getLayer()))
					.addAttribute("offset", fcpxTime(b.time_start)).addAttribute("ref", temp[0])
					.addAttribute("name", b.getText(false, "")).addAttribute("duration", fcpxTime(b.time_end - b.time_start))
					.addAttribute("start", "0s");
			// Each title's text-style ref tsN matches the text-style-def defined just after it,
			// one pair per block, using the configured font and size.
			title.addElement("text").addElement("text-style").addAttribute("ref", "ts" + (i + 1)).setText(b.getText(false, ""));
			title.addElement("text-style-def").addAttribute("id", "ts" + (i + 1)).addElement("text-style")
					.addAttribute("font", config.getStyle().getFontname())
					.addAttribute("fontSize", String.valueOf(config.getStyle().getFontsize()))
					.addAttribute("alignment", "center");
		}
		return document;
	}

	/**
	 * FCPXML 1.4：每个字幕块一张图片（asset），按时间放入序列。
	 */
	private static Document fcpxmlWithImages(Vector<Block> blocks, File[] media) {
		Document document = DocumentHelper.createDocument();
		Element[] resources = new Element[1];
		Element gap = fcpxmlSpine(document, "1.4", blocks, resources);
		for (int i = 0; i < blocks.size(); i++) {
			Block b = blocks.get(i);
			// Asset ids a1, a2, ... follow block order and match the ref on each video element.
			String id = "a" + (i + 1);
			resources[0].addElement("asset").addAttribute("id", id).addAttribute("name", media[i].getName())
					.addAttribute("src", media[i].toURI().toString()).addAttribute("start", "0s")
					.addAttribute("duration", "0s").addAttribute("hasVideo", "1").addAttribute("format", "r1");
			gap.addElement("video").addAttribute("ref", id).addAttribute("lane", String.valueOf(b.getLayer()))
					.addAttribute("offset", fcpxTime(b.time_start)).addAttribute("name", media[i].getName())
					.addAttribute("duration", fcpxTime(b.time_end - b.time_start)).addAttribute("start", "0s");
		}
		return document;
	}
}

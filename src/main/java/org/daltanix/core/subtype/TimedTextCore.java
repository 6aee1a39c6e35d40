/*
 * Builds an XML text stream from the visible subtitle blocks and saves it as .ttxt beside the
 * video. EncodeTTEXT fills alltime from the visible blocks and creates a fresh dom4j document with
 * a fixed header describing the text box, font and style. For each interval between consecutive
 * time nodes that has text, it adds a sample carrying the joined text at the interval start and a
 * single-space sample at its end. saveTtextFile writes the shared document, so it needs an encode
 * beforehand.
 */
package org.daltanix.core.subtype;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TimedTextCore {
	// alltime0,alltime1,layer2,label3
	private static String[][] alltime;

	/**
	 * Rebuilt on every EncodeTTEXT call and read by saveTtextFile; null until the first encode.
	 */
	private static Document document;

	public static void saveTtextFile() {
		// With no video path there is no export location, so the method returns without writing.
		if (DaltaNix.getDaltanix().videofile.equals(""))
			return;
		try {
			File videoFile = new File(DaltaNix.getDaltanix().videofile);
			String nameString = FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			File exportFolder = new File(videoFile.getParent(), nameString + "_Subtitle_Export");
			File subFile = new File(exportFolder, nameString + ".ttxt");

			Utils.writeXmlFile(subFile, document, "UTF-8");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void EncodeTTEXT() {
		// Row j mirrors block j. Only visible blocks on visible layers get values; the others
		// become null.
		alltime = new String[Timeline.getTimeline().getBlocks().size()][4];
		Timeline.getTimeline().refreshTimenodes();

		// 搜寻所有时间节点
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			if (!Timeline.getTimeline().getBlocks().get(i).isHidden()
					&& Timeline.getTimeline().layer_visiable[Timeline.getTimeline().getBlocks().get(i).getLayer()]) {// 块未被隐藏并且图层没有隐藏
				alltime[i][0] = Timeline.getTimeline().getBlocks().get(i).time_start + "";
				alltime[i][1] = Timeline.getTimeline().getBlocks().get(i).time_end + "";
				alltime[i][2] = Timeline.getTimeline().getBlocks().get(i).getLayer() + "";
				alltime[i][3] = Timeline.getTimeline().getBlocks().get(i).getText(false, "");
			} else {
				alltime[i] = null;
			}
		}
		// A new document on each call keeps repeated encodes from adding samples to an old tree.
		document = DocumentHelper.createDocument();
		document.add(DocumentHelper.createComment("本字幕由 Daltanix 1.1.1创建"));
		document.add(DocumentHelper.createComment("软件网址 subtitles.example"));
		Element root = document.addElement("TextStream").addAttribute("version", "1.1");
		// The width and height here and the TextBox bounds below are both 400 by 60. The Style
		// refers to its font by fontID 1, which has to match the FontTable entry.
		Element header = root.addElement("TextStreamHeader").addAttribute("width", "400").addAttribute("height", "60")
				.addAttribute("layer", "0").addAttribute("translation_x", "0").addAttribute("translation_y", "0");
		Element description = header.addElement("TextSampleDescription")
				.addAttribute("horizontalJustification", "center").addAttribute("verticalJustification", "bottom")
				.addAttribute("backColor", "0 0 0 0").addAttribute("verticalText", "no")
				.addAttribute("fillTextRegion", "no").addAttribute("continuousKaraoke", "no")
				.addAttribute("scroll", "None");
		Element font = description.addElement("FontTable");
		font.addElement("FontTableEntry").addAttribute("fontName", "Sans").addAttribute("fontID", "1");
		description.addElement("TextBox").addAttribute("top", "0").addAttribute("left", "0")
				.addAttribute("bottom", "60").addAttribute("right", "400");
		description.addElement("Style").addAttribute("styles", "Normal").addAttribute("fontID", "1")
				.addAttribute("fontSize", "18").addAttribute("color", "ff ff ff ff");

		// Each node pair gives one interval, so n nodes yield at most n-1 text samples plus their
		// blanks.
		for (int i = 0; i < Timeline.getTimeline().getTimenodes().size() - 1; i++) {
			String[] content = new String[Preference.getPreference().getTrack_max() + 1];
			long nt = Timeline.getTimeline().getTimenodes().get(i);
			long nxt = Timeline.getTimeline().getTimenodes().get(i + 1);
			for (int j = 0; j < Timeline.getTimeline().getBlocks().size(); j++) {
				// Coverage means start <= nt and nt+1 < end: a block 2000-4000 shows at node 2000
				// but not at node 3999.
				if (alltime[j] != null && nt + 1 > Long.parseLong(alltime[j][0])
						&& nt + 1 < Long.parseLong(alltime[j][1])) {
					// A later block on the same layer replaces an earlier one in that slot.
					content[Integer.parseInt(alltime[j][2])] = alltime[j][3];
				}
			}
			StringBuilder contentBuilder = new StringBuilder();
			// 字幕内容
			for (int n = 1; n < content.length; n++) {
				if (content[n] != null) {
					contentBuilder.append(content[n]).append(" ");
				}
			}
			// Because of the trim, empty or whitespace-only texts produce no samples.
			if (!contentBuilder.toString().trim().equals("")) {

				Element sample = root.addElement("TextSample");
				sample.addAttribute("sampleTime", TimecodeUtils.formatTime(nt, TimecodeUtils.TIMECODE_WEBVTT, 0));
				// xml:space="preserve" tells XML consumers to keep the text's whitespace,
				// including the lone space of the closing sample.
				sample.addAttribute("xml:space", "preserve");
				sample.addText(contentBuilder.toString().trim());

				// This single-space sample at nxt ends the text. When the next interval also has
				// text, a sample with the same time nxt follows right after it in the document.
				Element empty = root.addElement("TextSample");
				empty.addAttribute("sampleTime", TimecodeUtils.formatTime(nxt, TimecodeUtils.TIMECODE_WEBVTT, 0));
				empty.addAttribute("xml:space", "preserve");
				empty.addText(" ");

			}
		}
	}
}

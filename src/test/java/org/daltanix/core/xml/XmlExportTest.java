package org.daltanix.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.daltanix.TestApp;
import org.daltanix.core.Timeline;
import org.daltanix.graphics.PngUtils;
import org.daltanix.views.Block;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Export to editing software: each kind generated for two visible blocks and one hidden block,
 * then read back.
 */
public class XmlExportTest {

	static File dir;

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.start();
		dir = TestApp.tempDir("xml");
	}

	@Before
	public void twoVisibleBlocks() throws Exception {
		FileUtils.cleanDirectory(dir);
		XmlConfig config = XmlConfig.getXmlConfig();
		config.setPATH(dir.getAbsolutePath());
		config.setNAME("序列");
		config.setXmlFileNameString("subs");
		config.setFramerate(25f);
		config.setVideoWidth(320);
		config.setVideoHeight(180);
		config.setWritePngMeta(true);
		TestApp.onEdt(() -> {
			Timeline.getTimeline().clearAllBlocks();
			String[] texts = { "一 & <二>", "second", "hidden" };
			for (int i = 0; i < 3; i++) {
				Block b = new Block(texts[i]);
				b.time_start = 1000 + i * 2000;
				b.time_end = 2000 + i * 2000;
				b.setHidden(i == 2);
				Timeline.getTimeline().add_block(b, 1, false);
			}
			return null;
		});
	}

	static Document read(File f) throws Exception {
		return new SAXReader().read(f);
	}

	@Test
	public void fcp7XmlPlacesOnePngPerSubtitleWithItsText() throws Exception {
		File xml = XmlCore.generate(XmlCore.XML_TYPE.XML_PNG, null);
		assertEquals("subs_Subtitle_25.0p.xml", xml.getName());
		List<Element> clips = read(xml).getRootElement().element("sequence").element("media").element("video")
				.element("track").elements("clipitem");
		assertEquals(2, clips.size());
		assertEquals("25", clips.get(0).elementText("start"));
		assertEquals("50", clips.get(0).elementText("end"));
		assertEquals("75", clips.get(1).elementText("start"));
		File png = new File(new java.net.URI(clips.get(0).element("file").elementText("pathurl")));
		assertTrue(png.exists());
		JsonArray meta = PngUtils.readPngMetaViaJava(png);
		String text = null;
		String width = null;
		for (JsonElement e : meta) {
			String key = e.getAsJsonObject().get("key").getAsString();
			if (key.equals("TextContent")) text = StringEscapeUtils.unescapeJson(e.getAsJsonObject().get("value").getAsString());
			if (key.equals("width")) width = e.getAsJsonObject().get("value").getAsString();
		}
		assertEquals("一 & <二>", text);
		assertEquals("320", width);
	}

	@Test
	public void fcpxmlHasOneTitlePerSubtitleFromTheChosenTemplate() throws Exception {
		XmlConfig.getXmlConfig().setFcpxTitleTempIndex(0);
		File fcpxml = XmlCore.generate(XmlCore.XML_TYPE.FCPXML1_1, null);
		Element root = read(fcpxml).getRootElement();
		assertEquals("1.1", root.attributeValue("version"));
		assertEquals("Basic Title", root.element("resources").element("effect").attributeValue("name"));
		List<Element> titles = root.element("library").element("event").element("project").element("sequence")
				.element("spine").element("gap").elements("title");
		assertEquals(2, titles.size());
		assertEquals("2500/2500s", titles.get(0).attributeValue("offset"));
		assertEquals("2500/2500s", titles.get(0).attributeValue("duration"));
		assertEquals("r10", titles.get(1).attributeValue("ref"));
		assertEquals("second", titles.get(1).element("text").elementText("text-style"));
	}

	@Test
	public void fcpxmlWithImagesReferencesOnePngPerSubtitle() throws Exception {
		File fcpxml = XmlCore.generate(XmlCore.XML_TYPE.FCPXML1_4_PNG, null);
		Element root = read(fcpxml).getRootElement();
		assertEquals(2, root.element("resources").elements("asset").size());
		assertEquals(2, new File(dir, "subs_Subtitle_25.0p_PNG").listFiles().length);
	}

	@Test
	public void prtlTemplateTextIsReplacedPerSubtitle() throws Exception {
		String template = "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-16\" ?><Adobe_Root><TRString>模板</TRString></Adobe_Root>";
		File xml = XmlCore.generate(XmlCore.XML_TYPE.XML_PRTL, template);
		File[] prtl = new File(dir, "subs_Subtitle_25.0p_PRTL").listFiles();
		java.util.Arrays.sort(prtl);
		assertEquals(2, prtl.length);
		assertTrue(FileUtils.readFileToString(prtl[0], "UTF-16LE").contains("<TRString>一 &amp; &lt;二&gt;</TRString>"));
		assertEquals(2, read(xml).getRootElement().element("sequence").element("media").element("video").element("track")
				.elements("clipitem").size());
	}
}

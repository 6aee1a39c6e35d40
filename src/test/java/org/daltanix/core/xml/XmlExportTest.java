/*
 * Generates each editing-software export kind with XmlCore from a Timeline of two visible blocks
 * and one hidden one, parses the result with dom4j, and checks that only the visible blocks
 * appear, with their frame or second timings and their text. Each test starts from an emptied
 * output directory and the same XmlConfig settings. The last test opens the PNG editor from its
 * menu and checks that it edits an exported image's text metadata while refusing another program's
 * image.
 */
package org.daltanix.core.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
import com.google.gson.JsonObject;

/**
 * Export to editing software: each kind generated for two visible blocks and one hidden block,
 * then read back; and the PNG editor on an exported image.
 */
public class XmlExportTest {

	/**
	 * Output directory shared by every test and emptied before each.
	 */
	static File dir;

	@BeforeClass
	public static void startApp() throws Exception {
		TestApp.start();
		dir = TestApp.tempDir("xml");
	}

	@Before
	public void twoVisibleBlocks() throws Exception {
		// Cleared so the file counts in each output folder see only this test's files.
		FileUtils.cleanDirectory(dir);
		XmlConfig config = XmlConfig.getXmlConfig();
		config.setPATH(dir.getAbsolutePath());
		config.setNAME("序列");
		config.setXmlFileNameString("subs");
		// At 25 fps times convert to frames at 25 per second, and the output names carry this
		// rate.
		config.setFramerate(25f);
		config.setVideoWidth(320);
		config.setVideoHeight(180);
		// Text and size go into each PNG's metadata, which the PNG checks and the editor read.
		config.setWritePngMeta(true);
		TestApp.onEdt(() -> {
			Timeline.getTimeline().clearAllBlocks();
			String[] texts = { "一 & <二>", "second", "hidden" };
			for (int i = 0; i < 3; i++) {
				Block b = new Block(texts[i]);
				// Blocks at 1000–2000, 3000–4000 and 5000–6000 ms on track 1; the third is hidden
				// and must not be exported, and the first text holds &, < and > to test escaping.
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
		// The file name joins the configured name, a suffix and the frame rate.
		File xml = XmlCore.generate(XmlCore.XML_TYPE.XML_PNG, null);
		assertEquals("subs_Subtitle_25.0p.xml", xml.getName());
		List<Element> clips = read(xml).getRootElement().element("sequence").element("media").element("video")
				.element("track").elements("clipitem");
		assertEquals(2, clips.size());
		// 1000 ms at 25 fps is frame 25, 2000 ms frame 50, and the second block's 3000 ms frame
		// 75; the hidden block is absent, leaving two clips.
		assertEquals("25", clips.get(0).elementText("start"));
		assertEquals("50", clips.get(0).elementText("end"));
		assertEquals("75", clips.get(1).elementText("start"));
		// pathurl holds a file URI pointing at the clip's PNG.
		File png = new File(new java.net.URI(clips.get(0).element("file").elementText("pathurl")));
		assertTrue(png.exists());
		JsonArray meta = PngUtils.readPngMetaViaJava(png);
		String text = null;
		String width = null;
		for (JsonElement e : meta) {
			String key = e.getAsJsonObject().get("key").getAsString();
			// The stored text is JSON-escaped, so it is unescaped before comparing it with the
			// original.
			if (key.equals("TextContent")) text = StringEscapeUtils.unescapeJson(e.getAsJsonObject().get("value").getAsString());
			if (key.equals("width")) width = e.getAsJsonObject().get("value").getAsString();
		}
		assertEquals("一 & <二>", text);
		assertEquals("320", width);
	}

	@Test
	public void fcpxmlHasOneTitlePerSubtitleFromTheChosenTemplate() throws Exception {
		// Template 0 is the one named Basic Title in the effect resource.
		XmlConfig.getXmlConfig().setFcpxTitleTempIndex(0);
		File fcpxml = XmlCore.generate(XmlCore.XML_TYPE.FCPXML1_1, null);
		Element root = read(fcpxml).getRootElement();
		assertEquals("1.1", root.attributeValue("version"));
		assertEquals("Basic Title", root.element("resources").element("effect").attributeValue("name"));
		List<Element> titles = root.element("library").element("event").element("project").element("sequence")
				.element("spine").element("gap").elements("title");
		assertEquals(2, titles.size());
		// Times are rational seconds over 2500: 2500/2500s is one second, both the first block's
		// start and its length.
		assertEquals("2500/2500s", titles.get(0).attributeValue("offset"));
		assertEquals("2500/2500s", titles.get(0).attributeValue("duration"));
		// Each title points at its effect by ref and carries its plain text in text-style.
		assertEquals("r10", titles.get(1).attributeValue("ref"));
		assertEquals("second", titles.get(1).element("text").elementText("text-style"));
	}

	@Test
	public void fcpxmlWithImagesReferencesOnePngPerSubtitle() throws Exception {
		File fcpxml = XmlCore.generate(XmlCore.XML_TYPE.FCPXML1_4_PNG, null);
		Element root = read(fcpxml).getRootElement();
		// One image asset per visible block, and two files in the PNG folder.
		assertEquals(2, root.element("resources").elements("asset").size());
		assertEquals(2, new File(dir, "subs_Subtitle_25.0p_PNG").listFiles().length);
	}

	@Test
	public void prtlTemplateTextIsReplacedPerSubtitle() throws Exception {
		// A title template opening with a byte order mark and declared UTF-16; its TRString text
		// is replaced for each subtitle.
		String template = "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-16\" ?><Adobe_Root><TRString>模板</TRString></Adobe_Root>";
		File xml = XmlCore.generate(XmlCore.XML_TYPE.XML_PRTL, template);
		File[] prtl = new File(dir, "subs_Subtitle_25.0p_PRTL").listFiles();
		// Sorted by path so the first file is the first subtitle's, whose text must be XML-escaped
		// inside the template.
		java.util.Arrays.sort(prtl);
		assertEquals(2, prtl.length);
		assertTrue(FileUtils.readFileToString(prtl[0], "UTF-16LE").contains("<TRString>一 &amp; &lt;二&gt;</TRString>"));
		assertEquals(2, read(xml).getRootElement().element("sequence").element("media").element("video").element("track")
				.elements("clipitem").size());
	}

	/** The PNG editor's text field and buttons. */
	static <T> T find(PngEditorDialog editor, Class<T> type, String text) throws Exception {
		// Returns the first component of the type whose button text equals text, or simply the
		// first of the type when text is null; a non-null text needs a button type, since it is
		// cast to AbstractButton.
		return TestApp.onEdt(() -> {
			for (T c : TestApp.all(editor, type))
				if (text == null || text.equals(((javax.swing.AbstractButton) c).getText())) return c;
			return null;
		});
	}

	@Test
	public void pngEditorRewritesTheTextOfAnExportedImageOnly() throws Exception {
		XmlCore.generate(XmlCore.XML_TYPE.XML_PNG, null);
		// The first image in the export folder, holding the first block's text.
		File exported = new File(dir, "subs_Subtitle_25.0p_PNG/subs_Subtitle_25.0p_0001.png");
		// Another program's PNG with a text entry of its own.
		File photo = new File(dir, "photo.png");
		// A PNG whose metadata holds only a date:create entry and no TextContent, as another
		// program would write it.
		JsonObject meta = new JsonObject();
		JsonArray entries = new JsonArray();
		JsonObject date = new JsonObject();
		date.addProperty("key", "date:create");
		date.addProperty("value", "2026-12-17T10:00:00+00:00");
		entries.add(date);
		meta.add("array", entries);
		PngUtils.writePngFileViaJava(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_ARGB), photo, meta);

		TestApp.clickMenu("实用工具", "编辑单张PNG图片中的文字");
		PngEditorDialog editor = (PngEditorDialog) TestApp.waitForWindow(PngEditorDialog.class);
		JButton open = find(editor, JButton.class, "打开PNG文件");
		JButton save = find(editor, JButton.class, "保存文件");
		JTextField text = find(editor, JTextField.class, null);
		try {
			SwingUtilities.invokeLater(open::doClick);
			TestApp.answerFileDialog(photo);
			// The refusal comes in a message box closed with 确定, and save stays disabled.
			TestApp.clickDialogButton("确定");
			assertFalse("another program's image is refused", TestApp.onEdt(() -> save.isEnabled()));

			SwingUtilities.invokeLater(open::doClick);
			TestApp.answerFileDialog(exported);
			// An exported image enables save and shows its text unescaped.
			assertTrue(TestApp.waitFor(() -> TestApp.onEdt(() -> save.isEnabled()), 10));
			assertEquals("一 & <二>", TestApp.onEdt(() -> text.getText()));
			// The edited text is written back JSON-escaped into the image's TextContent entry.
			TestApp.onEdt(() -> { text.setText("改过"); save.doClick(); return null; });
			String saved = null;
			for (JsonElement e : PngUtils.readPngMetaViaJava(exported))
				if (e.getAsJsonObject().get("key").getAsString().equals("TextContent")) saved = e.getAsJsonObject().get("value").getAsString();
			assertEquals("改过", StringEscapeUtils.unescapeJson(saved));

			// A refused image after an editable one is not overwritten by the save button.
			byte[] photoBytes = FileUtils.readFileToByteArray(photo);
			// The photo's bytes are read before it is opened again and compared after save is
			// clicked.
			SwingUtilities.invokeLater(open::doClick);
			TestApp.answerFileDialog(photo);
			TestApp.clickDialogButton("确定");
			TestApp.onEdt(() -> { save.doClick(); return null; });
			assertArrayEquals(photoBytes, FileUtils.readFileToByteArray(photo));
		} finally {
			// Disposed even when an assertion fails, so the dialog does not stay open for later
			// tests.
			TestApp.onEdt(() -> { editor.dispose(); return null; });
		}
	}
}

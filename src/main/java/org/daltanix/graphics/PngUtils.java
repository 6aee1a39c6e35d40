/*
 * Stores and recovers PNG tEXt entries as a JSON array of {"key","value"} objects through the JDK
 * ImageIO PNG plugin's native metadata tree. readPngMetaViaJava puts width and height entries
 * ahead of the text entries it finds. writePngFileViaJava writes only the entries it is given, so
 * a read result holds two more entries than the file's text chunks.
 */
package org.daltanix.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * PNG 元数据（tEXt 段）的读写，用 javax.imageio 实现。元数据为 {"key":…,"value":…} 的数组。
 */
public class PngUtils {

	/**
	 * The tree read and merged under this name uses the plugin's chunk names, such as tEXt and
	 * tEXtEntry.
	 */
	private static final String FORMAT = "javax_imageio_png_1.0";

	/**
	 * 读出 PNG 的 tEXt 元数据，并附上图片的 width/height；没有导出时写入的 TextContent 条目时返回 null。
	 */
	public static JsonArray readPngMetaViaJava(File png) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(png)) {
			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("png");
			ImageReader reader = readers.next();
			reader.setInput(in, true);
			IIOMetadata metadata = reader.getImageMetadata(0);
			JsonArray array = new JsonArray();
			array.add(entry("width", String.valueOf(reader.getWidth(0))));
			array.add(entry("height", String.valueOf(reader.getHeight(0))));
			boolean hasText = false;
			// Each top-level tEXt node holds tEXtEntry children, and each child becomes one entry,
			// in file order, after width and height.
			Node root = metadata.getAsTree(FORMAT);
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!n.getNodeName().equals("tEXt")) continue;
				for (Node t = n.getFirstChild(); t != null; t = t.getNextSibling()) {
					IIOMetadataNode text = (IIOMetadataNode) t;
					array.add(entry(text.getAttribute("keyword"), text.getAttribute("value")));
					// A single entry keyed exactly TextContent (case-sensitive) is enough for the
					// array to be returned.
					hasText |= text.getAttribute("keyword").equals("TextContent");
				}
			}
			reader.dispose();
			// Without such an entry the whole array, width and height included, is dropped and
			// null is returned.
			return hasText ? array : null;
		}
	}

	private static JsonObject entry(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("value", value);
		return o;
	}

	/**
	 * 把图片写成 PNG（覆盖 out），meta 的 "array" 中每一项写成一个 tEXt 条目。
	 */
	public static void writePngFileViaJava(BufferedImage img, File out, JsonObject meta) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		// Starting from the writer's default metadata for this image's type keeps the header
		// chunks consistent with the pixels.
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
		IIOMetadataNode text = new IIOMetadataNode("tEXt");
		// meta must hold an "array" of objects with string "key" and "value" members, and each one
		// becomes a tEXtEntry in array order.
		for (JsonElement e : meta.getAsJsonArray("array")) {
			IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
			entry.setAttribute("keyword", e.getAsJsonObject().get("key").getAsString());
			entry.setAttribute("value", e.getAsJsonObject().get("value").getAsString());
			text.appendChild(entry);
		}
		IIOMetadataNode root = new IIOMetadataNode(FORMAT);
		root.appendChild(text);
		metadata.mergeTree(FORMAT, root);
		// The target is deleted first so the stream writes a new file rather than writing over the
		// old one.
		out.delete();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(stream);
			writer.write(new IIOImage(img, null, metadata));
		}
		writer.dispose();
	}
}

/*
 * Holds export settings in one shared instance: output folder and base name, frame rate, video
 * size, whether PNG metadata is written, the subtitle style, the preview text and the chosen row
 * of the title template table. The constructor is private, so callers reach the instance only
 * through getXmlConfig, and every setter change is seen by all readers. The constructor loads a
 * fixed default style string and then replaces the font name depending on the operating system.
 * setPATH and setXmlFileNameString normalize their input, and getNAME and getXmlFileNameString
 * fill in a default name lazily.
 */
package org.daltanix.core.xml;

import java.io.File;

import org.daltanix.core.ass.V4PlusStyle;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class XmlConfig {
	/**
	 * Created eagerly when the class loads, so the default style and the operating system check
	 * run only once.
	 */
	private static final XmlConfig XML_CONFIG = new XmlConfig();
	
	public static XmlConfig getXmlConfig() {
		return XML_CONFIG;
	}
	
	private String PATH = "/Users/sample/Desktop/sandbox/subtest/";
	private String NAME;
	private String xmlFileNameString;
	private float framerate = (float) 25.0;
	private int videoWidth = 1920;
	private int videoHeight = 1080;
	private boolean writePngMeta = true;
	private V4PlusStyle style = new V4PlusStyle("ForXmlExportStyle");
	private String previewText = "[Arctime渲染效果]";
	/**
	 * Sizes written as WIDTHxHEIGHT strings; index 0 holds a label rather than a size.
	 */
	public static final String[] ResolutionPreset = new String[] {
			"其它", "4096x2160", "3840x2160", "2560x1440", "2048x1152", "2048x1080", "2048x1024",
			"1920x1080", "1280x720", "1024x576", "960x540", 
			"720x576", "720x480", "640x480", "640x360", 
	};
	/**
	 * Each row holds an id, a template name, a path, a display label and a yes/no flag;
	 * fcpxTitleTempIndex selects a row.
	 */
	public static final String[][] FcpxTitleTemp = new String[][] {
		{"r10", "Basic Title", ".../Titles.localized/Bumper:Opener.localized/Basic Title.localized/Basic Title.moti", "基本居中-无淡入淡出", "no"},
		{"r11", "Custom", ".../Titles.localized/Build In:Out.localized/Custom.localized/Custom.moti", "自定义-无淡入淡出", "no"},
		{"r12", "Middle", ".../Titles.localized/Lower Thirds.localized/Middle.localized/Middle.moti", "中间偏下-带淡入淡出", "yes"},
		{"r13", "Basic Lower Third", ".../Titles.localized/Lower Thirds.localized/Basic Lower Third.localized/Basic Lower Third.moti", "左下角-无淡入淡出", "yes"},
		{"r14", "Right", ".../Titles.localized/Lower Thirds.localized/Right.localized/Right.moti", "右下角-带淡入淡出", "no"},
		{"r15", "Fade", ".../Titles.localized/Build In:Out.localized/Fade.localized/Fade.moti", "逐字淡入淡出", "no"},
		{"r16", "Scale", ".../Titles.localized/Build In:Out.localized/Scale.localized/Scale.moti", "逐字缩放", "no"},
		{"r17", "Boogie Lights", ".../Titles.localized/Build In:Out.localized/Boogie Lights.localized/Boogie Lights.moti", "闪瞎双眼", "no"},
	};
	/**
	 * Defaults to the third row, the one with id r12.
	 */
	private int fcpxTitleTempIndex = 2;
	private XmlConfig() {
		String defaultXmlStyleString = "Style: ForXmlExportStyle,Hiragino Sans GB,48,&H00FFFFFF,&H000000FF,&H0F141414,&H870A0A0A,0,0,0,0,100.0,100.0,0.0,0.0,1,2.3983738,2.0325203,2,200,200,110,1";
		style.setAllPropertyFromString(defaultXmlStyleString, false);
		// When neither check is true, the font name from the default style string stays.
		if (RuntimeUtil.isWindows())
			style.setFontname("微软雅黑");
		else if (RuntimeUtil.isNix())
			style.setFontname("Droid Sans Fallback");
	}

	public float getFramerate() {
		return framerate;
	}
	public void setFramerate(float framerate) {
		this.framerate = framerate;
	}
	public int getVideoWidth() {
		return videoWidth;
	}
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
	public int getVideoHeight() {
		return videoHeight;
	}
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}


	public V4PlusStyle getStyle() {
		return style;
	}
	public void setStyle(V4PlusStyle style) {
		this.style = style;
	}

	public String getPreviewText() {
		return previewText;
	}
	public void setPreviewText(String text) {
		previewText = text;
	}

	public String getNAME() {
		// The default name is stored on first read, so later reads return it until setNAME
		// replaces it.
		if (NAME == null)
			NAME = "XML字幕序列";
		return NAME;
	}
	public void setNAME(String name) {
		this.NAME = name;
	}
	public String getPATH() {
		return PATH;
	}
	public void setPATH(String path) {
		// Ensures PATH ends with the platform separator, so a file name can be appended to it
		// directly.
		if (!path.endsWith(File.separator))
			path = path + File.separator;
		PATH = path;
	}
	public String getXmlFileNameString() {
		// For example, with no name set and a frame rate of 25.0, this returns the default name
		// followed by _Subtitle_25.0p, because float concatenation keeps the .0.
		if (xmlFileNameString == null)
			xmlFileNameString = getNAME();
		return xmlFileNameString + "_Subtitle_" + framerate + "p";
	}
	public void setXmlFileNameString(String fileName) {
		// Cuts everything from the first _Subtitle_ onward, so passing back a value from
		// getXmlFileNameString, such as Clip_Subtitle_25.0p, stores just Clip and the suffix is
		// not doubled.
		if (fileName.contains("_Subtitle_"))
			fileName = fileName.substring(0, fileName.indexOf("_Subtitle_"));
		this.xmlFileNameString = fileName;
	}
	public boolean isWritePngMeta() {
		return writePngMeta;
	}
	public void setWritePngMeta(boolean writePngMeta) {
		this.writePngMeta = writePngMeta;
	}
	public int getFcpxTitleTempIndex() {
		return fcpxTitleTempIndex;
	}
	public void setFcpxTitleTempIndex(int fcpxTitleTempIndex) {
		// No range check is made; any index is stored as given.
		this.fcpxTitleTempIndex = fcpxTitleTempIndex;
	}
}

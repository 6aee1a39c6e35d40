/*
 * Writes the text of every timeline block, one per line, with no timing, after sorting the blocks.
 * EncodePlainText fills textBuilder, and savePlainTextFile then writes it with a BOM in the given
 * encoding beside the loaded video, so the encode must come first.
 */
package org.daltanix.core.subtype;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.utils.Utils;

/*

	纯文本格式说明：
	
	这个文件格式只保存字幕文字内容，按区块排序后逐行写入
	
*/
public class PlainTextCore {

	/**
	 * Public and replaced on each EncodePlainText call; it is null until the first encode.
	 */
	public static StringBuilder textBuilder;	

	//保存到本地文件
	public static void savePlainTextFile(String encoding) {
		// Returns without writing when no video is loaded.
		if(DaltaNix.getDaltanix().videofile.equals("")) return;
		File f;
		try {
			File newVideo=new File(DaltaNix.getDaltanix().videofile);
			String basename=FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			String subtitleFolder=basename+"_Subtitle_Export";
			File SubtitleEncoreDir=new File(newVideo.getParent(),subtitleFolder);
			f=new File(SubtitleEncoreDir,basename+"[TXT].txt");		
			Utils.writeFileWithBom(f,textBuilder.toString().replace("\n", "\r\n"),encoding);
		}catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	
	//编码Plain Text格式
	public static void EncodePlainText() {

		textBuilder=new StringBuilder();
		
		// Sorts the timeline's own block list in place, so every other user of getBlocks() sees
		// the new order too.
		Collections.sort(Timeline.getTimeline().getBlocks());
		
		//逐个写入区块的文本
		for(int i=0;i<Timeline.getTimeline().getBlocks().size();i++) {
					// There is no hidden or layer check here, so every block's text is written,
					// including empty ones as blank lines.
					textBuilder.append(Timeline.getTimeline().getBlocks().get(i).getText(false, "")).append("\n");
		}
	}
	
}

/*
 * Brings SRT subtitles into the timeline and turns visible timeline blocks back into SRT text.
 * Every import path ends in selectGroup and then DecodeSrt: the preview dialog, a silent read with
 * a given encoding, a raw string, or an ASS file that ffmpeg converts on a background thread.
 * DecodeSrt cuts the text into cues and adds one Block per non-empty text line. EncodeSrt rebuilds
 * the shared srtBuilder, and saveSrtFile writes whatever EncodeSrt last built, so EncodeSrt has to
 * run first.
 */
package org.daltanix.core.srt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.utils.FFMPEGUtils;
import org.daltanix.utils.Utils;
import org.daltanix.views.Block;
import org.daltanix.views.ImportFilePreview;
import org.daltanix.views.TimelinePane;

public class SRTCore {
	/**
	 * One row per timeline block, in getBlocks order, holding start, end, layer and text; a row is
	 * null when its block is hidden or its layer is not visible.
	 */
	private static String[][] alltime;
	/**
	 * Holds the SRT text from the most recent EncodeSrt call, which saveSrtFile reads.
	 */
	private static StringBuilder srtBuilder;

	/** 导出srt字幕文件 */
	public static void saveSrtFile(String extension, String encoding) {
		// The output folder is derived from the video path, so nothing is exported without one.
		if (DaltaNix.getDaltanix().videofile.equals("")) return;
		try {
			File videoFile = new File(DaltaNix.getDaltanix().videofile);
			String nameString = FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			File exportFolder = new File(videoFile.getParent(), nameString + "_Subtitle_Export");
			// For /v/movie.mp4 with extension srt, the target is
			// /v/movie_Subtitle_Export/movie.srt. Line breaks become \r\n before writing.
			File subFile = new File(exportFolder, nameString + "." + extension);
			//如果编码为UTF-8_BOM，则需要额外处理
			if(encoding.contains("BOM"))Utils.writeFileWithBom(subFile, srtBuilder.toString().replace("\n", "\r\n"), "UTF-8");
			else Utils.writeFile(subFile, srtBuilder.toString().replace("\n", "\r\n"), encoding);
		} catch (IOException e) {
			// Wrapping in UncheckedIOException lets callers avoid declaring IOException.
			throw new UncheckedIOException(e);
		}
	}

	/** 导入srt字幕文件 */
	public static void readSrtFile(File srtFile) {

		ImportFilePreview ifp = new ImportFilePreview(srtFile, ".srt", "选择SRT字幕文件");
		ifp.setTitle("导入SRT数据-文件内容预览");
		ifp.setInfoTooltip(
				"<html>在导入文本类型的文件时，预览内容并选择合适的编码"+
				"<br>由于SRT文件也属于文本类型，所以选择正确的编码即可消除乱码"+
				"<br><font color=\"#666666\">·一般情况下自动检测就很准确" +
				"<br>·如有异常可按顺序尝试其他编码" +
				"<br>·当预览框中的内容全部显示正确时，即可单击继续按钮" +
				"<br>·注意，不要轻易修改这里的内容，除非你对SRT格式非常熟悉</font></html>");
		ifp.setVisible(true);

		String srtContent = ifp.getText();

		// Empty preview text skips both the group prompt and decoding.
		if (!"".equals(srtContent)) {
			int togint = SRTCore.selectGroup();
			if (togint != -1) SRTCore.DecodeSrt(srtContent, togint);
		}
	}

	/**
	 * 导入srt字符串
	 * @param in srt字符串
	 */
	public static void importSrtString(String in) {
		if(StringUtils.isEmpty(in)) return;

		int togint = SRTCore.selectGroup();

		if(togint!=-1)SRTCore.DecodeSrt(in,togint);
	}
	
	/** 以静默模式导入srt字幕文件 */
	public static void readSrtFileSilent(File srtFile,String encoding) {
		
		try {

			String srtContent = Utils.readFile(srtFile, encoding);

			//只用\r换行的内容统一换成\n
			if (srtContent.contains("\r") && !srtContent.contains("\n"))
				srtContent = srtContent.replace("\r", "\n");
			// After lone-\r files have been turned into \n, the remaining \r of each \r\n pair is
			// dropped, so both "a\rb" and "a\r\nb" end up as "a\nb".
			srtContent =srtContent.replace("\r", "");

			if (!"".equals(srtContent)) {
				int togint = SRTCore.selectGroup();
				if(togint!=-1)SRTCore.DecodeSrt(srtContent,togint);
			}

		} catch (IOException e) {
			// A read failure is only printed, and no group is asked for.
			e.printStackTrace();
		}
	}

	
	/** 解析SRT字幕 */
	private static void DecodeSrt(String srtin, int group) {
		
		// Stripping \r here keeps the offsets computed from the split lines (length plus one \n
		// each) aligned with positions in srtin.
		srtin =srtin.replace("\r", "");
		
		ArrayList<String> srtBlock = new ArrayList<String>();
		String[] allline = srtin.split("\n");

		// pre is where the current cue starts in srtin; curr is where the next cue starts.
		int pre=0;
		int curr=100;
		
		int total=0;
		boolean firstnode=true;
		
		for (int i = 0; i < allline.length; i++) {
			
			// total is the offset just past line i, counting its \n.
			total+=allline[i].length()+1;
			//时间轴行：时间各段之间允许 : ; , . 作分隔，箭头两侧允许空格或制表符，前一行须为序号
			if (allline[i].matches("\\d{2}[:;,\\.]\\d{2}[:;,\\.]\\d{2}[:;,\\.]\\d{3}[ \\t]-->[ \\t]\\d{2}[:;,\\.]\\d{2}[:;,\\.]\\d{2}[:;,\\.]\\d{3}.*")
					&& i > 0 && formatInt(allline[i-1])!=null) {

				// Steps back over the timing line and the index line. For "1\n00:00:01,000 -->
				// 00:00:02,000\nHi\n\n2\n…", the first timing line gives total 32 and curr
				// 32-29-1-2=0. The second gives 36, which is the offset of "2".
				curr=total - allline[i].length() - allline[i-1].length()-2;
				// The first cue only moves pre, so any text before the first index line is
				// dropped.
				if (!firstnode) {
					srtBlock.add(srtin.substring(pre, curr));
				}else {
					firstnode=false;
				}
				pre=curr;
			}
		}
		// The last cue runs to the end of the text; with no timing line found, the whole text
		// forms one block.
		srtBlock.add(srtin.substring(pre));

		Logger.disp("SRT数据量：" + srtBlock.size());

		long start = 0, end = 1, max = 1;
		for (int i = 0; i < srtBlock.size(); i++) {
			String[] lines = srtBlock.get(i).split("\n");
			// The fixed substrings below assume "HH:MM:SS,mmm --> HH:MM:SS,mmm", with the end time
			// at offsets 17 to 29.
			if (lines.length < 2 || lines[1].length() < 29) continue;

			start = TimecodeUtils.decodeTime(lines[1].substring(0, 12),TimecodeUtils.TIMECODE_SRT,0.0F);
			end = TimecodeUtils.decodeTime(lines[1].substring(17, 29),TimecodeUtils.TIMECODE_SRT,0.0F);
			if (start == -1 || end == -1) continue;
			// max later sets the timeline length in seconds when the video length is 0, as
			// max/1000+5; for example, 62500 ms gives 67.
			if (end > max) max = end;
			// The first text line goes to layer 1, and line j goes to layer j-1. Blank lines are
			// skipped but still take up a layer number. Extra lines become children only when the
			// first line is non-empty.
			if (lines.length >= 3) {
				Block firstblock = null;
				if (!lines[2].equals("")) {
					firstblock = new Block(lines[2]);
					firstblock.time_start = start;
					firstblock.time_end = end;
					firstblock.group = group;

					firstblock.getStyleIns().decoFormatFromText("SRT");

					Timeline.getTimeline().add_block(firstblock, 1, false);
				}
				if (lines.length > 3) {
					for (int j = 3; j < lines.length; j++) {
						if (!lines[j].equals("")) {
							Block newblock = new Block(lines[j]);
							newblock.time_start = start;
							newblock.time_end = end;
							newblock.group = group;

							newblock.getStyleIns().decoFormatFromText("SRT");
							Timeline.getTimeline().add_block(newblock, j - 1, false);
							if (firstblock != null) firstblock.addChild(newblock);
						}
					}
				}
			}
		}

		// 设定时间轴长度
		if(DaltaNix.getDaltanix().videolength==0)Timeline.getTimeline().time_total = (int) (max / 1000)+5;

		TimelinePane.getTLPane().refreshALL();
	}

	/** 生成SRT字幕文本 */
	public static void EncodeSrt() {

		// Rows share indexes with getBlocks, so row j describes block j.
		alltime = new String[Timeline.getTimeline().getBlocks().size()][4];
		// The node list is refreshed before the loop below reads it.
		Timeline.getTimeline().refreshTimenodes();
		srtBuilder=new StringBuilder();

		// 把所有的start和end都分离并且放在二维数组里面去
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			if (!Timeline.getTimeline().getBlocks().get(i).isHidden()
					&& Timeline.getTimeline().layer_visiable[Timeline.getTimeline().getBlocks().get(i).getLayer()]) {
				alltime[i][0] = Timeline.getTimeline().getBlocks().get(i).time_start + "";
				alltime[i][1] = Timeline.getTimeline().getBlocks().get(i).time_end + "";
				alltime[i][2] = Timeline.getTimeline().getBlocks().get(i).getLayer() + "";
				alltime[i][3] = Timeline.getTimeline().getBlocks().get(i).getText(true,"SRT");
			} else {
				alltime[i] = null;
			}
		}

		// 按时间节点逐段生成字幕
		String[] content;
		int index = 1;
		// Each pair of neighbouring time nodes is a candidate cue running from nt to nxt.
		for (int i = 0; i < Timeline.getTimeline().getTimenodes().size() - 1; i++) {
			// Slots are indexed by layer; slot 0 is never output because the loop below starts at
			// 1.
			content = new String[Preference.getPreference().getTrack_max() + 1];
			long nt = Timeline.getTimeline().getTimenodes().get(i);
			long nxt = Timeline.getTimeline().getTimenodes().get(i + 1);
			for (int j = 0; j < Timeline.getTimeline().getBlocks().size(); j++) {
				if (alltime[j] == null) continue;
				// A block counts when nt+1 lies strictly inside it. For a block from 1000 to 3000,
				// node 1000 matches and node 3000 does not. A later block on the same layer
				// overwrites an earlier one.
				if (nt + 1 > Long.parseLong(alltime[j][0]) && nt + 1 < Long.parseLong(alltime[j][1])) {
					content[Integer.parseInt(alltime[j][2])] = alltime[j][3];
				}
			}

			StringBuilder contentBuilder = new StringBuilder();
			for (int n = 1; n < content.length; n++) {
				if (content[n] != null) {
					// An empty text becomes a single space, so it does not produce a blank line,
					// which ends a cue in SRT.
					if (content[n].equals("")) contentBuilder.append(" ");
					
					contentBuilder.append(content[n]).append("\n");
				}
			}
			// Segments with no text are skipped and do not use up an index, so numbering stays
			// consecutive.
			if (!contentBuilder.toString().equals("")) {
				srtBuilder.append(index + "\n");
				srtBuilder.append(TimecodeUtils.formatTime(nt, TimecodeUtils.TIMECODE_SRT, 0.0F) + " --> " + TimecodeUtils.formatTime(nxt, TimecodeUtils.TIMECODE_SRT, 0.0F) + "\n");
				srtBuilder.append(contentBuilder.toString() + "\n");
				index++;
			}
		}
	}

	/**
	 * 选择分组
	 * @return 选择的分组编号，-1表示取消操作。
	 */
	public static int selectGroup(){
		int togint = -1;
		String avgps[] = { "1", "2", "3", "4", "5" };
		String tog = (String) JOptionPane.showInputDialog(null, "选择将字幕导入的分组","选择分组", JOptionPane.PLAIN_MESSAGE, null, avgps, "1");
		// The choices are fixed digits, so parsing succeeds; cancelling returns null and leaves
		// -1.
		if (tog != null) togint = Integer.parseInt(tog);
		return togint;
	}

	/** 判断到底是不是数字 */
	public static Integer formatInt(String s) {
		if (s == null) return null;
		try {
			// DecodeSrt uses this to recognise index lines; any unparsable string returns null.
			return new Integer(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	//导入ASS字幕
	public static void importAss(File assFile) {
		// The ffmpeg conversion runs on its own thread.
		new TranscodeToSrt(assFile).start();
	}

	/**
	 * 将ASS格式的字幕转码成SRT格式的字幕
	 */
	static class TranscodeToSrt extends Thread{
		File assFile;

		public TranscodeToSrt(File assFile){
			this.assFile=assFile;
		}

		@Override
		public void run(){
			// Temporary files have fixed names under tmpdir/Daltanix and are overwritten on each
			// import.
			File temputfass=new File(FilenameUtils.concat(System.getProperty("java.io.tmpdir"),"Daltanix"),"daltanix-temp.utf8.ass");

			ImportFilePreview ifp = new ImportFilePreview(assFile, ".ass", "选择ASS字幕文件");
			ifp.setTitle("导入ASS字幕-文件内容预览");
			ifp.setInfoTooltip(
					"<html>在导入文本类型的文件时，预览内容并选择合适的编码" +
							"<br>由于ASS文件也属于文本类型，所以选择正确的编码即可消除乱码" +
							"<br><font color=\"#666666\">·一般情况下自动检测就很准确" +
							"<br>·如有异常可按顺序尝试其他编码" +
							"<br>·当预览框中的内容全部显示正确时，即可单击继续按钮" +
							"<br>·注意，不要轻易修改这里的内容，除非你对ASS格式非常熟悉</font></html>");
			ifp.setVisible(true);

			String assContent = ifp.getText();

			if(!"".equals(assContent)) {
				try {
					// Re-saving as UTF-8 makes the -sub_charenc UTF-8 flag match, whatever
					// encoding was chosen in the preview.
					Utils.writeFile(temputfass,assContent,"UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				File tempsrt=new File(FilenameUtils.concat(System.getProperty("java.io.tmpdir"),"Daltanix"),"daltanix-temp.srt");

				ProcessBuilder builder=new ProcessBuilder(FFMPEGUtils.getFFmpegFileFullPath(),"-sub_charenc","UTF-8",
						"-i",temputfass.getAbsolutePath(),
						"-scodec","subrip","-y",
						tempsrt.getAbsolutePath());

				// Merging stderr into stdout lets a single reader drain all of ffmpeg's output.
				builder.redirectErrorStream(true);
				try {
					Process process=builder.start();

					InputStreamReader isr = new InputStreamReader(process.getInputStream(), "UTF-8");
					BufferedReader reader= new BufferedReader (isr);

					String in="";
					boolean extract_done=false;
					while((in = reader.readLine()) != null){
						// The conversion counts as done only if some output line contains both
						// phrases.
						if(in.contains("global headers")&&in.contains("muxing overhead")) extract_done=true;
					}

					process.destroy();
					// importSrtString asks for a group, then decodes the converted text.
					if(extract_done)SRTCore.importSrtString(Utils.readFile(tempsrt,"UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

}

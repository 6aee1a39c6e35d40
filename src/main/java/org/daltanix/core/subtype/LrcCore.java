/*
 * Builds an LRC lyric text from the timeline and writes it as UTF-8 beside the loaded video.
 * EncodeLrc copies visible blocks into alltime, then walks consecutive timenode pairs. For each
 * pair it writes a line tagged with the segment's start and end times, followed by the spanning
 * texts joined by "|". saveLrcFile writes lrcBuilder, so it must follow EncodeLrc.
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

//核心功能：对字幕文件进行lrc格式的编码
public class LrcCore {

	//区块里的时间和文本参数
	private static String[][] alltime;

	
	/**
	 * Public and replaced on each EncodeLrc call; saveLrcFile reads it as it stands.
	 */
	public static StringBuilder lrcBuilder;
	


	//保存到本地文件
	public static void saveLrcFile() {
		// Skips saving when no video is loaded, since the target folder comes from the video path.
		if(DaltaNix.getDaltanix().videofile.equals("")) return;
		
		File f;
		try {
			File newVideo=new File(DaltaNix.getDaltanix().videofile);
			String basename=FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			String subtitleFolder=basename+"_Subtitle_Export";
			File SubtitleEncoreDir=new File(newVideo.getParent(),subtitleFolder);
			f=new File(SubtitleEncoreDir,basename+".lrc");		
			Utils.writeFile(f,lrcBuilder.toString().replace("\n", "\r\n"),"UTF-8");
		}catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	
	//编码lrc格式
	
	public static void EncodeLrc() {
		//区块里的时间和文本参数
		alltime=new String[Timeline.getTimeline().getBlocks().size()][4];	
		//刷新timenode数组
		Timeline.getTimeline().refreshTimenodes();	
		
		// The output opens with a [by:...] tag naming the software, before any timed line.
		lrcBuilder=new StringBuilder("[by:Daltanix"+"字幕软件 ").append("1.1.1").append("]\n");

		//储存区块的相关信息
		for(int i=0;i<Timeline.getTimeline().getBlocks().size();i++) {
			if(!Timeline.getTimeline().getBlocks().get(i).isHidden() && Timeline.getTimeline().layer_visiable[Timeline.getTimeline().getBlocks().get(i).getLayer()]) {
				alltime[i][0]=Timeline.getTimeline().getBlocks().get(i).time_start+"";
				alltime[i][1]=Timeline.getTimeline().getBlocks().get(i).time_end+"";
				alltime[i][2]=Timeline.getTimeline().getBlocks().get(i).getLayer()+"";
				alltime[i][3]=Timeline.getTimeline().getBlocks().get(i).getText(false,"");
			}else {
				alltime[i]=null;
			}
		}
				
		//在每个时间点后面，检测哪些值存在
		for(int i=0;i<Timeline.getTimeline().getTimenodes().size()-1;i++) {
			//初始化 把所有的轨道都设置为null
			String[] content=new String[Preference.getPreference().getTrack_max()+1];
			//输入每个时间上的轨道
			long nt=Timeline.getTimeline().getTimenodes().get(i);//本次时间
			long nxt=Timeline.getTimeline().getTimenodes().get(i+1);//下次时间		
					
			//在当前时间中放入字幕
			for(int j=0;j<Timeline.getTimeline().getBlocks().size();j++) {
				if(alltime[j]!=null) {
					// A block is included when node+1 is strictly inside its start and end, so a
					// block ending exactly at a node is left out of the next segment.
					if(nt+1>Long.parseLong(alltime[j][0]) && nt+1<Long.parseLong(alltime[j][1])) {
						//获取轨道信息
						content[Integer.parseInt(alltime[j][2])]=alltime[j][3];
					}
				}
			}
			//如果这段时间里的字幕存在，则写入
			StringBuilder contentBuilder=new StringBuilder();
			// Texts from different layers share one line, with "|" placed before every text after
			// the first; "A" on layer 2 and "B" on layer 3 give "A|B".
			int lc=0;//一行内有几个字幕
			//从1开始
			for(int n=1;n<content.length;n++) {
				if(content[n]!=null) {
					if(lc>0) {
						contentBuilder.append("|");
					}
					contentBuilder.append(content[n]);
					lc++;
				}
			}
			// Not trimmed: a lone empty text leaves the builder empty and the segment is skipped,
			// but two empty texts give "|" and are written.
			if(!contentBuilder.toString().equals("")) {

				// Each line carries two time tags, segment start then segment end, before the
				// joined text.
				lrcBuilder.append("[").append(TimecodeUtils.
						formatTime(nt, 
								TimecodeUtils.TIMECODE_LRC, 0)).append("]");
				lrcBuilder.append("[").append(
										TimecodeUtils.formatTime(nxt, 
								TimecodeUtils.TIMECODE_LRC, 0)).append("]");
				lrcBuilder.append(contentBuilder.toString()+"\n");		
			}
		}	
	}
	
}

/*
 * Builds an Encore subtitle text from the timeline and writes it as UTF-8 beside the loaded video.
 * EncodeEncore copies each visible block into alltime. It then walks consecutive timenode pairs,
 * collects the texts spanning each interval by layer, and appends an optionally numbered "start
 * end text" entry to encoreBuilder in the requested timecode style. saveEncoreFile writes whatever
 * encoreBuilder holds, so it must follow an encode.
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

/*
	encore格式说明：
	
	(INDEX) (START TIMECODE) (END TIMECODE) (TEXT)
		
	INDEX：(optional) sequential identifier for line
	START TIMECODE：starting timecode
	END TIMECODE：ending timecode
	TEXT：subtitle text
*/
public class EncoreCore {	

	//区块里的时间和文本参数
	private static String[][] alltime;	
	/**
	 * Public and replaced on each EncodeEncore call; it is null until the first encode.
	 */
	public static StringBuilder encoreBuilder;

	

	//保存到本地文件
	public static void saveEncoreFile() {
		// Returns without writing when no video is loaded, since the export folder is derived from
		// the video's path.
		if(DaltaNix.getDaltanix().videofile.equals("")) return;
		File f;
		try {
			File newVideo=new File(DaltaNix.getDaltanix().videofile);
			String basename=FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			String subtitleFolder=basename+"_Subtitle_Export";
			File SubtitleEncoreDir=new File(newVideo.getParent(),subtitleFolder);
			f=new File(SubtitleEncoreDir,basename+".encore.txt");		
			// Line breaks become CRLF, and a write failure is passed on to the caller.
			Utils.writeFile(f,encoreBuilder.toString().replace("\n", "\r\n"),"UTF-8");
		}catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	
	//编码encore格式
	//withindex 标记是否在编码的时候写入序号
	//timecodeType 时间码的格式类型
	
	public static void EncodeEncore(float framerate,boolean withindex,int timecodeType) {
		//区块里的时间和文本参数
		alltime=new String[Timeline.getTimeline().getBlocks().size()][4];
		//刷新timenode数组
		Timeline.getTimeline().refreshTimenodes();
		encoreBuilder=new StringBuilder();
		
		//储存区块的相关信息
		for(int i=0;i<Timeline.getTimeline().getBlocks().size();i++) {
			// Hidden blocks and blocks on layers switched off in layer_visiable get a null row and
			// are left out of every segment.
			if(!Timeline.getTimeline().getBlocks().get(i).isHidden() && Timeline.getTimeline().layer_visiable[Timeline.getTimeline().getBlocks().get(i).getLayer()]) {
				alltime[i][0]=Timeline.getTimeline().getBlocks().get(i).time_start+"";
				alltime[i][1]=Timeline.getTimeline().getBlocks().get(i).time_end+"";
				alltime[i][2]=Timeline.getTimeline().getBlocks().get(i).getLayer()+"";
				alltime[i][3]=Timeline.getTimeline().getBlocks().get(i).getText(false,"");
			}else {
				//如果不存在或者隐藏，设为无
				alltime[i]=null;
			}
		}
		
		
		//序号记录
		int index=1;
		//在每个时间点后面，检测哪些值存在
		for(int i=0;i<Timeline.getTimeline().getTimenodes().size()-1;i++) {
			
			//初始化 把所有的轨道都设置为null
			String[] content=new String[Preference.getPreference().getTrack_max()+1];
			
			//输入每个时间上的轨道
			//本次
			long nt=Timeline.getTimeline().getTimenodes().get(i);
			//下次
			long nxt=Timeline.getTimeline().getTimenodes().get(i+1);
			
			
			//在当前时间中放入字幕
			for(int j=0;j<Timeline.getTimeline().getBlocks().size();j++) {
				if(alltime[j]!=null) {
					// A block counts for a segment when node+1 lies strictly between its start and
					// end; with start 1000 and end 3000, node 1000 is in and node 2999 is out.
					if(nt+1>Long.parseLong(alltime[j][0]) && nt+1<Long.parseLong(alltime[j][1])) {
						//获取轨道信息
						content[Integer.parseInt(alltime[j][2])]=alltime[j][3];
					}
				}
			}
			
			StringBuilder contentBuilder=new StringBuilder();
			
			//如果这段时间里的字幕存在，则写入
			
			//从1开始
			for(int n=1;n<content.length;n++) {
				
				if(content[n]!=null) {
					contentBuilder.append(content[n]).append("\n");		
				}
			}
			
			// Trimmed, so a segment whose texts are all blank is skipped and does not use up an
			// index.
			if(!contentBuilder.toString().trim().equals("")) {
				
				// index rises only for written entries, so numbers stay 1, 2, 3 without gaps even
				// when empty segments are skipped.
				if(withindex) {
					encoreBuilder.append(index+"").append(" ");
				}
				
				// With several layers, only the first text line follows the timecodes; the rest go
				// on their own lines, and the extra newline leaves a blank line after each entry.
				encoreBuilder.append(TimecodeUtils.
						formatTime(
								nt, 
								timecodeType, framerate)).append(" ").append(
										TimecodeUtils.formatTime(
								nxt, timecodeType, framerate)).append(" ").append(
								contentBuilder.toString()+"\n");
				
				index++;
			}
		}	
	}
	
}

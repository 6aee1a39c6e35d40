/*
 * Builds an Avid DS caption text from the timeline and writes it beside the loaded video.
 * EncodeDsCap first copies each visible block's start, end, layer and text into alltime. It then
 * walks each pair of consecutive timenodes, gathers the texts of blocks spanning that interval
 * (one per layer), and appends a SMPTE timecode pair plus the stacked lines to capBuilder.
 * saveDsCapFile writes capBuilder into the video's export folder, so it must run after
 * EncodeDsCap, which also sets the FPS used in the file name.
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
	avid ds cap 格式说明：
	
	以“@”开头的行为注释。
	
	字幕正文的开头一定是一行：<begin subtitles>，结尾是一行：<end subtitles>
	
	cap字幕示例
	<begin subtitles>
 
	01:00:08:00 01:00:10:00
	您仍然可以录制您的对话
	还有任何希望改变直播
	
	01:00:11:00 01:00:13:00
	您将长利率早预付款
 
	<end subtitles>
*/
//核心功能：对字幕文件进行Avid Ds Cap格式的压制
public class AvidDsCapCore {
	
	/**
	 * One row per block, indexed like getBlocks(): start, end and layer as strings, then the text;
	 * a null row marks a hidden block or one on an invisible layer.
	 */
	private static String[][] alltime;
	/**
	 * Set by each EncodeDsCap call and printed in the saved file name, so 24f gives
	 * "_dscap_24.0p.txt" and 23.976f gives "_dscap_23.976p.txt".
	 */
	private static float FPS=24;
	
	
	private static StringBuilder capBuilder;
	
	

	//保存到本地文件
	public static void saveDsCapFile(String encoding) {
		// With no video loaded there is no folder to place the export in, so nothing is written.
		if(DaltaNix.getDaltanix().videofile.equals("")) return;
		//如果既不是UTF-8，也不是UTF-16LE，则使用UTF-16LE
		if(!encoding.equals("UTF-8") && !encoding.equals("UTF-16LE")) encoding="UTF-16LE";
		
		File f;
		try {
			File newVideo=new File(DaltaNix.getDaltanix().videofile);
			String basename=FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			String subtitleFolder=basename+"_Subtitle_Export";
			File SubtitleEncoreDir=new File(newVideo.getParent(),subtitleFolder);
			f=new File(SubtitleEncoreDir,basename+"_dscap_"+FPS+"p.txt");		
			Utils.writeFileWithBom(f,capBuilder.toString().replace("\n", "\r\n"),encoding);
		}catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	
	//编码cap格式
	public static void EncodeDsCap(float framerate) {		
		FPS=framerate;
		//区块里的时间和文本参数
		alltime=new String[Timeline.getTimeline().getBlocks().size()][4];	
		//刷新timenode数组
		Timeline.getTimeline().refreshTimenodes();	
				
		capBuilder=new StringBuilder();
		
		//标题,此处是软件信息
		capBuilder.append("@本字幕由 Daltanix ").append("1.1.1").append("创建\n@软件网址 captions-app.example\n");
		capBuilder.append("@帧速率："+FPS).append("p\n\n");
		
		//文件开头是<begin subtitles>				
		capBuilder.append("<begin subtitles>\n");
		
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
				// Each layer has one slot in content; if two blocks on the same layer both span
				// this node, the later one in block order wins.
				if(alltime[j]!=null) {
					// Open-interval test on the node plus one: a block from 1000 to 3000 counts at
					// node 1000 (1001 > 1000) but not at node 2999 (3000 is not below 3000), so a
					// block ending at a node stays out of the next segment.
					if(nt+1>Long.parseLong(alltime[j][0]) && nt+1<Long.parseLong(alltime[j][1])) {
						//获取轨道信息
						content[Integer.parseInt(alltime[j][2])]=alltime[j][3];
					}
				}
			}
			//如果这段时间里的字幕存在，则写入
			StringBuilder contentBuilder=new StringBuilder();
			//从1开始
			for(int n=1;n<content.length;n++) {
				// Index 0 is never read, so a block on layer 0 is not written; lines stack from
				// layer 1 upward.
				if(content[n]!=null)
					contentBuilder.append(content[n]).append("\n");		
			}
			// Trimmed, so a segment whose texts are all blank produces no entry.
			if(!contentBuilder.toString().trim().equals("")) {		
				// Each entry is a start and end timecode on one line, the text lines, and then a
				// blank line separating it from the next entry.
				capBuilder.append(TimecodeUtils.
						formatTime(nt, 
								TimecodeUtils.TIMECODE_SMPTE, framerate)).append(" ").append(
										TimecodeUtils.formatTime(nxt, 
								TimecodeUtils.TIMECODE_SMPTE, framerate)).append("\n").append(
								contentBuilder.toString()+"\n");		
			}
		}	
		
		//cap格式的结尾是<end subtitles>
		capBuilder.append("<end subtitles>");
	}
	
}

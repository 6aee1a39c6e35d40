/*
 * Builds a MicroDVD .sub text from the timeline and writes it as UTF-8 beside the loaded video.
 * EncodeMicroDVD writes a frame-rate header line and copies visible blocks into alltime. It then
 * emits one "{startFrame}{endFrame}text" line per non-empty timenode segment, with the texts of
 * different layers joined by "|". saveMicroDVDFile writes mdvdBuilder, so it must follow an
 * encode. HTMLColorToMicroDVD turns an HTML "#RRGGBB" colour into the {c:$BBGGRR} form.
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
	MicroDVD格式说明：
	
	每行一个字幕，格式为{起始帧}{结束帧}文本。
	文本中使用"|"字符来标记换行，颜色以{c:$BBGGRR}的方式标记。
	第一行写入帧速率，形如：
	
	{1}{1}23.976
	
*/
public class MicroDVDCore {
	
	private static String[][] alltime;
	
	/**
	 * Public and replaced on each EncodeMicroDVD call; it holds the complete file text, including
	 * the header line.
	 */
	public static StringBuilder mdvdBuilder;


	//保存到本地文件
	public static void saveMicroDVDFile() {
		// No video means no export folder, so nothing is written.
		if(DaltaNix.getDaltanix().videofile.equals("")) return;
		
		File f;
		try {
			File newVideo=new File(DaltaNix.getDaltanix().videofile);
			String basename=FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			String subtitleFolder=basename+"_Subtitle_Export";
			File SubtitleEncoreDir=new File(newVideo.getParent(),subtitleFolder);
			f=new File(SubtitleEncoreDir,basename+".sub");		
			Utils.writeFile(f,mdvdBuilder.toString().replace("\n", "\r\n"),"UTF-8");
		}catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	//读取MicroDVD文件
	public static void readMicroDVDFile() {
	
	}


	//解码（导入sub文件）
	public static void DecodeMicroDVD() {

	}
	
	
	//编码MicroDVD格式
	public static void EncodeMicroDVD(float framerate) {
		//区块里的时间和文本参数
		alltime=new String[Timeline.getTimeline().getBlocks().size()][4];	
		//刷新timenode数组
		Timeline.getTimeline().refreshTimenodes();	
		
		// The first line states the frame rate as a {1}{1} entry; 23.976 gives "{1}{1}23.976".
		mdvdBuilder=new StringBuilder("{1}{1}");
		
		mdvdBuilder.append(framerate).append("\n");
		
		//储存区块的相关信息
		for(int i=0;i<Timeline.getTimeline().getBlocks().size();i++) {
			if(!Timeline.getTimeline().getBlocks().get(i).isHidden() && Timeline.getTimeline().layer_visiable[Timeline.getTimeline().getBlocks().get(i).getLayer()]) {
				alltime[i][0]=Timeline.getTimeline().getBlocks().get(i).time_start+"";
				alltime[i][1]=Timeline.getTimeline().getBlocks().get(i).time_end+"";
				alltime[i][2]=Timeline.getTimeline().getBlocks().get(i).getLayer()+"";
				// Here getText receives true and the "MicroDVD" tag, where the other encoders in
				// this package pass false and an empty string.
				alltime[i][3]=Timeline.getTimeline().getBlocks().get(i).getText(true,"MicroDVD");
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
					// A block joins a segment when node+1 falls strictly between its start and
					// end.
					if(nt+1>Long.parseLong(alltime[j][0]) && nt+1<Long.parseLong(alltime[j][1])) {
						//获取轨道信息
						content[Integer.parseInt(alltime[j][2])]=alltime[j][3];
					}
				}
			}
			//如果这段时间里的字幕存在，则写入
			StringBuilder contentBuilder=new StringBuilder();
			int lc=0;//一行内有几个字幕
			//从1开始
			for(int n=1;n<content.length;n++) {
				if(content[n]!=null) {
					// A "|" goes before every text after the first, so two layers' texts end up on
					// one line as "A|B".
					if(lc>0) {
						contentBuilder.append("|");
					}		
					contentBuilder.append(content[n]);
					lc++;
				}
			}
			if(!contentBuilder.toString().equals("")) {
				// Start and end are written as frame numbers that formatTime computes from the
				// segment times and framerate.
				mdvdBuilder.append("{").append(TimecodeUtils.
						formatTime(nt, 
								TimecodeUtils.TIMECODE_FRAME, framerate)).append("}");
				mdvdBuilder.append("{").append(
										TimecodeUtils.formatTime(nxt, 
								TimecodeUtils.TIMECODE_FRAME, framerate)).append("}");
				mdvdBuilder.append(contentBuilder.toString()+"\n");		
			}
		}	
	}
	
	//将HTML颜色代码转换为MicroDVD颜色代码
	public static String HTMLColorToMicroDVD(String htmlcolor) {
		try {
		// For example, "#FF8000" loses the "#" and splits into FF, 80 and 00; reordering them as
		// blue, green, red gives "c:$0080FF".
		htmlcolor=htmlcolor.replace("#","");
		String html_r=htmlcolor.substring(0,2);
		String html_g=htmlcolor.substring(2,4);
		String html_b=htmlcolor.substring(4,6);		
			return "c:$"+html_b+html_g+html_r;
		}catch(Exception e) {
			// Any failure, such as fewer than six characters left after removing "#" or a null
			// input, falls back to the white code.
			return "c:$"+"FFFFFF";
		}
	}
	

	
}

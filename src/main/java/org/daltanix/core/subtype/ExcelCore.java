/*
 * Exports the timeline as an .xls sheet with four columns: number, start time, end time and text.
 * After writing the header row, it uses the same segment walk as the text encoders. Visible blocks
 * are copied into alltime, and each consecutive timenode pair becomes one row holding its
 * SRT-style times and the texts of the blocks spanning it. Errors are logged rather than thrown.
 */
package org.daltanix.core.subtype;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;

//核心功能：对字幕的时间轴生成Excel表格
public class ExcelCore {
	
	/**
	 * Per-block start, end, layer and text, or null for hidden blocks and blocks on invisible
	 * layers; rebuilt on every export.
	 */
	private static String[][] alltime;

	//编码并保存到本地文件
	public static void EncodeExcelAndSaveFile() {
		// Nothing is exported when no video is loaded, since the .xls path is built from the
		// video's folder and base name.
		if(DaltaNix.getDaltanix().videofile.equals("")) return;
		try {
			File newVideo=new File(DaltaNix.getDaltanix().videofile);
			String basename=FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			String subtitleFolder=basename+"_Subtitle_Export";
			File SubtitleEncoreDir=new File(newVideo.getParent(),subtitleFolder);
			File f=new File(SubtitleEncoreDir,basename+".xls");	
			
			//创建工作簿，指定文件输出位置
            WritableWorkbook ws=Workbook.createWorkbook(f);
            //新建一张工作表
            WritableSheet sheet=ws.createSheet("字幕时间轴", 0);
            //根据坐标写入内容
            //(i,j)  i是列数  j是行数
            //第一行和列(大标题)
            Label firstRow1=new Label(0,0,"序号");
            // Row 0 holds the four column titles; setColumnView widths are in characters: 5 for
            // the number, 15 for each time and 50 for the text.
            sheet.addCell(firstRow1);
            sheet.setColumnView(0,5);
            firstRow1=new Label(1,0,"开始时间");
            sheet.addCell(firstRow1);      
            sheet.setColumnView(1,15);           
            firstRow1=new Label(2,0,"结束时间");
            sheet.addCell(firstRow1);
            sheet.setColumnView(2,15);
            firstRow1=new Label(3,0,"字幕内容");
            sheet.addCell(firstRow1);   
            sheet.setColumnView(3,50);        
			
			//编码字幕
			//区块里的时间和文本参数
			alltime=new String[Timeline.getTimeline().getBlocks().size()][4];	
			//刷新timenode数组
			Timeline.getTimeline().refreshTimenodes();	
					
			// Filled before the segment loop reads it; a null row keeps a block out of every
			// segment.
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
						
			// Row counter that starts at 1 because row 0 is the header; it is also the number
			// written in column 0.
			int index=1;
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
						// Same strict test as the text encoders: node+1 must lie strictly between
						// the block's start and end.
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
					if(content[n]!=null) {
						// An empty text gets a leading space, so "" becomes " \n" and its segment
						// still produces a row.
						if(content[n].equals("")) {
							contentBuilder.append(" ");
						}
						contentBuilder.append(content[n]).append("\n");
					}
				}
				// Not trimmed, unlike the text encoders, so any segment with at least one block
				// yields a row.
				if(!contentBuilder.toString().equals("")) {
					//首先插入行标题
					jxl.write.Number num=new jxl.write.Number(0,index,index);
					sheet.addCell(num);
					
					//时间
					Label ssecond=new Label(1,index,TimecodeUtils.formatTime(nt,TimecodeUtils.TIMECODE_SRT,0));
					// Both times use the SRT style, and the frame rate argument here is 0.
					sheet.addCell(ssecond);
					ssecond=new Label(2,index,TimecodeUtils.formatTime(nxt,TimecodeUtils.TIMECODE_SRT,0));
					sheet.addCell(ssecond);
					
					//最后插入内容						
					ssecond=new Label(3,index,contentBuilder.toString());
                    sheet.addCell(ssecond);                   
                    index++;
				}
			}	

			//写入并关闭工作簿
			ws.write();
            // The workbook is written before it is closed; an exception at any earlier step skips
            // both and is only logged below, so the caller sees no error.
            ws.close();
            
		}catch(Exception e) {Logger.disp("编码Excel格式遇到错误");e.printStackTrace();}
	}

}

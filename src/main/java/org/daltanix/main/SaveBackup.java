/*
 * Background thread that, after a five-second start delay, periodically writes a timestamped
 * project backup to an AutoBackup folder under the system temp directory and then reloads the .ass
 * subtitle into the player. It loops forever and reads the preferences on every tick, so changes
 * to the interval or the enable switch apply without restarting it.
 */
package org.daltanix.main;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.Timeline;
import org.daltanix.log.Logger;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;

public class SaveBackup extends Thread{
	public void run(){
		//初始化，等待5s完成
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
				
		//程序开始时提示
		System.out.println("自动保存线程开启");
		
		//文件初始化，保存时间初始化
		File backupdir=new File(FilenameUtils.concat(FilenameUtils.concat(System.getProperty("java.io.tmpdir"),"Daltanix"),"AutoBackup"));
		backupdir.mkdirs();
		SimpleDateFormat dtf=new SimpleDateFormat("yyyyMMdd-HHmm");
		
		//循环体
		while(true){
			
			//等待X分钟执行一次
			int slp=0;
			// Counts one-second sleeps up to and including the limit, so an interval of 5 minutes
			// waits 301 seconds; an interrupted sleep is not counted.
			while(slp<=Preference.getPreference().getAuto_backup_time()*60){
				try {
					Thread.sleep(1000);
					slp++;
				} catch (InterruptedException e) {
				}
			}
			
			//执行保存（如果启用了保存并且视频文件路径不为空）
			if(Preference.getPreference().isAuto_backup()&&!DaltaNix.getDaltanix().videofile.equals("")){
				Date dt=new Date();
				// The name has minute precision, so two backups of the same video within one
				// minute get the same file name.
				File tempFile=new File(backupdir,FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile)+"-"+dtf.format(dt)+".atpj");
				Timeline.getTimeline().SaveProject(tempFile);
				Logger.disp("自动备份成功@"+dtf.format(dt));
				
				//保存之后，重新加载字幕到播放器
				if(PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent()!=null)PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().setSubTitleFile(Utils.changeExtnameTo(DaltaNix.getDaltanix().videofile,".ass"));
			}
			
		}
	}
}

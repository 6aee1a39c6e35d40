/*
 * Encodes the ASS subtitle with EncodeASS_A when the ass_type preference is "A" and EncodeASS_B
 * otherwise. It then either saves the subtitle together with the project, or only writes a
 * temporary subtitle file. Runs on its own thread, and unless exiting it points the embedded
 * player at the video's .ass file; with saveAndExit the player is shut down and the process ends.
 */
package org.daltanix.main;

import org.daltanix.core.Timeline;
import org.daltanix.core.ass.ASSCore;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.InfoPop;

public class Save extends Thread{
	private static volatile boolean saving=false;
	private static int regentime=0;
	boolean saveProject=true;
	boolean saveAndExit=false;					//保存工程完成后退出
	public Save(boolean sp,boolean sae){
		saveAndExit=sae;
		saveProject=sp;
	}
	public void run(){
		// Check and set happen under one lock so two threads cannot both start a save; the thread
		// that finds the flag set returns at once, which skips even the exit step.
		synchronized(Save.class){
		if(saving){
			System.out.println("已有其他进程在保存工程");
			return;
		}
		saving=true;
		}
		try{
		if(saveProject){
			long st=System.currentTimeMillis();
			if(Preference.getPreference().getAss_type().equals("A"))ASSCore.EncodeASS_A();
			else ASSCore.EncodeASS_B();
			ASSCore.saveASSFile();
			Timeline.getTimeline().SaveProject(null);
			InfoPop.ShowInfoPop("保存成功");
			regentime++;
			long et=System.currentTimeMillis();
			System.out.println("生成字幕并保存工程文件"+regentime+"次，耗时"+(et-st)+"毫秒");
		}
		else{
			if(Preference.getPreference().getAss_type().equals("A"))ASSCore.EncodeASS_A();
			else ASSCore.EncodeASS_B();
			ASSCore.writeTempAssFile();
		}
		if(!saveAndExit&&PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent()!=null)PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().setSubTitleFile(Utils.changeExtnameTo(DaltaNix.getDaltanix().videofile,".ass"));
		}finally{
			// Cleared in finally so an encode or write that throws does not block every later
			// save.
			saving=false;
		}
		if(saveAndExit){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent()!=null){
				PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().stop();
				PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().release();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(0);
		}
		
	}
}

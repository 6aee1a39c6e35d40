/*
 * Background daemon thread that waits, fetches a version page and scans it line by line for a
 * version number, a version name and a release date. It compares the number with the fixed local
 * value 111, and when the online number is higher it asks whether to open a changelog page in the
 * browser. A wait of exactly 500 ms marks a check the user asked for. Only then are the progress
 * popup, the up-to-date message and the failure message shown, so other waits stay silent unless a
 * newer version is found.
 */
package org.daltanix.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

import org.daltanix.log.Logger;
import org.daltanix.utils.Utils;
import org.daltanix.views.InfoPop;

public class CheckUpdate extends Thread{
	int timeToWait = 1000;
	
	public CheckUpdate(int wait){
		this.timeToWait = wait;
		// Daemon, so a pending or slow check never keeps the JVM alive at exit.
		setDaemon(true);
	}
	
	@Override
	public void run() {

		try {
			sleep(timeToWait);
			if(timeToWait==500){
				InfoPop.ShowInfoPop("正在检查更新……");
			}
			System.out.println("开始检查更新……");
			URL link = new URL("http://updates.example/version.html");
			URLConnection connection =link.openConnection();
			// Only reads are bounded to 5 seconds; no connect timeout is set, so connect() can
			// wait as long as the platform default allows.
			connection.setReadTimeout(5000); 
			connection.connect();
			InputStreamReader isr = new InputStreamReader(connection.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			String line;
			// Stays -1 when no version line appears, which the comparison below treats as not
			// newer.
			int onlineVersionNumber = -1;
			String onlineVersionName = "";
			String onlineReleaseDate = "";
			try {
			while((line = br.readLine()) != null){
				if(line.contains("daltanix-version-number=")){
					// The value is the text between the key and the last "</p>" on that line. A
					// line without "</p>", or a value that is not a number, throws and ends the
					// whole check with no new-version dialog.
					onlineVersionNumber = Integer.parseInt(line.substring(line.indexOf("daltanix-version-number=")+"daltanix-version-number=".length(),line.lastIndexOf("</p>")));
					System.out.println("线上版本号："+onlineVersionNumber);
					System.out.println("本地版本号：111");
				}
				if(line.contains("daltanix-version-name=")){
					// Name and date use the same key-to-last-"</p>" slicing as the number; if
					// their keys are missing they stay empty in the dialog text.
					onlineVersionName = line.substring(line.indexOf("daltanix-version-name=")+"daltanix-version-name=".length(),line.lastIndexOf("</p>"));
				}
				if(line.contains("release-date=")){
					onlineReleaseDate = line.substring(line.indexOf("release-date=")+"release-date=".length(),line.lastIndexOf("</p>"));
				}				
			}
			} finally {
				br.close();
			}
			if(onlineVersionNumber > 111){//检测到新版本
				Logger.disp("检测到新版本");
				int option = JOptionPane.showConfirmDialog(null, 
						"Arctime又发布了新版本："+onlineVersionName+"\n"+"更新日期为："+onlineReleaseDate+"\n"+"是否马上去官网查看新版本信息？",
						"检测到新版本！", JOptionPane.YES_NO_OPTION);	
				// 0 is JOptionPane.YES_OPTION; No or closing the dialog does nothing.
				if(option==0){
					Utils.openLinkInBrowser("http://updates.example/changelog.html");
				}
			}else{//当前已经是最新版本
				if(timeToWait==500){
					JOptionPane.showMessageDialog(null, "你使用的版本已经是最新版\n" + "Boom~shaka~laka~~", "Oh yeah!", JOptionPane.INFORMATION_MESSAGE);
				} 			
			}			
		} catch (Exception e) {
			if(timeToWait==500){
				JOptionPane.showMessageDialog(null, "检查更新失败：" + e, "检查更新", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}

/*
 * Startup work run off the launching thread. It starts the backup, starts an update check after 15
 * s, which stays silent unless a newer version exists, and writes an empty temporary ASS file. It
 * then registers a shutdown hook that saves configuration, loads configuration, and tests that
 * preferences can be written.
 */
package org.daltanix.main;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.daltanix.core.ass.ASSCore;
import org.daltanix.main.config.ConfigUtils;
import org.daltanix.preference.Preference;

public class PrepareAfterLaunch extends Thread {
	@Override
	public void run() {

		new SaveBackup().start();
		new CheckUpdate(15*1000).start();		
		ASSCore.writeEmptyTempAssFile(); //写出空的临时.ass文件

		Runtime.getRuntime().addShutdownHook(new Thread(){
			@Override
			public void run() {
				ConfigUtils.saveConfig();
			}
		});	
		
		ConfigUtils.loadConfig(); //读取系统设置
		
		try {
			Preference.DALTANIX_PREFERENCES.put("TestPreferenceAccess", "1.1.1");
			Preference.DALTANIX_PREFERENCES.flush();
			// Also writes to the system-wide preference root; if either flush fails, the dialog
			// reports that preferences cannot be saved.
			Preferences sp = Preferences.systemRoot().node("TechSphere/Support");
			sp.put("TW", "WTF");
			sp.flush();
		} catch (BackingStoreException e) {
			JOptionPane.showMessageDialog(null, "首选项读写异常\n"+"Arctime将不能正常保存首选项数据\n"+ "Windows用户请使用管理员权限启动Arctime", "首选项读写异常", JOptionPane.ERROR_MESSAGE);
		}

		
	}

}

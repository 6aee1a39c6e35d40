/*
 * Reads and writes the auto-backup preferences as a properties file in the config directory.
 * Loading copies only the keys it finds into Preference, and saving rebuilds the file from the
 * current values.
 */
package org.daltanix.main.config;

import java.io.File;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;

public class ConfigUtils {

	static String preferenceConfigFileName="preference.properties";
	static Configurations configs = new Configurations();
	
	public static void loadConfig(){
		try{
			File configFile=new File(Utils.getConfigDir(),preferenceConfigFileName);
			// With no file the preference defaults stay untouched.
			if(!configFile.exists()){
				System.out.println("配置文件不存在");
				return;
			}
			PropertiesConfiguration config=new PropertiesConfiguration();
			FileHandler handler=new FileHandler(config);
			handler.load(configFile);
			
			// Each key is checked before reading, so a file lacking one leaves that preference as
			// it was.
			if(config.containsKey("save.autosave.enable")){
				boolean autosave=config.getBoolean("save.autosave.enable");
				Preference.getPreference().setAuto_backup(autosave);
			}
			if(config.containsKey("save.autosave.timeint")){
				int autosaveint=config.getInt("save.autosave.timeint");
				Preference.getPreference().setAuto_backup_time(autosaveint);
			}
			System.out.println("配置文件加载完毕");
			
		}
		catch(ConfigurationException cex){
			cex.printStackTrace();
		}
	}
	
	public static void saveConfig(){
		try {
			System.out.println("开始写入配置文件");
			File configFile=new File(Utils.getConfigDir(),preferenceConfigFileName);
			// A fresh configuration holds just these two keys, so saving replaces any other
			// content the file had.
			PropertiesConfiguration config=new PropertiesConfiguration();
			FileHandler handler=new FileHandler(config);
			handler.setFile(configFile);
			config.addProperty("save.autosave.enable",Preference.getPreference().isAuto_backup());
			config.addProperty("save.autosave.timeint",Preference.getPreference().getAuto_backup_time());
			handler.save();
			System.out.println("配置文件写入完成");
		}
		catch(ConfigurationException cex){
			System.out.println("配置文件写入失败");
		}
	}
}

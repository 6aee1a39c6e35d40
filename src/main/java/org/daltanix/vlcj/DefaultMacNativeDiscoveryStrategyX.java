/*
 * Extends the vlcj Mac discovery strategy so the search also covers a lib folder inside an app
 * bundle, both beside the working directory and under /Applications, and records whichever
 * directory the search reports as found.
 */
package org.daltanix.vlcj;

import java.util.List;

import org.daltanix.main.PlayerManager;

import uk.co.caprica.vlcj.discovery.mac.DefaultMacNativeDiscoveryStrategy;

public class DefaultMacNativeDiscoveryStrategyX extends DefaultMacNativeDiscoveryStrategy {

	
	/**
     * @param directoryNames
     * 		列表用来添加自定义的VLC的路径
     */
	@Override
	protected void onGetDirectoryNames(List<String> directoryNames) {
		
		String udir = System.getProperty("user.dir");
		// The separator check keeps exactly one slash before the bundle path, so "/Users/x/" and
		// "/Users/x" give the same lib directory.
		if (udir.endsWith("/")) {
			udir = udir+"DaltaNix.app/Contents/MacOS/lib";
		}else{
			udir = udir+"/DaltaNix.app/Contents/MacOS/lib";
		}
		directoryNames.add(udir);
		directoryNames.add("/Applications/DaltaNix.app/Contents/MacOS/lib");
	}
	
	 /**
     * 记录找到的VLC路径
     *
     * @param path
     *            VLC路径 
     */
	@Override
    public void onFound(String path) {
		// The found path is stored in the player manager before the superclass handling runs.
		PlayerManager.getPlayerManager().setVlcPath(path);
        super.onFound(path);
    }
}

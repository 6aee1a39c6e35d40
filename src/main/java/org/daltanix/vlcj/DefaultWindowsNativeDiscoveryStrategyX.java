/*
 * Windows libvlc discovery that also searches a vlc folder under the working directory and reports
 * the path it finds to PlayerManager.
 */
package org.daltanix.vlcj;

import java.util.List;

import org.daltanix.main.PlayerManager;

import uk.co.caprica.vlcj.discovery.windows.DefaultWindowsNativeDiscoveryStrategy;

public class DefaultWindowsNativeDiscoveryStrategyX extends DefaultWindowsNativeDiscoveryStrategy {

	/**
	 * @param directoryNames
	 * 		列表用来添加自带的VLC的路径
	 */
	@Override
	protected void onGetDirectoryNames(List<String> directoryNames) {
		String udir = System.getProperty("user.dir");
		// Avoids a doubled backslash: "C:\app" gives "C:\app\vlc", and "C:\" gives "C:\vlc".
		if (udir.endsWith("\\")) {
			udir = udir+"vlc";
		}else{
			udir = udir+"\\vlc";
		}
		directoryNames.add(udir);
		// The folder is added before the inherited directories are appended.
		super.onGetDirectoryNames(directoryNames);
	}

	/**
	 * 记录找到的VLC路径
	 */
	@Override
	public void onFound(String path) {
		PlayerManager.getPlayerManager().setVlcPath(path);
		super.onFound(path);
	}
}

/*
 * Builds a VLC file MRL from an absolute path with slashes normalized; Windows paths like
 * "C:/a.mp4" lack a leading slash, so they get three.
 */
package org.daltanix.media;

import java.io.File;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class SDFileMRL {
	public static String getMRL(File file)
	{
		String filemrl=MRLEncoder.encode(file.getAbsolutePath().replace("\\", "/"));
		if(RuntimeUtil.isMac())
		{
			return  "file://"+filemrl;
		}
		else if(RuntimeUtil.isWindows())
		{
			return "file:///"+filemrl;
		}
		else
		{
			return  "file://"+filemrl;
		}
	}
}

/*
 * Resolves the path of ffmpeg or ffprobe. On Windows it is the .exe in the tools directory, and on
 * macOS it is the tool in getToolsDir(false). Elsewhere it is the bundled tool if executable,
 * otherwise the first executable match on PATH.
 */
package org.daltanix.utils;

import java.io.File;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

/**
 * ffmpeg / ffprobe 可执行文件的位置：随程序附带的 tools 目录，Linux 下没有附带时用 PATH 中的。
 */
public class FFMPEGUtils {

	public static String getFFmpegFileFullPath() {
		return getToolFullPath("ffmpeg");
	}

	public static String getFFprobeFileFullPath() {
		return getToolFullPath("ffprobe");
	}

	private static String getToolFullPath(String name) {
		if (RuntimeUtil.isWindows()) {
			return Utils.getToolsDir(true) + File.separator + name + ".exe";
		} else if (RuntimeUtil.isMac()) {
			return Utils.getToolsDir(false) + File.separator + name;
		}
		File bundled = new File(Utils.getToolsDir(true), name);
		if (bundled.canExecute()) return bundled.getAbsolutePath();
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			File f = new File(dir, name);
			if (f.canExecute()) return f.getAbsolutePath();
		}
		// When nothing executable is found, the bundled path is still returned, even though the
		// file may be missing.
		return bundled.getAbsolutePath();
	}
}

/*
 * Runs ffprobe on a media file and parses its JSON report of format and streams. As a thread, run
 * probes the given file without units and stores the result on the workspace's main media;
 * extractMediaInfo can also be called directly.
 */
package org.daltanix.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.daltanix.main.WorkspaceManager;
import org.daltanix.utils.FFMPEGUtils;

public class ExtractMediaInfo extends Thread {
	File mediaFile;
	
	public ExtractMediaInfo(File mediaFile) {
		this.mediaFile=mediaFile;
	}

	@Override
	public void run() {
		System.out.println("开始提取主媒体信息");
		JsonObject miObject = extractMediaInfo(mediaFile, false);
		
		if(miObject!=null) {
			WorkspaceManager.getWM().getMainMedia().setMediaInfoJsonObject(miObject);
			System.out.println("主媒体信息提取完成");
		}else {
			System.out.println("主媒体信息为null");
		}
	}
	
	
	/**
	 * Returns null for a null or missing file or an I/O failure; showUnit adds -unit so ffprobe
	 * appends units to values.
	 */
	public static JsonObject extractMediaInfo(File mf,boolean showUnit) {
		if (mf == null)
			return null;
		if (!mf.exists())
			return null;
		ProcessBuilder builder;
		if(showUnit) {
			builder = new ProcessBuilder(FFMPEGUtils.getFFprobeFileFullPath(), "-loglevel", "quiet", "-print_format",
					"json", "-unit", "-show_format", "-show_streams", mf.getAbsolutePath());
		}else {
			builder = new ProcessBuilder(FFMPEGUtils.getFFprobeFileFullPath(), "-loglevel", "quiet", "-print_format",
					"json", "-show_format", "-show_streams", mf.getAbsolutePath());
		}
		
		// -loglevel quiet keeps ffprobe's log output out of the merged stream, so only JSON is
		// read.
		builder.redirectErrorStream(true);
		try {
			Process process = builder.start();
			// Closing stdin means ffprobe gets no input from this side.
			process.getOutputStream().close();

			InputStreamReader isr = new InputStreamReader(process.getInputStream(), "UTF-8");
			String in = "";
			StringBuilder stringBuilder=new StringBuilder();
			try (BufferedReader reader = new BufferedReader(isr)) {
				while ((in = reader.readLine()) != null) {
					// Lines are joined without newlines, which JSON parsing tolerates.
					stringBuilder.append(in);
				}
			}
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				// Restores the interrupt status; the output was already read in full, so parsing
				// still proceeds.
				Thread.currentThread().interrupt();
			}
			
			// Output that is not a JSON object makes Gson throw an unchecked exception, which the
			// IOException handler does not catch.
			JsonObject mainObject = new JsonParser().parse(stringBuilder.toString()).getAsJsonObject();
			
			return mainObject;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		
	}
	
}

/*
 * Writes a Windows batch script that runs VLC to burn subtitles, rather than transcoding
 * in-process. run collects the VLC path and the source path, asks for an output container, and
 * adds the matching output path and mux. It then times a fixed CPU loop to estimate how long the
 * job will take and puts that estimate in the script's messages. It appends the VLC command line,
 * including any watermark options, writes TranscodeAndBurn.bat next to the target, and opens that
 * folder.
 */
package org.daltanix.media;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.utils.Utils;
import org.daltanix.views.InfoPop;

@Deprecated
public class VideoTranscodeVLCWin extends Thread {

	String ori;
	File targetFile;
	StringBuilder batBuilder;

	public VideoTranscodeVLCWin(String oriFile, File tarFile) {
		setDaemon(true);
		this.ori = oriFile;
		this.targetFile = tarFile;
	}

	@Override
	public void run() {
		batBuilder = new StringBuilder();
		batBuilder.append("@echo off\r\nrem 参数设定\r\n");
		batBuilder.append("set vlcpath=").append(PlayerManager.getPlayerManager().getVlcPath());
		batBuilder.append("\r\n");
		// Percent signs are doubled so cmd does not treat parts of the file name as variable
		// references; the quoted set form keeps the value intact.
		batBuilder.append("set \"videoin=").append(ori.replace("%", "%%")).append("\"");
		batBuilder.append("\r\n");

		String[] opt = { "取消", "<html>视频编码：H.264<br>音频编码：AAC<br>封装格式：MP4</html>", "<html>视频编码：H.264<br>音频编码：AAC<br>封装格式：MKV</html>", "<html>视频编码：H.264<br>音频编码：AAC<br>封装格式：TS</html>", "查看说明" };
		int choice = JOptionPane.showOptionDialog(DaltaNix.tlx, "<html>将字幕信息合并到视频画面中（也称为压制），所以需要将视频重新编码"
						+ "<br>由于Windows系统存在的限制，不能直接在Arctime完成压制"
						+ "<br>Arctime将输出一个bat文件到\"视频文件名_Video_Export\"文件夹中"
						+ "<br><font color=\"#666666\">·输出后双击TranscodeAndBurn.bat文件，等待处理完成即可"
						+ "<br>·注意：尽量使用纯英文路径和文件名"
						+ "<br>·否则有可能造成转码失败"
						+ "<br>·如果启用了水印，会出现在压制的视频中</font></html>",
				"选择视频转码格式",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, opt,
				"<html>视频编码：H.264<br>音频编码：AAC<br>封装格式：MP4</html>");
		// 0 为“取消”
		if (choice == 0 || choice == JOptionPane.CLOSED_OPTION) {
			return;
		}

		// This runs before the switch, so the folder is created even when case 4 only opens the
		// help page.
		targetFile.getParentFile().mkdirs(); // 确保输出路径存在

		switch (choice) {
		case 1:
			batBuilder.append("set \"videoout=").append(targetFile.getAbsolutePath().replace("%", "%%")).append(".mp4\"");
			batBuilder.append("\r\n");
			batBuilder.append("set mux=").append("ffmpeg{mux=mp4}");
			batBuilder.append("\r\n");
			break;
		case 2:
			batBuilder.append("set \"videoout=").append(targetFile.getAbsolutePath().replace("%", "%%")).append(".mkv\"");
			batBuilder.append("\r\n");
			batBuilder.append("set mux=").append("mkv");
			batBuilder.append("\r\n");
			break;
		case 3:
			batBuilder.append("set \"videoout=").append(targetFile.getAbsolutePath().replace("%", "%%")).append(".ts\"");
			batBuilder.append("\r\n");
			batBuilder.append("set mux=").append("ts");
			batBuilder.append("\r\n");
			break;
		case 4:
			// Returns before any script is written.
			Utils.openLinkInBrowser("http://wiki.subtitle-tool.example/?p=51");
			return;
		}

		InfoPop.ShowInfoPop("正在估算压制所需时长……");
		// 用一段固定的计算量测出本机速度，再按视频时长和宽度估算压制用时
		double factor = 0.00366;
		double seed = 7.875646787978567E09;
		long avg = 0;

		long st;
		long et;
		for (int i = 0; i < 10; i++) {
			st = System.currentTimeMillis();
			for (int j = 0; j < 10000000; j++) {
				seed += Math.sin(Math.sinh(seed + j));
			}
			et = System.currentTimeMillis();
			avg += et - st;
		}
		// Scales linearly with video length, round time and the embedded player's current video
		// width, e.g. a 250 ms mean round and width 1920 give 0.00366 × length × 250 × 1920 / 1000
		// ≈ 1.757 × length.
		double estimate = factor * DaltaNix.getDaltanix().videolength * (avg / 10) * PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().getVideoDimension().width / 1000.0;
		batBuilder.append("echo 压制脚本由Arctime ").append("1.1.1").append(" 输出\r\n");
		batBuilder.append("echo.\r\necho --------------------------------\r\necho 正在压制字幕，");
		batBuilder.append("预计需要用时").append(TimecodeUtils.formatTime((long) estimate, 0x191, 0.0f));
		batBuilder.append("，请耐心等待……\r\necho 请不要关闭弹出的窗口\r\necho --------------------------------\r\n");
		// The %vlcpath%, %videoin%, %mux% and %videoout% references are expanded by cmd when the
		// script runs, from the set lines written above.
		batBuilder.append("\"%vlcpath%\\vlc.exe\" --play-and-exit --no-repeat --no-loop --sout-avcodec-strict=-2 ");
		// Returns either an empty string or options ending in a space, so the next argument can
		// follow directly.
		batBuilder.append(Watermark.getMediaPlayerOptions());
		batBuilder.append("-I dummy -vvv \"%videoin%\" --sout=#transcode{vcodec=h264,venc=x264{profile=main,level=4.0,crf=22,keyint=30},scale=1,deinterlace,acodec=mp4a,ab=192,channels=2,soverlay,sfilter=logo}:standard{mux=%mux%,access=file,dst=\"%videoout%\"} vlc://quit");
		batBuilder.append("\r\n");
		batBuilder.append("echo.\r\necho --------------------------------\r\necho 输出文件位置：\"%videoout%\"\r\necho --------------------------------\r\necho 转码已完成。按任意键退出……\r\n");
		// After a key press, the script opens the folder it was started from in Explorer.
		batBuilder.append("echo --------------------------------\r\npause\r\nstart \"\" \"%CD%\"\r\n");
		try {
			File batFile = new File(targetFile.getParent(), "TranscodeAndBurn.bat");
			// Written in GB18030, so the Chinese echo lines are encoded in that charset.
			FileUtils.writeStringToFile(batFile, batBuilder.toString(), "GB18030");
			Utils.openNativeDir(batFile.getParent());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(DaltaNix.tlx, "无法写入压制脚本：" + ex.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}
	}

}

/*
 * Holds watermark settings in shared static state: an enable flag, a PNG file path and the player
 * to update. setWatermark opens the settings dialog and captures the embedded player. setUuid
 * fixes the image path under the system temp directory, and nothing is applied until it has been
 * called. The settings reach a live player through updateToPlayer, or a command line through
 * getMediaPlayerOptions.
 */
package org.daltanix.media;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.daltanix.main.PlayerManager;
import org.daltanix.views.WatermarkDialog;

import uk.co.caprica.vlcj.player.MediaPlayer;

public class Watermark {

	private static WatermarkDialog dialog;
	private static MediaPlayer player;
	private static boolean enable_watermark = false;
	private static File watermarkFile = null;
	private static String uuid = "xxxx";

	/**
	 * The dialog is created once and reused; the embedded player is captured at the same time, and
	 * the no-argument updateToPlayer uses it.
	 */
	public static void setWatermark() {
		if (dialog == null) {
			dialog = new WatermarkDialog();
			player = PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer();
		}
		dialog.setVisible(true);
	}

	public static void creatNewUuid() {
		setUuid(UUID.randomUUID().toString());
	}

	/**
	 * Does nothing until setUuid has set a file; on success it rewrites the PNG and reapplies it
	 * to the embedded player, and write errors are ignored.
	 */
	public static void setWatermarkImage(BufferedImage img) {
		if (watermarkFile != null) {
			try {
				ImageIO.write(img, "png", watermarkFile);
				Watermark.updateToPlayer();
			}
			catch (IOException ex) {
			}
		}
	}

	public static void setEnableWatermark(boolean enable) {
		enable_watermark = enable;
		updateToPlayer();
	}

	/**
	 * The logo is placed at 0,0 and shown or hidden according to enable_watermark; without a
	 * watermark file, nothing changes.
	 */
	public static void updateToPlayer() {
		if (watermarkFile != null) {
			player.enableLogo(enable_watermark);
			player.setLogoFile(watermarkFile.getAbsolutePath());
			player.setLogoLocation(0, 0);
		}
	}

	public static void updateToPlayer(MediaPlayer mediaPlayer) {
		if (watermarkFile != null) {
			mediaPlayer.enableLogo(enable_watermark);
			mediaPlayer.setLogoFile(watermarkFile.getAbsolutePath());
			mediaPlayer.setLogoLocation(0, 0);
		}
	}

	@Deprecated
	public static String getMediaPlayerOptions() {
		if (enable_watermark && watermarkFile != null) {
			String options = "--logo-file=\"" + watermarkFile.getAbsolutePath()
					+ "\" ";
			options += "--logo-x=0 ";
			options += "--logo-y=0 ";
			return options;
		}
		return "";
	}

	public static String getUuid() {
		return uuid;
	}

	public static void setUuid(String id) {
		uuid = id;
		String tempdir = System.getProperty("java.io.tmpdir");
		// E.g. "/tmp" becomes "/tmp/Daltanix/Watermark".
		if (!tempdir.endsWith(File.separator)) {
			tempdir += File.separator;
		}
		File imgdir = new File(tempdir + "Daltanix" + File.separator + "Watermark");
		imgdir.mkdirs();
		// Each id gives its own PNG file in the shared Daltanix/Watermark folder.
		watermarkFile = new File(imgdir, uuid + ".png");
	}

	public static boolean isEnable_watermark() {
		return enable_watermark;
	}

	public static File getWatermarkFile() {
		return watermarkFile;
	}

}

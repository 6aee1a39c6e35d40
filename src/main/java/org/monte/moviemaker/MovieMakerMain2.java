/*
 * Renders the timeline's subtitle blocks into a transparent, variable-frame-rate QuickTime
 * animation track sized to the current player video. Block timing, layer and text are first copied
 * into the shared static table, then each pair of consecutive time nodes becomes one frame whose
 * length runs until the next node. Gaps before a span are filled with a frame holding only the
 * fixed caption, so each write's duration adds up to the absolute position of its node.
 */
package org.monte.moviemaker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.daltanix.core.Timeline;
import org.daltanix.graphics.NoiseSubtitleRenderer;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.Block;
import org.daltanix.views.font.FontManager;
import org.monte.media.FormatKeys;
import org.monte.media.VideoFormatKeys;
import org.monte.media.quicktime.QuickTimeWriter;

public class MovieMakerMain2 extends Thread {

	private static String[][] alltime;

	/**
	 * Uses the embedded player's video size and a fixed 24 fps, writing next to the video file
	 * with its extension replaced by ".vfr.mov"; an IOException is only printed.
	 */
	public void run() {
		try {
			Dimension d = PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer()
					.getVideoDimension();
			writeVideoOnlyVFR(new File(Utils.changeExtnameTo(DaltaNix.getDaltanix().videofile, ".vfr.mov")), d.width, d.height, 24);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the visible subtitle blocks as a variable-frame-rate QuickTime movie.
	 * 
	 * @throws IOException
	 */
	private void writeVideoOnlyVFR(File movieFile, int width, int height, double fps) throws IOException {

		final File tmpFile = movieFile;
		Graphics2D g = null;
		BufferedImage img = null;
		QuickTimeWriter qtOut = null;
		// Track units per second; at 24 fps this is 2400, so one frame lasts 100 units.
		final int timeScale = (int) (fps * 100);

		// Starts as one second of track units (2400 at 24 fps), so the first subtitle span passes
		// the non-zero check even when no gap frame precedes it.
		int duration = 1000 * timeScale / 1000;
		qtOut = new QuickTimeWriter(tmpFile);

		int vt = qtOut.addVideoTrack(QuickTimeWriter.VIDEO_ANIMATION.get(FormatKeys.EncodingKey),
				QuickTimeWriter.VIDEO_ANIMATION.get(VideoFormatKeys.CompressorNameKey), timeScale, width, height, 32, 1);

		img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		NoiseSubtitleRenderer renderer = new NoiseSubtitleRenderer();

		try {

			// Rows are filled after refreshTimenodes so the node list and this table both come
			// from the same block list.
			alltime = new String[Timeline.getTimeline().getBlocks().size()][4];
			Timeline.getTimeline().refreshTimenodes();

			for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
				if (Timeline.getTimeline().getBlocks().get(i).isHidden()
						|| !Timeline.getTimeline().layer_visiable[Timeline.getTimeline().getBlocks().get(i)
								.getLayer()]) {
					// A null row marks a hidden block or one on an invisible layer, and the node
					// loop skips it.
					alltime[i] = null;
				} else {
					alltime[i][0] = Timeline.getTimeline().getBlocks().get(i).time_start + "";
					alltime[i][1] = Timeline.getTimeline().getBlocks().get(i).time_end + "";
					alltime[i][2] = Timeline.getTimeline().getBlocks().get(i).getLayer() + "";
					alltime[i][3] = Timeline.getTimeline().getBlocks().get(i).getText(false, "");
				}
			}

			// lnxt holds the end node of the last written span, and totalduration the track units
			// written so far.
			long lnxt = 0;
			int totalduration = 0;
			for (int i = 0; i < Timeline.getTimeline().getTimenodes().size() - 1; i++) {

				String content[] = new String[Preference.getPreference().getTrack_max() + 1];
				final long nt = Timeline.getTimeline().getTimenodes().get(i);
				final long nxt = Timeline.getTimeline().getTimenodes().get(i + 1);
				// collect the text of every visible block active just after this time node, per layer
				for (int j = 0; j < Timeline.getTimeline().getBlocks().size(); j++) {
					// A block counts as active when start <= nt and nt + 1 < end; a later block on
					// the same layer overwrites an earlier one.
					if (alltime[j] != null)
						if ((nt + 1) > Long.parseLong(alltime[j][0]) && (nt + 1) < Long.parseLong(alltime[j][1])) {
							content[Integer.parseInt(alltime[j][2])] = alltime[j][3];
						}
				}
				StringBuilder contentBuilder = new StringBuilder();
				// Index 0 of content is never joined, so only layers from 1 to track_max appear in
				// the frame text.
				for (int n = 1; n < content.length; n++) {
					if (content[n] != null)
						contentBuilder.append(content[n]).append(" ");
				}

				if (!contentBuilder.toString().trim().equals("")) {
					g.setBackground(new Color(0, 0, 0, 0));
					g.clearRect(0, 0, width, height);
					g.setFont(FontManager.GENERAL32);
					g.setColor(new Color(250, 10, 10, 180));
					g.drawString("测试素材（添加了杂色斑块），请勿用于实际生产环境", 100, 100);
					// For example, if the last span ended at 1000 ms and this node is 1500 ms, the
					// gap frame spans 1500*2400/1000 - totalduration units.
					if (nt - lnxt != 0) {
						duration = (int) (nt * timeScale / 1000) - totalduration;
						qtOut.write(vt, img, duration);
						totalduration += duration;
						System.out.println(">>Blank=" + duration);
					}
					if (duration != 0) {
						// Measured from the absolute node time minus what was already written, so
						// rounding in earlier spans does not accumulate.
						duration = (int) (nxt * timeScale / 1000) - totalduration;
						g.drawImage(
								renderer.renderToImage(width, height, contentBuilder.toString(), null), 0, 0,
								null);
						qtOut.write(vt, img, duration);
						totalduration += duration;
						System.out.println(">>" + contentBuilder.toString() + "="+duration);
					}
					// The written spans end here, so a span that starts at this node has no gap.
					lnxt = nxt;

				}
			}
			qtOut.close();
			// Clearing the reference after a successful close keeps the finally block from closing
			// the writer a second time.
			qtOut = null;

		} finally {
			if (g != null) {
				g.dispose();
			}
			if (img != null) {
				img.flush();
			}
			if (qtOut != null) {
				qtOut.close();
			}
			System.out.println("导出MOV完成");
		}
	}

	/**
	 * Writes a fully transparent track as a fixed count of frames derived from the video length,
	 * each lasting 100 units, which equals 1/fps second at a time scale of fps*100.
	 */
	private void writeEmptyVideoOnlyVFR(File movieFile, int width, int height, double fps) throws IOException {

		final File tmpFile = movieFile;
		Graphics2D g = null;
		BufferedImage img = null;
		QuickTimeWriter qtOut = null;
		final int timeScale = (int) (fps * 100);

		qtOut = new QuickTimeWriter(tmpFile);

		int vt = qtOut.addVideoTrack(QuickTimeWriter.VIDEO_ANIMATION.get(FormatKeys.EncodingKey),
				QuickTimeWriter.VIDEO_ANIMATION.get(VideoFormatKeys.CompressorNameKey), timeScale, width, height, 32, 1);

		img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		g = img.createGraphics();
		g.setBackground(new Color(0, 0, 0, 0));
		g.clearRect(0, 0, width, height);

		try {
			int frames = (int) (DaltaNix.getDaltanix().videolength / 1000 * fps);
			for (int i = 0; i < frames; i++) {
				qtOut.write(vt, img, 100);
			}
			qtOut.close();
			qtOut = null;

		} finally {
			if (g != null) {
				g.dispose();
			}
			if (img != null) {
				img.flush();
			}
			if (qtOut != null) {
				qtOut.close();
			}
			System.out.println("导出EMPTY-MOV完成");
		}
	}
}

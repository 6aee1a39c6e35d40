/*
 * Exports visible timeline blocks as a WebVTT file. EncodeWebVTT starts the shared vttBuilder with
 * the WEBVTT header. For each interval between consecutive time nodes that has text, it writes a
 * numbered cue whose timing line spans the interval and whose payload has one line per covering
 * layer. saveWebVTTFile writes that builder as .vtt beside the video, with \r\n line ends and the
 * caller's encoding, so an encode must come first.
 */
package org.daltanix.core.subtype;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;

public class WebVTTCore {
	// alltime0,alltime1,layer2,label3
	private static String[][] alltime;

	/**
	 * Null until the first EncodeWebVTT call; each encode replaces it.
	 */
	public static StringBuilder vttBuilder;

	public static void saveWebVTTFile(String encoding) {
		if (DaltaNix.getDaltanix().videofile.equals(""))
			return;
		try {
			File videoFile = new File(DaltaNix.getDaltanix().videofile);
			String nameString = FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			File exportFolder = new File(videoFile.getParent(), nameString + "_Subtitle_Export");
			File subFile = new File(exportFolder, nameString + ".vtt");

			// The caller's encoding is passed straight through to the writer.
			Utils.writeFile(subFile, vttBuilder.toString().replace("\n", "\r\n"), encoding);

		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void EncodeWebVTT() {
		// Rows align with block indexes. Rows for hidden blocks or blocks on hidden layers are set
		// to null below.
		alltime = new String[Timeline.getTimeline().getBlocks().size()][4];
		Timeline.getTimeline().refreshTimenodes();
		vttBuilder = new StringBuilder("WEBVTT\n\n");
		// 搜寻所有时间节点
		for (int i = 0; i < Timeline.getTimeline().getBlocks().size(); i++) {
			if (!Timeline.getTimeline().getBlocks().get(i).isHidden()
					&& Timeline.getTimeline().layer_visiable[Timeline.getTimeline().getBlocks().get(i).getLayer()]) {// 块未被隐藏并且图层没有隐藏
				alltime[i][0] = Timeline.getTimeline().getBlocks().get(i).time_start + "";
				alltime[i][1] = Timeline.getTimeline().getBlocks().get(i).time_end + "";
				alltime[i][2] = Timeline.getTimeline().getBlocks().get(i).getLayer() + "";
				alltime[i][3] = Timeline.getTimeline().getBlocks().get(i).getText(false, "");
			} else {
				alltime[i] = null;
			}
		}
		// Cue numbers count only the cues actually written, starting at 1, so skipped intervals
		// leave no gaps.
		int index = 1;
		for (int i = 0; i < Timeline.getTimeline().getTimenodes().size() - 1; i++) {
			String[] content = new String[Preference.getPreference().getTrack_max() + 1];
			long nt = Timeline.getTimeline().getTimenodes().get(i);
			long nxt = Timeline.getTimeline().getTimenodes().get(i + 1);
			for (int j = 0; j < Timeline.getTimeline().getBlocks().size(); j++) {
				// A block covers the interval when start <= nt and nt+1 < end: a block 0-1500
				// covers node 0 but not node 1500.
				if (alltime[j] != null && nt + 1 > Long.parseLong(alltime[j][0])
						&& nt + 1 < Long.parseLong(alltime[j][1])) {
					content[Integer.parseInt(alltime[j][2])] = alltime[j][3];
				}
			}
			StringBuilder contentBuilder = new StringBuilder();
			// 字幕内容
			for (int n = 1; n < content.length; n++) {
				if (content[n] != null) {
					// An empty text becomes a line holding one space, because a blank line would
					// end the cue in WebVTT.
					if (content[n].equals("")) {
						contentBuilder.append(" ");
					}
					contentBuilder.append(content[n]).append("\n");
				}
			}
			// A cue is written if any layer has text, even an empty one. Its layout is the number,
			// the timing line, the payload lines, then a blank line that separates it from the
			// next cue.
			if (!contentBuilder.toString().equals("")) {
				vttBuilder.append(index + "\n");
				vttBuilder.append(TimecodeUtils.formatTime(nt, TimecodeUtils.TIMECODE_WEBVTT, 0)).append(" --> ")
						.append(TimecodeUtils.formatTime(nxt, TimecodeUtils.TIMECODE_WEBVTT, 0)).append("\n");
				vttBuilder.append(contentBuilder.toString()).append("\n");
				index++;
			}
		}
	}
}

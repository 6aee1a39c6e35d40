/*
 * Exports visible timeline blocks as start,end,text lines and imports tab-separated timed text
 * back into the timeline. EncodeSpruceSTL fills the shared stlBuilder from the intervals between
 * consecutive time nodes, joining the texts of every covering layer with |. saveSpruceSTLFile
 * writes that builder as .stl beside the video, so encoding must come first. decode parses SMPTE
 * times at 30 fps and adds one block per usable line. When no video length is known, it also sets
 * the timeline length.
 */
package org.daltanix.core.subtype;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.TimecodeUtils;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.Block;
import org.daltanix.views.TimelinePane;

public class TimedPlainTextCore {
	// alltime0,alltime1,layer2,label3
	private static String[][] alltime;

	public static StringBuilder stlBuilder;

	private final static float FRAMERATE30P = 30;

	public static void saveSpruceSTLFile() {
		if (DaltaNix.getDaltanix().videofile.equals(""))
			return;
		try {
			File videoFile = new File(DaltaNix.getDaltanix().videofile);
			String nameString = FilenameUtils.getBaseName(DaltaNix.getDaltanix().videofile);
			File exportFolder = new File(videoFile.getParent(), nameString + "_Subtitle_Export");
			File subFile = new File(exportFolder, nameString + ".stl");

			// The builder holds \n line ends; each becomes \r\n here.
			Utils.writeFile(subFile, stlBuilder.toString().replace("\n", "\r\n"), "UTF-8");

		} catch (IOException e) {

		}
	}

	public static void EncodeSpruceSTL() {
		// Rows follow block-list order. Rows left null by the loop below are skipped when matching
		// intervals.
		alltime = new String[Timeline.getTimeline().getBlocks().size()][4];
		Timeline.getTimeline().refreshTimenodes();
		stlBuilder = new StringBuilder();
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
		for (int i = 0; i < Timeline.getTimeline().getTimenodes().size() - 1; i++) {
			String[] content = new String[Preference.getPreference().getTrack_max() + 1];
			long nt = Timeline.getTimeline().getTimenodes().get(i);
			long nxt = Timeline.getTimeline().getTimenodes().get(i + 1);
			for (int j = 0; j < Timeline.getTimeline().getBlocks().size(); j++) {
				// The coverage test is start < nt+1 < end. With nodes 0, 500 and 2000 and one
				// block 500-2000, only the 500-2000 interval gets text.
				if (alltime[j] != null && nt + 1 > Long.parseLong(alltime[j][0])
						&& nt + 1 < Long.parseLong(alltime[j][1])) {
					content[Integer.parseInt(alltime[j][2])] = alltime[j][3];
				}
			}
			StringBuilder contentBuilder = new StringBuilder();
			// 字幕内容
			int lc = 0;
			// Starting at 1 leaves slot 0 out. lc counts the texts already written, so | goes only
			// between them.
			for (int n = 1; n < content.length; n++) {

				if (content[n] != null) {
					if (lc > 0)
						contentBuilder.append("|");
					contentBuilder.append(content[n]);
					lc++;
				}
			}
			// An interval whose covering texts are all missing or empty adds nothing.
			if (!contentBuilder.toString().equals("")) {
				stlBuilder.append(TimecodeUtils.formatTime(nt, TimecodeUtils.TIMECODE_SMPTE, FRAMERATE30P)).append(",")
						.append(TimecodeUtils.formatTime(nxt, TimecodeUtils.TIMECODE_SMPTE, FRAMERATE30P)).append(",")
						.append(contentBuilder.toString()).append("\n");
			}
		}
	}

	/**
	 * Returns the number of blocks added. Lines without a tab, or with fewer than four
	 * tab-separated fields, are ignored.
	 */
	public static int decode(String in) {
		int count = 0;
		// max starts at 1 and tracks the latest end time seen.
		long max = 1;
		// Stripping \r first lets files with \r\n line ends split on \n alone.
		String[] lines = in.replace("\r", "").split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].contains("\t")) {
				// String.split drops trailing empty fields, so a line whose text field is empty
				// yields three elements and is skipped. Field 0 is never read.
				String[] eles = lines[i].split("\t");
				if (eles.length < 4)
					continue;

				long st = TimecodeUtils.decodeTime(eles[1].trim(), TimecodeUtils.TIMECODE_SMPTE, FRAMERATE30P);
				long et = TimecodeUtils.decodeTime(eles[2].trim(), TimecodeUtils.TIMECODE_SMPTE, FRAMERATE30P);
				// Fields past the fourth are dropped, so text containing a tab is cut at that tab.
				Block firstblock = new Block(eles[3]);
				firstblock.time_start = st;
				firstblock.time_end = et;

				Timeline.getTimeline().add_block(firstblock, 1, false);
				if (et > max)
					max = et;
				count++;
			}
		}
		if (DaltaNix.getDaltanix().videolength == 0) {
			// Without a known video length, the total becomes the latest end divided by 1000 plus
			// 5. For example, an end of 62500 gives 62 + 5 = 67, and the integer division drops
			// the fraction.
			Timeline.getTimeline().time_total = (int) (max / 1000) + 5;
		}
		// The pane is refreshed once, after all lines are added.
		TimelinePane.getTLPane().refreshALL();
		return count;
	}
}

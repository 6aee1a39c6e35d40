/*
 * Holds the single timeline model: the block list, current time, breakpoints, loop range, track
 * visibility and drag targets, and reads and writes it as a JSON project. Blocks enter through
 * add_block, which appends them, registers them as observers of the shared Time object and hands
 * them to TimelinePane; the remove methods undo all three. Several bulk edits snapshot
 * repeat_start/repeat_end and restore them around block changes. SaveProject writes settings,
 * styles, marks and blocks, and ReadProject and the import methods parse that same layout, with
 * addBlocks rebuilding parent-child links.
 */
package org.daltanix.core;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Observer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.daltanix.core.ass.V4PlusStyle;
import org.daltanix.core.ass.V4PlusStyleManager;
import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.main.WorkspaceManager;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.Block;
import org.daltanix.views.DashboardNew;
import org.daltanix.views.FindReplaceDialog;
import org.daltanix.views.ImportDuoLanFilePreview;
import org.daltanix.views.MarkView;
import org.daltanix.views.TimelinePane;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 时间轴数据：所有字幕块、当前时间与工程文件。单例，类加载时创建，构造时不触碰任何界面。
 */
public class Timeline {

	/**
	 * Created eagerly when the class loads, so getTimeline needs no null check or locking.
	 */
	private static final Timeline TIMELINE = new Timeline();

	public static Timeline getTimeline() {
		return TIMELINE;
	}

	/** 工程文件格式版本，"1.0" 为旧的长键名样式格式 */
	private static final String PROJECT_VERSION = "1.1";

	// 按轨道号（1 起）索引的轨道可见性
	public boolean[] layer_visiable = new boolean[32];
	public UndoManager um = new UndoManager();
	// 循环播放区间，-1 表示没有
	public long repeat_start = -1;
	public long repeat_end = -1;
	// 时间轴总长（秒）
	public int time_total = 90;
	// 母子/交换工具拖拽的目标块和起点块
	public Block temp_mother;
	public Block temp_child;

	/**
	 * getBlocks hands out this same Vector, so callers see every addition, removal and in-place
	 * sort made here.
	 */
	private final Vector<Block> blocks = new Vector<Block>();
	/**
	 * Filled only by refreshTimenodes; it is stale between a block edit and the next refresh.
	 */
	private final Vector<Long> timenodes = new Vector<Long>();
	/**
	 * Blocks observe this object: add_block registers them and both removal paths unregister them,
	 * and setCurrTime changes its value.
	 */
	private final Time time = new Time(0);
	/**
	 * Holds the time read from a project; nothing in this class moves the current time to it.
	 */
	private long last_curr_time = 0;
	/**
	 * Created on first search and reused afterwards.
	 */
	private FindReplaceDialog findDialog;

	/**
	 * All 32 track slots start visible, including the unused index 0.
	 */
	private Timeline() {
		setAllLayerVisiable(true);
	}

	public Vector<Block> getBlocks() {
		return blocks;
	}

	/**
	 * Linear scan by component name; returns the first match, or null when no block has that name.
	 */
	public Block getBlockByHash(String hash) {
		for (int i = 0; i < blocks.size(); i++) {
			if (blocks.get(i).getName().equals(hash)) {
				return blocks.get(i);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 时间

	public long getCurrTime() {
		return time.getTime();
	}

	/**
	 * 设定当前时间并通知观察者；未播放时播放器跟着跳到该时间。
	 */
	public void setCurrTime(long t) {
		// The comparison is made before setTime so it sees the old value.
		boolean changed = t != time.getTime();
		time.setTime(t);
		PlayerManager pm = PlayerManager.getPlayerManager();
		// The player is sought only when the time actually changes, nothing is playing and a
		// player component exists; during playback only the model time is updated.
		if (changed && !pm.isPlaying() && pm.getEmbeddedMediaPlayerComponent() != null) {
			pm.getEmbeddedMediaPlayerComponent().getMediaPlayer().setTime(t);
		}
	}

	public void addTimeObserver(Observer o) {
		time.addObserver(o);
	}

	public long getLast_curr_time() {
		return last_curr_time;
	}

	public void setLast_curr_time(long t) {
		last_curr_time = t;
	}

	public Vector<Long> getTimenodes() {
		return timenodes;
	}

	/**
	 * 以所有字幕块的起止时间重建断点列表：升序、无重复。
	 */
	public synchronized void refreshTimenodes() {
		// The TreeSet sorts and drops duplicates: blocks 1000-2000 and 2000-3000 give the nodes
		// 1000, 2000, 3000.
		TreeSet<Long> nodes = new TreeSet<Long>();
		for (int i = 0; i < blocks.size(); i++) {
			nodes.add(blocks.get(i).time_start);
			nodes.add(blocks.get(i).time_end);
		}
		// Refilled in place so a Vector obtained earlier from getTimenodes stays current.
		timenodes.clear();
		timenodes.addAll(nodes);
	}

	/**
	 * direction 为 -1 取 time 之前最近的断点，为 1 取之后最近的断点；没有则返回 -1。
	 */
	public long getRelativeTimeNode(long t, int direction) {
		// Rebuilt on every call so recent block edits are included.
		refreshTimenodes();
		long found = -1;
		for (int i = 0; i < timenodes.size(); i++) {
			long node = timenodes.get(i);
			// With nodes 1000, 2000, 3000 and t = 2000, direction -1 keeps overwriting found and
			// ends with 1000, and direction 1 returns 3000; a node equal to t is never chosen, and
			// a direction of 0 gives -1.
			if (direction < 0 && node < t) {
				found = node;
			} else if (direction > 0 && node > t) {
				return node;
			}
		}
		return found;
	}

	public void setAllLayerVisiable(boolean v) {
		for (int i = 0; i < layer_visiable.length; i++) {
			layer_visiable[i] = v;
		}
	}

	// ---------------------------------------------------------------- 添加字幕块

	/**
	 * byUser 为 true 时按用户操作放置（空层用当前选中层，零长度块放在播放头处），否则只加入面板，由调用者统一刷新。
	 */
	public void add_block(Block b, int layer, boolean byUser) {
		// The block is in the list and observing time before the pane sees it.
		b.setLayer(layer);
		blocks.add(b);
		time.addObserver(b);
		if (byUser) {
			TimelinePane.getTLPane().add_block_by_user(b);
		} else {
			TimelinePane.getTLPane().add_block(b);
		}
	}

	/**
	 * 在 src 的下一轨建立同时间的字幕块，bind 时作为 src 的子块。
	 */
	public void add_block_below(Block src, String text, boolean bind, boolean anishow) {
		// The new block copies group and times from src and goes to layer src + 1 through the
		// user-placement path.
		Block nb = new Block(text, anishow);
		nb.group = src.group;
		nb.time_start = src.time_start;
		nb.time_end = src.time_end;
		add_block(nb, src.getLayer() + 1, true);
		if (bind) {
			src.addChild(nb);
		}
	}

	/**
	 * J/K 拍打：从 pdTimeStart 到当前时间建立一个字幕块，文字取自文稿；-1 表示没有打开的区间。
	 */
	public void add_block_FromPD(long pdTimeStart) {
		// Returns before a script line is requested, so a rejected tap consumes no text; a
		// successful one always has positive length.
		if (pdTimeStart == -1 || getCurrTime() <= pdTimeStart) {
			return;
		}
		Block nb = new Block(getLineFromTextarea(true), true);
		nb.group = Preference.getPreference().getDefault_block_group();
		nb.time_start = pdTimeStart;
		nb.time_end = getCurrTime();
		add_block(nb, TimelinePane.getTLPane().selected_layer, true);
	}

	public void add_block_FromTextarea() {
		Block nb = new Block(getLineFromTextarea(true), true);
		nb.group = Preference.getPreference().getDefault_block_group();
		// Layer 0 and unset times leave placement to the pane's user-add path described on
		// add_block.
		add_block(nb, 0, true);
	}

	/**
	 * 为每个字幕块在下一轨建立一个同文字、同时间并绑定为子块的副本（专用组B），用于翻译。
	 */
	public void add_language_blocks() {
		// addChild below can change the loop range, so the user's range is saved here and restored
		// after the loop.
		long rs = repeat_start, re = repeat_end;
		// Iterates over a copy because add_block appends to blocks; the new copies are therefore
		// not themselves copied.
		Block[] all = blocks.toArray(new Block[0]);
		for (Block b : all) {
			// Child blocks and blocks on the last track have no next track to receive a copy.
			if (b.isChild() || b.getLayer() >= Preference.getPreference().getTrack_max()) {
				continue;
			}
			Block copy = new Block(b.getText(false, ""));
			copy.group = 7;
			copy.time_start = b.time_start;
			copy.time_end = b.time_end;
			// Added without a per-block pane update; one refreshALL follows the loop.
			add_block(copy, b.getLayer() + 1, false);
			b.addChild(copy);
		}
		repeat_start = rs;
		repeat_end = re;
		TimelinePane.getTLPane().refreshALL();
	}

	/**
	 * 按时间标记在第 1 轨建立字幕块，配对规则与标记预览（PreviewMarkResult）相同；withText 时依次取文稿中的句子。
	 */
	public void creat_block_from_marks(boolean withText) {
		Vector<MarkView> marks = TimeMarkManager.getTimeMarkManager().getSortedMarks();
		// Consecutive sorted marks form pairs; for marks L at 1000, M at 2000, R at 3000, L at
		// 4000 this makes blocks 1000-2000 and 2000-3000 and skips R to L; fewer than two marks
		// make nothing.
		for (int i = 0; i < marks.size() - 1; i++) {
			int from = marks.get(i).getMarkType();
			int to = marks.get(i + 1).getMarkType();
			if ((from == MarkView.MARK_M && to == MarkView.MARK_L) || (from == MarkView.MARK_R && to == MarkView.MARK_L)
					|| (from == MarkView.MARK_R && to == MarkView.MARK_M)) {
				continue;
			}
			// With withText, each created block takes the next script line in mark order.
			Block nb = new Block(withText ? getLineFromTextarea(true) : "");
			nb.group = Preference.getPreference().getDefault_block_group();
			nb.time_start = marks.get(i).getTime();
			nb.time_end = marks.get(i + 1).getTime();
			add_block(nb, 1, false);
		}
		TimelinePane.getTLPane().refreshALL();
	}

	// ---------------------------------------------------------------- 删除与批量编辑

	public void remove_block(Block b) {
		// Unlike removeNow, this neither hides the block nor removes it from the pane here, and
		// passes true to release.
		blocks.remove(b);
		time.deleteObserver(b);
		forget(b);
		b.release(true);
	}

	/**
	 * Clears drag references so buildRelationship or exchangeContent cannot act on a removed
	 * block.
	 */
	private void forget(Block b) {
		if (temp_mother == b) temp_mother = null;
		if (temp_child == b) temp_child = null;
	}

	/**
	 * 批量删除：立即从面板移除，不做渐隐。
	 */
	private void removeNow(Block b) {
		blocks.remove(b);
		time.deleteObserver(b);
		forget(b);
		b.release(false);
		b.setVisible(false);
		TimelinePane.getTLPane().remove(b);
	}

	/**
	 * Iterates over a copy because removeNow shrinks blocks; the pane repaints once at the end.
	 */
	public void clearAllBlocks() {
		Block[] all = blocks.toArray(new Block[0]);
		for (Block b : all) {
			removeNow(b);
		}
		TimelinePane.getTLPane().myrepaint(false);
	}

	public void removeBlocksInGroup(int group) {
		Block[] all = blocks.toArray(new Block[0]);
		for (Block b : all) {
			if (b.group == group) removeNow(b);
		}
		TimelinePane.getTLPane().myrepaint(false);
	}

	public void removeBlocksInTrack(int layer) {
		Block[] all = blocks.toArray(new Block[0]);
		for (Block b : all) {
			if (b.getLayer() == layer) removeNow(b);
		}
		TimelinePane.getTLPane().myrepaint(false);
	}

	/**
	 * after 为 false 删除在 t 之前结束的块，为 true 删除在 t 之后开始的块；跨过 t 的块保留。返回删除的数量。
	 */
	public int removeBlocksBeforeOrAfter(long t, boolean after) {
		int count = 0;
		Block[] all = blocks.toArray(new Block[0]);
		for (Block b : all) {
			// Boundaries are inclusive: with t = 5000, after removes blocks starting at 5000 or
			// later, before removes blocks ending at 5000 or earlier, and a 4000-6000 block
			// survives both.
			if ((after && b.time_start >= t) || (!after && b.time_end <= t)) {
				removeNow(b);
				count++;
			}
		}
		TimelinePane.getTLPane().myrepaint(false);
		return count;
	}

	/**
	 * 清除同一轨道内字幕块的重叠，新的分界点为重叠区域的中间值。返回处理的重叠数。
	 */
	public int removeOverlaps() {
		long rs = repeat_start, re = repeat_end;
		int count = 0;
		// Tracks are handled one at a time, and child blocks are left out, so their times are not
		// changed.
		for (int layer = 1; layer <= Preference.getPreference().getTrack_max(); layer++) {
			Vector<Block> track = new Vector<Block>();
			for (int i = 0; i < blocks.size(); i++) {
				Block b = blocks.get(i);
				if (b.getLayer() == layer && !b.isChild()) track.add(b);
			}
			// Sorted by Block's own ordering; only neighbours in that order are compared, and a
			// pair's change to b is seen by the next comparison.
			Collections.sort(track);
			for (int i = 0; i < track.size() - 1; i++) {
				Block a = track.get(i);
				Block b = track.get(i + 1);
				if (a.time_end > b.time_start) {
					// The end of the overlap is the smaller end, which covers a block lying inside
					// another: a 1000-3000 and b 2000-4000 give 2500, and a 1000-5000 and b
					// 2000-3000 also give 2500.
					long mid = (b.time_start + Math.min(a.time_end, b.time_end)) / 2;
					a.setOutTime(mid);
					b.setInTime(mid);
					count++;
				}
			}
		}
		// setInTime/setOutTime set the loop range as a side effect; the user's range is kept.
		repeat_start = rs;
		repeat_end = re;
		TimelinePane.getTLPane().myrepaint(false);
		return count;
	}

	/**
	 * 双语字幕按分隔符切开：第一语言留在原块，第二语言放到下一轨同时间的新块（专用组A）。返回切分的块数。
	 */
	public int splitBlockLine() {
		// Only the first separator splits the text; blocks on the last track are skipped, the
		// second-language block is not bound as a child, and no pane refresh happens here.
		int count = 0;
		Block[] all = blocks.toArray(new Block[0]);
		for (Block b : all) {
			String text = b.getText(false, "");
			int at = text.indexOf(ImportDuoLanFilePreview.SPLITTER);
			if (at < 0 || b.getLayer() >= Preference.getPreference().getTrack_max()) {
				continue;
			}
			b.setText(text.substring(0, at));
			Block second = new Block(text.substring(at + ImportDuoLanFilePreview.SPLITTER.length()));
			second.group = 6;
			second.time_start = b.time_start;
			second.time_end = b.time_end;
			add_block(second, b.getLayer() + 1, false);
			count++;
		}
		return count;
	}

	public void changeBlockGroupInTrack(int layer, int group) {
		for (int i = 0; i < blocks.size(); i++) {
			if (blocks.get(i).getLayer() == layer) {
				blocks.get(i).group = group;
			}
		}
		TimelinePane.getTLPane().myrepaint(false);
	}

	/**
	 * 母子工具：把拖拽起点块绑定为目标块的子块。在空白处松开、同一块、同一轨道或已有母子关系时不生效。
	 */
	public void buildRelationship() {
		// The drag targets are cleared first, so each drag is used once even when it is rejected.
		Block mother = temp_mother, child = temp_child;
		temp_mother = null;
		temp_child = null;
		if (mother == null || child == null || mother == child || mother.getLayer() == child.getLayer()
				|| mother.isChild() || child.isChild() || child.isMother()) {
			return;
		}
		mother.addChild(child);
	}

	/**
	 * 交换工具：交换拖拽起点块与目标块的文字，在空白处松开不生效。
	 */
	public void exchangeContent() {
		// Same one-shot clearing as buildRelationship, but blocks on the same track may swap text.
		Block a = temp_mother, b = temp_child;
		temp_mother = null;
		temp_child = null;
		if (a == null || b == null || a == b) {
			return;
		}
		String ta = a.getText(false, "");
		String tb = b.getText(false, "");
		a.setText(tb);
		b.setText(ta);
	}

	// ---------------------------------------------------------------- 文稿与查找

	public String getLineFromTextarea(boolean consume) {
		return DashboardNew.getDashboard().paneContent.getLine(consume);
	}

	public void searchByText() {
		// Creating and showing the dialog happen on the event thread, and the instance is kept for
		// later searches.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (findDialog == null) {
					findDialog = new FindReplaceDialog(DaltaNix.tlx);
				}
				findDialog.setVisible(true);
			}
		});
	}

	// ---------------------------------------------------------------- 工程文件（JSON）

	/**
	 * 保存工程。target 为 null 时保存到当前工程文件；否则写到 target，不改变当前工程（自动备份用）。
	 */
	public void SaveProject(File target) {
		// With a target, only that file is written; the current project file reference is never
		// changed by this method.
		File file = target;
		if (file == null) {
			// Falls back to the path in DaltaNix.projectfile when no project file is set.
			file = WorkspaceManager.getWM().getProjectFile() != null ? WorkspaceManager.getWM().getProjectFile()
					: new File(DaltaNix.getDaltanix().projectfile);
		}
		Preference pref = Preference.getPreference();
		JsonObject project = new JsonObject();
		project.addProperty("version", PROJECT_VERSION);
		project.addProperty("videofile", DaltaNix.getDaltanix().videofile);
		project.addProperty("last_curr_time", getCurrTime());
		project.addProperty("comment", WorkspaceManager.getWM().getProjectComment());

		JsonObject settings = new JsonObject();
		settings.addProperty("time_unit_width", pref.getTime_unit_width());
		settings.addProperty("track_max", pref.getTrack_max());
		settings.addProperty("track_hight", pref.getTrack_hight());
		settings.addProperty("default_block_group", pref.getDefault_block_group());
		JsonArray groupStyles = new JsonArray();
		// Exactly groups 1 to 7 are written; ReadProject restores as many entries as the array
		// holds.
		for (int g = 1; g <= 7; g++) groupStyles.add(pref.getGroup_main_style(g));
		settings.add("group_main_style", groupStyles);
		settings.addProperty("waveform_amp_scale", pref.getWaveform_amp_scale());
		settings.addProperty("waveform_align_bottom", pref.isWaveform_align_bottom());
		settings.addProperty("show_audio_meter", pref.isShow_audio_meter());
		settings.addProperty("ass_type", pref.getAss_type());
		settings.addProperty("ass_auto_fade", pref.isAss_auto_fade());
		project.add("settings", settings);

		JsonArray visible = new JsonArray();
		// All 32 slots are written, so ReadProject restores them by index.
		for (boolean v : layer_visiable) visible.add(v);
		project.add("layer_visiable", visible);

		JsonArray styles = new JsonArray();
		for (int i = 0; i < V4PlusStyleManager.getV4PlusStyleManager().getStyleCount(); i++) {
			styles.add(V4PlusStyleManager.getV4PlusStyleManager().getStyleByIndex(i).asString());
		}
		project.add("styles", styles);

		JsonArray marks = new JsonArray();
		for (MarkView m : TimeMarkManager.getTimeMarkManager().getMarks()) {
			JsonObject mark = new JsonObject();
			mark.addProperty("time", m.getTime());
			mark.addProperty("type", m.getMarkType());
			marks.add(mark);
		}
		project.add("marks", marks);

		JsonArray list = new JsonArray();
		for (int i = 0; i < blocks.size(); i++) {
			Block b = blocks.get(i);
			JsonObject block = new JsonObject();
			block.addProperty("id", b.getName());
			block.addProperty("text", b.getText(false, ""));
			block.addProperty("start", b.time_start);
			block.addProperty("end", b.time_end);
			block.addProperty("layer", b.getLayer());
			block.addProperty("group", b.group);
			block.addProperty("hidden", b.isHidden());
			// Written only when set; ReadProject checks for the key before reading it.
			if (b.getTranslation() != null) block.addProperty("translation", b.getTranslation());
			// Stored as the id string that addBlocks later splits on "@@@".
			block.addProperty("children", b.getChildrenIDs());
			block.add("style", b.getStyleIns().getStyle());
			list.add(block);
		}
		project.add("blocks", list);

		// A write failure is logged, not thrown, so callers cannot tell whether the save
		// succeeded.
		try {
			Utils.writeFile(file, new GsonBuilder().setPrettyPrinting().create().toJson(project), "UTF-8");
			Logger.disp("工程已保存：" + file.getAbsolutePath());
		} catch (IOException e) {
			Logger.disp("工程保存失败：" + file.getAbsolutePath() + " " + e.getMessage());
		}
	}

	/**
	 * Any read or parse error becomes null after logging; every caller returns on null.
	 */
	private static JsonObject readProjectFile(File f) {
		try {
			return new JsonParser().parse(Utils.readFile(f, "UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			Logger.disp("工程文件无法读取：" + f + " " + e.getMessage());
			return null;
		}
	}

	/**
	 * 读取 DaltaNix.projectfile 指向的工程。restoreMedia 为 true 时（打开工程）恢复媒体路径，为 false 时（随视频找到的工程）保留当前视频。
	 */
	public void ReadProject(boolean restoreMedia) {
		// Always reads the path in DaltaNix.projectfile; the project file is set only after
		// parsing succeeds.
		File file = new File(DaltaNix.getDaltanix().projectfile);
		JsonObject project = readProjectFile(file);
		if (project == null) return;
		WorkspaceManager.getWM().setProjectFile(file);
		// Passed to addBlocks so each block's style is read by the file's format version.
		String version = project.get("version").getAsString();
		if (restoreMedia && project.has("videofile")) {
			DaltaNix.getDaltanix().videofile = project.get("videofile").getAsString();
		}
		if (project.has("comment")) {
			WorkspaceManager.getWM().setProjectComment(project.get("comment").getAsString());
		}

		Preference pref = Preference.getPreference();
		// When settings are present, each key listed below is read and overwrites the current
		// preference.
		if (project.has("settings")) {
			JsonObject s = project.getAsJsonObject("settings");
			pref.setTime_unit_width(s.get("time_unit_width").getAsFloat());
			pref.setTrack_max(s.get("track_max").getAsInt());
			pref.setTrack_hight(s.get("track_hight").getAsInt());
			pref.setDefault_block_group(s.get("default_block_group").getAsInt());
			JsonArray groupStyles = s.getAsJsonArray("group_main_style");
			// The saved array is 0-based and group numbers start at 1, so entry g - 1 becomes
			// group g.
			for (int g = 1; g <= groupStyles.size(); g++) pref.setGroup_main_style(g, groupStyles.get(g - 1).getAsString());
			pref.setWaveform_amp_scale(s.get("waveform_amp_scale").getAsFloat());
			pref.setWaveform_align_bottom(s.get("waveform_align_bottom").getAsBoolean());
			pref.setShow_audio_meter(s.get("show_audio_meter").getAsBoolean());
			pref.setAss_type(s.get("ass_type").getAsString());
			pref.setAss_auto_fade(s.get("ass_auto_fade").getAsBoolean());
		}
		if (project.has("layer_visiable")) {
			JsonArray visible = project.getAsJsonArray("layer_visiable");
			// Stops at the shorter of the two lengths; missing slots keep their current value.
			for (int i = 0; i < visible.size() && i < layer_visiable.length; i++) layer_visiable[i] = visible.get(i).getAsBoolean();
		}
		if (project.has("styles")) {
			// Existing styles are replaced only when the file has a styles array.
			V4PlusStyleManager.getV4PlusStyleManager().removeAllStyles();
			addStyles(project);
		}
		// Marks are cleared even when the file stores none.
		TimeMarkManager.getTimeMarkManager().clearAllMarks();
		if (project.has("marks")) {
			for (JsonElement e : project.getAsJsonArray("marks")) {
				JsonObject m = e.getAsJsonObject();
				TimeMarkManager.getTimeMarkManager().creatTimeMark(m.get("time").getAsLong(), m.get("type").getAsInt());
			}
		}
		// keepIds true keeps saved ids as block names; addBlocks appends to the current block list
		// and does not clear it.
		addBlocks(project, version, true);
		if (project.has("last_curr_time")) {
			// Only stored; the current time is not moved here.
			setLast_curr_time(project.get("last_curr_time").getAsLong());
		}
		Logger.disp("读取工程文件：" + file.getAbsolutePath());
	}

	private void addStyles(JsonObject project) {
		for (JsonElement e : project.getAsJsonArray("styles")) {
			V4PlusStyleManager.getV4PlusStyleManager().addV4Style(V4PlusStyle.parase(e.getAsString()));
		}
	}

	/**
	 * 把工程中的字幕块加入时间轴。keepIds 为 false 时换用新的唯一码（导入到另一工程时避免重复）。
	 */
	private void addBlocks(JsonObject project, String version, boolean keepIds) {
		// Without a blocks array nothing changes, not even the loop range.
		if (!project.has("blocks")) return;
		long rs = repeat_start, re = repeat_end;
		Vector<Block> added = new Vector<Block>();
		Vector<String> children = new Vector<String>();
		Vector<String> oldIds = new Vector<String>();
		long max = 0;
		for (JsonElement e : project.getAsJsonArray("blocks")) {
			JsonObject o = e.getAsJsonObject();
			Block b = new Block(o.get("text").getAsString());
			// Old ids are kept even when names are regenerated, so child links resolve by position
			// in the file.
			oldIds.add(o.get("id").getAsString());
			if (keepIds) b.setName(o.get("id").getAsString());
			b.time_start = o.get("start").getAsLong();
			b.time_end = o.get("end").getAsLong();
			b.group = o.get("group").getAsInt();
			b.setHidden(o.get("hidden").getAsBoolean());
			if (o.has("translation")) b.setTranslation(o.get("translation").getAsString());
			if (o.has("style")) b.getStyleIns().setStyle(o.getAsJsonObject("style"), version);
			// Layer comes from the file; blocks go to the pane without per-block placement, and
			// one refreshALL runs at the end.
			add_block(b, o.get("layer").getAsInt(), false);
			added.add(b);
			// Parallel to added; a block without a children key gets "", which links nothing.
			children.add(o.has("children") ? o.get("children").getAsString() : "");
			max = Math.max(max, b.time_end);
		}
		// Links are built only after every block exists, so a child listed before or after its
		// mother resolves; empty or unknown ids are skipped.
		for (int i = 0; i < added.size(); i++) {
			for (String id : children.get(i).split("@@@")) {
				int at = oldIds.indexOf(id);
				if (!id.isEmpty() && at >= 0) {
					added.get(i).addChild(added.get(at));
				}
			}
		}
		// addChild sets the loop range as a side effect; the user's range is kept.
		repeat_start = rs;
		repeat_end = re;
		// Only without a loaded video does the timeline grow to the last end plus 5 s: a last end
		// of 120400 ms gives 125 s, while 83500 ms gives 88 s, below the default 90, so nothing
		// changes.
		if (DaltaNix.getDaltanix().videolength == 0 && max / 1000 + 5 > time_total) {
			time_total = (int) (max / 1000) + 5;
		}
		TimelinePane.getTLPane().refreshALL();
	}

	/**
	 * 从其它工程文件导入分轴：把那个工程的字幕块（时间、文字、轨道、分组、样式）加入当前工程。
	 */
	public void importTimeBlocks(File f) {
		JsonObject project = readProjectFile(f);
		if (project == null) return;
		// New names avoid clashes with blocks already in this project.
		addBlocks(project, project.get("version").getAsString(), false);
	}

	/**
	 * 从其它工程文件合并文本：按时间顺序把那个工程各字幕块的文字依次放入当前工程的字幕块。
	 */
	public void importTextContent(File f) {
		JsonObject project = readProjectFile(f);
		if (project == null || !project.has("blocks")) return;
		Vector<JsonObject> others = new Vector<JsonObject>();
		for (JsonElement e : project.getAsJsonArray("blocks")) others.add(e.getAsJsonObject());
		// Both sides are sorted by start and paired by index; with 3 current blocks and 5 imported
		// ones, only the first 3 texts are used.
		others.sort((a, b) -> Long.compare(a.get("start").getAsLong(), b.get("start").getAsLong()));
		Collections.sort(blocks);
		for (int i = 0; i < blocks.size() && i < others.size(); i++) {
			blocks.get(i).setText(others.get(i).get("text").getAsString());
		}
	}

	/**
	 * 从其它工程文件导入样式：同名样式被替换，其余加入。
	 */
	public void importAssStyles(File f) {
		JsonObject project = readProjectFile(f);
		if (project == null || !project.has("styles")) return;
		// Existing styles are not removed first.
		addStyles(project);
	}
}

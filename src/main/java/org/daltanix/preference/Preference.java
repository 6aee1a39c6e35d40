/*
 * Keeps the editor's settings in memory as one shared Observable, built when the class loads and
 * reached through getPreference. Each setter stores its value, calls setChanged and
 * notifyObservers, and most return early when the value is unchanged or out of range. Some pass a
 * string tag such as "TV-TH" or "GROUPCHANGE" so an observer can tell which setting moved; the
 * rest pass nothing. The constructor also opens a java.util.prefs node in the static
 * DALTANIX_PREFERENCES field, which no method here reads or writes. init resets a subset of
 * settings to defaults through the same setters.
 */
package org.daltanix.preference;

import java.util.Observable;
import java.util.prefs.Preferences;

/*
 * Preference 存储应用程序的设定数据
 */
public class Preference extends Observable{
	
	/**
	 * Created eagerly when the class loads, and the constructor fills DALTANIX_PREFERENCES. That
	 * field must keep no initializer: it is declared after this one, so an initializer would run
	 * later and overwrite the node.
	 */
	private final static Preference PREFERENCE=new Preference();
	
	public static Preferences DALTANIX_PREFERENCES;
	
	/**
	 * The constructor is private, so this is the only way to reach the instance; every caller
	 * shares the same fields and observer list.
	 */
	public static Preference getPreference(){
		return PREFERENCE;
	}
	
	private Preference(){
		// Preferences.node creates the node under the current user's root if it does not exist
		// yet, and the path is taken as relative to that root.
		DALTANIX_PREFERENCES=Preferences.userRoot().node("Com/GuoqiuTech/Daltanix/AppData");
	}
	
	//把配置初始化为默认值
	public void init(){
		// Each call goes through its setter, so observers hear about each value that actually
		// changes, and setTrack_max notifies even when the value is already 3. Settings not listed
		// here, such as snap_factor or auto_backup, keep their current values.
		setTime_unit_width(4);
		setTrack_max(3);
		setTrack_hight(26);
		setDefault_block_group(1);
		// The loop bounds match the seven-entry group_main_style array, whose groups are numbered
		// from 1.
		for(int i=1;i<=7;i++)
			setGroup_main_style(i, "Default");
		setWaveform_amp_scale(1);
		setWaveform_align_bottom(false);
		setShow_audio_meter(false);
		setAss_type("A");
		setAss_auto_fade(true);
	}
	
	private int snap_factor=10;

	private int track_max=3;

	private int track_hight=26;
	/**
	 * setTrack_hight does not check this bound or the minimum below; both are only exposed through
	 * their getters for callers to apply.
	 */
	private final int track_hight_max=45;
	private final int track_hight_min=21;

	private int time_unit=100;

	private float time_unit_width=4;
	/**
	 * setTime_unit_width enforces only the minimum; the maximum is exposed through its getter
	 * alone.
	 */
	private final float time_unit_width_max=32;
	private final float time_unit_width_min=1f;

	//从时间轴新建字幕块的默认的首选的长度（毫秒）
	private int default_block_length=2000;

	//从时间轴新建字幕块的默认分组
	private int default_block_group=1;

	//时间轴标尺高度
	private int ruler_hight=25;
	
	//显示音频指示器
	private boolean show_audio_meter=false;
	
	//显示时间轴闪烁边缘
	private boolean show_timeline_flash=false;
	
	//波形底线对齐时间轴底部
	private boolean waveform_align_bottom=false;
	
	//波形使用快速渲染
	private boolean waveform_fast_render=false;
	
	//波形振幅缩放倍数及其范围
	private float waveform_amp_scale=1;
	/**
	 * These bounds are not enforced by setWaveform_amp_scale; setWaveformAmpScalePercent uses them
	 * to map a fraction onto the scale.
	 */
	private float waveform_amp_scale_min=0.5f;
	private float waveform_amp_scale_max=6;
	
	//文本框获取文本时除去空白行
	private boolean get_text_from_textarea_ignore_blank=true;
	
	//文本框获取文本时仅中文（默认关闭）
	private boolean get_text_from_textarea_only_chinese=false;
	
	//字幕块文本过长的阈值
	private int text_too_long_threshold=17;
	
	//双击放首尾标
	private boolean double_click_selection=false;
	
	//时间轴跟随播放
	private boolean timeline_realtime_scroll=false;
	
	//时间轴自动跟随播放
	private boolean timeline_auto_scroll=true;
	
	//循环播放
	private boolean block_playback_loop_enabled=false;
	
	//循环播放模式下启用连续循环时间间隔
	private boolean block_playback_loop_interval_enabled=true;
	
	//循环播放模式下连续循环时间间隔（毫秒）
	private int block_playback_loop_interval=1500;
	
	//在断句点上自动并句
	private boolean auto_bind_on_break_line=true;
	
	//在操作过后选中新字幕块
	private boolean select_new_block=false;
	
	//新建字幕块后将播放头移到字幕块结尾
	private boolean move_playhead_to_end_of_new_block=true;
	
	//在拖动操作时不要越过字幕块
	private boolean no_cross_when_drag=true;
	
	//拖动操作后播放所在区间
	private boolean play_section_after_drag=false;
	
	//将字幕块二等分的时候切断位置为播放头位置
	private boolean split_block_at_playhead=true;
	
	//ASS生成自动淡入淡出
	private boolean ass_auto_fade=true;
	
	//ASS描边阴影随着拉伸
	private boolean ass_scaled_border_shadow=true;

	//ASS生成字幕类型
	private String ass_type="A";

	//ASS生成样式，设定项
	private String ass_main_style="Default";
	
	//分组样式
	private String[] group_main_style={"Default","Default","Default","Default","Default","Default","Default"};
	
	//播放控制播放头
	private boolean play_controls_playhead=false;
	
	//自动备份工程
	private boolean auto_backup=true;
	
	//自动备份时间间隔
	private int auto_backup_time=5;
	
	//主窗口布局
	private int main_window_layout=1;
	//end 配置项目
	
	public int getSnap_factor() {
		return snap_factor;
	}

	/**
	 * No change check here: observers are notified on every call, even with the same value, and no
	 * tag is passed.
	 */
	public void setSnap_factor(int snap_factor) {
		this.snap_factor = snap_factor;
		setChanged();
		notifyObservers();
	}

	public int getTrack_max() {
		return track_max;
	}

	/**
	 * Values above 16 are dropped silently, so setTrack_max(17) leaves 3. There is no lower bound,
	 * and an accepted value notifies even if it equals the current one.
	 */
	public void setTrack_max(int tm) {
		if(tm>16)
			return;
		this.track_max = tm;
		setChanged();
		notifyObservers();
	}

	public int getTrack_hight() {
		return track_hight;
	}

	public void setTrack_hight(int th) {
		// The change check keeps redundant calls, such as init's call with the default 26, from
		// firing an update; the "TV-TH" tag marks a height change.
		if(th!=this.track_hight){
			this.track_hight = th;
			setChanged();
			notifyObservers("TV-TH");
		}
	}

	public int getTrack_hight_min(){
		return track_hight_min;
	}
	
	public int getTrack_hight_max(){
		return track_hight_max;
	}
	
	public int getTime_unit() {
		return time_unit;
	}

	public void setTime_unit(int time_unit) {
		this.time_unit = time_unit;
		setChanged();
		notifyObservers();
	}

	public float getTime_unit_width() {
		return time_unit_width;
	}
	
	public float getTime_unit_width_max() {
		return time_unit_width_max;
	}
	
	public float getTime_unit_width_min() {
		return time_unit_width_min;
	}

	public void setTime_unit_width(float tuw) {
		// Widths below 1 are ignored, e.g. 0.5 leaves the width as it was; NaN also fails the >=
		// test and is dropped.
		if(tuw>=time_unit_width_min&&tuw!=this.time_unit_width){
			this.time_unit_width = tuw;
			setChanged();
			notifyObservers("TV-HR");
		}
	}

	public int getDefault_block_length() {
		return default_block_length;
	}

	public void setDefault_block_length(int default_width) {
		this.default_block_length = default_width;
		setChanged();
		notifyObservers();
	}
	
	public int getDefault_block_group() {
		return default_block_group;
	}

	public void setDefault_block_group(int dbg) {
		// The "GROUPCHANGE" tag is shared with setGroup_main_style, so an observer that checks the
		// tag cannot tell which of the two changed.
		if(this.default_block_group!=dbg){
			this.default_block_group = dbg;
			setChanged();
			notifyObservers("GROUPCHANGE");
		}
	}

	public int getRuler_hight() {
		return ruler_hight;
	}

	public void setRuler_hight(int rh) {
		if(this.ruler_hight!=rh){
			this.ruler_hight = rh;
			setChanged();
			notifyObservers();
		}
	}

	public boolean isGet_text_from_textarea_only_chinese() {
		return get_text_from_textarea_only_chinese;
	}

	public void setGet_text_from_textarea_only_chinese(boolean gtftoc) {
		if(get_text_from_textarea_only_chinese!=gtftoc){
			this.get_text_from_textarea_only_chinese = gtftoc;
			setChanged();
			notifyObservers();
		}
	}

	public boolean isGet_text_from_textarea_ignore_blank() {
		return get_text_from_textarea_ignore_blank;
	}

	public void setGet_text_from_textarea_ignore_blank(boolean gtftib) {
		if(get_text_from_textarea_ignore_blank!=gtftib){
			this.get_text_from_textarea_ignore_blank = gtftib;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isDouble_click_selection() {
		return double_click_selection;
	}

	public void setDouble_click_selection(boolean dcs) {
		if(double_click_selection!=dcs){
			this.double_click_selection = dcs;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isTimeline_realtime_scroll() {
		return timeline_realtime_scroll;
	}

	public void setTimeline_realtime_scroll(boolean trs) {
		if(timeline_realtime_scroll!=trs){
			this.timeline_realtime_scroll = trs;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isTimeline_auto_scroll() {
		return timeline_auto_scroll;
	}

	public void setTimeline_auto_scroll(boolean tas) {
		if(timeline_auto_scroll!=tas){
			this.timeline_auto_scroll = tas;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isBlock_playback_loop_enabled() {
		return block_playback_loop_enabled;
	}

	public void setBlock_playback_loop_enabled(boolean bple) {
		if(block_playback_loop_enabled!=bple){
			this.block_playback_loop_enabled = bple;
			setChanged();
			notifyObservers();
		}
	}
	
	public int getBlock_playback_loop_interval() {
		return block_playback_loop_interval;
	}

	public void setBlock_playback_loop_interval(int bpli) {
		if(block_playback_loop_interval!=bpli){
			this.block_playback_loop_interval = bpli;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isBlock_playback_loop_interval_enabled() {
		return block_playback_loop_interval_enabled;
	}

	public void setBlock_playback_loop_interval_enabled(boolean bplie) {
		if(block_playback_loop_interval_enabled!=bplie){
			this.block_playback_loop_interval_enabled = bplie;
			setChanged();
			notifyObservers();
		}
	}

	public int getText_too_long_threshold() {
		return text_too_long_threshold;
	}

	public void setText_too_long_threshold(int ttlt) {
		// Thresholds of 1 or less are ignored, so setting 1 keeps the previous value, 17 by
		// default.
		if(ttlt>1){
			this.text_too_long_threshold = ttlt;
			setChanged();
			notifyObservers();
		}
	}

	public String getAss_type() {
		return ass_type;
	}

	public void setAss_type(String at) {
		// Compared with equals on the current value, so a different String object with the same
		// text does not notify.
		if(!this.ass_type.equals(at)){
			this.ass_type = at;
			setChanged();
			notifyObservers();
		}
	}

	public boolean isAss_auto_fade() {
		return ass_auto_fade;
	}

	public void setAss_auto_fade(boolean aaf) {
		if(this.ass_auto_fade!=aaf){
			this.ass_auto_fade = aaf;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isAss_scaled_border_shadow() {
		return ass_scaled_border_shadow;
	}

	public void setAss_scaled_border_shadow(boolean sbs) {
		if(this.ass_scaled_border_shadow!=sbs){
			this.ass_scaled_border_shadow = sbs;
			setChanged();
			notifyObservers();
		}
	}

	public String getAss_main_style() {
		return ass_main_style;
	}

	public void setAss_main_style(String amt) {
		if(!this.ass_main_style.equals(amt)){
			this.ass_main_style = amt;
			setChanged();
			notifyObservers();
		}
	}
	
	/**
	 * Groups are numbered from 1, so g=1 reads element 0 and g=7 the last; any index outside 1..7,
	 * including 0 or negatives, yields "Default" instead of throwing.
	 */
	public String getGroup_main_style(int g){
		if(g>0&&g<=group_main_style.length)
			return group_main_style[g-1];
		else
			return "Default";
	}
	
	public void setGroup_main_style(int g, String s){
		// Out-of-range group numbers are ignored without notice, and an unchanged style for a
		// valid group does not notify.
		if(g>0&&g<=group_main_style.length){
			if(!group_main_style[g-1].equals(s)){
				group_main_style[g-1]=s;
				setChanged();
				notifyObservers("GROUPCHANGE");
			}
		}
	}
	
	public boolean isAuto_bind_on_break_line() {
		return auto_bind_on_break_line;
	}
	
	public void setAuto_bind_on_break_line(boolean abobl) {
		if(abobl!=this.auto_bind_on_break_line){
			this.auto_bind_on_break_line = abobl;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isMove_playhead_to_end_of_new_block() {
		return move_playhead_to_end_of_new_block;
	}
	
	public void setMove_playhead_to_end_of_new_block(boolean mpteonb) {
		if(mpteonb!=this.move_playhead_to_end_of_new_block){
			this.move_playhead_to_end_of_new_block = mpteonb;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isPlay_section_after_drag() {
		return play_section_after_drag;
	}
	
	public void setPlay_section_after_drag(boolean psad) {
		if(psad!=this.play_section_after_drag){
			this.play_section_after_drag = psad;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isSplit_block_at_playhead() {
		return split_block_at_playhead;
	}
	
	public void setSplit_block_at_playhead(boolean sbap) {
		if(sbap!=this.split_block_at_playhead){
			this.split_block_at_playhead = sbap;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isSelect_new_block() {
		return select_new_block;
	}
	
	public void setSelect_new_block(boolean snb) {
		if(snb!=this.select_new_block){
			this.select_new_block = snb;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isNo_cross_when_drag() {
		return no_cross_when_drag;
	}
	
	public void setNo_cross_when_drag(boolean ncwd) {
		// Unlike most setters, this stores the value without notifying observers, so anything
		// depending on it must read the getter when needed.
		this.no_cross_when_drag = ncwd;
	}
	
	public boolean isShow_audio_meter() {
		return show_audio_meter;
	}

	public void setShow_audio_meter(boolean sam) {
		// The "TV-SAM" tag, like "TV-WAB", "TV-WFR" and "TV-WVS" below, names the setting that
		// changed for observers that switch on the argument.
		if(sam!=this.show_audio_meter){
			this.show_audio_meter = sam;
			setChanged();
			notifyObservers("TV-SAM");
		}
	}
	
	public boolean isShow_timeline_flash() {
		return show_timeline_flash;
	}
	
	public void setShow_timeline_flash(boolean stf) {
		if(stf!=this.show_timeline_flash){
			this.show_timeline_flash = stf;
			setChanged();
			notifyObservers();
		}
	}
	
	public boolean isWaveform_align_bottom() {
		return waveform_align_bottom;
	}

	public void setWaveform_align_bottom(boolean wab) {
		if(wab!=this.waveform_align_bottom){
			this.waveform_align_bottom = wab;
			setChanged();
			notifyObservers("TV-WAB");
		}
	}
	
	public boolean isWaveform_fast_render() {
		return waveform_fast_render;
	}

	public void setWaveform_fast_render(boolean wfr) {
		if(wfr!=this.waveform_fast_render){
			this.waveform_fast_render = wfr;
			setChanged();
			notifyObservers("TV-WFR");
		}
	}
	
	public float getWaveform_amp_scale() {
		return waveform_amp_scale;
	}

	public void setWaveform_amp_scale(float was) {
		// Zero and negative scales are ignored; values outside the min and max fields are still
		// accepted, e.g. 10 is stored as is.
		if(was>0&&was!=this.waveform_amp_scale){
			this.waveform_amp_scale = was;
			setChanged();
			notifyObservers("TV-WVS");
		}
	}

	public float getWaveform_amp_scale_min() {
		return waveform_amp_scale_min;
	}

	public float getWaveform_amp_scale_max() {
		return waveform_amp_scale_max;
	}
	
	public void setWaveformAmpScalePercent(float per){
		// Maps a fraction in (0,1] linearly onto the min..max range, 0.5 to 6 as set here. For
		// example, per=0.5 gives 0.5*(6-0.5)+0.5 = 3.25 and per=1 gives 6. Values of 0 or above 1
		// are ignored, so the exact minimum cannot be reached this way.
		if(per>0&&per<=1)
			setWaveform_amp_scale(per*(waveform_amp_scale_max-waveform_amp_scale_min)
					+waveform_amp_scale_min);
	}

	public boolean isPlay_controls_playhead() {
		return play_controls_playhead;
	}

	public void setPlay_controls_playhead(boolean pcp) {
		if(pcp!=this.play_controls_playhead){
			this.play_controls_playhead = pcp;
			setChanged();
			notifyObservers();
		}
	}
	
	public int getMain_window_layout() {
		return main_window_layout;
	}

	public void setMain_window_layout(int main_window_layout) {
		// Stored without notifying observers, like setNo_cross_when_drag.
		this.main_window_layout = main_window_layout;
	}

	public boolean isAuto_backup() {
		return auto_backup;
	}
	
	public void setAuto_backup(boolean ab) {
		if(ab!=this.auto_backup){
			this.auto_backup = ab;
			setChanged();
			notifyObservers();
		}
	}

	public int getAuto_backup_time() {
		return auto_backup_time;
	}

	public void setAuto_backup_time(int abt) {
		// Only a different value notifies; no range is checked, so zero or negative intervals are
		// stored as given.
		if(abt!=this.auto_backup_time){
			this.auto_backup_time = abt;
			setChanged();
			notifyObservers();
		}
	}
	
}

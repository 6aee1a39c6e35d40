/*
 * Holds the single editing session (the media path, the project path and the video length) and
 * drives it from the user's actions. main sets the look-and-feel, then on the event thread builds
 * the windows, logs the environment, starts the player and the timeline observer, and launches
 * background preparation. Opening a project first resets everything through InitDaltanix and reads
 * the project, which may fill videofile, and then hands that path to openVideoFile. openVideoFile
 * prepares the media, starts audio extraction and, when asked, loads a same-named .atpj beside the
 * video. The remaining methods import from project files, save, transcode, take snapshots, switch
 * views and exit, mostly returning early when no media is loaded.
 */
package org.daltanix.main;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.TimeMarkManager;
import org.daltanix.core.Timeline;
import org.daltanix.core.ass.ASSCore;
import org.daltanix.core.srt.SRTCore;
import org.daltanix.log.Logger;
import org.daltanix.media.AudioExtractFFmpegToWave;
import org.daltanix.media.AudioTranscodeFFmpeg;
import org.daltanix.media.SDFileMRL;
import org.daltanix.media.VideoMuxToMkvFFmpeg;
import org.daltanix.media.VideoTranscodeFFmpeg;
import org.daltanix.media.VideoTranscodeFFmpegX265;
import org.daltanix.media.wave.SpectrumManager;
import org.daltanix.platform.DoMac;
import org.daltanix.preference.Preference;
import org.daltanix.utils.FFMPEGUtils;
import org.daltanix.utils.Utils;
import org.daltanix.views.BlockTranslateBulk;
import org.daltanix.views.DashboardNew;
import org.daltanix.views.FollowPop;
import org.daltanix.views.ImportDuoLanFilePreview;
import org.daltanix.views.ImportFilePreview;
import org.daltanix.views.InfoPop;
import org.daltanix.views.SubtitleListEditor;
import org.daltanix.views.TimelinePane;
import org.daltanix.views.XWindow;
import org.daltanix.views.ui.UIManagerPutter;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class DaltaNix {
	
	//设置一个版本号，用来做版本的管理
	public static final int VERSION_NUM = 111 ;
	public static final String VERSION = "1.1.1";
	
	private DaltaNix(){}
	/**
	 * Created eagerly when the class loads; with the constructor private, getDaltanix is the only
	 * way to reach the session.
	 */
	private static DaltaNix APP = new DaltaNix();
	public static DaltaNix getDaltanix(){return APP;}
	
	/**
	 * An empty string means no media is loaded: play, reGenASSAndProj, transcode, extractAudio and
	 * SaveSnapshot all return early on it.
	 */
	public String videofile = "";
	/**
	 * Empty means no project; Exit only offers to save when this is set and the timeline has
	 * blocks.
	 */
	public String projectfile = "";
	/**
	 * Only ever reset to 0 here, both in InitDaltanix and after each successful openVideoFile.
	 */
	public long videolength = 0;
	
	/**
	 * These window fields are set once inside main's event-thread task, so instance methods that
	 * use tlx or le assume main has already run.
	 */
	public static XWindow tlx;
	public static SubtitleListEditor le;
	public static BlockTranslateBulk btb;
	public static FollowPop followPop;

	/**
	 * The look-and-feel and defaults are installed before any component exists, so every window
	 * built in the invokeLater task picks them up.
	 */
	public static void main(final String[] args) {
		UIManagerPutter.PUTLAF();
		UIManagerPutter.PUTALL();
		UIManagerPutter.SetTooltipDelay();
		EventQueue.invokeLater(new Runnable(){
			@Override
			public void run() {
				
				tlx = new XWindow(); //直接创建
				tlx.setTitle("DaltaNix");
				Utils.setCenterOnScreen(tlx);
				tlx.setVisible(true);
				// Focus is requested only after the window is visible, because a component that is
				// not yet displayable cannot take focus.
				TimelinePane.getTLPane().requestFocus();
				followPop = new FollowPop();
				le = new SubtitleListEditor();
				btb = new BlockTranslateBulk();
				Logger.disp("Arctime版本："+VERSION);
				Logger.disp("操作系统："+System.getProperty("os.name"));
				Logger.disp("执行位置："+System.getProperty("user.dir"));
				Logger.disp("临时文件夹："+System.getProperty("java.io.tmpdir"));
				Logger.disp("文件名编码："+System.getProperty("file.encoding"));
				Logger.disp("本地FFMPEG可执行文件为："+FFMPEGUtils.getFFmpegFileFullPath());
				// Existence and the execute permission are logged separately, so a log shows which
				// of the two is missing for the resolved ffmpeg path.
				Logger.disp("        ┣文件是否存在："+new File(FFMPEGUtils.getFFmpegFileFullPath()).exists());
				Logger.disp("        ┖文件可执行："+new File(FFMPEGUtils.getFFmpegFileFullPath()).canExecute());
				Logger.disp("Arctime启动成功！");
				Logger.disp("----------------------");
				System.out.println("Arctime启动成功！");
				
				if(RuntimeUtil.isMac()) {
					//Mac平台下以线程方式启动DoMac
					new DoMac().start();
				}
				
				//Player的初始化
				
				PlayerManager.getPlayerManager().initPlayer();
				
				//绑定时轴数据到画面上
				Timeline.getTimeline().addTimeObserver( new TimeObserver());
				
				
				
				//数据的初始化
				new PrepareAfterLaunch().start();
				
			}});
	}
	
	//清空一切
	public void InitDaltanix(){
		//视频的长度
		videolength = 0;
		//视频文件的路径
		videofile = "";
		projectfile = "";
		
		// Resets the session to empty: paths first, then workspace, timeline, marks, player,
		// preferences, waveform data and views.
		WorkspaceManager.getWM().clearWorkspace();
		
		Timeline.getTimeline().clearAllBlocks();
		TimeMarkManager.getTimeMarkManager().clearAllMarks();
		
		// The player is stopped directly and the manager's flag is then cleared, so the next
		// play() starts playback instead of pausing.
		PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().stop();
		PlayerManager.getPlayerManager().setPlaying(false);
		Timeline.getTimeline().time_total = 90;
		Timeline.getTimeline().setCurrTime(0);
		Timeline.getTimeline().setLast_curr_time(0);
		ASSCore.writeEmptyTempAssFile();
		Preference.getPreference().init();
		SpectrumManager.getSpectrumManager().clearSpectrum();
		// Drops the static waveform left by the previous extraction.
		AudioExtractFFmpegToWave.wave=null;
		
		Timeline.getTimeline().setAllLayerVisiable(true);
		//清空文稿内容
		DashboardNew.getDashboard().paneContent.reset();
		//清空预览界面
		PreviewManager.getIns().getPreviewPanel().initContent();
		
		// The repaint is queued on the event thread, so it runs after all the clearing above even
		// when this is called from another thread.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				TimelinePane.getTLPane().refreshALL();
			}
			
		});
		
	}
	
	//播放
	public void play(){
		// Toggles playback; with no media it does nothing.
		if(videofile.equals(""))return;
		
		if(PlayerManager.getPlayerManager().isPlaying()){
			PlayerManager.getPlayerManager().setPlaying(false);
		}else{
			// Before each start, the player's subtitle file is set to the .ass path derived from
			// the current video, so it picks up the latest written subtitles.
			PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().setSubTitleFile(Utils.changeExtnameTo(videofile, ".ass"));
			PlayerManager.getPlayerManager().setPlaying(true);
		}
	}
	
	/**
	 * Only the first dropped file is handled; the others are ignored. Extensions are matched in
	 * lower case, so "A.SRT" counts as srt.
	 */
	public void readDroppedFile(Iterator<File> iterator){
		if(iterator.hasNext()){
			File file = iterator.next();
			
			if(file.getName().toLowerCase().endsWith(".atpj")){
				//是工程文件则打开工程文件
				openProjectFile(file);
			}else if(file.getName().toLowerCase().endsWith(".srt")){
				//是SRT文件则导入
				SRTCore.readSrtFile(file);
			}else if(file.getName().toLowerCase().endsWith(".ass")){
				//是ASS文件则导入
				SRTCore.importAss(file);
			}else if(file.getName().toLowerCase().endsWith(".txt")){
				//是TXT，则询问是单语言还是双语言
				String[] opt = new String[]{"取消","单语言","双语言"};
				// The result is an index into opt, or -1 when the dialog is closed; 0 (cancel) and
				// -1 both fall through and do nothing.
				int choice =  JOptionPane.showOptionDialog(
						tlx, "该文本字幕稿的内容是单语言还是双语言？", "选择字幕稿打开方式",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE, null,
						opt, opt[1]);
				if(choice==1) {
					//单语言
					importTxtFile(file);
				}else if(choice==2) {
					//双语言
					ImportDuoLanFilePreview idlfp = new ImportDuoLanFilePreview(file);
					idlfp.setVisible(true);
					
				}
				
			}else{
				// Unlike the srt, ass and txt imports, which add to the current session, any other
				// file is treated as media and wipes the session first.
				InitDaltanix();
				//默认是视频
				openVideoFile(file, true);
			}
		}
	}
	
	public void openProjectFile(File proj){
		// An existing file is loaded directly; a null or missing file opens a picker instead.
		if(proj!=null&&proj.exists()){
			this.InitDaltanix();
			projectfile = proj.getAbsolutePath();
			// InitDaltanix has just emptied videofile, so the video opened next is whatever
			// videofile holds after ReadProject. If that is not an existing file, openVideoFile
			// falls back to its file picker.
			Timeline.getTimeline().ReadProject(true);
			File projectVideo = new File(videofile);
			openVideoFile(projectVideo, false);
		}else{
			
			FileDialog fileDialog = new FileDialog(tlx, "请选择一个Arctime工程文件", FileDialog.LOAD);
			fileDialog.setModal(true);
			// The filter matches "atpj" case-sensitively, and some platforms ignore a
			// FilenameFilter in FileDialog, so the chosen name is checked again below.
			fileDialog.setFile("*.atpj");
			fileDialog.setFilenameFilter(new FilenameFilter(){

				@Override
				public boolean accept(File dir, String name) {
					if(name.endsWith("atpj")){
						return true;
					}else{
						return false;
					}
				}});
			fileDialog.pack();
			if (videofile != null) {
				fileDialog.setDirectory(new File(videofile).getParent());
			}
			fileDialog.setVisible(true);
			if (fileDialog.getFile() != null) {
				File file;
				file = new File(fileDialog.getDirectory(),fileDialog.getFile());
				// Repeats the direct-load sequence above for the picked file, and also logs it.
				if (file.getPath().endsWith(".atpj")){
					this.InitDaltanix();
					projectfile = file.getAbsolutePath();
					Timeline.getTimeline().ReadProject(true);
					File projectVideo = new File(videofile);
					// findproject is false because the project has just been read; true would make
					// openVideoFile look for it again.
					openVideoFile(projectVideo, false);
					Logger.disp("打开工程文件："+projectfile);
				}
			}
		}
	}
	
	//打开视频文件
	public void openVideoFile(File video,boolean findproject){
		//此处文件过滤
		if( video==null || (!video.exists())){
			// With no usable file given, the user is asked; cancelling returns with the player and
			// timeline untouched.
			FileDialog fileDialog = new FileDialog(tlx, "请选择一个音视频文件", FileDialog.LOAD);
			fileDialog.setModal(true);
			fileDialog.pack();
			if (videofile != null) {
				fileDialog.setDirectory(new File(videofile).getParent());
			}
			fileDialog.setVisible(true);
			if (fileDialog.getFile() != null) {
				//---------------文件类型强约束开始
				if(fileDialog.getFile().toLowerCase().matches(".+\\.(txt|rtf|srt|ass|ssa|sub|lrc|doc|docx|atpj|xml|fcpxml|aep|aepx|prproj|swf|jpg|jpeg|bmp|gif|png|ppt|pptx|scv|xls|xlsx|wps|pdf|psd|jar|zip|rar|exe|dll|bat)$")){
					InfoPop.ShowInfoPop("你选择选择的不是音视频文件");
					return;
				}
				//----------------文件类型强约束结束
				video = new File(fileDialog.getDirectory(),fileDialog.getFile());
				videofile = video.getAbsolutePath();
				
			}else{
				return;//直接关闭了打开视频窗口，也就没有下文了
			}
		}
		//---------------文件类型强约束开始
		if(video.getName().toLowerCase().matches(".+\\.(txt|rtf|srt|ass|ssa|sub|lrc|doc|docx|atpj|xml|fcpxml|aep|aepx|prproj|swf|jpg|jpeg|bmp|gif|png|ppt|pptx|scv|xls|xlsx|wps|pdf|psd|jar|zip|rar|exe|dll|bat)$")){
			InfoPop.ShowInfoPop("你选择选择的不是音视频文件");
			return;
		}
		//----------------文件类型强约束结束
		
		//video内有视频文件，则进行播放，先停播
		if(PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().isPlaying()){
			PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().stop();
			if(PlayerManager.getPlayerManager().isPlaying()){
				PlayerManager.getPlayerManager().setPlaying(false);
			}
		}
		
		//video内有视频文件，则进行播放
		Logger.disp("加载视频文件："+video+"\nMRL:"+ SDFileMRL.getMRL(video));
		InfoPop.ShowInfoPop("视频文件加载完成");
		
		
		
		
		// prepareMedia loads the media without playing it. When it returns false, only the error
		// dialog follows and none of the session setup below runs.
		if(PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().prepareMedia(SDFileMRL.getMRL(video),new String[]{})){
			videolength = 0;
			videofile = video.getAbsolutePath();
			Timeline.getTimeline().setCurrTime(0);
			WorkspaceManager.getWM().setMainMedia(new MainMedia(video));
			//抽取音频到WAVE
			extractAudio();
			SpectrumManager.getSpectrumManager().clearSpectrum();
			// Looks for a project beside the video with the same base name. projectfile is set to
			// that derived path even when no such file exists.
			if(findproject){
				//找到并打开工程文件
				Timeline.getTimeline().clearAllBlocks();
				PreviewManager.getIns().getPreviewPanel().initContent();
				projectfile = Utils.changeExtnameTo(videofile, ".atpj");
				if((new File(projectfile).exists())){
					// A project found beside the video is read with false, while openProjectFile
					// reads with true.
					Timeline.getTimeline().ReadProject(false);
				}
			}
			
		}else{
			JOptionPane.showMessageDialog(tlx, "打开视频文件错误");
		}
		
	}
	
	/**
	 * 独立出来的导入工程事件
	 */
	public void importTimeline() {
		//直接打开一个文件选择器
		FileDialog fileDialog = new FileDialog(tlx, "请选择一个Arctime工程文件", FileDialog.LOAD);
		// The three import methods share this picker and differ only in the Timeline call they
		// make on the chosen .atpj.
		fileDialog.setModal(true);
		fileDialog.setFile("*.atpj");
		fileDialog.setFilenameFilter(new FilenameFilter(){

			@Override
			public boolean accept(File dir, String name) {
				if(name.endsWith("atpj")){
					return true;
				}else{
					return false;
				}
			}});
		fileDialog.pack();
		if (videofile != null) {
			// Commons IO getFullPath yields the directory part of the path, including its trailing
			// separator, for the dialog to start in.
			fileDialog.setDirectory(FilenameUtils.getFullPath(videofile));
		}
		fileDialog.setVisible(true);
		if (fileDialog.getFile() != null) {
			File file ;
			file = new File(fileDialog.getDirectory(),fileDialog.getFile());
			if (file.getPath().endsWith(".atpj")){
				Logger.disp("从工程文件导入分轴："+file.getName());
				Timeline.getTimeline().importTimeBlocks(file);
			}
		}
	}
	
	/**
	 * 独立出来的导入文本内容事件
	 */
	public void importTextContent() {
		//直接打开一个文件选择器
		FileDialog fileDialog = new FileDialog(tlx, "请选择一个Arctime工程文件", FileDialog.LOAD);
		fileDialog.setModal(true);
		fileDialog.setFile("*.atpj");
		fileDialog.setFilenameFilter(new FilenameFilter(){

			@Override
			public boolean accept(File dir, String name) {
				if(name.endsWith("atpj")){
					return true;
				}else{
					return false;
				}
			}});
		fileDialog.pack();
		if (videofile != null) {
			fileDialog.setDirectory(FilenameUtils.getFullPath(videofile));
		}
		fileDialog.setVisible(true);
		if (fileDialog.getFile() != null) {
			File file ;
			file = new File(fileDialog.getDirectory(),fileDialog.getFile());
			if (file.getPath().endsWith(".atpj")){
				Logger.disp("从工程文件合并文本："+file.getName());
				// Only the text content of the chosen project is merged in.
				Timeline.getTimeline().importTextContent(file);
			}
		}
	}
	
	/**
	 * 独立出来的导入样式事件
	 */
	public void importAssStyles() {
		//直接打开一个文件选择器
		FileDialog fileDialog = new FileDialog(tlx, "请选择一个Arctime工程文件", FileDialog.LOAD);
		fileDialog.setModal(true);
		fileDialog.setFile("*.atpj");
		fileDialog.setFilenameFilter(new FilenameFilter(){

			@Override
			public boolean accept(File dir, String name) {
				if(name.endsWith("atpj")){
					return true;
				}else{
					return false;
				}
			}});
		fileDialog.pack();
		if (videofile != null) {
			fileDialog.setDirectory(FilenameUtils.getFullPath(videofile));
		}
		fileDialog.setVisible(true);
		if (fileDialog.getFile() != null) {
			File file ;
			file = new File(fileDialog.getDirectory(),fileDialog.getFile());
			if (file.getPath().endsWith(".atpj")){
				Logger.disp("从工程文件导入样式："+file.getName());
				// Only the styles of the chosen project are taken.
				Timeline.getTimeline().importAssStyles(file);
			}
		}
	}
	
	//导入txt文件，并自动生成时轴
	public void importTxtFile(File txtFile) {
		//1、先打开一个预览窗口，等待用户预览选编码
		ImportFilePreview ifp = new ImportFilePreview(txtFile,".txt","选择TXT纯文本文件");
		ifp.setTitle("导入TXT纯文本数据-文件内容预览");
		ifp.setInfoTooltip("<html>在导入文本类型的文件时<br>预览内容并选择合适的编码<br>选择正确的编码即可消除乱码<br><font color=\"#666666\">·一般情况下自动检测就非常准确<br>·如有异常可按顺序尝试其他编码<br>·当预览框中的内容全部显示正确时，即可单击继续按钮</font></html>");
		ifp.setVisible(true);//显示模态窗口时，程序将在此处停顿
		String content = ifp.getText();
		// An empty result, from a cancelled preview or an empty file, leaves the dashboard text
		// unchanged.
		if(!"".equals(content)) {
			DashboardNew.getDashboard().paneContent.setText(content);
		}
	}
	
	/**
	 * 一键重新生成字幕文件及工程文件
	 */
	public void reGenASSAndProj(boolean saveProject,boolean saveAndExit){
		// Nothing is saved without blocks or loaded media.
		if(Timeline.getTimeline().getBlocks().size()==0 || videofile.equals("")){
			return;
		}
		// Save runs on its own thread, so the caller, usually the event thread, returns at once;
		// Exit depends on the saveAndExit flag passed here.
		new Save(saveProject,saveAndExit).start();
	}
	
	public void saveProjectAs(){
		FileDialog fileDialog = new FileDialog(tlx, "请选择另存Arctime工程文件的位置", FileDialog.SAVE);
		fileDialog.setModal(true);
		fileDialog.pack();
		// With no project, the dialog offers a default name; otherwise it is prefilled with the
		// current project's folder and name.
		if(WorkspaceManager.getWM().getProjectFile()==null){
			fileDialog.setFile("未命名.atpj");
		}else{
			fileDialog.setDirectory(WorkspaceManager.getWM().getProjectFile().getParent());
			fileDialog.setFile(WorkspaceManager.getWM().getProjectFile().getName());
		}
		fileDialog.setVisible(true);
		if (fileDialog.getFile() != null) {
			File file ;
			// The extension is added when missing, e.g. "ep1" becomes "ep1.atpj".
			if (fileDialog.getFile().endsWith(".atpj")){
				file = new File(fileDialog.getDirectory(),fileDialog.getFile());
			}else{
				file = new File(fileDialog.getDirectory(),fileDialog.getFile()+".atpj");
			}
			System.out.println("SaveProjectAs:"+file.getAbsolutePath());
			// The workspace and projectfile are both updated, so later saves and Exit's prompt use
			// the new path.
			WorkspaceManager.getWM().setProjectFile(file);
			projectfile = file.getAbsolutePath();
			Timeline.getTimeline().SaveProject(file);
			
			InfoPop.ShowInfoPop("工程文件另存成功");
		}
		
	}
	/**
	 * 转码操作
	 * video音频视频转码
	 */
	//转码操作
	public void transcode(String type){
		if(videofile.equals("")){
			return;
		}
		// Any type containing "video" takes this branch; the exact string then picks the encoder
		// thread.
		if(type.contains("video")){//视频转码
			File videoFile = new File(videofile);
			String nameString = FilenameUtils.getBaseName(videofile);
			File exportFolder = new File(videoFile.getParent(),nameString+"_Video_Export");
			// The output is named with the base name inside a sibling folder, e.g. /m/clip.mp4
			// gives /m/clip_Video_Export/clip.
			File exportFile = new File(exportFolder,nameString);
			Thread transcodeThread = null;
			if(type.equals("video-ffmpeg")){
				
				transcodeThread = new  VideoTranscodeFFmpeg(Utils.fixFilename(videofile),exportFile.getAbsolutePath());
				
			}else if(type.equals("video-mux-ffmpeg")){
				
				transcodeThread = new VideoMuxToMkvFFmpeg(Utils.fixFilename(videofile), exportFile.getAbsolutePath());
				
			}else if(type.equals("video-x265-ffmpeg")){
				
				transcodeThread = new  VideoTranscodeFFmpegX265(Utils.fixFilename(videofile),exportFile.getAbsolutePath());
				
			}
			transcodeThread.start();
		}else if(type.equals("audio")){
			File videoFile = new File(videofile);
			String nameString = FilenameUtils.getBaseName(videofile);
			File exportFolder = new File(videoFile.getParent(),nameString+"_Audio_Export");
			exportFolder.mkdirs();
			File exportFile = new File(exportFolder,nameString);
			Thread transcodeThread = null;
			transcodeThread = new  AudioTranscodeFFmpeg(Utils.fixFilename(videofile),exportFile.getAbsolutePath());
			// The thread is started and the method returns at once; the export runs in the
			// background.
			transcodeThread.start();
		}
	}
	
	//抽取音频
	public void extractAudio(){
		if(videofile.equals("")){
			return;
		}
		System.out.println("Extract audio to waveform...");
		// Both threads are started back to back and run concurrently; nothing here orders them.
		new PrepareBeforePlay().start();
		new AudioExtractFFmpegToWave(videofile).start();
	}
	
	/**
	 * 屏幕截图
	 * @param type
	 */
	public void SaveSnapshot(String type) {
		if(videofile.equals("")){
			return;
		}
		if(type.equals("ONE")){
			File videoFile = new File(videofile);
			String nameString = FilenameUtils.getBaseName(videofile);
			File exportFolder = new File(videoFile.getParent(),nameString+"_Snapshot_Export");
			exportFolder.mkdirs();
			// The file name joins the base name and the current timeline time, e.g.
			// clip-<time>.png, so snapshots at different times do not overwrite each other.
			File exportFile = new File(exportFolder,nameString+"-"+Timeline.getTimeline().getCurrTime()+".png");
			PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().saveSnapshot(exportFile);
			InfoPop.ShowInfoPop("截图已保存："+exportFile.getName());
			
		}else if(type.equals("ALL")){
			
		}
	}
	
	//切换全屏显示模式
	public void tungleFullscreen(){
		tlx.tungleFullscreen();
	}
	//切换窗口大小
	public void tungleWindowsState(){
		tlx.tungleWindowsState();
	}
	
	//切换编辑界面
	public void SwitchEditMode(){
		
		// The timeline window's visibility serves as the mode flag; afterwards exactly one of tlx
		// and le is visible.
		if(tlx.isVisible()){
			
			//当前为时轴模式
			tlx.setVisible(false);
			le.setVisible(true);
			//将选择工具切换为默认
			ToolManager.getTM().setToolState(0);
		}else{
			//当前为编辑模式
			tlx.setVisible(true);
			le.setVisible(false);
		}
		
	}
	
	//退出
	public void Exit(){
		boolean directExit = true;
		// The prompt appears only when blocks exist and a project path is set; otherwise the
		// program exits at once.
		if(Timeline.getTimeline().getBlocks().size()!=0 &&!projectfile.equals("")){
			int option = JOptionPane.showConfirmDialog(tlx, "Hi,您确认工程妥善保存了吗？\n是否要在退出时再次保存工程？\n（推荐保存）\n工程文件：" +projectfile, "退出时是否要保存工程", JOptionPane.YES_NO_CANCEL_OPTION);       
			// YES_NO_CANCEL returns 0 for yes, 1 for no, 2 for cancel and -1 when the dialog is
			// closed; cancel and close abort, and no exits without saving.
			if(option ==2 || option == -1){
				return;
			}
			if(option ==0){
				// On yes, this method does not exit itself; the save thread is started with
				// saveAndExit set to true.
				directExit = false;
				this.reGenASSAndProj(true,true);
			}
		}
		if(directExit){
			// The native player is stopped and released before System.exit; the null check covers
			// an exit before the player was created.
			if(PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent()!=null){
				PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().stop();
				PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().release();
				
			}
			System.exit(0);
		}
		
	}
	
}

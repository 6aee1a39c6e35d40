/*
 * Builds the application's main menus and stores them as the elements of this list, appended in
 * display order. Every menu item gets an anonymous listener. Most listeners forward the click to a
 * shared singleton (DaltaNix.getDaltanix(), Timeline.getTimeline(), Preference.getPreference(),
 * PlayerManager and others) or open a new dialog. Apart from its item fields, the menu keeps no
 * state of its own. Most dialogs are created inside SwingUtilities.invokeLater, so they are built
 * on a later turn of the event queue. Destructive timeline commands ask for confirmation first and
 * act only on an affirmative answer.
 */
package org.daltanix.views.menu;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.io.FilenameUtils;
import org.daltanix.core.ShowStatistics;
import org.daltanix.core.TimeMarkManager;
import org.daltanix.core.Timeline;
import org.daltanix.core.srt.SRTCore;
import org.daltanix.core.xml.PngEditorDialog;
import org.daltanix.core.xml.XmlCore;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.CheckUpdate;
import org.daltanix.main.PlayerManager;
import org.daltanix.main.PreviewManager;
import org.daltanix.main.WorkspaceManager;
import org.daltanix.media.AudioExtractFFmpegSpectrum;
import org.daltanix.media.Watermark;
import org.daltanix.network.NetManager;
import org.daltanix.preference.Preference;
import org.daltanix.utils.Utils;
import org.daltanix.views.AboutDialog;
import org.daltanix.views.ColorTool;
import org.daltanix.views.EditProjectComment;
import org.daltanix.views.ExportDialog;
import org.daltanix.views.ImportDuoLanFilePreview;
import org.daltanix.views.InfoPop;
import org.daltanix.views.MediaInfoTool;
import org.daltanix.views.SpecialCharacter;
import org.daltanix.views.TimeOffsetAndStretchALL;
import org.daltanix.views.TimeOffsetAndStretchSection;
import org.daltanix.views.TimelinePane;
import org.daltanix.voice.GetBDASRAuth;
import org.daltanix.voice.vad1.VadDialog;

/**
 * Extending ArrayList means the menus built in init are simply the list's elements. After
 * construction it holds fileMenu, functionMenu, voiceMenu, inspectMenu, viewMenu, toolsMenu and
 * helpMenu, in that order. networkMenu is built but is not among them.
 */
public class MainMenu extends ArrayList<JMenu>{
	private static final long serialVersionUID = 1L;
	/**
	 * Fields are grouped by menu nesting: each JMenu field is followed by the item fields it owns.
	 * All are package-private and are assigned only in init, so every one is null until the
	 * constructor has run.
	 */
	JMenu fileMenu;//文件
		/**
		 * Items of the file menu. file_loadVideoMenuItem is also read by the fileMenu listener,
		 * which relabels it each time the menu opens.
		 */
		JMenuItem file_newMenuItem,file_openMenuItem,file_importTxtMenuItem,file_importDulLanMenuItem,
		file_importSubMenuItem,file_importAssMenuItem,file_loadVideoMenuItem,file_mergeBlocksMenuItem,file_mergeTextMenuItem,file_mergeStyleMenuItem,
		file_saveMenuItem,file_saveAsMenuItem,file_exportMenuItem,file_exportProXMLItem,file_exportProFCPXMLItem
		,file_extractAudioItem,file_transcodeVideoItem,file_transcodex265VideoItem,file_muxMkvVideoItem;
		/**
		 * Submenu inside fileMenu that holds the two exchange-format export items.
		 */
		JMenu file_ExportProFormatMenu;
	JMenu functionMenu;//功能
		JMenuItem func_searchMenuItem,func_offsetAndStretchMenuItem,func_offsetAndStretchAdvMenuItem,func_removeOverlapsMenuItem,
        func_snapshotMenuItem,func_watermarkMenuItem,func_genByMarkMenuItem,func_genByMarkFromTextMenuItem,
        func_splitDuoLanMenuItem,func_duplicateBlocksMenuItem,func_clearAllBlocksMenuItem,func_clearAllBlocksBeforeMenuItem,func_clearAllBlocksAfterMenuItem,func_clearAllMarksMenuItem;
		
		/**
		 * Submenu placed at the bottom of functionMenu, after the last separator.
		 */
		JMenu func_experimentMenu;
			JMenuItem func_showSpectrumMenuItem,func_exportXmlPrtlMenuItem,func_switchLayoutMenuItem;
	JMenu voiceMenu;//语音识别
		JMenuItem voice_Vad1MenuItem,voice_enableAsrMenuItem;
		/**
		 * The two radio items share voice_LanGroup, so selecting one deselects the other.
		 */
		JRadioButtonMenuItem voice_setLanAsCnButtonMenuItem,voice_setLanAsEnButtonMenuItem;//设定语言
		ButtonGroup voice_LanGroup;
	JMenu inspectMenu;//检查
		JMenuItem func_showStatisticsMenuItem,func_showMediainfoMenuItem,func_showProjectCommentItem;
	/**
	 * Built in init but never appended to this list, so its items are not reachable from the menus
	 * this list returns.
	 */
	JMenu networkMenu;//协作
		JMenuItem network_ashostMenuItem,network_asclientMenuItem;
	JMenu viewMenu;//显示
		JMenuItem view_openTransBulkMenuItem,view_fullscreenPlayerMenuItem,view_switchEditModeMenuItem;
	JMenu toolsMenu;//工具
		JMenuItem tool_showMediaInfoMenuItem,tool_colorConvertMenuItem,tool_pngForXmlEditMenuItem,tool_specialcharacter;
	JMenu helpMenu;//帮助
		JMenuItem help_visitHomepage,help_checkUpdate,help_goTroubleshooting,help_sendFeedback,help_openCahcheDir,help_about;

	
	/**
	 * All construction is delegated to init, so the list is fully populated when the constructor
	 * returns.
	 */
	public MainMenu(){
		 this.init();
	 }
	 /**
	  * Builds the menus one at a time. For each menu it creates the items, attaches a listener to
	  * each, adds them with separators to the JMenu, and then appends the JMenu to this list.
	  * Listeners read fields only when they fire. That is why the fileMenu listener can refer to
	  * file_loadVideoMenuItem even though it is created before that item is assigned.
	  */
	 private void init(){
		 		 
		 fileMenu = new JMenu("文件");
		 // Runs every time the file menu opens, so the load-media label reflects the current
		 // project rather than the state at startup.
		 fileMenu.addMenuListener(new MenuListener(){
			@Override
			public void menuSelected(MenuEvent arg0) {
				// videofile is compared with the empty string, so it must not be null here. An
				// empty value gives the import label; any other value gives the replace label.
				if(DaltaNix.getDaltanix().videofile.equals("")){
					file_loadVideoMenuItem.setText("导入音视频文件");//保持一致性
				}else{
					file_loadVideoMenuItem.setText("替换音视频文件");
				}
			}
			@Override
			public void menuDeselected(MenuEvent e) {}
			@Override
			public void menuCanceled(MenuEvent e) {}
		 });
		 file_newMenuItem = new JMenuItem("新建工程");
		 file_newMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					
					// The confirmation is parented to DaltaNix.tlx. Only OK reinitialises the
					// project; Cancel, or closing the dialog (which returns CLOSED_OPTION), leaves
					// everything untouched.
					int value = JOptionPane.showConfirmDialog(DaltaNix.tlx,"确定要新建工程？\n当前所有的进度都会丢失。\n如果需要保存工程，请点击取消。", "确认新建工程",JOptionPane.OK_CANCEL_OPTION);
					if(value == JOptionPane.OK_OPTION){
						DaltaNix.getDaltanix().InitDaltanix();
					}
				}
			});
		 file_openMenuItem = new JMenuItem("打开工程");
		 file_openMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
						DaltaNix.getDaltanix().openProjectFile(null);//默认弹出选择面板
				}
			});
		 file_importTxtMenuItem = new JMenuItem("导入纯文本");
		 file_importTxtMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					DaltaNix.getDaltanix().importTxtFile(null);//默认弹出选择面板
				}
			});
		 file_importDulLanMenuItem = new JMenuItem("导入双语字幕文稿");
		 file_importDulLanMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// The preview window is created and shown on a later event-queue turn, not
					// inside this handler.
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							ImportDuoLanFilePreview idlfp = new ImportDuoLanFilePreview(null);//默认弹出选择面板
							idlfp.setVisible(true);
						}});
				}
			});
		 
		 file_importSubMenuItem = new JMenuItem("导入SRT字幕");
		 file_importSubMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// Passes null as the file argument, the same as the other import items in this
					// menu.
					SRTCore.readSrtFile(null);
				}
			});
		 file_importAssMenuItem = new JMenuItem("导入ASS字幕");
		 file_importAssMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					SRTCore.importAss(null);
				}
			});
		 file_loadVideoMenuItem = new JMenuItem("导入音视频文件");
		 file_loadVideoMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// The boolean depends on whether a project file is set. An empty projectfile
					// gives openVideoFile(null, true); a non-empty one gives false. As with
					// videofile, the field is compared with "" and so must be non-null.
					if(DaltaNix.getDaltanix().projectfile.equals("")){
						DaltaNix.getDaltanix().openVideoFile(null,true);//默认弹出选择面板
					}else{
						DaltaNix.getDaltanix().openVideoFile(null, false);//默认弹出选择面板
					}

				}
			});
		 // Each of the three merge items calls a different no-argument method on DaltaNix; nothing
		 // is passed from the menu.
		 file_mergeBlocksMenuItem = new JMenuItem("从其它工程文件导入分轴");
		 file_mergeBlocksMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
						DaltaNix.getDaltanix().importTimeline();
				}
			});
		 file_mergeTextMenuItem = new JMenuItem("从其它工程文件合并文本");
		 file_mergeTextMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
						DaltaNix.getDaltanix().importTextContent();
				}
			});
		 file_mergeStyleMenuItem = new JMenuItem("从其它工程文件导入样式");
		 file_mergeStyleMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
						DaltaNix.getDaltanix().importAssStyles();
				}
			});
		 file_saveMenuItem = new JMenuItem("保存工程并生成ASS字幕");
		 file_saveMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// The label promises both a project save and ASS generation, and both come
					// from this single call.
					DaltaNix.getDaltanix().reGenASSAndProj(true,false);
				}
			});
		 file_saveAsMenuItem = new JMenuItem("工程文件另存为");
		 file_saveAsMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
						DaltaNix.getDaltanix().saveProjectAs();
				}
			});
		 file_exportMenuItem = new JMenuItem("导出字幕文件...");
		 file_exportMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// A new ExportDialog is created and shown directly inside the handler on each
					// click, unlike most dialogs here, which go through invokeLater.
					new ExportDialog().setVisible(true);
				}
			});
		 file_ExportProFormatMenu = new JMenu("导出非编数据交换格式");
		 file_exportProXMLItem = new JMenuItem("FCP XML + 位图序列");
		 file_exportProXMLItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
      			// Both exchange-format items share XmlCore.GenerateAll and differ only in the
      			// XML_TYPE constant. The experimental PRTL item further down uses the same entry
      			// point.
      			XmlCore.GenerateAll(XmlCore.XML_TYPE.XML_PNG);
				}
			});
		 file_exportProFCPXMLItem = new JMenuItem("Final Cut Pro X - FCPXML");
		 file_exportProFCPXMLItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
      			XmlCore.GenerateAll(XmlCore.XML_TYPE.FCPXML);
				}
			});
		 file_extractAudioItem = new JMenuItem("提取音频");
		 file_extractAudioItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// The four media items call transcode with a mode string: "audio",
					// "video-ffmpeg", "video-x265-ffmpeg" or "video-mux-ffmpeg". These literals
					// must match what transcode expects, because nothing here checks them.
					DaltaNix.getDaltanix().transcode("audio");
				}
			});
		 file_transcodeVideoItem = new JMenuItem("视频转码输出/压制");
		 file_transcodeVideoItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					DaltaNix.getDaltanix().transcode("video-ffmpeg");
				}
			});
		 file_transcodex265VideoItem = new JMenuItem("视频转码输出/压制(H.265)");
		 file_transcodex265VideoItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					DaltaNix.getDaltanix().transcode("video-x265-ffmpeg");
				}
			});
		 file_muxMkvVideoItem = new JMenuItem("将视频与ASS文件封装到MKV");
		 file_muxMkvVideoItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					DaltaNix.getDaltanix().transcode("video-mux-ffmpeg");
				}
			});
		
		 // Separators split the file menu into groups: project, imports, merges, save, export and
		 // media processing. The export submenu is added to fileMenu before its own items are
		 // added to it, which Swing accepts.
		 fileMenu.add(file_newMenuItem);
		 fileMenu.add(file_openMenuItem);
		 	fileMenu.addSeparator();
		 fileMenu.add(file_importTxtMenuItem);
		 fileMenu.add(file_importDulLanMenuItem);
		 fileMenu.add(file_importSubMenuItem);
		 fileMenu.add(file_importAssMenuItem);
		 fileMenu.add(file_loadVideoMenuItem);
		 	fileMenu.addSeparator();
		 fileMenu.add(file_mergeBlocksMenuItem);
		 fileMenu.add(file_mergeTextMenuItem);
		 fileMenu.add(file_mergeStyleMenuItem);
		 	fileMenu.addSeparator();
		 fileMenu.add(file_saveMenuItem);
		 fileMenu.add(file_saveAsMenuItem);
		 	fileMenu.addSeparator();
		 fileMenu.add(file_exportMenuItem);
		 fileMenu.add(file_ExportProFormatMenu);
		 file_ExportProFormatMenu.add(file_exportProXMLItem);
		 file_ExportProFormatMenu.add(file_exportProFCPXMLItem);
		 	fileMenu.addSeparator();
		 fileMenu.add(file_extractAudioItem);
		 fileMenu.add(file_transcodeVideoItem);
		 fileMenu.add(file_transcodex265VideoItem);
		 fileMenu.add(file_muxMkvVideoItem);
		 this.add(fileMenu);
		 
		 // The function menu holds timeline-wide edits, and most of them act on the Timeline
		 // singleton.
		 functionMenu = new JMenu("功能");
		 	func_searchMenuItem = new JMenuItem("查找字幕块（F3）");
		 	func_searchMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// The "F3" in the label is display text only; no item in this class sets an
		 			// accelerator.
		 			Timeline.getTimeline().searchByText();
		 		}
		 	});
		 	
		 	func_offsetAndStretchMenuItem = new JMenuItem("时间轴整体平移、缩放工具");
		 	func_offsetAndStretchMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
					// Each click creates a fresh tool window, so repeated clicks open several
					// independent windows. The same applies to the advanced variant below.
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							TimeOffsetAndStretchALL tool  = new TimeOffsetAndStretchALL();
							tool.setVisible(true);
						}
					});
		 		}
		 	});
		 	func_offsetAndStretchAdvMenuItem = new JMenuItem("时间轴整体平移、缩放工具（高级）");
		 	func_offsetAndStretchAdvMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							TimeOffsetAndStretchSection tool  = new TimeOffsetAndStretchSection();
							tool.setVisible(true);
						}
					});
		 		}
		 	});
		 	func_removeOverlapsMenuItem = new JMenuItem("一键去除所有重叠");
		 	func_removeOverlapsMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// removeOverlaps returns the number of overlaps it handled, and that count is
		 			// shown even when it is 0.
		 			int oc = Timeline.getTimeline().removeOverlaps();
		 			InfoPop.ShowInfoPop("找到并处理"+oc+"处重叠");
		 		}
		 	});
		 	func_splitDuoLanMenuItem = new JMenuItem("将双语字幕切分为双轨道");
		 	func_splitDuoLanMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			int count = Timeline.getTimeline().splitBlockLine();
		 			// The panes are refreshed only when at least one block was split. The pop-up
		 			// still reports the count, for example "已完成0句双轨切分" when nothing changed.
		 			if(count != 0){
		 				TimelinePane.getTLPane().refreshALL();
		 			}
		 			InfoPop.ShowInfoPop("已完成"+count+"句双轨切分");
		 		}
		 	});
		 	func_duplicateBlocksMenuItem = new JMenuItem("为所有字幕块创建用于翻译的副本");
		 	func_duplicateBlocksMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
	 				// No count report or pane refresh follows this call, unlike the split item
	 				// above.
	 				Timeline.getTimeline().add_language_blocks();
	 				
		 		}
		 	});
		 	func_genByMarkMenuItem = new JMenuItem("根据标记创建时间轴（F8）");
		 	func_genByMarkMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// The two mark items differ only in the boolean: false for this item, true for
		 			// the variant that also adds text data.
		 			Timeline.getTimeline().creat_block_from_marks(false);
		 		}
		 	});
		 	func_genByMarkFromTextMenuItem = new JMenuItem("根据标记创建时间轴并添加文本数据（Shift+F8）");
		 	func_genByMarkFromTextMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			Timeline.getTimeline().creat_block_from_marks(true);
		 		}
		 	});
		 	func_snapshotMenuItem = new JMenuItem("保存当前时间点截图（Shift+S）");
		 	func_snapshotMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			DaltaNix.getDaltanix().SaveSnapshot("ONE");
		 		}
		 	});
		 	func_watermarkMenuItem = new JMenuItem("设定水印……");
		 	func_watermarkMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			Watermark.setWatermark();
		 		}
		 	});
		 	func_clearAllBlocksMenuItem = new JMenuItem("清空时间轴中所有字幕块");
		 	func_clearAllBlocksMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// YES_NO dialog: only YES proceeds. NO, or closing the dialog, returns a
		 			// different value and nothing is removed.
		 			int p = JOptionPane.showConfirmDialog(DaltaNix.tlx,
		 	                "要删除时间轴中所有的字幕块吗？\n操作后不可撤销，请谨慎操作",
		 	                "[危险]此操作不可恢复！",JOptionPane.YES_NO_OPTION);
		 			if(p==JOptionPane.YES_OPTION){
		 				Timeline.getTimeline().clearAllBlocks();
		 				// Clearing everything also reinitialises the preview panel's content. The
		 				// before and after variants below skip this and report a removed count
		 				// instead.
		 				PreviewManager.getIns().getPreviewPanel().initContent();
		 			}
		 		}
		 	});
		 	func_clearAllBlocksBeforeMenuItem = new JMenuItem("清空播放头之前所有字幕块");
		 	func_clearAllBlocksBeforeMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			int p = JOptionPane.showConfirmDialog(DaltaNix.tlx,
		 	                "此操作将删除播放头之前所有的字幕块\n所有分组都将受到影响\n操作后不可撤销，请谨慎操作",
		 	                "[危险]此操作不可恢复！",JOptionPane.YES_NO_OPTION);
		 			if(p==JOptionPane.YES_OPTION){
		 				// The playhead time is read when the item is clicked. The boolean picks
		 				// the side: false here for blocks before the playhead, true in the next
		 				// item for blocks after. k is the number removed, so 12 gives
		 				// "清除了播放头之前的12个字幕块".
		 				int k = Timeline.getTimeline().removeBlocksBeforeOrAfter(Timeline.getTimeline().getCurrTime(),false);
		 				InfoPop.ShowInfoPop("清除了播放头之前的"+k+"个字幕块");

		 			}
		 		}
		 	});
		 	func_clearAllBlocksAfterMenuItem = new JMenuItem("清空播放头之后所有字幕块");
		 	func_clearAllBlocksAfterMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			int p = JOptionPane.showConfirmDialog(DaltaNix.tlx,
		 	                "此操作将删除播放头之后所有的字幕块\n所有分组都将受到影响\n操作后不可撤销，请谨慎操作",
		 	                "[危险]此操作不可恢复！",JOptionPane.YES_NO_OPTION);
		 			if(p==JOptionPane.YES_OPTION){
		 				int k = Timeline.getTimeline().removeBlocksBeforeOrAfter(Timeline.getTimeline().getCurrTime(),true);
		 				InfoPop.ShowInfoPop("清除了播放头之后的"+k+"个字幕块");
		 			}
		 		}
		 	});
		 	func_clearAllMarksMenuItem = new JMenuItem("清空时间轴中所有标记");
		 	func_clearAllMarksMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			int p = JOptionPane.showConfirmDialog(DaltaNix.tlx,
		 	                "要删除界面上所有的标记吗？",
		 	                "[危险]此操作不可恢复！",JOptionPane.YES_NO_OPTION);
		 			if(p==JOptionPane.YES_OPTION){
		 				// Only time marks are cleared; subtitle blocks are untouched.
		 				TimeMarkManager.getTimeMarkManager().clearAllMarks();
		 			}
		 		}
		 	});
		 	
		 	func_experimentMenu = new JMenu("实验性功能");
		 	func_showSpectrumMenuItem = new JMenuItem("生成频谱图（占用较多内存）");
		 	func_showSpectrumMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// The current video path goes through Utils.fixFilename before the spectrum
		 			// object is built and started. The label warns that this uses a lot of memory.
		 			new AudioExtractFFmpegSpectrum(Utils.fixFilename(DaltaNix.getDaltanix().videofile),0).start();
		 		}
		 	});
		 	func_exportXmlPrtlMenuItem=new JMenuItem("导出XML+PRTL字幕（仅支持20行）");
		 	func_exportXmlPrtlMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			XmlCore.GenerateAll(XmlCore.XML_TYPE.XML_PRTL);
		 		}
		 	});
		 	
		 	func_switchLayoutMenuItem = new JMenuItem("切换窗口布局");
		 	func_switchLayoutMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Toggles between layouts 1 and 2: a stored 1 becomes 2, and any other stored
					// value becomes 1. reLayout then applies the new value to the main window.
					if(Preference.getPreference().getMain_window_layout()!=1) {
						Preference.getPreference().setMain_window_layout(1);
					}else {
						Preference.getPreference().setMain_window_layout(2);
					}
					DaltaNix.tlx.reLayout();
				}
			});
		 	
		 	func_experimentMenu.add(func_showSpectrumMenuItem);
		 	func_experimentMenu.add(func_exportXmlPrtlMenuItem);
		 	func_experimentMenu.add(func_switchLayoutMenuItem);
		 
		 functionMenu.add(func_searchMenuItem);
		 	functionMenu.addSeparator();
		 functionMenu.add(func_offsetAndStretchMenuItem);
		 functionMenu.add(func_offsetAndStretchAdvMenuItem);
		 functionMenu.add(func_removeOverlapsMenuItem);
		 	functionMenu.addSeparator();
		 functionMenu.add(func_splitDuoLanMenuItem);
		 functionMenu.add(func_duplicateBlocksMenuItem);
		 	functionMenu.addSeparator();
		 functionMenu.add(func_genByMarkMenuItem);
		 functionMenu.add(func_genByMarkFromTextMenuItem);
		 	functionMenu.addSeparator();
		 functionMenu.add(func_clearAllBlocksMenuItem);
		 functionMenu.add(func_clearAllBlocksBeforeMenuItem);
		 functionMenu.add(func_clearAllBlocksAfterMenuItem);
		 functionMenu.add(func_clearAllMarksMenuItem);
		 	functionMenu.addSeparator();
		 functionMenu.add(func_snapshotMenuItem);
		 functionMenu.add(func_watermarkMenuItem);
		 	functionMenu.addSeparator();
		 functionMenu.add(func_experimentMenu);
		 this.add(functionMenu);
		 
		 // The voice menu combines the segmentation dialog, online activation and a choice between
		 // two recognition languages.
		 voiceMenu = new JMenu("语音识别");
		 	voice_Vad1MenuItem = new JMenuItem("自动切分时间轴");
		 	voice_Vad1MenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			//pause playback,toggle playing button
		 			if(PlayerManager.getPlayerManager().isPlaying()){
		 				DaltaNix.getDaltanix().play();
		 			}
		 			// The VadDialog is built on a later event-queue turn. Any exception from its
		 			// construction or display is printed, and the handler itself still returns
		 			// normally.
		 			EventQueue.invokeLater(new Runnable() {
		 				public void run() {
		 					try {
		 						VadDialog frame = new VadDialog();
		 						frame.setVisible(true);
		 					} catch (Exception e) {
		 						e.printStackTrace();
		 					}
		 				}
		 			});
		 		}
		 	});
		 	
		 	voice_enableAsrMenuItem = new JMenuItem("在线激活语音识别");
		 	voice_enableAsrMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// Activation starts only while GetBDASRAuth.isAUTH() is false; once it reports
		 			// true, further clicks do nothing.
		 			if(!GetBDASRAuth.isAUTH()){
		 				new GetBDASRAuth().start();
		 			}
		 		}
		 	});
		 	
		 	voice_setLanAsCnButtonMenuItem = new JRadioButtonMenuItem("识别语言：汉语普通话（Mandarin）");
		 	// This item is selected before its ChangeListener is attached, so the default
		 	// selection does not call setLanZH.
		 	voice_setLanAsCnButtonMenuItem.setSelected(true);
		 	// A ChangeListener fires on any model change, such as arming, rollover or selection.
		 	// setLanZH may therefore run several times while the item stays selected. The
		 	// isSelected check stops a deselected item from calling it.
		 	voice_setLanAsCnButtonMenuItem.addChangeListener(new ChangeListener() {
		         @Override
		         public void stateChanged(ChangeEvent event) {
		             // Select
		             if (voice_setLanAsCnButtonMenuItem.isSelected()) {
		            	 GetBDASRAuth.setLanZH();
		             }
		         }
		     });
		 	voice_setLanAsEnButtonMenuItem = new JRadioButtonMenuItem("识别语言：标准英语（English）");
		 	voice_setLanAsEnButtonMenuItem.addChangeListener(new ChangeListener() {
		         @Override
		         public void stateChanged(ChangeEvent event) {
		             // Select
		             if (voice_setLanAsEnButtonMenuItem.isSelected()) {
		            	 GetBDASRAuth.setLanEN();
		             }
		         }
		     });
		 	// Grouping makes the language items mutually exclusive. Selecting English deselects
		 	// Mandarin and fires both listeners, but only the selected item calls its setter.
		 	voice_LanGroup = new ButtonGroup();
		 	voice_LanGroup.add(voice_setLanAsCnButtonMenuItem);
		 	voice_LanGroup.add(voice_setLanAsEnButtonMenuItem);
		 
		 	voiceMenu.add(voice_Vad1MenuItem);
		 		voiceMenu.addSeparator();
		 	voiceMenu.add(voice_enableAsrMenuItem);
		 		voiceMenu.addSeparator();
		 	voiceMenu.add(voice_setLanAsCnButtonMenuItem);
		 	voiceMenu.add(voice_setLanAsEnButtonMenuItem);
		 		voiceMenu.addSeparator();
		 	this.add(voiceMenu);
		 
		 // The inspect menu reports on the current project: statistics, media details and the
		 // project note.
		 inspectMenu = new JMenu("检查");
		 func_showStatisticsMenuItem = new JMenuItem("显示统计数据（F1）");
		 func_showStatisticsMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
	 				// A new ShowStatistics object is created and started on each click.
	 				new ShowStatistics().start();
		 		}
		 	});
		 func_showMediainfoMenuItem = new JMenuItem("显示当前媒体文件信息");
		 func_showMediainfoMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// With no main media, only a console message is printed and no window opens.
		 			if(WorkspaceManager.getWM().getMainMedia()!=null){
		 				MediaInfoTool mit = new MediaInfoTool();
		 				// The project's media inspector hides the open button and units. The JSON
		 				// info is set after the window becomes visible. The tools-menu variant
		 				// shows both controls and receives no JSON.
		 				mit.setShowOpenBtn(false);
		 				mit.setShowUnit(false);
		 				mit.setVisible(true);
		 				mit.setJsonInfo(WorkspaceManager.getWM().getMainMedia().getMediaInfoJsonObject());
		 			}else{
						System.out.println("当前工程没有媒体文件，无法解析媒体参数");
					}
		 		}
		 	});
		 	func_showProjectCommentItem = new JMenuItem("编辑工程备忘信息");
		 	func_showProjectCommentItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							new EditProjectComment().setVisible(true);
						}
					});
		 		}
		 	});
		 	
		 	inspectMenu.add(func_showStatisticsMenuItem);
		 	inspectMenu.add(func_showMediainfoMenuItem);
		 	inspectMenu.addSeparator();
		 	inspectMenu.add(func_showProjectCommentItem);
		 this.add(inspectMenu);
		 
		 // 网络协作菜单已构建，但不加入菜单栏
		 networkMenu = new JMenu("网络协作");
		 	network_ashostMenuItem = new JMenuItem("作为主机（实验性功能，暂不可用）");
		 	network_ashostMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// Both collaboration items call into the NetManager singleton, one to start a
		 			// server and one to start a client.
		 			NetManager.getNetManager().startServer();
		 		}
		 	});
		 	network_asclientMenuItem = new JMenuItem("连接主机（实验性功能，暂不可用）");
		 	network_asclientMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			NetManager.getNetManager().startClient();
		 		}
		 	});
		 	
		 	networkMenu.add(network_ashostMenuItem);
		 	networkMenu.add(network_asclientMenuItem);
		
		 // The view menu changes the main window: the translator window, a maximised video panel
		 // and the edit-mode switch.
		 viewMenu = new JMenu("显示");
		 	view_openTransBulkMenuItem = new JMenuItem("打开字幕翻译器");
		 	view_openTransBulkMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// DaltaNix.btb must already exist when this item is clicked. It is only made
					// visible here, not created.
					DaltaNix.btb.setVisible(true);
				}
			});
		 	view_fullscreenPlayerMenuItem = new JMenuItem("视频面板最大化");
		 	view_fullscreenPlayerMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					DaltaNix.getDaltanix().tungleFullscreen();
				}
			});
		 	view_switchEditModeMenuItem = new JMenuItem("切换列表编辑器/主界面");
		 	view_switchEditModeMenuItem.addActionListener(new ActionListener(){
		        @Override
		        public void actionPerformed(ActionEvent e) {
		        	// Each click calls SwitchEditMode once, so two clicks in a row switch back.
		        	DaltaNix.getDaltanix().SwitchEditMode();
		        }
		    });
		 
		 viewMenu.add(view_openTransBulkMenuItem);
		 	viewMenu.addSeparator();
		 viewMenu.add(view_fullscreenPlayerMenuItem);
		 viewMenu.add(view_switchEditModeMenuItem);
		 
		 this.add(viewMenu);
		 
		 toolsMenu = new JMenu("实用工具");
		 	tool_showMediaInfoMenuItem = new JMenuItem("媒体信息检查工具");
		 	tool_showMediaInfoMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							// A fresh inspector window opens with the open button and units shown
							// and no media info set.
							MediaInfoTool mit = new MediaInfoTool();
							mit.setShowOpenBtn(true);
							mit.setShowUnit(true);
							mit.setVisible(true);
						}
					});
		 		}
		 	});
		 	tool_pngForXmlEditMenuItem = new JMenuItem("编辑单张PNG图片中的文字");
		 	tool_pngForXmlEditMenuItem.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			SwingUtilities.invokeLater(new Runnable(){
		 				public void run(){
		 					// The PNG editor, colour tool and special-character table each create
		 					// and show a new window on a later event-queue turn, one per click.
		 					new PngEditorDialog().setVisible(true);
		 				}
		 			});
		 		}
		 	});
		 	tool_colorConvertMenuItem = new JMenuItem("ARGB/HTML/ASS色彩转换");
		 	tool_colorConvertMenuItem.addActionListener(new ActionListener(){
		 			public void actionPerformed(ActionEvent arg){
		 					SwingUtilities.invokeLater(new Runnable(){
		 							public void run(){
		 									new ColorTool().setVisible(true);
		 							}
		 					});
		 			}
		 	});
		 	tool_specialcharacter = new JMenuItem("特殊字符表");
		 	tool_specialcharacter.addActionListener(new ActionListener(){
		 			public void actionPerformed(ActionEvent arg){
		 					SwingUtilities.invokeLater(new Runnable(){
		 							public void run(){
		 									new SpecialCharacter().setVisible(true);
		 							}
		 					});
		 			}
		 	});
		 toolsMenu.add(tool_showMediaInfoMenuItem);
		 toolsMenu.add(tool_pngForXmlEditMenuItem);
		 toolsMenu.add(tool_colorConvertMenuItem);
		 toolsMenu.add(tool_specialcharacter);
		 
		 this.add(toolsMenu);
		 
		 helpMenu = new JMenu("帮助");
		 	help_visitHomepage = new JMenuItem("访问官网");
		 	help_visitHomepage.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// The help links are fixed strings passed to Utils.openLinkInBrowser; nothing
		 			// in the project affects them.
		 			Utils.openLinkInBrowser("http://homepage.example");
		 		}
		 	});
		 	help_checkUpdate = new JMenuItem("检查更新");
		 	help_checkUpdate.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// A new CheckUpdate is created and started on each click, so repeated clicks
		 			// start separate checks.
		 			new CheckUpdate(500).start();
		 		}
		 	});
		 	help_goTroubleshooting = new JMenuItem("问题反馈");
		 	help_goTroubleshooting.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			Utils.openLinkInBrowser("http://www.sojump.com/jq/7210900.aspx");
		 		}
		 	});
		 	help_sendFeedback = new JMenuItem("优化建议");
		 	help_sendFeedback.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			Utils.openLinkInBrowser("http://www.sojump.hk/jq/7209771.aspx");
		 		}
		 	});
		 	help_openCahcheDir = new JMenuItem("打开缓存目录");
		 	help_openCahcheDir.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
		 			// The directory is the JVM temp dir joined with "Daltanix". For example, a
		 			// tmpdir of /tmp gives /tmp/Daltanix.
		 			Utils.openNativeDir(FilenameUtils.concat(System.getProperty("java.io.tmpdir"), "Daltanix"));//缓存
		 		}
		 	});
		 	help_about = new JMenuItem("关于ArcTime");
		 	help_about.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent arg0){
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							new AboutDialog().setVisible(true);
						}
					});
		 		}
		 	});
		 	// Separators split the help menu into the website and update items, the two feedback
		 	// links, and the local cache and about items.
		 	helpMenu.add(help_visitHomepage);
		 	helpMenu.add(help_checkUpdate);
		 	helpMenu.addSeparator();
		 	helpMenu.add(help_goTroubleshooting);
		 	helpMenu.add(help_sendFeedback);
		 	helpMenu.addSeparator();
		 	helpMenu.add(help_openCahcheDir);
		 	helpMenu.add(help_about);
		 // helpMenu is the last element appended, which completes the list in display order.
		 this.add(helpMenu);
	}
}

/*
 * Builds the control strip for the timeline view. Three knobs map a 0 to 359 position onto
 * preference ranges: time unit width, track height and waveform amplitude. Three switch buttons
 * toggle waveform and audio meter flags, and one more button changes the edit mode. Each control
 * writes into the shared Preference singleton and then asks the TimelinePane singleton to refresh
 * or repaint. The update method works the other way, moving the matching control when a Preference
 * notification carries one of the string keys the strip knows.
 */
package org.daltanix.views;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.preference.Preference;
import org.daltanix.views.components.KnobWithRange;
import org.daltanix.views.components.XButton;

public class TimeViewControlPane extends JPanel implements Observer{
	private static final long serialVersionUID = 1L;
	
	/**
	 * All three knobs share a 0..359 scale: k1 drives time unit width, k2 track height, and k3
	 * waveform amplitude.
	 */
	private KnobWithRange k1,k2,k3;
	private XButton btnWaveAlignBottom,btnShowAudioMeter,btnFastWaveform;
	

	
	
	public TimeViewControlPane(){
		
		this.setOpaque(false);
		this.setBackground(ColorManager.WINDOW_GREY);
		// Centred flow with a 3 px horizontal gap and no vertical gap, so the controls sit in one
		// row in the order they are added.
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.CENTER);
		flowLayout.setHgap(3);
		flowLayout.setVgap(0);
		this.setLayout(flowLayout);
		
		k1 = new KnobWithRange();
		k1.setPadding(2);
		k1.setPaintLabel(false);
		k1.setPreferredSize(new Dimension(22, 22));
		k1.setValueMin(0);
		// The knob's value divided by this maximum gives a fraction from 0 to 1, for example the
		// default 35 gives 35/359, about 0.0975.
		k1.setValueMax(360-1);
		k1.setValue(35);
		k1.setValueDefault(35);
		k1.setToolTipText("<html>调整时间轴横向缩放<br>快捷键 [Alt+鼠标轮]<br><font color=\"#666666\">·按住上下或左右拖动即可调节<br>·双击恢复默认值</font></html>");
		k1.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				float per = k1.getValue()*1.0f/k1.getValueMax();
				// Linear map from the fraction into the preference range: value 0 gives the
				// minimum width, 359 gives the maximum, and 179 lands just under halfway (about
				// 0.4986).
				float tuw = per*(Preference.getPreference().getTime_unit_width_max()-Preference.getPreference().getTime_unit_width_min())+Preference.getPreference().getTime_unit_width_min();

				Preference.getPreference().setTime_unit_width(tuw);
				
				// Width changes the timeline layout, so it calls refreshALL rather than the
				// repaint that the waveform controls use.
				TimelinePane.getTLPane().refreshALL();
			}
		});
		k1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2){
					// On a double click, recomputes from whatever value the knob holds at that
					// moment, using the same mapping as the drag handler.
					float per = k1.getValue()*1.0f/k1.getValueMax();
					float tuw = per*(Preference.getPreference().getTime_unit_width_max()-Preference.getPreference().getTime_unit_width_min())+Preference.getPreference().getTime_unit_width_min();
					
					Preference.getPreference().setTime_unit_width(tuw);
					
					TimelinePane.getTLPane().refreshALL();
				}
			}
		});
		this.add(k1);
		
		k2 = new KnobWithRange();
		k2.setPadding(2);
		k2.setPaintLabel(false);
		k2.setPreferredSize(new Dimension(22, 22));
		k2.setValueMin(0);
		k2.setValueMax(360-1);
		k2.setValue(80);
		k2.setValueDefault(80);
		k2.setToolTipText("<html>调整字幕轨道高度<br>快捷键 [暂无]<br><font color=\"#666666\">·按住上下或左右拖动即可调节<br>·双击恢复默认值</font></html>");
		k2.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				float per = k2.getValue()*1.0f/k2.getValueMax();
				// Track height is stored as an int, so the mapped value is rounded; the default 80
				// gives a fraction of about 0.2228 of the height range.
				int th = Math.round(per*(Preference.getPreference().getTrack_hight_max()-Preference.getPreference().getTrack_hight_min())+Preference.getPreference().getTrack_hight_min());
				// Remembers the height this knob produced, so that update can tell a TV-TH
				// notification caused by this knob from one caused elsewhere.
				k2.setHelperValue(th);
				System.out.println("===>"+th);
				Preference.getPreference().setTrack_hight(th);
				
				TimelinePane.getTLPane().refreshALL();
			}
		});
		k2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2){
					float per = k2.getValue()*1.0f/k2.getValueMax();
					int th = Math.round(per*(Preference.getPreference().getTrack_hight_max()-Preference.getPreference().getTrack_hight_min())+Preference.getPreference().getTrack_hight_min());

					k2.setHelperValue(th);
					System.out.println("===>"+th);
					Preference.getPreference().setTrack_hight(th);
					
					TimelinePane.getTLPane().refreshALL();
				}
			}
		});
		this.add(k2);
		
		k3 = new KnobWithRange();
		k3.setPadding(2);
		k3.setPaintLabel(false);
		k3.setPreferredSize(new Dimension(22, 22));
		k3.setValueMin(0);
		k3.setValueMax(360-1);
		k3.setValue(33);
		k3.setValueDefault(33);
		k3.setToolTipText("<html>调整波形振幅缩放与音量<br>快捷键 [暂无]<br><font color=\"#666666\">·按住上下或左右拖动即可调节<br>·双击恢复默认值</font></html>");
		k3.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// Unlike the other knobs, this one stores the raw 0..1 fraction, for example
				// 33/359, about 0.0919; update later reads the amplitude back through its own min
				// and max.
				Preference.getPreference().setWaveformAmpScalePercent((float)k3.getValue()/k3.getValueMax());
				
				TimelinePane.getTLPane().myrepaint(true);
			}
		});
		k3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2){
				
					Preference.getPreference().setWaveformAmpScalePercent((float)k3.getValue()/k3.getValueMax());
					
					TimelinePane.getTLPane().myrepaint(true);
					// A double click also sets the embedded media player's volume to 100, so
					// resetting this knob restores volume as well as amplitude.
					PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer().setVolume(100);
				}
			}
		});
		this.add(k3);
		
		btnWaveAlignBottom = new XButton("\uf1fe",true);
		btnWaveAlignBottom.setSwitch_mode(true);
		// Each switch starts from the stored preference, so the strip opens showing the saved
		// state.
		btnWaveAlignBottom.setSwitch_on(Preference.getPreference().isWaveform_align_bottom());
		btnWaveAlignBottom.setToolTipText("<html>从底部显示波形图<br><font color=\"#666666\">·打开后以时间轴底部为基线上上渲染波形图<br>·关闭时以时间轴面板横向中轴为基线渲染波形图<br>·启用此样式可适当加快界面响应速度</font></html>");
		btnWaveAlignBottom.setPreferredSize(new Dimension(22, 25));
		btnWaveAlignBottom.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Flips the switch first, then writes its new state, so the button and the
				// preference end up equal.
				btnWaveAlignBottom.setSwitch_on(!btnWaveAlignBottom.isSwitch_on());
				Preference.getPreference().setWaveform_align_bottom(btnWaveAlignBottom.isSwitch_on());
				TimelinePane.getTLPane().myrepaint(true);
			}
		});
		this.add(btnWaveAlignBottom);
		
		btnShowAudioMeter = new XButton("\uf080",true);
		btnShowAudioMeter.setSwitch_mode(true);
		btnShowAudioMeter.setSwitch_on(Preference.getPreference().isShow_audio_meter());
		btnShowAudioMeter.setToolTipText("<html>显示音频电平指示<br><font color=\"#666666\">·开启后显示在时间轴面板内右侧</font></html>");
		btnShowAudioMeter.setPreferredSize(new Dimension(22, 25));
		btnShowAudioMeter.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				btnShowAudioMeter.setSwitch_on(!btnShowAudioMeter.isSwitch_on());
				Preference.getPreference().setShow_audio_meter(btnShowAudioMeter.isSwitch_on());
				TimelinePane.getTLPane().myrepaint(true);
			}
		});
		this.add(btnShowAudioMeter);
		
		btnFastWaveform = new XButton("\uf0e7",true);
		btnFastWaveform.setSwitch_mode(true);
		btnFastWaveform.setSwitch_on(Preference.getPreference().isWaveform_fast_render());
		btnFastWaveform.setToolTipText("<html>使用快速渲染波形<br><font color=\"#666666\">·快速渲染时波形图带有锯齿，可加速界面响应速度<br>·关闭快速渲染时，波形渲染为柔性渐变样式</font></html>");
		btnFastWaveform.setPreferredSize(new Dimension(22, 25));
		btnFastWaveform.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				btnFastWaveform.setSwitch_on(!btnFastWaveform.isSwitch_on());
				Preference.getPreference().setWaveform_fast_render(btnFastWaveform.isSwitch_on());
				TimelinePane.getTLPane().myrepaint(true);
			}
		});
		this.add(btnFastWaveform);
		

		// A plain button without switch mode, kept as a local because update never needs to change
		// it.
		XButton btnToListMode = new XButton("\uf022",true);

		btnToListMode.setToolTipText("<html>切换到列表编辑模式<br><font color=\"#666666\">·列表编辑模式可以快速浏览、编辑完整的文字信息<br>·是检阅文本内容的好助手<br>·还可以批量替换文本内容</font></html>");
		btnToListMode.setPreferredSize(new Dimension(22, 25));
		btnToListMode.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Every click hands off to the application object's edit-mode switch.
				DaltaNix.getDaltanix().SwitchEditMode();
			}
		});
		this.add(btnToListMode);
	}

	// Syncs the knobs and switches with preference changes made elsewhere
	@Override
	public void update(Observable o, Object arg) {
		// Ignores notifications from any other Observable, and ignores any arg that matches none
		// of the keys below.
		if (o instanceof Preference){
			float per = 0f;
			if ("TV-HR".equals(arg)){
				
				// Inverse of the k1 drag mapping: (width - min) / (max - min). A knob at 35 maps
				// back to about 35 after rounding, so the knob is not reset by its own change.
				per = (Preference.getPreference().getTime_unit_width()-Preference.getPreference().getTime_unit_width_min())/(Preference.getPreference().getTime_unit_width_max()-Preference.getPreference().getTime_unit_width_min());
				if (Math.round(per*k1.getValueMax()) != k1.getValue()){
					// The cast truncates toward zero, while the check above rounds.
					k1.setValue((int)(per*k1.getValueMax()));
					System.out.println("K1-set");
				}
				
			}else if ("TV-TH".equals(arg)){
				
				// Compares heights rather than knob positions, using the height k2 last stored as
				// its helper value.
				if (Preference.getPreference().getTrack_hight() != k2.getHelperValue()){
					// Track heights are ints, and the 1.0f factor forces float division; without
					// it, any height below the maximum would give 0.
					per = (Preference.getPreference().getTrack_hight()-Preference.getPreference().getTrack_hight_min())*1.0f/(Preference.getPreference().getTrack_hight_max()-Preference.getPreference().getTrack_hight_min());
					k2.setValue((int)(per*k2.getValueMax()));
					System.out.println("K2-set");
				}
			}else if ("TV-WVS".equals(arg)){
				
				// Normalises the stored amplitude against its own min and max, because k3 writes a
				// fraction rather than an amplitude.
				per = (Preference.getPreference().getWaveform_amp_scale()-Preference.getPreference().getWaveform_amp_scale_min())/(Preference.getPreference().getWaveform_amp_scale_max()-Preference.getPreference().getWaveform_amp_scale_min());
				if (Math.round(per*k3.getValueMax()) != k3.getValue()){
					k3.setValue((int)(per*k3.getValueMax()));
					System.out.println("K3-set");
				}
			}else if ("TV-WAB".equals(arg)){
				// The switches are only touched when they disagree with the preference, which
				// avoids redundant redraws of the button.
				if (Preference.getPreference().isWaveform_align_bottom() != btnWaveAlignBottom.isSwitch_on()){
					 btnWaveAlignBottom.setSwitch_on(Preference.getPreference().isWaveform_align_bottom());
				}
			}else if ("TV-WFR".equals(arg)){
				if (Preference.getPreference().isWaveform_fast_render() != btnFastWaveform.isSwitch_on()){
					btnFastWaveform.setSwitch_on(Preference.getPreference().isWaveform_fast_render());
				}
			}else if ("TV-SAM".equals(arg)){
				if (Preference.getPreference().isShow_audio_meter() != btnShowAudioMeter.isSwitch_on()){
					btnShowAudioMeter.setSwitch_on(Preference.getPreference().isShow_audio_meter());
				}
			}
		}
	}

	

	
}

/*
 * Builds a modal dialog where the user picks an audio bitrate and a sample rate from fixed lists,
 * a channel mode, and MP3 or WAV output. The constructor stacks two titled panels, audio settings
 * above output format, over a right-aligned button row. Both buttons only close the dialog, and
 * the selections stay in the widgets. genConfigJsonObject() then reads the widgets into a
 * JsonObject with bitrate, sample rate, channel count and format. Because the dialog is modal,
 * calling it after setVisible(true) returns reads the final selections.
 */
package org.daltanix.views;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerListModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.daltanix.views.img.IMG;

/**
 * Dialog that collects audio transcoding options and turns them into a JsonObject through
 * genConfigJsonObject().
 */
public class TranscodeAudioConfig extends JDialog {

    private static final long serialVersionUID = 1L;
    private final JPanel contentPanel = new JPanel();
	private JPanel pan_audio;
	private JPanel pan_container;
	private JSpinner audio_bitrate;
	private JSpinner audio_samplerate;
	private JRadioButton rdbt_audiostereo;
	private JRadioButton rdbt_audiomono;
	private JRadioButton rdbt_audioauto;
	private JRadioButton format_mp3;
	private JRadioButton format_wav;

	/**
	 * Create the dialog.
	 */
	public TranscodeAudioConfig() {
		setIconImage(IMG.ICON);
		setMinimumSize(new Dimension(470, 300));
		setTitle("音频转码参数设定");
		// DEFAULT_MODALITY_TYPE is APPLICATION_MODAL, so setVisible(true) blocks the caller until
		// the dialog is disposed.
		setModalityType(DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(100, 100, 460, 289);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(null);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		pan_audio = new JPanel();
		pan_audio.setMinimumSize(new Dimension(440, 140));
		pan_audio.setMaximumSize(new Dimension(32767, 100));
		pan_audio.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "音频设定/Audio Settings", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		JLabel lb_ab = new JLabel("比特率（Bitrate）");
		audio_bitrate = new JSpinner();
		// Allowed bitrates; the spinner only steps through these Integer values, and
		// genConfigJsonObject() converts the selected one back to an int.
		Object[] abitrates = new Object[] {8,16,18,20,24,32,40,48,56,64,80,96,112,128,160,192,224,256,320};
		audio_bitrate.setModel(new SpinnerListModel(abitrates));
		// The value must be an element of the list, or SpinnerListModel rejects it with
		// IllegalArgumentException; 256 is in the list.
		audio_bitrate.setValue(256);
		
		JLabel lb_asr = new JLabel("采样率（Samplerate）");
		audio_samplerate = new JSpinner();
		// The same rule applies here: the default 44100 set below must appear in this list for
		// setValue to accept it.
		Object[] samplerates = new Object[] {2000,4000,6000,8000,11025,16000,22050,32000,44100,48000,64000,88200,96000,176400,192000};
		audio_samplerate.setModel(new SpinnerListModel(samplerates));
		audio_samplerate.setValue(44100);
		
		rdbt_audioauto = new JRadioButton("自动（Auto）");
		rdbt_audiomono = new JRadioButton("单声道（Mono）");
		rdbt_audiostereo = new JRadioButton("立体声（Stereo）");
		// One group makes the three channel choices mutually exclusive; auto starts selected.
		ButtonGroup adbt_channel_group = new ButtonGroup();
		adbt_channel_group.add(rdbt_audioauto);
		adbt_channel_group.add(rdbt_audiomono);
		adbt_channel_group.add(rdbt_audiostereo);
		rdbt_audioauto.setSelected(true);
		// Puts the two labels in a left column and the two spinners in a right column, with the
		// three channel radio buttons in one row beneath; the labels may grow to 200 and the
		// sample-rate spinner to 85 by preference.
		GroupLayout gl_pan_audio = new GroupLayout(pan_audio);
		gl_pan_audio.setHorizontalGroup(
			gl_pan_audio.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pan_audio.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_pan_audio.createSequentialGroup()
							.addGroup(gl_pan_audio.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(lb_ab, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(lb_asr, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_pan_audio.createParallelGroup(Alignment.LEADING, false)
								.addComponent(audio_bitrate)
								.addComponent(audio_samplerate, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)))
						.addGroup(gl_pan_audio.createSequentialGroup()
							.addComponent(rdbt_audioauto)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(rdbt_audiomono)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(rdbt_audiostereo)))
					.addContainerGap(36, Short.MAX_VALUE))
		);
		gl_pan_audio.setVerticalGroup(
			gl_pan_audio.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pan_audio.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.BASELINE)
						.addComponent(lb_ab)
						.addComponent(audio_bitrate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.BASELINE)
						.addComponent(lb_asr)
						.addComponent(audio_samplerate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.BASELINE)
						.addComponent(rdbt_audioauto)
						.addComponent(rdbt_audiomono)
						.addComponent(rdbt_audiostereo))
					.addContainerGap(19, Short.MAX_VALUE))
		);
		pan_audio.setLayout(gl_pan_audio);
		
		pan_container = new JPanel();
		pan_container.setMaximumSize(new Dimension(32767, 80));
		pan_container.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "输出格式/Output format", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		// Both panels share the full width between container gaps; vertically the audio panel
		// takes the spare height while the format panel stays at its preferred height of 76.
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING)
						.addComponent(pan_audio, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE)
						.addComponent(pan_container, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE))
					.addContainerGap())
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(pan_audio, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(pan_container, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
		);
		// Lays the format radio buttons out left to right with 5-pixel gaps.
		pan_container.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
		contentPanel.setLayout(gl_contentPanel);
		
		format_mp3 = new JRadioButton("MP3");
		pan_container.add(format_mp3);
		format_wav = new JRadioButton("WAV");
		pan_container.add(format_wav);
		// The group keeps MP3 and WAV exclusive, and with MP3 preselected one of them is selected
		// unless code clears the group, which nothing shown does.
		ButtonGroup adbt_format_group = new ButtonGroup();
		adbt_format_group.add(format_mp3);
		adbt_format_group.add(format_wav);
		format_mp3.setSelected(true);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBorder(null);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton("取消");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Only closes the dialog; the selections are not reset, so
						// genConfigJsonObject() would still return them if called afterwards.
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				JButton okButton = new JButton("确定输出");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Like cancel, this only disposes the dialog; the widgets keep their
						// selections for genConfigJsonObject().
						dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Makes Enter activate this button while the dialog has focus.
				getRootPane().setDefaultButton(okButton);
			}
		}
	}
	
	//export_setting 结构：
	//	{
	//		'audioBitrate': 256,  //比特率
	//		'audioSamplerate': 44100, //采样率
	//		'audioChannel': 2, //音频声道,要么1要么2
	//		'audioFormat': 'mp3', //音频格式, mp3 wav
	//	}
	
	/** 产生音频转码参数配置，返回一个JsonObject */
	public JsonObject genConfigJsonObject() {
		// Builds a new object on each call from the current widget state, so a later call reflects
		// any change made in between.
		JsonObject config = new JsonObject();
		// Spinner values are Integers taken from the list, so toString then parseInt gives the
		// same number back, for example 256 becomes "256" and then 256.
		config.addProperty("audioBitrate",Integer.parseInt(audio_bitrate.getValue().toString()));
		config.addProperty("audioSamplerate", Integer.parseInt(audio_samplerate.getValue().toString()));
		// Only mono maps to 1; auto and stereo both yield 2, so auto does not appear in the output
		// as a value of its own.
		if(rdbt_audiomono.isSelected()){
			config.addProperty("audioChannel",1);
		}else{
			config.addProperty("audioChannel",2);
		}
		// If neither format button were selected, the object would have no audioFormat key at all.
		if(format_mp3.isSelected()){
			config.addProperty("audioFormat","mp3");
		}else if(format_wav.isSelected()){
			config.addProperty("audioFormat","wav");
		}
		
		return config;
	}
}

/*
 * Builds a modal Swing dialog for transcode settings, with three titled sections (video, audio and
 * container) stacked by GroupLayout and a button bar at the bottom. The video section's checkboxes
 * switch the frame-rate combo and the width/height fields on and off through item listeners. The
 * audio section picks bitrate and sample rate from fixed lists and the channel mode from a radio
 * group. The container section allows one muxer at a time. All chosen values stay in the Swing
 * components, and both buttons only dispose the dialog.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.daltanix.core.FramerateComboboxModel;
import org.daltanix.media.setting.BasicTranscodeSetting;
import org.daltanix.media.setting.TranscodeAndBurnSetting;
import org.daltanix.views.components.ComponentFactory;
import org.daltanix.views.img.IMG;

/**
 * Modal dialog for the video, audio and container settings of a transcode.
 */
public class TranscodeConfig extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Central panel that hosts the three section panels. It gets its GroupLayout only after every
	 * section has been built.
	 */
	private final JPanel contentPanel = new JPanel();
	
	private JRadioButton mux_ts;
	private JPanel pan_video;
	private JPanel pan_audio;
	private JPanel pan_container;
	private JSpinner audio_bitrate;
	private JSpinner audio_samplerate;
	private JRadioButton rdbt_audiostereo;
	private JRadioButton rdbt_audiomono;
	private JSpinner video_bitrate;
	private JRadioButton rdbt_acauto;
	private JLabel lblKbps;
	private JLabel lblKbps_1;
	private JLabel lblHz;
	private JComboBox fps;
	private JTextField video_width;
	private JTextField video_height;
	private JComboBox h264_profile;
	/**
	 * When checked, width and height are disabled. The same pattern applies to autofps and the
	 * frame-rate combo.
	 */
	private JCheckBox autodimension;
	private JCheckBox autofps;
	private JLabel lblchannel;
	private JCheckBox autosamplerate;

	/**
	 * Create the dialog.
	 */
	public TranscodeConfig() {
		setIconImage(IMG.ICON);
		setTitle("视频转码参数设定");
		// DEFAULT_MODALITY_TYPE is APPLICATION_MODAL, so setVisible(true) blocks the caller until
		// the dialog is disposed.
		setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The minimum height of 510 sits 10 px below the initial 520, so the user can shrink the
		// dialog only slightly.
		setMinimumSize(new Dimension(560, 510));
		setBounds(100, 100, 560, 520);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(null);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		pan_video = new JPanel();
		pan_video.setMinimumSize(new Dimension(10, 100));
		pan_video.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "\u89C6\u9891\u8BBE\u5B9A/Video Settings", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		JLabel lblbitrate_1 = new JLabel("比特率（Bitrate）");
		
		video_bitrate = new JSpinner();
		// Starts at 2400 kbps, is bounded to 100..64000, and each arrow click steps by 100, so
		// 2400 becomes 2500 on one press of the up arrow.
		video_bitrate.setModel(new SpinnerNumberModel(2400, 100, 64000, 100));
		
		lblKbps = new JLabel("kbps");
		
		JLabel lblfps = new JLabel("帧速率（fps）");
		
		fps = new JComboBox();
		fps.setFocusable(false);
		fps.setModel(new FramerateComboboxModel());
		// Index 3 is the fourth entry of FramerateComboboxModel. The model must hold at least four
		// entries, or JComboBox throws IllegalArgumentException.
		fps.setSelectedIndex(3);
		
		autofps = ComponentFactory.creatCheckBox("不变");
		// The listener is registered before setSelected(true) below. If that call changes the
		// state, it fires the listener and disables the combo to match the checkbox.
		autofps.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				fps.setEnabled(!autofps.isSelected());
			}
		});
		autofps.setSelected(true);
		
		JLabel lbldimension = new JLabel("画面尺寸（Dimension）");
		
		video_width = new JTextField();
		video_width.setText("1920");
		video_width.setColumns(10);
		
		JLabel lblX = new JLabel("x");
		
		video_height = new JTextField();
		video_height.setText("1080");
		video_height.setColumns(10);
		
		autodimension = ComponentFactory.creatCheckBox("不变");
		// One listener drives both fields, so width and height are always enabled or disabled
		// together. Registering it before setSelected(true) keeps the initial enabled state in
		// step with the box.
		autodimension.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				video_width.setEnabled(!autodimension.isSelected());
				video_height.setEnabled(!autodimension.isSelected());
			}
		});
		autodimension.setSelected(true);
		
		JPanel h264Pane = new JPanel();
		h264Pane.setBorder(new TitledBorder(null, "H264\u53C2\u6570\u8BBE\u5B9A", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Lays the video section out in three columns (labels, inputs, then checkboxes or units),
		// with h264Pane spanning the full width below them. GroupLayout needs every component to
		// appear in both the horizontal and the vertical group, so adding a control means editing
		// both.
		GroupLayout gl_pan_video = new GroupLayout(pan_video);
		gl_pan_video.setHorizontalGroup(
			gl_pan_video.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pan_video.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_pan_video.createParallelGroup(Alignment.LEADING)
						.addComponent(h264Pane, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)
						.addGroup(gl_pan_video.createSequentialGroup()
							.addGroup(gl_pan_video.createParallelGroup(Alignment.LEADING)
								.addComponent(lblbitrate_1, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblfps)
								.addComponent(lbldimension))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_pan_video.createParallelGroup(Alignment.LEADING, false)
								.addGroup(gl_pan_video.createSequentialGroup()
									.addComponent(video_width, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(lblX)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(video_height, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
								.addComponent(fps, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(video_bitrate))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_pan_video.createParallelGroup(Alignment.LEADING)
								.addComponent(autodimension)
								.addComponent(autofps)
								.addComponent(lblKbps))))
					.addContainerGap())
		);
		// Each row aligns its components on the text baseline. h264Pane is the only element
		// allowed to grow vertically (preferred 80, no upper bound), so it absorbs extra height.
		gl_pan_video.setVerticalGroup(
			gl_pan_video.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pan_video.createSequentialGroup()
					.addGroup(gl_pan_video.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblbitrate_1)
						.addComponent(video_bitrate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblKbps))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_pan_video.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblfps)
						.addComponent(fps, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(autofps))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_pan_video.createParallelGroup(Alignment.BASELINE)
						.addComponent(lbldimension)
						.addComponent(video_width, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblX)
						.addComponent(video_height, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(autodimension))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(h264Pane, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
					.addContainerGap())
		);
		
		JLabel lblprofile = new JLabel("编码配置（Profile）");
		// h264Pane keeps JPanel's default FlowLayout, so the label/combo pairs appear left to
		// right in the order they are added.
		h264Pane.add(lblprofile);
		
		h264_profile = new JComboBox();
		h264_profile.setFocusable(false);
		h264_profile.setModel(new DefaultComboBoxModel(new String[] {"基本（Baseline）", "主流（Main）", "高级（High）"}));
		// Index 1 selects the second profile entry.
		h264_profile.setSelectedIndex(1);
		h264Pane.add(h264_profile);
		
		JLabel lbllevel = new JLabel("等级（Level）@");
		h264Pane.add(lbllevel);
		
		JComboBox h264_level = new JComboBox();
		h264_level.setFocusable(false);
		h264_level.setModel(new DefaultComboBoxModel(new String[] {"1.0", "1.1", "1.2", "1.3", "2.0", "2.1", "2.2", "3.0", "3.1", "3.2", "4.0", "4.1", "4.2", "5.0", "5.1"}));
		// Index 10 counts from "1.0" at 0 up to "4.0", which becomes the initial level.
		h264_level.setSelectedIndex(10);
		h264Pane.add(h264_level);
		// The GroupLayout was created with pan_video as its host, so it must be installed on that
		// same panel.
		pan_video.setLayout(gl_pan_video);
		
		pan_audio = new JPanel();
		pan_audio.setMaximumSize(new Dimension(32767, 100));
		pan_audio.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "\u97F3\u9891\u8BBE\u5B9A/Audio Settings", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		JLabel lb_ab = new JLabel("比特率（Bitrate）");
		
		audio_bitrate = new JSpinner();
		Object[] abitrates = {8, 16, 18, 20, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
		// A SpinnerListModel steps to neighbouring list entries instead of doing arithmetic, so
		// the values stay within the listed rates.
		audio_bitrate.setModel(new SpinnerListModel(abitrates));
		// The value must equal a list element. 256 autoboxes to an Integer that matches; a value
		// outside the list makes SpinnerListModel throw IllegalArgumentException. From 256 the
		// arrows move to 320 or 224.
		audio_bitrate.setValue(256);
		
		JLabel lb_asr = new JLabel("采样率（Samplerate）");
		
		audio_samplerate = new JSpinner();
		Object[] samplerates = {2000, 4000, 6000, 8000, 11025, 16000, 22050, 32000, 44100, 48000, 64000, 88200, 96000, 176400, 192000};
		audio_samplerate.setModel(new SpinnerListModel(samplerates));
		// 44100 is in the list, and its neighbours are 32000 below and 48000 above.
		audio_samplerate.setValue(44100);
		
		rdbt_acauto = new JRadioButton("不变");
		rdbt_audiomono = new JRadioButton("单声道（Mono）");
		rdbt_audiostereo = new JRadioButton("立体声（Stereo）");
		
		// The ButtonGroup makes the three channel options mutually exclusive, so selecting one
		// clears the others. The first option starts selected.
		ButtonGroup adbt_channel_group = new ButtonGroup();
		adbt_channel_group.add(rdbt_acauto);
		adbt_channel_group.add(rdbt_audiomono);
		adbt_channel_group.add(rdbt_audiostereo);
		rdbt_acauto.setSelected(true);
		
		lblKbps_1 = new JLabel("kbps");
		
		lblHz = new JLabel("Hz");
		
		lblchannel = new JLabel("通道（Channel）");
		
		autosamplerate = ComponentFactory.creatCheckBox("不变");
		autosamplerate.setSelected(true);
		GroupLayout gl_pan_audio = new GroupLayout(pan_audio);
		// The label column is a non-resizable parallel group, and the channel label is pushed
		// apart from the first channel option by a stretchable gap. The fixed 45 px trailing gap
		// holds the controls off the right border.
		gl_pan_audio.setHorizontalGroup(
			gl_pan_audio.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pan_audio.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.LEADING, false)
						.addComponent(lb_ab, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(lb_asr, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
						.addGroup(gl_pan_audio.createSequentialGroup()
							.addComponent(lblchannel)
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(rdbt_acauto)))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_pan_audio.createSequentialGroup()
							.addGroup(gl_pan_audio.createParallelGroup(Alignment.LEADING, false)
								.addComponent(audio_samplerate)
								.addComponent(audio_bitrate, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_pan_audio.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_pan_audio.createSequentialGroup()
									.addComponent(lblHz)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(autosamplerate))
								.addComponent(lblKbps_1)))
						.addGroup(gl_pan_audio.createSequentialGroup()
							.addComponent(rdbt_audiomono)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(rdbt_audiostereo)))
					.addGap(45))
		);
		// There are three baseline-aligned rows: bitrate, sample rate, and channel. The final
		// container gap is at least 33 px and may grow.
		gl_pan_audio.setVerticalGroup(
			gl_pan_audio.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pan_audio.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.BASELINE)
						.addComponent(lb_ab)
						.addComponent(audio_bitrate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblKbps_1))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.BASELINE)
						.addComponent(lb_asr)
						.addComponent(audio_samplerate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblHz)
						.addComponent(autosamplerate))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_pan_audio.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblchannel)
						.addComponent(rdbt_audiomono)
						.addComponent(rdbt_audiostereo)
						.addComponent(rdbt_acauto))
					.addContainerGap(33, Short.MAX_VALUE))
		);
		pan_audio.setLayout(gl_pan_audio);
		
		pan_container = new JPanel();
		// The maximum height of 80 keeps the container section to a single strip, matching the
		// fixed 76 px height the content layout gives it.
		pan_container.setMaximumSize(new Dimension(32767, 80));
		pan_container.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "\u5C01\u88C5\u5668/Container Settings", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		mux_ts = new JRadioButton("TS 流媒体封装器");
		mux_ts.setSelected(true);
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		// The video panel is marked LEADING and is unbounded in width, while audio and container
		// start at 548 px. All three stretch with the dialog's width.
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING)
						.addComponent(pan_video, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(pan_container, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE)
						.addComponent(pan_audio, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 548, Short.MAX_VALUE))
					.addContainerGap())
		);
		// Audio (154 px) and container (76 px) have fixed heights, so only the video panel, whose
		// maximum is unbounded, changes height when the dialog is resized.
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(pan_video, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(pan_audio, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(pan_container, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
		);
		// A leading FlowLayout places the muxer radio buttons in the order they are added and
		// wraps them if the panel narrows.
		pan_container.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
		
		pan_container.add(mux_ts);
		
		JRadioButton rdbtnMkv = new JRadioButton("MKV封装");
		pan_container.add(rdbtnMkv);
		
		JRadioButton rdbtnFlv = new JRadioButton("FLV封装");
		pan_container.add(rdbtnFlv);
		
		JRadioButton rdbtnWebm = new JRadioButton("WEBM封装");
		pan_container.add(rdbtnWebm);
		// One container at a time.
		ButtonGroup mux_group = new ButtonGroup();
		mux_group.add(mux_ts);
		mux_group.add(rdbtnMkv);
		mux_group.add(rdbtnFlv);
		mux_group.add(rdbtnWebm);
		// Installed last, after pan_video, pan_audio and pan_container already exist, because the
		// horizontal and vertical groups reference all three.
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBorder(null);
			// The right-aligned FlowLayout places OK before Cancel at the bottom right, in add
			// order.
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("\u786E\u5B9A");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// dispose releases the dialog. Because it is modal, the caller's blocked
						// setVisible(true) then returns.
						dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Registering OK as the root pane's default button lets Enter trigger it from any
				// focused field.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("取消");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// This does the same as OK, and closing the window behaves the same way
						// through DISPOSE_ON_CLOSE.
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

	/**
	 * Creates a new TranscodeAndBurnSetting and returns it under its BasicTranscodeSetting type.
	 * Each call yields a separate object.
	 */
	public BasicTranscodeSetting genConfigJsonObject(){
		TranscodeAndBurnSetting setting = new TranscodeAndBurnSetting();
		
		return setting;
	}
}

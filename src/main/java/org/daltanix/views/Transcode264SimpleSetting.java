/*
 * Builds a modal dialog that collects x264 export settings: a rate-control mode (CRF or ABR), a
 * value for that mode, and an encoding preset. A single slider serves both modes; toggling the
 * radio buttons runs modeChanged, which swaps its title, range, stored value and help text, and
 * reText then rewrites the slider's hint. The static fields keep the last confirmed values, so a
 * new dialog reopens with them. Pressing OK writes the active mode's value and the preset back to
 * those statics and sets state to 0 before disposing, while cancel or closing leaves state at 2
 * for the caller to check.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltanix.main.WorkspaceManager;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.NewSlider;
import org.daltanix.views.img.IMG;

/**
 * 导出视频-x264参数设置。
 * @category View
 */
public class Transcode264SimpleSetting extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private final JPanel contentPanel = new JPanel();
	/**
	 * Holds the CRF value in CRF mode and the bitrate in kbps in ABR mode, depending on which
	 * radio button is selected.
	 */
	private NewSlider x264crf;
	private NewSlider x264preset;

	//可供外部方法读取的参数（用户上次输入的参数）
	private static float p_crf = 24;
	private static int p_abr = 2400;
	/**
	 * Value 6 maps to "medium" in the preset map, so the first dialog opens on the medium preset.
	 */
	private static int p_preset = 6;
	
	private static final String CRF_STRING="输出MP4格式的视频，视频流采用x264编码，音频流采用AAC编码。\n"
			+ "先设定CRF值，来确定画质。数字越小画质越高，数字越大画质越差，一般在设定在16-24之间。在其他参数不变的情况下，CRF值每减小6，输出的文件会变大一倍左右。\n"
			+ "接着设定Preset，来确定编码速度。编码越快，生成的文件越大；编码越慢，文件越小，一般设定在4-8之间。CRF模式下，该数值基本不影响画质，只和编码速度、文件大小有关。";
	
	private static final String ABR_STRING="输出MP4格式的视频，视频流采用x264编码，音频流采用AAC编码。\n"
			+ "先设定ABR值，来确定码率。码率越大画质越高，码率越小画质越差。请根据自己需要设定码率，合适即可，过高的码率没有意义。\n"
			+ "接着设定Preset，来确定编码速度。编码越快，输出的画质越差；编码越慢，画质越好，一般设定在4-8之间。ABR模式下，该数值基本不影文件大小，只和画质、编码速度有关。";
	
	//项目名称和介绍
	private HashMap<Integer, SimpleEntry<String,String>> map = new HashMap<>(10);
	
	/**
	 * This field is per instance, so every new dialog starts at 2 and only the OK button changes
	 * it.
	 */
	private int state = 2;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton useCrfBtn;
	private JTextArea info;
	
	/**
	 * 新建转码弹窗。
	 */
	public Transcode264SimpleSetting() {
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Keys 1 to 10 match the preset slider's minimum of 1 and tolerance maximum of 10, because
		// the preset listener and getPreset both look up the slider's integer value here.
		map.put(1, new SimpleEntry<>("ultrafast","（极其快）"));
		map.put(2, new SimpleEntry<>("superfast","（超快）"));
		map.put(3, new SimpleEntry<>("veryfast","（很快）"));
		map.put(4, new SimpleEntry<>("faster","（更快）"));
		map.put(5, new SimpleEntry<>("fast","（快）"));
		map.put(6, new SimpleEntry<>("medium","（中等-默认）"));
		map.put(7, new SimpleEntry<>("slow","（慢）"));
		map.put(8, new SimpleEntry<>("slower","（更慢）"));
		map.put(9, new SimpleEntry<>("veryslow","（很慢）"));
		map.put(10, new SimpleEntry<>("placebo","（极慢-慎用）"));
		
		setIconImage(IMG.ICON);
		setTitle("输出视频快速设置");
		setMinimumSize(new Dimension(450,320));
		setBounds(100, 100, 480, 350);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[]{440, 0};
		gbl_contentPanel.rowHeights = new int[]{0, 40, 40, 57, 0};
		gbl_contentPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		// Row 3, the help text area, has the only non-zero row weight, so it takes all extra
		// height when the dialog is resized.
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		{
			JPanel panel = new JPanel();
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.insets = new Insets(0, 0, 5, 0);
			gbc_panel.fill = GridBagConstraints.BOTH;
			gbc_panel.gridx = 0;
			gbc_panel.gridy = 0;
			contentPanel.add(panel, gbc_panel);
			useCrfBtn = new JRadioButton("CRF恒定画质模式");
			// CRF starts selected, which matches the CRF slider setup and CRF_STRING below, so
			// modeChanged does not need to run during construction.
			useCrfBtn.setSelected(true);
			// Only the CRF button has a listener; because both buttons share one group, selecting
			// ABR deselects CRF and fires this listener as well.
			useCrfBtn.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					modeChanged();
				}
			});
			useCrfBtn.setFocusable(false);
			buttonGroup.add(useCrfBtn);
			panel.add(useCrfBtn);
			JRadioButton useAbrBtn = new JRadioButton("ABR平均码率模式");	
			useAbrBtn.setFocusable(false);
			buttonGroup.add(useAbrBtn);
			panel.add(useAbrBtn);
		}
		{
			x264crf = new NewSlider();
			x264crf.setValue_min(1);
			x264crf.setValue_max_tolerance(51);
			x264crf.setValue_max(33);
			x264crf.setTitle("CRF");
			x264crf.setShowInfoLabel(true);
			x264crf.setChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					Transcode264SimpleSetting.this.reText();
				}
			});
			// Restores the last confirmed CRF, which keeps its value across dialog instances
			// because it is static.
			x264crf.setValue(p_crf);
			GridBagConstraints gbc_x264crf = new GridBagConstraints();
			gbc_x264crf.fill = GridBagConstraints.BOTH;
			gbc_x264crf.insets = new Insets(0, 0, 5, 0);
			gbc_x264crf.gridx = 0;
			gbc_x264crf.gridy = 1;
			contentPanel.add(x264crf, gbc_x264crf);
		}
		{
			x264preset = new NewSlider();
			x264preset.setTitle("Preset");
			x264preset.setValue_max_tolerance(10);;
			x264preset.setValue_min(1);
			x264preset.setFloatValue(false);
			x264preset.setShowInfoLabel(true);
			x264preset.setChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Shows the preset name followed by its description; for example, value 6
					// displays "medium" with its default label.
					x264preset.setInfo(map.get(x264preset.getIntValue()).getKey()+map.get(x264preset.getIntValue()).getValue());
				}
			});
			x264preset.setValue(p_preset);
			GridBagConstraints gbc_x264preset = new GridBagConstraints();
			gbc_x264preset.fill = GridBagConstraints.BOTH;
			gbc_x264preset.insets = new Insets(0, 0, 5, 0);
			gbc_x264preset.gridx = 0;
			gbc_x264preset.gridy = 2;
			contentPanel.add(x264preset, gbc_x264preset);
		}
		{
			info = new JTextArea();
			info.setOpaque(false);
			info.setDragEnabled(false);
			info.setLineWrap(true);
			info.setPreferredSize(new Dimension(400, 100));
			info.setText(CRF_STRING);
			info.setEditable(false);
			GridBagConstraints gbc_info = new GridBagConstraints();
			gbc_info.fill = GridBagConstraints.BOTH;
			gbc_info.gridx = 0;
			gbc_info.gridy = 3;
			contentPanel.add(info, gbc_info);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("开始转码");
				okButton.addActionListener(new ActionListener() {
					// Only the statics for the active mode are updated, so switching to ABR and
					// confirming leaves the previous p_crf untouched for the next dialog.
					public void actionPerformed(ActionEvent e) {
						//确定回调
						//统计参数：x264crf可以取到两种值；两种都有统计出的参数变量
						//获取特征值：
						if(useCrfBtn.isSelected()) {
							//crf
							p_crf = x264crf.getValue();
						}else {
							//abr
							p_abr = x264crf.getIntValue();
						}
						//x264预设
						p_preset = x264preset.getIntValue();
						
						//设置状态：0 表示确定开始转码
						setState(0);
						// State is set before dispose, so the caller resumes from the modal wait
						// with 0 already stored.
						Transcode264SimpleSetting.this.dispose();
					}
				});
				buttonPane.add(okButton);
			}
			{
				JButton cancelButton = new JButton("取消");
				// Cancel leaves state at its default of 2.
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						//不做任何事情，直接关闭
						Transcode264SimpleSetting.this.dispose();
					}
				});
				buttonPane.add(cancelButton);
			}
		}
		
		// Centering runs after the bounds are set, so it replaces the initial 100,100 position.
		Utils.setCenterOnScreen(this);
	}

	/**
	 * 模式转换。
	 */
	private void modeChanged() {
		System.out.println("x264-mode-changed");
		// In each branch the slider's minimum and limits are set before the stored value is
		// restored. For example, the default p_abr of 2400 is applied only after the minimum has
		// moved to 56.
		if(useCrfBtn.isSelected()) {
			x264crf.setTitle("CRF");
			x264crf.setFloatValue(true);
			x264crf.setValue_min(1);
			x264crf.setValue_max_tolerance(51);
			x264crf.setValue_max(33);
			x264crf.setValue(p_crf);
			info.setText(CRF_STRING);
		}else {
			x264crf.setTitle("ABR");
			x264crf.setFloatValue(false);
			x264crf.setValue_min(56);
			x264crf.setValue_max_tolerance(1000000);
			x264crf.setValue_max(20000);
			x264crf.setValue(p_abr);
			info.setText(ABR_STRING);
		}
		// Refreshes the hint so it matches the newly configured mode.
		reText();
	}
	
	/**
	 * 动态改变提示文字。
	 */
	private void reText() {
		// Bands use the integer CRF; for example, 24.0 passes the 22 check and lands in the band
		// up to 25.
		if(useCrfBtn.isSelected()) {
			if(x264crf.getIntValue()<=16) x264crf.setInfo("无损画质");
			else if(x264crf.getIntValue()<=18) x264crf.setInfo("接近无损");
			else if(x264crf.getIntValue()<=22) x264crf.setInfo("画质很好");
			else if(x264crf.getIntValue()<=25) x264crf.setInfo("画质较好");
			else if(x264crf.getIntValue()<=28) x264crf.setInfo("画质一般");
			else if(x264crf.getIntValue()<=33) x264crf.setInfo("画质较差");
			else if(x264crf.getIntValue()<=51) x264crf.setInfo("画质很差");
		}else {
			//多加一个128的音频
			x264crf.setInfo(String.format("平均码率(kbps)：输出文件大小约 %d MB",WorkspaceManager.getWM().getMainMedia().getDuration() * (x264crf.getIntValue() + 128) / 8000000L));
		}
		
	}

	
	/**
	 * 获取输入的 CRF 质量系数。
	 * @return CRF value should [ 1 - 51 ]
	 */
	public float getCrf() {
		// Reads the live slider rather than p_crf, so the result is only a CRF while CRF mode is
		// selected.
		return x264crf.getValue();
	}
	
	/**
	 * 获取输入的平均比特率。
	 * @return Bitrate value should [ 56 - 20000 ]
	 */
	public int getBitrate() {
		// Reads the same slider as getCrf, so the result is only a bitrate while ABR mode is
		// selected.
		return x264crf.getIntValue();
	}
	
	/**
	 * 获取x264编码速度预设。
	 * @return Preset of x264 should exist in names above
	 */
	public String getPreset() {
		// Returns the x264 preset name, such as "medium", without the description shown in the
		// hint.
		return map.get(x264preset.getIntValue()).getKey();
	}
	
	/**
	 * 获取状态。
	 * @return 0：点了确定开始转码
	 * 2：默认状态（取消或关闭）
	 */
	public int getState() {
		return state;
	}

	/**
	 * 设置状态。
	 * @param state 将要设置的状态
	 */
	public void setState(int state) {
		this.state = state;
	}
}

/*
 * Shows a modal dialog with two sliders, one for a CRF quality value and one for a preset position
 * from 1 to 10, above a fixed help text. Each slider's change listener rewrites its own info label
 * from the current integer value. The start button copies both values into static fields, sets
 * state to OK_OPTION and disposes the dialog. Cancel or closing the window leaves state at
 * CANCEL_OPTION. A caller shows the dialog, which blocks until it closes, then checks getState()
 * and reads getCrf() and getPreset().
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
import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltanix.utils.Utils;
import org.daltanix.views.components.NewSlider;
import org.daltanix.views.img.IMG;

public class Transcode265SimpleSetting extends JDialog {

    private static final long serialVersionUID = 1L;
    private final JPanel contentPanel = new JPanel();
    private NewSlider x264crf;
    private NewSlider x264preset;

	/**
	 * Static, so values confirmed in one dialog become the starting values of the next one created
	 * in the same run; only the start button writes them, and the initial values are 28 and 6.
	 */
	private static float p_crf = 28;
	private static int p_preset = 6;
	/**
	 * Maps preset slider positions 1 to 10 to a preset name and a display label; the preset
	 * listener and getPreset() both look up the current slider value here, so that value must be
	 * one of these keys.
	 */
	private HashMap<Integer,SimpleEntry<String,String>> map = new HashMap<Integer,SimpleEntry<String,String>>(10);

	/**
	 * Stays CANCEL_OPTION unless the start button runs, so both cancel and closing the window read
	 * as a cancel.
	 */
	private int state = JOptionPane.CANCEL_OPTION;
	/**
	 * Create the dialog.
	 */
	public Transcode265SimpleSetting() {
		// Modal so that setVisible(true) blocks the caller until dispose(), after which the
		// getters give the chosen values.
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		map.put(1, new SimpleEntry<>("ultrafast","（极其快）"));
		map.put(2, new SimpleEntry<>("superfast","（超快）"));
		map.put(3, new SimpleEntry<>("veryfast","（很快）"));
		map.put(4, new SimpleEntry<>("faster","（更快）"));
		map.put(5, new SimpleEntry<>("fast","（快）"));
		map.put(6, new SimpleEntry<>("medium","（中等-默认）"));
		map.put(7, new SimpleEntry<>("slow","（慢）"));
		map.put(8, new SimpleEntry<>("slower","（更慢）"));
		map.put(9, new SimpleEntry<>("veryslow","（很慢）"));
		map.put(10, new SimpleEntry<>("placebo","（极慢）"));
		
		setIconImage(IMG.ICON);
		setTitle("输出视频快速设置");
		setMinimumSize(new Dimension(450, 320));
		setBounds(100, 100, 460, 330);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[]{440, 0};
		gbl_contentPanel.rowHeights = new int[] {40, 40, 57, 0};
		gbl_contentPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		
		x264crf = new NewSlider();
		x264crf.setValue_min(1.f);
		x264crf.setValue_max_tolerance(51);
		x264crf.setValue_max(33);
		x264crf.setTitle("CRF");
		x264crf.setShowInfoLabel(true);
		// Picks the label of the first threshold the integer value falls under; for example 26
		// passes the <12, <21 and <25 checks and stops at <28.
		x264crf.setChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				if(x264crf.getIntValue()==0) {
					x264crf.setInfo("无损画质");
				}else if(x264crf.getIntValue()<12) {
					x264crf.setInfo("画质极好");
				}else if(x264crf.getIntValue()<21) {
					x264crf.setInfo("画质很好");
				}else if(x264crf.getIntValue()<25) {
					x264crf.setInfo("画质很好");
				}else if(x264crf.getIntValue()<28) {
					x264crf.setInfo("画质较好");
				}else if(x264crf.getIntValue()<35) {
					x264crf.setInfo("画质中等");
				}else if(x264crf.getIntValue()<=51) {
					x264crf.setInfo("画质较差");
				}
			}
		});
		// Starts from the last confirmed CRF, which is 28 until a dialog has been confirmed.
		x264crf.setValue(p_crf);
		GridBagConstraints gbc_x264crf = new GridBagConstraints();
		gbc_x264crf.fill = GridBagConstraints.BOTH;
		gbc_x264crf.insets = new Insets(0, 0, 5, 0);
		gbc_x264crf.gridx = 0;
		gbc_x264crf.gridy = 0;
		contentPanel.add(x264crf, gbc_x264crf);
		
		x264preset = new NewSlider();
		x264preset.setTitle("Preset");
		x264preset.setValue_max_tolerance(10.f);
		x264preset.setValue_min(1.f);
		x264preset.setFloatValue(false);
		x264preset.setShowInfoLabel(true);
		x264preset.setChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// Shows the preset name followed by its label; position 6, for example, gives
				// "medium" followed by its map label.
				x264preset.setInfo(map.get(x264preset.getIntValue()).getKey()+map.get(x264preset.getIntValue()).getValue());
			}
		});
		// Starts at the last confirmed position, 6 ("medium") until a dialog has been confirmed.
		x264preset.setValue(p_preset);
		GridBagConstraints gbc_x264preset = new GridBagConstraints();
		gbc_x264preset.fill = GridBagConstraints.BOTH;
		gbc_x264preset.insets = new Insets(0, 0, 5, 0);
		gbc_x264preset.gridx = 0;
		gbc_x264preset.gridy = 1;
		contentPanel.add(x264preset, gbc_x264preset);
		
		JTextArea info = new JTextArea();
		info.setOpaque(false);
		info.setDragEnabled(false);
		info.setLineWrap(true);
		info.setPreferredSize(new Dimension(400,100));
		info.setText("输出MP4格式的视频，视频流采用x265编码，音频流采用AAC编码，输出格式为MP4。\n先设定CRF值，来确定画质。数字越小画质越高，数字越大画质越差，一般在设定在24-28之间。\n接着设定Preset，来确定编码速度。编码越快，生成的文件越大；编码越慢，文件越小，一般设定在4-8之间。该数值基本不影响画质，只和编码速度、文件大小有关。");
		info.setEditable(false);
		GridBagConstraints gbc_info = new GridBagConstraints();
		gbc_info.fill = GridBagConstraints.BOTH;
		gbc_info.gridx = 0;
		gbc_info.gridy = 2;
		contentPanel.add(info, gbc_info);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("开始转码");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Values are saved only here, so a cancelled dialog leaves the next
						// dialog's defaults unchanged.
						p_crf = x264crf.getValue();
						p_preset = x264preset.getIntValue();
						// Set before dispose() so the state is already OK_OPTION when the caller
						// blocked in setVisible resumes and calls getState().
						setState(JOptionPane.OK_OPTION);
						dispose();
					}
				});
				buttonPane.add(okButton);
			}
			{
				JButton cancelButton = new JButton("取消");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPane.add(cancelButton);
			}
		}
		Utils.setCenterOnScreen(this);
	}

	public float getCrf() {
		return x264crf.getValue();
	}

	/**
	 * Returns only the name part of the map entry, without the label; position 8 gives "slower".
	 */
	public String getPreset() {
		return map.get(x264preset.getIntValue()).getKey();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}

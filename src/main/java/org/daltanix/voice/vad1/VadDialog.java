/*
 * Builds a window for tuning the threshold and timing settings of audio-based segmentation, and
 * for starting a run. Each slider's listener writes its value straight into the VadManager
 * singleton, so the settings outlive this window and every holder of that instance sees them. The
 * two threshold sliders keep their parts in static fields, push the sum of those parts as the
 * threshold, and then repaint the AudioMeterPane. The button hands the work to a RunVadThread, and
 * closing the window disposes it and starts a DelayGC.
 */
package org.daltanix.voice.vad1;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltanix.utils.DelayGC;
import org.daltanix.utils.Utils;
import org.daltanix.views.components.NewSlider;
import org.daltanix.views.components.XButton;
import org.daltanix.views.img.IMG;

/**
 * Kept always on top and disposed on close, so each opening builds a new instance that reloads the
 * timing sliders from VadManager.
 */
public class VadDialog extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Package-private; the threshold listeners repaint it after every change.
	 */
	AudioMeterPane wavePane;

	private XButton doVad;
	private JPanel panel_2;
	/**
	 * Static, so the fine and coarse parts survive closing and reopening the window. The threshold
	 * is their sum: 0.0001 + 0 gives 0.0001, which equals the default in VadManager.
	 */
	private static float gate_value = 0.0001f;
	private static float gatex_value = 0f;
	private NewSlider timeGoLongerSlider;
	private NewSlider timeGoAheadSlider;
	private NewSlider minVoiceSlider;
	private NewSlider minSilenceSlider;
	private NewSlider gateX;
	private NewSlider gate;

	public VadDialog() {
		setIconImage(IMG.ICON);
		setTitle("根据音频信号自动切轴");
		setMinimumSize(new Dimension(600, 400));
		setMaximumSize(new Dimension(1000, 800));
		// The 100,100 position set here is replaced by setCenterOnScreen at the end of the
		// constructor.
		setBounds(100, 100, 888, 400);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		setAlwaysOnTop(true);

		wavePane = new AudioMeterPane();
		wavePane.setPreferredSize(new Dimension(400, 200));
		getContentPane().add(wavePane, BorderLayout.CENTER);

		panel_2 = new JPanel();
		panel_2.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel_2, BorderLayout.EAST);
		panel_2.setOpaque(false);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[] { 250, 0 };
		// Nine entries for eight rows plus the trailing GridBag entry. Rows 0 to 5 hold sliders,
		// row 6 stays empty as a gap, and the button sits in row 7.
		gbl_panel_2.rowHeights = new int[] { 24, 24, 0, 0, 0, 0, 0, 0, 0 };
		gbl_panel_2.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panel_2.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		panel_2.setLayout(gbl_panel_2);
		
		
		gate = new NewSlider();
		gate.setValue_min(0.0001f);
		gate.setValue_max_tolerance(0.1f);
		gate.setValue_max(0.1f);
		gate.setTitle("音频门限值微调");
		gate.setValue(gate_value);
		// The listener is attached after setValue, so restoring the stored value writes nothing to
		// VadManager. The manager's threshold changes only once a threshold slider moves.
		gate.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				gate_value = gate.getValue();
				// Both listeners push the same sum, so moving one slider keeps the other part:
				// fine 0.005 with coarse 0.3 sets the threshold to 0.305.
				VadManager.getIns().setThreshold(gate_value + gatex_value);
				wavePane.repaint();
			}
		});
		GridBagConstraints gbc_gate = new GridBagConstraints();
		gbc_gate.insets = new Insets(0, 0, 5, 0);
		gbc_gate.fill = GridBagConstraints.BOTH;
		gbc_gate.gridx = 0;
		gbc_gate.gridy = 0;
		panel_2.add(gate, gbc_gate);
		
		
		gateX = new NewSlider();
		// No minimum is set, so the coarse part starts from NewSlider's own default lower bound.
		gateX.setValue_max_tolerance(0.9f);
		gateX.setValue_max(0.9f);
		gateX.setTitle("音频门限值粗调");
		gateX.setValue(gatex_value);
		gateX.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				gatex_value = gateX.getValue();
				VadManager.getIns().setThreshold(gate_value + gatex_value);
				wavePane.repaint();
			}
		});
		GridBagConstraints gbc_gateX = new GridBagConstraints();
		gbc_gateX.insets = new Insets(0, 0, 5, 0);
		gbc_gateX.fill = GridBagConstraints.BOTH;
		gbc_gateX.gridx = 0;
		gbc_gateX.gridy = 1;
		panel_2.add(gateX, gbc_gateX);

		minSilenceSlider = new NewSlider();
		minSilenceSlider.setValue_min(10);
		minSilenceSlider.setValue_max_tolerance(500);
		minSilenceSlider.setValue_max(500);
		minSilenceSlider.setValue(50);
		minSilenceSlider.setTitle("最短静音时长");
		minSilenceSlider.setShowInfoLabel(true);
		minSilenceSlider.setInfo("毫秒");
		minSilenceSlider.setFloatValue(false);
		// This replaces the literal 50 set above, so reopening the window shows the last value
		// stored in the manager.
		minSilenceSlider.setValue(VadManager.getIns().getMIN_SILENCE_MILLIS());
		minSilenceSlider.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Each change is applied at once as whole milliseconds. There is no confirm step,
				// so closing the window keeps whatever was last set.
				VadManager.getIns().setMIN_SILENCE_MILLIS(
						minSilenceSlider.getIntValue());
			}
		});
		GridBagConstraints gbc_minSilenceSlider = new GridBagConstraints();
		gbc_minSilenceSlider.insets = new Insets(0, 0, 5, 0);
		gbc_minSilenceSlider.fill = GridBagConstraints.BOTH;
		gbc_minSilenceSlider.gridx = 0;
		gbc_minSilenceSlider.gridy = 2;
		panel_2.add(minSilenceSlider, gbc_minSilenceSlider);

		minVoiceSlider = new NewSlider();
		minVoiceSlider.setValue_min(10);
		minVoiceSlider.setValue_max_tolerance(1000);
		minVoiceSlider.setValue_max(1000);
		minVoiceSlider.setValue(200);
		minVoiceSlider.setTitle("最短语音时长");
		minVoiceSlider.setShowInfoLabel(true);
		minVoiceSlider.setInfo("毫秒");
		minVoiceSlider.setFloatValue(false);
		minVoiceSlider.setValue(VadManager.getIns().getMIN_VOICE_MILLIS());
		minVoiceSlider.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				VadManager.getIns().setMIN_VOICE_MILLIS(
						minVoiceSlider.getIntValue());
			}
		});
		GridBagConstraints gbc_minVoiceSlider = new GridBagConstraints();
		gbc_minVoiceSlider.insets = new Insets(0, 0, 5, 0);
		gbc_minVoiceSlider.fill = GridBagConstraints.BOTH;
		gbc_minVoiceSlider.gridx = 0;
		gbc_minVoiceSlider.gridy = 3;
		panel_2.add(minVoiceSlider, gbc_minVoiceSlider);

		timeGoAheadSlider = new NewSlider();
		// The range goes down to -200 ms, so the manager can receive negative values.
		timeGoAheadSlider.setValue_min(-200);
		timeGoAheadSlider.setValue_max_tolerance(500);
		timeGoAheadSlider.setValue_max(200);
		timeGoAheadSlider.setValue(10);
		timeGoAheadSlider.setTitle("语音起始提前");
		timeGoAheadSlider.setShowInfoLabel(true);
		timeGoAheadSlider.setInfo("毫秒");
		timeGoAheadSlider.setFloatValue(false);
		timeGoAheadSlider.setValue(VadManager.getIns().getTIME_GO_AHEAD());
		timeGoAheadSlider.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				VadManager.getIns().setTIME_GO_AHEAD(
						timeGoAheadSlider.getIntValue());
			}
		});
		GridBagConstraints gbc_timeGoAheadSlider = new GridBagConstraints();
		gbc_timeGoAheadSlider.insets = new Insets(0, 0, 5, 0);
		gbc_timeGoAheadSlider.fill = GridBagConstraints.BOTH;
		gbc_timeGoAheadSlider.gridx = 0;
		gbc_timeGoAheadSlider.gridy = 4;
		panel_2.add(timeGoAheadSlider, gbc_timeGoAheadSlider);

		timeGoLongerSlider = new NewSlider();
		timeGoLongerSlider.setValue_max_tolerance(500);
		timeGoLongerSlider.setValue_max(200);
		timeGoLongerSlider.setValue_min(-200);
		timeGoLongerSlider.setValue(10);
		timeGoLongerSlider.setInfo("毫秒");
		timeGoLongerSlider.setFloatValue(false);
		timeGoLongerSlider.setShowInfoLabel(true);
		timeGoLongerSlider.setTitle("语音时长增量");
		timeGoLongerSlider.setValue(VadManager.getIns().getTIME_GO_LONGER());
		timeGoLongerSlider.setChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				VadManager.getIns().setTIME_GO_LONGER(
						timeGoLongerSlider.getIntValue());
			}
		});
		GridBagConstraints gbc_timeGoLongerSlider = new GridBagConstraints();
		// Only this slider fills HORIZONTAL rather than BOTH.
		gbc_timeGoLongerSlider.fill = GridBagConstraints.HORIZONTAL;
		gbc_timeGoLongerSlider.insets = new Insets(0, 0, 5, 0);
		gbc_timeGoLongerSlider.gridx = 0;
		gbc_timeGoLongerSlider.gridy = 5;
		panel_2.add(timeGoLongerSlider, gbc_timeGoLongerSlider);

		doVad = new XButton("自动分轴");
		doVad.setPreferredSize(new Dimension(120, 40));
		doVad.setToolTipText("<html>采用门限算法<br>对音频进行分析并智能断句<br>注意：此操作会清除时间轴上所有的标记！</html>");
		// Each click starts a new RunVadThread that is given the button, so the analysis runs off
		// the event dispatch thread. Clicking again while a run is going starts another thread.
		doVad.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				new RunVadThread(doVad).start();
			}
		});
		GridBagConstraints gbc_doVad = new GridBagConstraints();
		gbc_doVad.fill = GridBagConstraints.HORIZONTAL;
		gbc_doVad.gridx = 0;
		gbc_doVad.gridy = 7;
		panel_2.add(doVad, gbc_doVad);

		// windowClosed fires because of DISPOSE_ON_CLOSE. After the superclass call, it starts a
		// DelayGC with 5.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				super.windowClosed(e);
				new DelayGC(5).start();
			}
		});

		Utils.setCenterOnScreen(this);
	}

}

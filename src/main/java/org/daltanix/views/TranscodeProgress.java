/*
 * Shows a fixed-size HUD window, kept always on top and centred on screen, with an icon-font glyph
 * and a WavePane above a progress bar and a cancel button. Callers drive it through
 * setProgressValue and setIcon. They must attach their own listener to the button from
 * getCloseButton, because the window registers none.
 */
package org.daltanix.views;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.daltanix.utils.Utils;
import org.daltanix.views.components.XHudWindow;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

public class TranscodeProgress extends XHudWindow{

	private WavePane wavepane;
	private JProgressBar progressBar;
	private JButton closeButton;
	private JLabel icon;
	
	public TranscodeProgress() {
		super();
		getJDialog().setResizable(false);
		getJDialog().setBounds(100, 100, 520, 200);
		getJDialog().setAlwaysOnTop(true);
		getJDialog().setIconImage(IMG.ICON);
		hideCloseButton();
		
		// getContentPane returns a plain Container, so the padding border is applied only when it
		// really is a JPanel.
		if(this.getContentPane() instanceof JPanel){
			((JPanel) getContentPane()).setBorder(new EmptyBorder(5, 5, 5, 5));
		}
		
		this.getContentPane().setLayout(new BorderLayout());
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout(0,0));
		this.getContentPane().add(panel, BorderLayout.CENTER);
		
		icon = new JLabel("\uf1c8");
		// The label text is an icon-font glyph, drawn with ICONFONT36 enlarged to 48 pt. setIcon
		// swaps the glyph.
		icon.setFont(FontManager.ICONFONT36.deriveFont(48f));
		icon.setForeground(ColorManager.WHITE_ALPHA_100);
		panel.add(icon, BorderLayout.WEST);
		
		wavepane = new WavePane();
		wavepane.setOpaque(false);
		panel.add(wavepane, BorderLayout.CENTER);
		
		JPanel panel2 = new JPanel();
		panel2.setOpaque(false);
		panel2.setLayout(new BorderLayout(5,0));
		this.getContentPane().add(panel2, BorderLayout.SOUTH);
		
		progressBar = new JProgressBar();
		// The default range is 0..100 and out-of-range values are clamped, so setProgressValue(50)
		// shows "50%" and 150 shows 100%.
		progressBar.setStringPainted(true);
		progressBar.setOpaque(false);
		progressBar.setValue(0);
		progressBar.setForeground(ColorManager.WHITE_ALPHA_200);
		progressBar.setPreferredSize(new Dimension(200, 25));
		panel2.add(progressBar, BorderLayout.CENTER);
		
		closeButton = HudWidgetFactory.createHudButton("\uf00d");
		closeButton.setFont(FontManager.ICONFONT14);
		closeButton.setToolTipText("取消任务");
		closeButton.setPreferredSize(new Dimension(45, 25));
		panel2.add(closeButton, BorderLayout.EAST);
		
		// Centring is done last, after setBounds, so it uses the final 520x200 size.
		Utils.setCenterOnScreen(getJDialog());
	}
	
	public void setIcon(String fa){
		icon.setText(fa);
	}
	
	public void setProgressValue(int v){
		progressBar.setValue(v);
	}

	public JButton getCloseButton() {
		return closeButton;
	}

	public WavePane getWavepane() {
		return wavepane;
	}
	
}

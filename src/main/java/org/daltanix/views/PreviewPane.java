/*
 * A preview panel that shows subtitle text in a centred white label. An icon-font toggle on the
 * east side hides or shows that text, and an empty label of the same size on the west side keeps
 * the text centred. Text is replaced whole through setText, or built per layer through setTextAt,
 * which keeps sixteen layer strings and joins the non-blank ones as centred HTML lines.
 * initContent restores the welcome text and empties every layer.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.daltanix.views.font.FontManager;

/**
 * ArcTime自定义组件——预览
 *
 */
public class PreviewPane extends JPanel{
	
	private static final long serialVersionUID = 1L;
	private JLabel text;
	private JLabel setShow;

	public PreviewPane() {
		this.setOpaque(true);
		this.setBackground(ColorManager.DARK_GREY);
		this.setLayout(new BorderLayout());
		text = new JLabel();
		text.setHorizontalAlignment(SwingConstants.CENTER);
		text.setVerticalAlignment(SwingConstants.CENTER);
		text.setFont(FontManager.GENERAL18);
		text.setForeground(Color.WHITE);
		this.add(text, BorderLayout.CENTER);
		// A single label acts as the toggle: each click flips the text label's visibility and
		// swaps this glyph to reflect the new state.
		setShow = new JLabel("\uf06e");
		setShow.setFont(FontManager.ICONFONT14);
		setShow.setForeground(ColorManager.BT_TEXT_NORMAL);
		setShow.setHorizontalAlignment(JLabel.CENTER);
		setShow.setPreferredSize(new Dimension(25,25));
		setShow.setToolTipText("<html>开启/关闭字幕实时预览<br><font color=\"#666666\">·当保存后，视频中也会显示播放器渲染的字幕效果<br>·两者同时出现可能会干扰观看效果<br>·此时可将本功能暂时关闭</font></html>");
		setShow.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(text.isVisible()) {
					text.setVisible(false);
					setShow.setText("\uf070");
				}
				else {
					text.setVisible(true);
					setShow.setText("\uf06e");
				}
			}
			public void mouseEntered(MouseEvent e) {
				setShow.setForeground(ColorManager.BT_TEXT_ON);
			}
			public void mouseExited(MouseEvent e) {
				setShow.setForeground(ColorManager.BT_TEXT_NORMAL);
				
			}
		});
		this.add(setShow, BorderLayout.EAST);
		JLabel label = new JLabel(" ");
		label.setPreferredSize(new Dimension(25,25));
		// A blank label the same width as the toggle, so the centre label sits in the middle of
		// the panel.
		this.add(label, BorderLayout.WEST);
		initContent();
	}

	public void initContent() {
		// Runs later on the event dispatch thread. layerText is a field initialiser, so it already
		// exists before the constructor body calls this method.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				text.setText("<html><font color=#555555>欢迎使用Arctime</font></html>");
				text.setFont(FontManager.GENERAL18);
				for (int i = 0; i < layerText.length; i++) {
					layerText[i] = "";
				}
			}
		});
	}

	public void setText(String content) {
		// The content is placed inside html tags, so Swing renders any markup in it. The layer
		// array is not changed.
		text.setText("<html>" + content + "</html>");
		text.setFont(FontManager.GENERAL18);
	}

	/**
	 * One slot per layer, indexed by the layer number. A layer outside 0 to 15 makes setTextAt
	 * throw ArrayIndexOutOfBoundsException.
	 */
	String[] layerText = new String[]{"","","","","","","","","","","","","","","",""};
	public void setTextAt(String content, int layer) {
		layerText[layer] = content;
		// Counts layers whose text is not blank after trimming.
		int vl = 0;
		for (int i = 0; i < layerText.length; i++) {
			if(!layerText[i].trim().equals(""))
				vl++;
		}
		if(vl < 1) {
			vl = 1;
			text.setFont(FontManager.GENERAL18);
		}
		else {
			// The size is 18 divided by the number of visible layers, plus 2: one layer gives 20,
			// two give 11 and three give 8.
			text.setFont(FontManager.GENERAL18.deriveFont(18.0f / vl + 2.0f));
		}
		StringBuilder builder = new StringBuilder("<html>");
		for (int i = 0; i < layerText.length; i++) {
			if(!layerText[i].trim().equals("")) {
				builder.append("<center>");
				builder.append(layerText[i]);
				builder.append("</center>");
			}
		}
		builder.append("</html>");
		text.setText(builder.toString());
		// Every call also prints the generated HTML to standard output.
		System.out.println(builder.toString());
	}
	
	public String getText() {
		return text.getText();
	}
}

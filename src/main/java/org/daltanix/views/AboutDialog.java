/*
 * Builds a fixed-size, non-resizable dialog that shows the program's information. A padded left
 * column stacks a logo at the top, a QR image with a caption in the middle and a version label at
 * the bottom. A scrollable, read-only, wrapped text area fills the center. After layout the window
 * is made slightly translucent where the platform supports it and is centered on screen. All
 * content is set in the constructor, so each new instance is complete as soon as it is shown.
 */
package org.daltanix.views;

import com.sun.jna.platform.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.daltanix.utils.Utils;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;

public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog() {
		setResizable(false);
		setIconImage(IMG.ICON);
		// Disposing on close releases the window, so each showing needs a new instance.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("\u5173\u4E8EDaltaNix");
		// The 100,100 position is only a starting value; setCenterOnScreen at the end moves the
		// dialog using this 688×415 size.
		setBounds(100, 100, 688, 415);
		setMinimumSize(new Dimension(570, 350));
		setBackground(ColorManager.WINDOW_GREY);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(ColorManager.WINDOW_GREY);
		
		JPanel leftPane = new JPanel();
		// The 20-pixel right padding also spaces the column from the text area. That is why the
		// scroll pane's own border has 0 on its left.
		leftPane.setBorder(new EmptyBorder(15, 20, 15, 20));
		// The 20-pixel vertical gap separates logo, QR panel and version label within the column.
		leftPane.setLayout(new BorderLayout(0, 20));
		getContentPane().add(leftPane, BorderLayout.WEST);
		
		JLabel lbln = new JLabel();
		lbln.setVerticalAlignment(SwingConstants.TOP);
		lbln.setHorizontalAlignment(SwingConstants.CENTER);
		lbln.setIcon(IMG.LOGO);
		leftPane.add(lbln, BorderLayout.NORTH); 
		
		JLabel lblVersion = new JLabel();
		lblVersion.setFont(FontManager.GENERAL12);
		lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
		// HTML in a JLabel allows the centered two-line layout with a line break and a grey font
		// color.
		lblVersion.setText("<html><center><font color=\"#757575\">\u7248\u672C\uFF1A1.1.1<br>\u5B98\u7F51\uFF1Asubtitle-studio.example</font></center></html>");
		leftPane.add(lblVersion, BorderLayout.SOUTH);
		
		JPanel qrPane = new JPanel();
		qrPane.setLayout(new BorderLayout(0, 5));
		leftPane.add(qrPane, BorderLayout.CENTER);
			
		JLabel lblQr = new JLabel("");
		// Reserves 230×215 for the QR image so the column keeps its width.
		lblQr.setPreferredSize(new Dimension(230, 215));
		lblQr.setHorizontalAlignment(SwingConstants.CENTER);
		lblQr.setIcon(IMG.WXQR);
		qrPane.add(lblQr);
		
		JLabel lblarctimepro = new JLabel("<html><center>\u626B\u7801\u5173\u6CE8\u6216\u641C\u7D22\u5FAE\u4FE1\u53F7\uFF1ASubStudioPro<br>QQ\u4EA4\u6D41\u7FA4\uFF1A100000000</center></html>");
		lblarctimepro.setFont(FontManager.GENERAL12);
		lblarctimepro.setHorizontalAlignment(SwingConstants.CENTER);
		qrPane.add(lblarctimepro, BorderLayout.SOUTH);
		

		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(new EmptyBorder(15, 0, 15, 15));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		
		JTextArea txtrDaltanixIsAn = new JTextArea();
		txtrDaltanixIsAn.setFont(FontManager.GENERAL14);
		// Non-opaque so the dialog's grey background shows through instead of a white text box.
		txtrDaltanixIsAn.setOpaque(false);
		txtrDaltanixIsAn.setEditable(false);
		// Line wrap is on but word wrap is not, so lines break at any character. This fits the
		// mixed CJK and English text.
		txtrDaltanixIsAn.setLineWrap(true);
		txtrDaltanixIsAn.setText("Daltanix\u662F\u4F7F\u7528Java\u7F16\u5199\u7684\u8DE8\u5E73\u53F0\u5B57\u5E55\u5236\u4F5C\u8F6F\u4EF6\uFF0C\u662F\u4E00\u6B3E\u5168\u65B0\u6982\u5FF5\u7684\u53EF\u89C6\u5316\u5B57\u5E55\u7F16\u8F91\u5668\uFF0C\u72EC\u521B\u5B57\u5E55\u5757\u548C\u591A\u8F68\u9053\u6982\u5FF5\uFF0C\u5728\u65F6\u95F4\u7EBF\u4E0A\u62D6\u52A8\u3001\u8C03\u6574\u5B57\u5E55\u5757\u5373\u53EF\u8F7B\u677E\u5B8C\u6210\u5B57\u5E55\u521B\u5EFA\u5DE5\u4F5C\u3002Daltanix\u652F\u6301\u5BFC\u51FASRT\u3001ASS\u3001SUB\u3001STL\u3001LRC\u3001VTT\u7B49\u683C\u5F0F\u5B57\u5E55\u6587\u4EF6\uFF0C\u5E76\u4E14\u53EF\u4EE5\u9762\u5411\u975E\u7F16\u3001\u5408\u6210\u8F6F\u4EF6\u5BFC\u51FAXML+PNG\u5E8F\u5217\u3001fcpxml\u3001Avid DS Cap\u7B49\u683C\u5F0F\u3002Daltanix\u652F\u6301\u72EC\u7ACB\u7684\u5DE5\u7A0B\u6587\u4EF6\uFF0C\u53EF\u4EE5\u4FDD\u5B58\u6574\u4E2A\u5DE5\u4F5C\u7A7A\u95F4\u7684\u5185\u5BB9\u4E0E\u8BBE\u5B9A\u3002\u60A8\u8FD8\u53EF\u4EE5\u901A\u8FC7\u4EA4\u6362\u5DE5\u7A0B\u6587\u4EF6\u6216\u8005\u901A\u8FC7\u7F51\u7EDC\u8FDE\u63A5\u7684\u65B9\u5F0F\u4E0E\u4F19\u4F34\u534F\u540C\u5DE5\u4F5C\u3002\u5B57\u5E55\u7F16\u8F91\u5B8C\u6210\u540E\uFF0C\u4EC5\u9700\u4ECE\u83DC\u5355\u4E2D\u9009\u62E9\u201C\u89C6\u9891\u8F6C\u7801\u201D\uFF0C\u5373\u53EF\u8F7B\u677E\u5B8C\u6210\u5B57\u5E55\u538B\u5236\u5DE5\u4F5C\u3002Daltanix\u7684\u76EE\u6807\u662F\u8BA9\u4F60\u8F7B\u677E\u5FEB\u901F\u7684\u5236\u4F5C\u51FA\u4E13\u4E1A\u6548\u679C\u7684\u5B57\u5E55\u3002"
				+ "\n\nDaltanix is a cross platform software written in Java.It's free and open source.The unique subtitle block and multi"
				+ " track concept is introduced by Daltanix to achieve max flexibility,which introduces a complete new"
				+ " concept of visually creating end editing subtitles,by simply clicking and dragging in the timeline.Daltanix can"
				+ " import SRT subtitle,and can export many other subtitle formats.It uses it's own file format to save a project,and"
				+ " when you reopen the project,everything reloads back to the workspace.And you can cooperate with others by exchanging"
				+ " project files.When you done editing,just click\"Burn Subtitle\" button to hardcode subtitles into your movie.Or"
				+ " you're a pro video editor,you can use the \"XML+PNG\" format,to export subtitle png sequence into your"
				+ " NLEs.Or use \"fcpxml\" format to import into your FCPX,or use Avid DS Cap to import into AVID.The goal of Daltanix"
				+ " is to make your work around subtitles be fun and efficient.\n\n\n\u5B98\u65B9\u7F51\u7AD9\uFF1Asubtitle-studio.example\nVisit website: subtitle-studio.example\n"
				+ "\n--------------------\n\n\u521B\u59CB\u4EBA&\u5F00\u53D1\uFF1A\nKOVAN\n\u5FAE\u535A @KOVAN \uFF0C\u4E2A\u4EBA\u7F51\u7AD9 kovan.example");
		// Moves the caret back to the start, so the scroll pane opens at the top of the text
		// rather than where setText left it.
		txtrDaltanixIsAn.setCaretPosition(0);
		scrollPane.setViewportView(txtrDaltanixIsAn);
		
		
		// 0.9 opacity is applied only when per-window alpha is available; elsewhere the dialog
		// stays fully opaque.
		if(WindowUtils.isWindowAlphaSupported()) {
			WindowUtils.setWindowAlpha(this, 0.9f);
		}
		// Must come after setBounds, because centering uses the current width and height.
		Utils.setCenterOnScreen(this);
	}

}

/*
 * Shows a read-only, scrollable log on a dark panel, starting with one fixed line, and lets other
 * code append lines through addLog. The constructor wraps the text area in a see-through scroll
 * pane with thin custom bars, and addLog queues each append on the Swing event thread, so callers
 * on other threads never touch the text area directly.
 */
package org.daltanix.views;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.daltanix.views.font.FontManager;
import org.daltanix.views.ui.XScrollThinUI;

public class DashPaneDebug extends JPanel {

	private static final long serialVersionUID = 1L;
	private JTextArea txtReady;
	private JScrollPane scrollPane;

	public DashPaneDebug() {
		setBackground(ColorManager.DARK_GREY);

		scrollPane = new JScrollPane();
		scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		scrollPane.setFocusable(false);

		txtReady = new JTextArea();
		txtReady.setFont(FontManager.GENERAL14);
		txtReady.setEditable(false);
		txtReady.setForeground(ColorManager.WHITE_ALPHA_150);
		txtReady.setOpaque(false);
		txtReady.setSelectionColor(ColorManager.TEXT_SELECTION_BG);
		txtReady.setSelectedTextColor(ColorManager.TEXT_SELECTION_FG);
		txtReady.setText("开始启动...");
		scrollPane.setViewportView(txtReady);

		// The text area, the scroll pane and its viewport must all be non-opaque for the panel's
		// dark background to show behind the text.
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.getHorizontalScrollBar().setUI(new XScrollThinUI());
		scrollPane.getHorizontalScrollBar().setOpaque(false);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(100, 10));
		scrollPane.getVerticalScrollBar().setUI(new XScrollThinUI());
		scrollPane.getVerticalScrollBar().setOpaque(false);
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(10, 100));

		setLayout(new BorderLayout(0, 0));
		add(scrollPane);
	}

	public void addLog(String line) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Adding the newline before the entry keeps each entry on its own row without
				// leaving a blank line at the end.
				txtReady.append("\n");
				txtReady.append(line);
				// Scrolls back to the left edge so that a long line does not leave the view
				// shifted sideways.
				scrollPane.getHorizontalScrollBar().setValue(0);
			}
		});
	}

}

/*
 * Prints each message to standard output and appends it to a shared buffer, then queues an
 * event-thread task that moves the whole buffer into the dashboard's debug pane. Until the pane
 * exists, those tasks return early and the buffer keeps growing. Later tasks find the buffer empty
 * and do nothing.
 */
package org.daltanix.log;

import javax.swing.SwingUtilities;

import org.daltanix.views.DashboardNew;

/**
 * 调试信息：写到标准输出，并显示在仪表盘的“调试信息”面板。
 * Lines logged before the dashboard exists are kept and shown once it does.
 */
public class Logger {

	private static final StringBuilder pending = new StringBuilder();

	public static void disp(String msg) {
		System.out.println(msg);
		synchronized (pending) {
			if (pending.length() > 0) pending.append("\n");
			pending.append(msg);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DashboardNew dash = DashboardNew.getDashboard();
				if (dash == null || dash.paneDebug == null) return;
				synchronized (pending) {
					if (pending.length() == 0) return;
					dash.paneDebug.addLog(pending.toString());
					pending.setLength(0);
				}
			}
		});
	}
}

/*
 * On its own thread, warns in a modal dialog when the running Java is not a 1.6 release from the
 * expected vendor. It then enables the Preferences menu item and registers MacApplicationAdapter,
 * which waits until the dialog is dismissed.
 */
package org.daltanix.platform;

import com.apple.eawt.Application;

import javax.swing.JOptionPane;

public class DoMac extends Thread {

	@Override
	public void run() {
		if (!System.getProperty("java.version").startsWith("1.6")
			|| !System.getProperty("java.vendor").equals("Apple Inc.")) {
			JOptionPane
				.showMessageDialog(
					null,
					"您使用的Java运行环境版本不是Apple提供的1.6（Java 6）\n在Mac OSX系统下将造成Arctime部分功能无法正常工作，请下载并安装Apple提供的Java 6",
					"Java运行时版本警告", JOptionPane.WARNING_MESSAGE);
		}
		Application macApplication = Application.getApplication();
		MacApplicationAdapter maa = new MacApplicationAdapter();
		macApplication.setEnabledPreferencesMenu(true);
		macApplication.addApplicationListener(maa);
	}
}

/*
 * Answers macOS application-menu and Finder events: About shows a dialog, Preferences points the
 * user to the options panel, and Quit calls the application's exit. Opening a file asks for
 * confirmation before loading it as a project.
 */
package org.daltanix.platform;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.io.File;

import javax.swing.JOptionPane;

import org.daltanix.main.DaltaNix;
import org.daltanix.views.AboutDialog;

public class MacApplicationAdapter extends ApplicationAdapter {
	
	@Override
	public void handleAbout(ApplicationEvent e) {
		new AboutDialog().setVisible(true);
		e.setHandled(true);
	}

	@Override
	public void handlePreferences(ApplicationEvent e) {
		JOptionPane.showMessageDialog(null, "请在“选项”面板中设定");
		e.setHandled(true);
	}

	@Override
	public void handleQuit(ApplicationEvent e) {
		DaltaNix.getDaltanix().Exit();
	}

	@Override
	public void handleOpenFile(ApplicationEvent e) {
		int i=JOptionPane
			.showConfirmDialog(
					null,
					"即将打开工程文件，是否确定打开？\n" + e.getFilename(),
					"打开工程文件", JOptionPane.YES_NO_OPTION);
		// Declining or closing the dialog skips loading, but the event is still marked handled
		// below.
		if(i==JOptionPane.YES_OPTION){
			File file = new File(e.getFilename());
			DaltaNix.getDaltanix().openProjectFile(file);
		}
		e.setHandled(true);
	}

}

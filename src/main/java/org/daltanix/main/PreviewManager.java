/*
 * Singleton that holds the one registered preview pane and passes text to and from it. Before
 * registration setPreviewText does nothing and getPreviewText returns an empty string, and
 * registering again replaces the previous pane.
 */
package org.daltanix.main;

import org.daltanix.views.PreviewPane;

public class PreviewManager {
	
	private PreviewManager(){
		
	}
	
	private static final PreviewManager MANAGER = new PreviewManager();
	
	private PreviewPane previewPanel;
	
	public static PreviewManager getIns(){
		return MANAGER;
	}
	
	public PreviewPane getPreviewPanel() {
		return previewPanel;
	}
	
	public void registerPreviewPanel(PreviewPane pane){
		this.previewPanel = pane;
	}

	public void setPreviewText(String text){
		if(previewPanel!=null){
			previewPanel.setText(text);
		}
	}
	
	public String getPreviewText(){
		if(previewPanel!=null){
			return previewPanel.getText();
		}
		return "";
	}

}

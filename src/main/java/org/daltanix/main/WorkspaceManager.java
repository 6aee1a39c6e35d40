/*
 * Single shared holder for the current project file, main media and project note; clearWorkspace
 * puts all three back to their starting values.
 */
package org.daltanix.main;

import java.io.File;

import org.daltanix.media.ExtractMediaInfo;

public class WorkspaceManager {
	/**
	 * 工作区管理器
	 */
	private static WorkspaceManager Manager=new WorkspaceManager();
	private File projectFile;					//工程文件
	private MainMedia mainMedia;				//主媒体文件
	private String projectComment="在这里编写工程备忘";			//工程备注
	
	public static WorkspaceManager getWM(){
		return Manager;
	}
	/**
	 * 清空工作区
	 */
	public void clearWorkspace(){
		setProjectFile(null);
		setMainMedia(null);
		setProjectComment("在这里编写工程备忘");
	}
	/**
	 * 判断工程是否为空（目前始终返回true）
	 */
	public boolean isProjectEmpty(){
		return true;
	}
	public File getProjectFile() {
		return projectFile;
	}
	public void setProjectFile(File projectFile) {
		this.projectFile = projectFile;
	}
	public MainMedia getMainMedia() {
		return mainMedia;
	}
	public void setMainMedia(MainMedia mm) {
		mainMedia=mm;
		// A non-null media starts a new ExtractMediaInfo thread on its media file on every call,
		// without waiting for it; null just clears the field.
		if(mm!=null){
			new ExtractMediaInfo(mainMedia.getMediaFile()).start();
		}
	}
	public String getProjectComment() {
		return projectComment;
	}
	public void setProjectComment(String projectComment) {
		this.projectComment = projectComment;
	}
	
}

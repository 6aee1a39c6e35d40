/*
 * Holds the one shared editing-tool state, the active tool id plus the snap and ripple switches,
 * and broadcasts each change to observers with a string naming what changed.
 */
package org.daltanix.main;

import java.util.Observable;

public class ToolManager extends Observable{
	
	public final static int SELECTION_TOOL=0;
	public final static int BINDING_TOOL=10;
	public final static int EXCHANGE_TOOL=11;
	public final static int SPLIT_TOOL=100;
	public final static int MERGE_TOOL=101;
	public final static int DRAG_CREAT_TOOL=2000;
	public final static int DRAG_KEY_TOOL=3000;
	
	private int toolState=SELECTION_TOOL;
	private boolean allow_snap=true;
	private boolean allow_ripple=false;

	/**
	 * Created eagerly; the private constructor leaves getTM as the only way to reach it.
	 */
	private static ToolManager toolManager=new ToolManager();
	public static ToolManager getTM(){
		return toolManager;
	}
	private ToolManager(){
		super();
	}
	
	public int getToolState() {
		return toolState;
	}
	public void setToolState(int ts) {
		// Notifies only when the tool actually changes, while the snap and ripple setters notify
		// on every call, even with the same value.
		if(toolState!=ts){
			toolState=ts;
			this.setChanged();
			this.notifyObservers("Tool-Change");
		}
	}
	public boolean isAllow_snap() {
		return allow_snap;
	}
	public void setAllow_snap(boolean allow_snap) {
		this.allow_snap = allow_snap;
		this.setChanged();
		this.notifyObservers("Snap-Change");
	}
	public boolean isAllow_ripple() {
		return allow_ripple;
	}
	public void setAllow_ripple(boolean allow_ripple) {
		this.allow_ripple = allow_ripple;
		this.setChanged();
		this.notifyObservers("Ripple-Change");
	}
}

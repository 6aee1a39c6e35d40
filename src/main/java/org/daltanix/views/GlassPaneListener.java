/*
 * Callbacks GlassPane invokes when it is shown or hidden.
 */
package org.daltanix.views;

public interface GlassPaneListener {
	/**
	 * GlassPane开启时调用
	 */
	public void onGPOpen();

	/**
	 * GlassPane关闭时调用
	 */
	public void onGPClose();
}

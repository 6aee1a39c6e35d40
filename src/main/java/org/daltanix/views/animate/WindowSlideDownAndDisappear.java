/*
 * Waits half a second, then fades the window through JNA's WindowUtils while moving it down a
 * pixel every 20 ms, disposing it once alpha drops below zero, about fifteen steps later.
 */
package org.daltanix.views.animate;

import com.sun.jna.platform.WindowUtils;

import java.awt.Window;

public class WindowSlideDownAndDisappear extends Thread{
	Window window;
	public WindowSlideDownAndDisappear(Window w) {
		this.window=w;
	}
	public void run() {
		float alpha=1;
		try {
			sleep(500);
			while(true){
				WindowUtils.setWindowAlpha(window, alpha);
				window.setLocation(window.getX(), window.getY()+1);
				alpha-=0.07;
				sleep(20);
				if(alpha<0){
					window.dispose();
					break;
				}
			}
		} catch (InterruptedException e) {
		}
	}
}

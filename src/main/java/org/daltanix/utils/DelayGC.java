/*
 * Daemon thread that sleeps for delay seconds and then calls System.gc(). An interrupt during the
 * sleep cancels the call.
 */
package org.daltanix.utils;

/**
 * 延迟若干秒后回收内存，用在丢弃大块波形/频谱数据之后。
 */
public class DelayGC extends Thread {

	private final int delay;

	public DelayGC(int delay) {
		this.delay = delay;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delay * 1000L);
		} catch (InterruptedException e) {
			return;
		}
		System.gc();
	}
}

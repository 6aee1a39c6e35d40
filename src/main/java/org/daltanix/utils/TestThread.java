/*
 * When started, calls Utils.OutOfBoundException on its own thread, apart from the caller.
 */
package org.daltanix.utils;

/**
 * 开发测试线程：故意抛出越界异常，检验异常处理。
 */
public class TestThread extends Thread {

	@Override
	public void run() {
		Utils.OutOfBoundException();
	}
}

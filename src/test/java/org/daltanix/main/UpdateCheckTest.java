package org.daltanix.main;

import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.daltanix.TestApp;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.OnlineServicesStandIn;

/**
 * 帮助 › 检查更新 against the stand-in version page, reached as the HTTP proxy; 确定 opens the changelog.
 */
public class UpdateCheckTest {

	@Test
	public void aNewerVersionIsAnnounced() throws Exception {
		TestApp.start();
		// The silent check runs once 15 s after the start; it must not meet this stand-in.
		Thread.sleep(Math.max(0, TestApp.startedAt + 16000 - System.currentTimeMillis()));
		HttpServer service = OnlineServicesStandIn.start(0, DaltaNix.VERSION_NUM + 1);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
		try {
			String before = TestApp.desktopLog();
			TestApp.clickMenu("帮助", "检查更新");
			JDialog dialog = TestApp.waitForDialog("检测到新版本！");
			String message = TestApp.onEdt(() -> (String) TestApp.all(dialog, JOptionPane.class).get(0).getMessage());
			assertTrue(message, message.contains("1.1.2"));
			// 确定 opens the changelog page.
			TestApp.clickDialogButton("检测到新版本！", "确定");
			assertTrue(TestApp.desktopOpens(before, "http://updates.example/changelog.html"));
		} finally {
			service.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}

/*
 * Opens the block translator window DaltaNix.btb on a new block and drives its buttons, with the
 * http.proxyHost and http.proxyPort properties pointing at a local HttpServer started once for the
 * class and stopped after it. shows looks for a text as a whole label or inside any text component
 * of the window. The error test points the proxy at port 1 so no answer comes, then restores the
 * port.
 */
package org.daltanix.translate;

import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.daltanix.TestApp;
import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.views.Block;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.OnlineServicesStandIn;

/**
 * 显示 › 打开字幕翻译器 on a block: translate the sentence and look a word up, against the
 * stand-in service reached as the HTTP proxy, as the start command sets it; then the service down.
 */
public class TranslatorTest {

	static HttpServer service;

	@BeforeClass
	public static void startService() throws Exception {
		TestApp.start();
		service = OnlineServicesStandIn.start(0, DaltaNix.VERSION_NUM);
		System.setProperty("http.proxyHost", "localhost");
		// The proxy port is read back from the address the server is bound to.
		System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
	}

	@AfterClass
	public static void stopService() {
		service.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static boolean shows(String text) throws Exception {
		return TestApp.onEdt(() -> {
			// Labels must match the text exactly; text components only have to contain it.
			for (JLabel l : TestApp.all(DaltaNix.btb.getContentPane(), JLabel.class)) if (text.equals(l.getText())) return true;
			for (JTextComponent t : TestApp.all(DaltaNix.btb.getContentPane(), JTextComponent.class)) if (t.getText().contains(text)) return true;
			return false;
		});
	}

	static void openOn(String text) throws Exception {
		Block b = TestApp.onEdt(() -> {
			Block block = new Block(text);
			block.time_start = 0;
			block.time_end = 1000;
			Timeline.getTimeline().add_block(block, 1, false);
			// fromThisBlock opens the window on the block; its showing is polled below.
			DaltaNix.btb.fromThisBlock(block);
			return block;
		});
		assertTrue(TestApp.waitFor(() -> DaltaNix.btb.isShowing(), 10));
		TestApp.flushEdt();
	}

	@Test
	public void translateASentenceAndLookUpAWord() throws Exception {
		openOn("Good morning");
		TestApp.clickXButton(DaltaNix.btb, "在线翻译整句");
		assertTrue(TestApp.waitFor(() -> shows("翻译完成") && shows("〔译〕Good morning"), 10));

		TestApp.onEdt(() -> {
			for (JTextComponent t : TestApp.all(DaltaNix.btb.getContentPane(), JTextComponent.class)) {
				// The field holding just the sentence, and not a JTextArea, is the one whose
				// selection is looked up.
				if (t.getText().equals("Good morning") && !(t instanceof JTextArea)) {
					t.requestFocusInWindow();
					// Characters 5 to 12 of "Good morning" are "morning".
					t.select(5, 12);
				}
			}
			return null;
		});
		TestApp.clickXButton(DaltaNix.btb, "查询选中词汇");
		assertTrue(TestApp.waitFor(() -> shows("查询完成") && shows("morning：〔释义〕"), 10));
	}

	@Test
	public void aServiceThatDoesNotAnswerGivesAnErrorCode() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Nothing is expected to answer on port 1, so the request fails as a network error.
		System.setProperty("http.proxyPort", "1");
		try {
			openOn("Nobody answers");
			TestApp.clickXButton(DaltaNix.btb, "在线翻译整句");
			assertTrue(TestApp.waitFor(() -> shows("错误代码:网络异常"), 15));
		} finally {
			// Restored in finally so other tests in the class reach the service again.
			System.setProperty("http.proxyPort", port);
		}
	}
}

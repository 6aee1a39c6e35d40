/*
 * Starts the program once, then checks three things: the main window is visible, the player
 * component exists, and the menu bar runs from 文件 to 帮助.
 */
package org.daltanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenuBar;

import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.junit.Test;

public class StartTest {

	@Test
	public void mainWindowHasPlayerAndMenus() throws Exception {
		TestApp.start();
		assertTrue(DaltaNix.tlx.isVisible());
		assertNotNull("libvlc found and the player component built", PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent());
		// The bar is found by searching the main window's layered pane.
		JMenuBar bar = TestApp.menuBar();
		assertNotNull(bar);
		assertEquals("文件", bar.getMenu(0).getText());
		assertEquals("帮助", bar.getMenu(bar.getMenuCount() - 1).getText());
	}
}

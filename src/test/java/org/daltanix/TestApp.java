package org.daltanix;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;

/**
 * Starts the program once per test JVM through DaltaNix.main, as the start command does, and
 * waits until the main window and the player component exist.
 */
public class TestApp {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) return;
		DaltaNix.main(new String[0]);
		long until = System.currentTimeMillis() + 30000;
		while ((DaltaNix.tlx == null || PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent() == null)
				&& System.currentTimeMillis() < until) {
			Thread.sleep(100);
		}
		started = true;
	}

	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/** The main window's menu bar (on Linux it sits in the window's own title area). */
	public static JMenuBar menuBar() {
		return find(DaltaNix.tlx.getLayeredPane(), JMenuBar.class);
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Clicks a menu item as the user does, by the labels of its menus and its own label. */
	public static void clickMenu(String... labels) throws Exception {
		onEdt(() -> {
			MenuElement current = menuBar();
			for (String label : labels) {
				MenuElement next = null;
				for (MenuElement e : current.getSubElements()) {
					for (MenuElement item : e instanceof JPopupMenu ? e.getSubElements() : new MenuElement[] { e }) {
						if (item instanceof JMenuItem && ((JMenuItem) item).getText() != null && ((JMenuItem) item).getText().startsWith(label)) next = item;
					}
				}
				if (next == null) throw new IllegalArgumentException("no menu item " + label);
				current = next;
			}
			((JMenuItem) current).doClick();
			return null;
		});
	}

	/** Waits for the Swing events queued so far (Block.setText and the like) to run. */
	public static void flushEdt() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Runs ffmpeg with the given arguments and fails when it does not succeed. */
	public static void ffmpeg(String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = "ffmpeg";
		command[1] = "-loglevel";
		command[2] = "error";
		command[3] = "-y";
		System.arraycopy(args, 0, command, 4, args.length);
		Process p = new ProcessBuilder(command).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed");
	}

	public static File tempDir(String name) {
		File dir = new File(System.getProperty("java.io.tmpdir"), "daltanix-test-" + name);
		dir.mkdirs();
		return dir;
	}
}

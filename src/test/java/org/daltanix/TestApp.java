package org.daltanix;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.views.components.XButton;

/**
 * Starts the program once per test JVM through DaltaNix.main, as the start command does, and
 * waits until the main window and the player component exist.
 */
public class TestApp {

	private static boolean started;
	/** When the program was started, for waiting out its own timed start-up work. */
	public static long startedAt;

	public static synchronized void start() throws Exception {
		if (started) return;
		startedAt = System.currentTimeMillis();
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

	/**
	 * Clicks a menu item as the user does, by the labels of its menus and its own label. The click
	 * is queued on the event thread, so a modal dialog it opens does not block the test.
	 */
	public static void clickMenu(String... labels) throws Exception {
		JMenuItem item = onEdt(() -> {
			MenuElement current = menuBar();
			for (String label : labels) {
				MenuElement next = null;
				for (MenuElement e : current.getSubElements()) {
					for (MenuElement candidate : e instanceof JPopupMenu ? e.getSubElements() : new MenuElement[] { e }) {
						if (next == null && candidate instanceof JMenuItem && ((JMenuItem) candidate).getText() != null
								&& ((JMenuItem) candidate).getText().startsWith(label)) next = candidate;
					}
				}
				if (next == null) throw new IllegalArgumentException("no menu item " + label);
				current = next;
			}
			return (JMenuItem) current;
		});
		SwingUtilities.invokeLater(() -> item.doClick());
	}

	/** Waits for a shown dialog with a button whose label contains the text, and clicks it. */
	public static void clickDialogButton(String text) throws Exception {
		clickDialogButton(null, text);
	}

	/** The same, in the dialog with the title only (other dialogs may be open). */
	public static void clickDialogButton(String title, String text) throws Exception {
		long until = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < until) {
			JButton button = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (!(w instanceof Dialog) || !w.isShowing()) continue;
					if (title != null && !title.equals(((Dialog) w).getTitle())) continue;
					JButton b = findButton(w, text);
					if (b != null) return b;
				}
				return null;
			});
			if (button != null) {
				// JOptionPane resets its value when its "shown" event arrives, so a click before that
				// event is lost: let the queued events run first, and click until the dialog closes.
				Thread.sleep(200);
				flushEdt();
				Window w = SwingUtilities.getWindowAncestor(button);
				for (int i = 0; i < 10 && w.isShowing(); i++) {
					onEdt(() -> { button.doClick(); return null; });
					waitFor(() -> !w.isShowing(), 1);
				}
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no dialog button " + text + " among " + onEdt(() -> {
			StringBuilder seen = new StringBuilder();
			for (Window w : Window.getWindows()) if (w.isShowing()) seen.append(w.getClass().getSimpleName()).append(buttonTexts(w)).append(' ');
			return seen.toString();
		}));
	}

	private static String buttonTexts(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof javax.swing.AbstractButton) sb.append('[').append(((javax.swing.AbstractButton) child).getText()).append(']');
			if (child instanceof Container) sb.append(buttonTexts((Container) child));
		}
		return sb.toString();
	}

	private static JButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && ((JButton) child).getText() != null && ((JButton) child).getText().contains(text)) return (JButton) child;
			if (child instanceof Container) {
				JButton found = findButton((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Every component of the type inside the container. */
	public static <T> java.util.List<T> all(Container c, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** Waits until a window of the type is shown and returns it. */
	public static Window waitForWindow(Class<? extends Window> type) throws Exception {
		AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor(() -> onEdt(() -> {
			for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) found.set(w);
			return found.get() != null;
		}), 10);
		if (found.get() == null) throw new IllegalStateException("no " + type.getSimpleName() + " shown");
		return found.get();
	}

	/** Clicks the XButton with the label inside the container, as a mouse click does. */
	public static void clickXButton(Container c, String label) throws Exception {
		onEdt(() -> {
			for (XButton b : all(c, XButton.class)) {
				if (label.equals(b.getText())) {
					for (MouseListener l : b.getMouseListeners())
						l.mouseClicked(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
					return null;
				}
			}
			throw new IllegalArgumentException("no button " + label);
		});
	}

	/** Waits for the import preview to load the file's text, then clicks 继续 as the user does. */
	public static void continueImportPreview() throws Exception {
		Window preview = waitForWindow(org.daltanix.views.ImportFilePreview.class);
		waitFor(() -> onEdt(() -> !all(preview, javax.swing.JTextArea.class).get(0).getText().isEmpty()), 10);
		clickDialogButton("继续");
	}

	/** Waits until a dialog with the title is shown and returns it. */
	public static JDialog waitForDialog(String title) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitFor(() -> onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) found.set((JDialog) w);
			return found.get() != null;
		}), 20);
		if (found.get() == null) throw new IllegalStateException("no dialog " + title);
		return found.get();
	}

	/** The text of every table cell inside the container. */
	public static String tableText(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JTable) {
				JTable t = (JTable) child;
				for (int r = 0; r < t.getRowCount(); r++)
					for (int col = 0; col < t.getColumnCount(); col++) sb.append(t.getValueAt(r, col)).append('\n');
			} else if (child instanceof Container) {
				sb.append(tableText((Container) child));
			}
		}
		return sb.toString();
	}

	/** Polls the condition every 100 ms until it holds or the seconds run out. */
	public static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long until = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < until) {
			if (condition.call()) return true;
			Thread.sleep(100);
		}
		return condition.call();
	}

	/** Adds a block to the timeline as the importers do. */
	public static org.daltanix.views.Block block(String text, long start, long end, int layer) throws Exception {
		return onEdt(() -> {
			org.daltanix.views.Block b = new org.daltanix.views.Block(text);
			b.time_start = start;
			b.time_end = end;
			org.daltanix.core.Timeline.getTimeline().add_block(b, layer, false);
			return b;
		});
	}

	public static void clearTimeline() throws Exception {
		onEdt(() -> { org.daltanix.core.Timeline.getTimeline().clearAllBlocks(); return null; });
	}

	/** Waits for the Swing events queued so far (Block.setText and the like) to run. */
	public static void flushEdt() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Plays the loaded media until the player has shown pictures of it, as the user waits for the
	 * picture before taking a frame: VLC counts them in the media statistics, and on a machine
	 * where it has never run its first picture comes seconds late. A play that the program drops
	 * while the player still buffers is pressed again.
	 */
	public static boolean playUntilPictureShown() throws Exception {
		uk.co.caprica.vlcj.player.MediaPlayer player = PlayerManager.getPlayerManager().getEmbeddedMediaPlayerComponent().getMediaPlayer();
		int shown = player.getMediaStatistics().i_displayed_pictures;
		return waitFor(() -> {
			if (!PlayerManager.getPlayerManager().isPlaying()) onEdt(() -> { DaltaNix.getDaltanix().play(); return null; });
			return player.isPlaying() && player.getMediaStatistics().i_displayed_pictures > shown;
		}, 30);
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

	/**
	 * Answers the file dialog that is shown with the file, as the user does by picking it there and
	 * confirming.
	 */
	public static void answerFileDialog(File file) throws Exception {
		AtomicReference<FileDialog> found = new AtomicReference<FileDialog>();
		waitFor(() -> onEdt(() -> {
			for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isShowing()) found.set((FileDialog) w);
			return found.get() != null;
		}), 20);
		if (found.get() == null) throw new IllegalStateException("no file dialog shown");
		// Lets the native chooser come up before it is closed.
		Thread.sleep(500);
		onEdt(() -> {
			found.get().setDirectory(file.getParent());
			found.get().setFile(file.getName());
			found.get().setVisible(false);
			return null;
		});
	}

	/**
	 * What the stand-in desktop (stubs/desktop/session.sh) was handed so far, a line each; the test
	 * is skipped where a real desktop session opens pages and folders instead.
	 */
	public static String desktopLog() throws Exception {
		String log = System.getenv("DALTANIX_DESKTOP_LOG");
		org.junit.Assume.assumeNotNull(log);
		File f = new File(log);
		return f.exists() ? org.apache.commons.io.FileUtils.readFileToString(f, "UTF-8") : "";
	}

	/** Waits until the stand-in desktop is handed the page or folder after its log held before. */
	public static boolean desktopOpens(String before, String entry) throws Exception {
		return waitFor(() -> desktopLog().substring(before.length()).contains(entry + "\n"), 10);
	}

	public static File tempDir(String name) {
		File dir = new File(System.getProperty("java.io.tmpdir"), "daltanix-test-" + name);
		dir.mkdirs();
		return dir;
	}
}

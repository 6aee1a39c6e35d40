/*
 * Builds the application's undecorated main frame out of panes stacked in a JLayeredPane, and
 * wires those panes to the timeline, preference, player and preview singletons. The constructor
 * picks the side for the window controls, then calls initComponents, then places the menus,
 * because the menu panel needs the layered pane that initComponents creates. reLayout chooses
 * between two arrangements based on a preference. Each arrangement computes a 16:9 player area
 * from the frame size on the event thread. The fullscreen toggle, glass-pane callbacks and file
 * drops all act on the same shared pane fields.
 */
package org.daltanix.views;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.main.PlayerManager;
import org.daltanix.main.PreviewManager;
import org.daltanix.main.ToolManager;
import org.daltanix.preference.Preference;
import org.daltanix.views.font.FontManager;
import org.daltanix.views.img.IMG;
import org.daltanix.views.menu.MainMenu;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class XWindow extends JFrame implements DropTargetListener, GlassPaneListener {
	private static final long serialVersionUID = 1L;

	private JMenuBar menuBar;
	private MainMenu mainMenu;

	private JLabel logo;
	private AppControl appControlPane;

	private JPanel menuPane;
	private PreviewPane previewPane;
	private ToolbarPane toolbarpane;
	private TimeViewControlPane viewControlPane;
	private MainToolBarPane mainToolBarPane;
	private JScrollPane layercontrolScrollPane;
	private TLScrollPane timelineScrollPane;
	private JLayeredPane layeredPane;
	private JPanel playpancontainer;
	private Processbar processbar;

	public DashboardNew dashboard;

	/**
	 * Set true on Mac in the constructor. It chooses which side the window controls go on, and
	 * shifts the logo and menu to make room for them.
	 */
	private boolean appcontrolatleft = false;

	public XWindow() {
		// This must be decided before initComponents, which reads it to build AppControl and to
		// place the logo.
		if (RuntimeUtil.isMac()) {
			appcontrolatleft = true;
		}
		initComponents();

		mainMenu = new MainMenu();
		// On Mac the menus go into a hidden frame menu bar. Elsewhere they sit in a transparent
		// panel on the drag layer, to the right of the logo.
		if (RuntimeUtil.isMac()) {
			menuBar = new JMenuBar();
			menuBar.setVisible(false);
			for (int i = 0; i < mainMenu.size(); i++) {
				menuBar.add(mainMenu.get(i));
			}
			this.setJMenuBar(menuBar);
		} else {

			menuPane = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			menuPane.setOpaque(false);
			if (appcontrolatleft) {
				// The logo is 111 wide at x 80 or x 4, so these offsets start the menu just after
				// it.
				menuPane.setBounds(200, 4, 639, 26);
			} else {
				menuPane.setBounds(128, 4, 710, 26);
			}
			layeredPane.add(menuPane, JLayeredPane.DRAG_LAYER);

			menuBar = new JMenuBar();
			menuBar.setBorder(null);
			menuBar.setBackground(ColorManager.WINDOW_GREY);
			menuBar.setSize(menuBar.getWidth(), 26);
			menuBar.setOpaque(false);

			for (int i = 0; i < mainMenu.size(); i++) {
				mainMenu.get(i).setOpaque(false);
				mainMenu.get(i).setBackground(ColorManager.WINDOW_GREY);
				mainMenu.get(i).setForeground(ColorManager.BT_TEXT_NORMAL);
				menuBar.add(mainMenu.get(i));
			}
			menuPane.add(menuBar);
		}

		// Registers the whole frame as a drop target, handled by drop.
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

		PlayerManager.getPlayerManager().setPlayerComponentContainer(playpancontainer);

		// The timeline scroll pane and the progress bar receive time updates, and the toolbars
		// react to preference and player changes.
		Timeline.getTimeline().addTimeObserver(timelineScrollPane);
		Timeline.getTimeline().addTimeObserver(processbar);

		Preference.getPreference().addObserver(mainToolBarPane);
		Preference.getPreference().addObserver(viewControlPane);

		PlayerManager.getPlayerManager().addObserver(mainToolBarPane);

		PreviewManager.getIns().registerPreviewPanel(previewPane);

		this.setIconImage(IMG.ICON);
	}

	private void initComponents() {
		layeredPane = new JLayeredPane();
		playpancontainer = new JPanel();
		layercontrolScrollPane = new JScrollPane(LayerControlPane.getLCPane());
		timelineScrollPane = new TLScrollPane(TimelinePane.getTLPane());
		processbar = new Processbar();
		toolbarpane = new ToolbarPane();
		mainToolBarPane = new MainToolBarPane();
		viewControlPane = new TimeViewControlPane();
		logo = new JLabel();
		if (appcontrolatleft) {
			appControlPane = new AppControl(true);
		} else {
			appControlPane = new AppControl(false);
		}
		dashboard = DashboardNew.getDashboard();

		LayerControlPane.getLCPane().setDeployed(true);
		TimelinePane.getTLPane().setDeployed(true);

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setBackground(ColorManager.WINDOW_GREY);
		setMinimumSize(new java.awt.Dimension(1280, 760));
		// With no native decorations, dragging uses the mouse listeners below and the window
		// buttons come from AppControl.
		setUndecorated(true);

		layeredPane.setBackground(ColorManager.WINDOW_GREY);
		layeredPane.setBorder(BorderFactory.createLineBorder(ColorManager.DARK_GREY));

		layeredPane.add(appControlPane, JLayeredPane.DEFAULT_LAYER);

		playpancontainer.setBorder(BorderFactory.createLineBorder(ColorManager.DARK));
		// Higher layers paint above lower ones. The player container on POPUP covers the MODAL
		// timeline and preview, and the logo, menu and progress bar on DRAG sit above everything.
		layeredPane.add(playpancontainer, JLayeredPane.POPUP_LAYER);

		// The progress bar stays hidden until fullscreen, which sets its real bounds.
		processbar.setLocation(0, getHeight() - 4);
		processbar.setSize(getWidth(), 4);
		processbar.setVisible(false);
		layeredPane.add(processbar, JLayeredPane.DRAG_LAYER);

		layercontrolScrollPane.setBorder(BorderFactory.createLineBorder(ColorManager.BORDER_OFF));
		layercontrolScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		layeredPane.add(layercontrolScrollPane, JLayeredPane.DEFAULT_LAYER);

		// Sharing one vertical scrollbar keeps the timeline rows aligned with the layer-control
		// rows.
		timelineScrollPane.setVerticalScrollBar(layercontrolScrollPane.getVerticalScrollBar());
		layeredPane.add(timelineScrollPane, JLayeredPane.MODAL_LAYER);

		previewPane = new PreviewPane();
		previewPane.setOpaque(true);
		previewPane.setBackground(ColorManager.DARKER_GREY);
		layeredPane.add(previewPane, JLayeredPane.MODAL_LAYER);
		
		layeredPane.add(toolbarpane, JLayeredPane.DEFAULT_LAYER);
		
		mainToolBarPane.setPreferredSize(new Dimension(834, 21));
		layeredPane.add(mainToolBarPane, JLayeredPane.DEFAULT_LAYER);

		layeredPane.add(viewControlPane, JLayeredPane.DEFAULT_LAYER);

		logo.setIcon(IMG.LOGO);
		logo.setFont(FontManager.GENERAL14);
		logo.setForeground(ColorManager.BT_TEXT_NORMAL);
		if (appcontrolatleft) {
			logo.setBounds(80, 2, 111, 26);
		} else {
			logo.setBounds(4, 2, 111, 26);
		}
		layeredPane.add(logo, JLayeredPane.DRAG_LAYER);

		layeredPane.add(dashboard, JLayeredPane.DEFAULT_LAYER);

		setContentPane(layeredPane);
		reLayout();
		// The press point is stored relative to the frame. Each drag moves the frame by the
		// pointer's offset from it, so the grab point stays under the cursor.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				sx = e.getX();
				sy = e.getY();
			}
		});
		this.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {
				// A maximized window is never dragged.
				if (getExtendedState() == MAXIMIZED_BOTH) {
					return;
				}
				setLocation(getX() + (e.getX() - sx), getY() + (e.getY() - sy));
			}
		});

		this.addWindowStateListener(new WindowStateListener() {

			@Override
			public void windowStateChanged(WindowEvent arg0) {
				// Each maximize or restore recomputes every bound, because the timeline height
				// depends on the maximized state.
				reLayout();
			}
		});
		
		this.addWindowFocusListener(new WindowFocusListener() {
			
			@Override
			public void windowLostFocus(WindowEvent e) {
				// Losing focus resets the tool state to 0.
				ToolManager.getTM().setToolState(0);
				System.out.println("window-focus-lost");
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e) {
			}
		});
	}

	/**
	 * Registering this frame as the listener lets onGPOpen and onGPClose hide and show the player
	 * container while the glass pane is open.
	 */
	public void setGlassPaneX(GlassPane glassPane) {
		setGlassPane(glassPane);
		glassPane.setListener(this);
		glassPane.setVisible(true);

	}

	int sx, sy;
	private boolean fullscreen = false;

	/**
	 * Toggles fullscreen on the fullscreen flag. Entering stretches the player container over the
	 * frame and reveals a 4-pixel progress bar. Leaving restores the borders, logo and menu, and
	 * then runs reLayout.
	 */
	public void tungleFullscreen() {
		if (fullscreen) {
			layeredPane.setBorder(BorderFactory.createLineBorder(ColorManager.DARK_GREY));
			playpancontainer.setBorder(BorderFactory.createLineBorder(ColorManager.DARK));
			logo.setVisible(true);
			if (menuPane != null) {
				menuPane.setVisible(true);
			}
			processbar.setVisible(false);
			fullscreen = false;
			if (getExtendedState() != MAXIMIZED_BOTH) {
				// Returns an unmaximized window to its default size.
				setSize(1280, 760);
			}
			reLayout();

		} else {
			playpancontainer.setLocation(0, 0);
			if (getExtendedState() == MAXIMIZED_BOTH) {
				// When maximized, the frame cannot grow, so the player loses 4 pixels of height to
				// the progress bar.
				playpancontainer.setSize(getWidth(), getHeight() - 4);
				processbar.setBounds(0, getHeight() - 4, getWidth(), 4);

			} else {
				// When unmaximized, the bar sits just below the current bottom edge. Growing the
				// frame to 764 then exposes it beneath a 760-high player.
				processbar.setBounds(0, getHeight(), getWidth(), 4);
				playpancontainer.setSize(getSize());

				setSize(1280, 764);
			}

			layeredPane.setBorder(null);
			playpancontainer.setBorder(null);
			logo.setVisible(false);
			if (menuPane != null) {
				menuPane.setVisible(false);
			}
			processbar.setVisible(true);
			fullscreen = true;
		}
	}

	public boolean isFullScreen() {
		return fullscreen;
	}

	public void tungleWindowsState() {
		if (getExtendedState() == MAXIMIZED_BOTH) {
			this.setExtendedState(NORMAL);
		} else {
			this.setExtendedState(MAXIMIZED_BOTH);
		}
	}

	public void setOnTop(boolean t) {
		this.setAlwaysOnTop(t);
	}

	public void reLayout() {

		// A preference value of 1 selects the timeline-at-bottom layout, and any other value
		// selects the timeline-at-top layout.
		if (Preference.getPreference().getMain_window_layout() == 1) {
			reLayoutA();
		} else {
			reLayoutB();
		}
	}

	public void reLayoutB() {
		// invokeLater defers the work to the event thread, so the width and height are read when
		// it runs, after pending resizes.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				System.out.println("Relayout>>");

				int GAP = 3;
				int W = XWindow.this.getWidth();
				int H = XWindow.this.getHeight();

				int previewh = 45;

				// The timeline grows by 20 when maximized, and by 1 more off Mac.
				int timelineh = 225;
				if (getExtendedState() == MAXIMIZED_BOTH) {
					timelineh = 245;
				}
				if (!RuntimeUtil.isMac()) {
					timelineh += 1;
				}

				if (appcontrolatleft) {
					appControlPane.setBounds(0, 5, 72, 22);
				} else {
					appControlPane.setBounds(getWidth() - 72, 5, 72, 22);
				}

				// The layer controls are 32 wide at x 3, and the timeline starts at x 34,
				// overlapping them by one pixel.
				layercontrolScrollPane.setBounds(GAP, 32, 32, timelineh);

				timelineScrollPane.setBounds(GAP + 31, 32, W - (GAP * 2) - 31, timelineh);

				// This is the height left after the title row, the 25 and 22 toolbars, the preview
				// and four gaps. The width is 16:9 less 2. For a 760-high unmaximized Mac window:
				// 760-32-25-22-45-225-12 = 399 high, and 399/9*16-2 = 707 wide.
				int ppch = H - 32 - 25 - 22 - previewh - timelineh - (GAP * 4);
				int ppcw = (int) ((ppch / 9f) * 16) - 2;

				// In fullscreen the player keeps covering the frame. An unmaximized frame is set
				// to 1280 by 724.
				if (fullscreen) {
					if (getExtendedState() != MAXIMIZED_BOTH) {
						setSize(1280, 764 - 40);
					}
					playpancontainer.setSize(getWidth(), getHeight() - 4);
					processbar.setBounds(0, getHeight() - 4, getWidth(), 4);
				} else {
					playpancontainer.setBounds(W - GAP - ppcw, 32 + timelineh + 25 + 22 + (GAP * 3), ppcw, ppch);
				}

				// The toolbars, player and preview stack in a right column whose width matches the
				// player. The view controls share the toolbar row at the far right.
				toolbarpane.setBounds(W - GAP - ppcw, 32 + timelineh + GAP, 200, 25);

				viewControlPane.setBounds(W - 200, 32 + timelineh + GAP, 200, 25);

				mainToolBarPane.setBounds(W - GAP - ppcw, 32 + timelineh + 25 + (GAP * 2), ppcw, 22);

				previewPane.setBounds(W - GAP - ppcw, H - GAP - previewh, ppcw, previewh);
				
				// The dashboard fills the remaining space to the left of that column, below the
				// timeline.
				dashboard.setBounds(GAP, timelineScrollPane.getY() + timelineh + GAP, W - ppcw - (GAP * 3), H - (GAP * 3) - timelineh - 32);

				paintComponents(getGraphics());
			}
		});
	}

	public void reLayoutA() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				System.out.println("Relayout>>");

				int GAP = 3;
				int W = XWindow.this.getWidth();
				int H = XWindow.this.getHeight();

				int previewh = 38;

				// Layout A puts the timeline along the bottom, with the layer controls on its left
				// and a 22-wide view control on its right.
				int timelineh = 185;
				if (getExtendedState() == MAXIMIZED_BOTH) {
					timelineh = 205;
				}
				if (!RuntimeUtil.isMac()) {
					timelineh += 1;
				}

				layercontrolScrollPane.setBounds(GAP, H - GAP - timelineh, 32, timelineh);

				timelineScrollPane.setBounds(GAP + 31, H - GAP - timelineh, W - (GAP * 3) - 31 - 22, timelineh);

				viewControlPane.setBounds(W - GAP - 22, H - GAP - timelineh, 22, timelineh);

				int toolbary = layercontrolScrollPane.getY() - GAP - 22;
				// The player fills the space from the title row down to the preview, which sits
				// just above the toolbar row. For a 760-high unmaximized Mac window: the layers
				// are at y 572, the toolbars at 547, the player is 474 high, and 474/9*16-2 = 840
				// wide.
				int ppch = toolbary - GAP - 32 - previewh;
				int ppcw = (int) ((ppch / 9f) * 16) - 2;
				if (fullscreen) {
					if (getExtendedState() != MAXIMIZED_BOTH) {
						setSize(1280, 760 - 36);
					}
					playpancontainer.setSize(getWidth(), getHeight() - 4);
					processbar.setBounds(0, getHeight() - 4, getWidth(), 4);

				} else {
					playpancontainer.setBounds(GAP, 32, ppcw, ppch);
				}

				previewPane.setBounds(GAP, toolbary - GAP - previewh, ppcw, previewh);

				mainToolBarPane.setBounds(GAP, layercontrolScrollPane.getY() - GAP - 22, ppcw, 22);

				// The dashboard is placed right of the player container, using the width it has
				// just been given. In fullscreen that is the whole frame width.
				dashboard.setBounds(playpancontainer.getWidth() + (GAP * 2), 32, W - playpancontainer.getWidth() - (GAP * 3), toolbary - GAP - 32);

				// The tool bar starts under the dashboard, after its tab strip.
				toolbarpane.setBounds(dashboard.getX() + dashboard.getTabwidth() - 3, toolbary, dashboard.getWidth() - dashboard.getTabwidth(), 22);

				if (appcontrolatleft) {
					appControlPane.setBounds(0, 5, 72, 22);
				} else {
					appControlPane.setBounds(getWidth() - 72, 5, 72, 22);
				}
				paintComponents(getGraphics());
			}
		});
	}

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	/**
	 * Only dropped file lists are accepted. Their iterator goes to DaltaNix for reading, and any
	 * other flavour is rejected.
	 */
	public void drop(DropTargetDropEvent dtde) {

		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

			try {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				@SuppressWarnings("unchecked")
				List<File> list = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);

				Iterator<File> iterator = list.iterator();
				DaltaNix.getDaltanix().readDroppedFile(iterator);

			} catch (UnsupportedFlavorException e) {
				// Read failures are only printed, and the drop is still reported complete.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			dtde.dropComplete(true);

		} else {
			dtde.rejectDrop();
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public boolean isAppcontrolatleft() {
		return appcontrolatleft;
	}

	/**
	 * A later change only moves AppControl on the next reLayout. The logo, the menu and
	 * AppControl's own construction keep the value from construction time.
	 */
	public void setAppcontrolatleft(boolean appcontrolatleft) {
		this.appcontrolatleft = appcontrolatleft;
	}

	@Override
	public void onGPOpen() {
		// The player container sits on the POPUP layer, so it is hidden while the glass pane is
		// shown.
		playpancontainer.setVisible(false);

	}

	@Override
	public void onGPClose() {
		playpancontainer.setVisible(true);
	}

}

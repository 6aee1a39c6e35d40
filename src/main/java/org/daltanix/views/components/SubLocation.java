/*
 * Draws a 3 x 3 grid that lets the user pick one of nine anchor positions by clicking a cell. A
 * click turns pixel coordinates into a column and row, then passes the matching ANCHOR to
 * setAnchor. setAnchor stores the enum and rewrites the selected cell (ax, ay) and the hover cell
 * (hax, hay) so all three agree. paintComponent shades the hovered cell, fills the selected cell
 * and draws the grid lines. After each click, the popup menu, if one was given, is hidden.
 */
package org.daltanix.views.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.daltanix.views.ColorManager;

/**
 * A 3 x 3 grid used as a location selector.
 */
public class SubLocation extends JPanel {

	private static final long serialVersionUID = 1L;

	public enum ANCHOR {
		TL, TM, TR, ML, MM, MR, BL, BM, BR
	}

	/**
	 * The default bottom-middle matches the initial ax = 1, ay = 2; anchor and ax/ay must always
	 * describe the same cell.
	 */
	private ANCHOR anchor = ANCHOR.BM;

	private JPopupMenu popupMenu;

	int ax = 1;// anchor
	int ay = 2;

	/**
	 * Starts at (1, 0), which differs from the selection, so the top-middle cell is shaded until
	 * the mouse first moves or leaves.
	 */
	int hax = 1;// mouse hover
	int hay = 0;

	public SubLocation(JPopupMenu pm) {

		setOpaque(false);
		setLayout(null);

		popupMenu = pm;

		setPreferredSize(new Dimension(120, 80));

		addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseDragged(MouseEvent arg0) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// The cell index is the pixel divided by a third of the size: at width 120 the
				// cells are 40 wide, so x = 85 gives column 2.
				hax = e.getX() / (getWidth() / 3);
				hay = e.getY() / (getHeight() / 3);
				repaint();
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// Math.min is needed because integer division leaves spare pixels: height 80 gives
				// cells 26 high, and y = 79 gives 3, which is clamped to 2.
				ax = Math.min(2, e.getX() / (getWidth() / 3));
				ay = Math.min(2, e.getY() / (getHeight() / 3));

				repaint();

				// setAnchor rewrites ax/ay from the enum and moves the hover cell onto the
				// selection.
				if (ax == 0 && ay == 0)
					setAnchor(ANCHOR.TL);
				else if (ax == 0 && ay == 1)
					setAnchor(ANCHOR.ML);
				else if (ax == 0 && ay == 2)
					setAnchor(ANCHOR.BL);
				else if (ax == 1 && ay == 0)
					setAnchor(ANCHOR.TM);
				else if (ax == 1 && ay == 1)
					setAnchor(ANCHOR.MM);
				else if (ax == 1 && ay == 2)
					setAnchor(ANCHOR.BM);
				else if (ax == 2 && ay == 0)
					setAnchor(ANCHOR.TR);
				else if (ax == 2 && ay == 1)
					setAnchor(ANCHOR.MR);
				else if (ax == 2 && ay == 2)
					setAnchor(ANCHOR.BR);

				if (getPopupMenu() != null) {
					getPopupMenu().setVisible(false);
					System.out.println("let menu disappera");
				}

			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Collapsing hover onto the selection makes paintComponent skip the hover shade.
				hax = ax;
				hay = ay;
				repaint();
			}

		});

	}

	@Override
	protected void paintComponent(Graphics g) {

		int gx = getWidth() / 3;
		int gy = getHeight() / 3;

		// The shade is skipped when hover equals the selection, because the green fill would cover
		// it anyway.
		if (hax != ax || hay != ay) {
			g.setColor(ColorManager.WHITE_ALPHA_30);
			g.fillRect((hax) * gx, (hay) * gy, gx, gy);
		}

		g.setColor(ColorManager.WAVE_GREEN);
		g.fillRect(ax * gx, ay * gy, gx, gy);

		g.setColor(ColorManager.WHITE_ALPHA_100);
		for (int i = 1; i < 3; i++) {
			g.fillRect(i * gx, 0, 1, getHeight());
			g.fillRect(0, i * gy, getWidth(), 1);
		}
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public ANCHOR getAnchor() {
		return anchor;
	}

	/**
	 * The switch lists all nine constants, so the default branch runs for no non-null value. A
	 * null argument makes the switch throw NullPointerException. The method does not repaint.
	 */
	public void setAnchor(ANCHOR newAnchor) {
		anchor = newAnchor;

		switch (anchor) {
		case TL:
			ax = 0;
			ay = 0;
			break;
		case TM:
			ax = 1;
			ay = 0;
			break;
		case TR:
			ax = 2;
			ay = 0;
			break;
		case ML:
			ax = 0;
			ay = 1;
			break;
		case MM:
			ax = 1;
			ay = 1;
			break;
		case MR:
			ax = 2;
			ay = 1;
			break;
		case BL:
			ax = 0;
			ay = 2;
			break;
		case BM:
			ax = 1;
			ay = 2;
			break;
		case BR:
			ax = 2;
			ay = 2;
			break;
		default:
			ax = 1;
			ay = 2;
			break;
		}

		hax = ax;
		hay = ay;
	}
}

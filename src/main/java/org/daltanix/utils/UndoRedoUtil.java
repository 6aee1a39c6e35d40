/*
 * Attaches a new UndoManager to the component's current document and binds Z and Y, with the
 * platform control mask, to named undo and redo actions. The manager is returned so the caller can
 * manage its history.
 */
package org.daltanix.utils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * 为文本组件加上撤销（Ctrl/Cmd+Z）与重做（Ctrl/Cmd+Y）。
 */
public class UndoRedoUtil {

	public static UndoManager initUndoRedo(JTextComponent c) {
		final UndoManager um = new UndoManager();
		c.getDocument().addUndoableEditListener(um);
		c.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Utils.getCtrlMask()), "undo");
		c.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Utils.getCtrlMask()), "redo");
		c.getActionMap().put("undo", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// UndoManager throws when nothing is left to undo or redo, so each action checks
				// first.
				if (um.canUndo()) um.undo();
			}
		});
		c.getActionMap().put("redo", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				if (um.canRedo()) um.redo();
			}
		});
		return um;
	}
}

/*
 * Sets up the Swing look in three static steps. PUTLAF installs the Darcula look and feel,
 * SetTooltipDelay tunes tooltip timing, and PUTALL overrides fonts, colours, borders and
 * option-pane button labels in UIManager. Components read these keys when they install their UI,
 * so the keys reach only components created after the call.
 */
package org.daltanix.views.ui;

import com.bulenkov.darcula.DarculaLaf;
import com.sun.awt.AWTUtilities;
import com.sun.awt.AWTUtilities.Translucency;

import javax.swing.BorderFactory;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;

import org.daltanix.views.ColorManager;
import org.daltanix.views.font.FontManager;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public final class UIManagerPutter {

	public static void PUTLAF() {

		// On macOS the menu bar moves to the system's top bar and the application menu takes the
		// program's name. These properties are set before the look and feel is installed below.
		if (RuntimeUtil.isMac()) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "DaltaNix");
		}

		try {
			// On failure only a message is printed, and the program goes on with the current look
			// and feel.
			// Darcula reads Label.font while it builds its defaults, so the default look and feel
			// is initialised first to provide one.
			UIManager.getLookAndFeelDefaults();
			UIManager.setLookAndFeel(new DarculaLaf());
		} catch (UnsupportedLookAndFeelException e) {
			System.out.println("不支持Darcular视觉样式");
		}

	}

	public static void SetTooltipDelay() {

		ToolTipManager manager = ToolTipManager.sharedInstance();

		// Tooltips appear after 250 ms and stay for 20 seconds.
		manager.setInitialDelay(250);
		manager.setDismissDelay(20000);

	}

	public static void PUTALL() {

		// The translucency checks only print what the platform supports; nothing below depends on
		// them.
		System.out.println("TRANSLUCENT supported:          " + AWTUtilities.isTranslucencySupported(Translucency.TRANSLUCENT));
        System.out.println("PERPIXEL_TRANSPARENT supported: " + AWTUtilities.isTranslucencySupported(Translucency.PERPIXEL_TRANSPARENT));
        System.out.println("PERPIXEL_TRANSLUCENT supported: " + AWTUtilities.isTranslucencySupported(Translucency.PERPIXEL_TRANSLUCENT));

		// On Windows this turns off Java2D's DirectDraw pipeline.
		if (RuntimeUtil.isWindows())
			System.setProperty("sun.java2d.noddraw", "true");

		// Text-bearing components all share the GENERAL14 font.
		UIManager.put("Label.font", FontManager.GENERAL14);
		UIManager.put("List.font", FontManager.GENERAL14);
		UIManager.put("ComboBox.font", FontManager.GENERAL14);
		UIManager.put("TextArea.font", FontManager.GENERAL14);
		UIManager.put("TextField.font", FontManager.GENERAL14);
		UIManager.put("Table.font", FontManager.GENERAL14);
		UIManager.put("TableHeader.font", FontManager.GENERAL14);

		UIManager.put("Button.font", FontManager.GENERAL14);
		UIManager.put("RadioButton.font", FontManager.GENERAL14);
		// Radio button and check box labels are drawn in WHITE_ALPHA_150.
		UIManager.put("RadioButton.foreground", ColorManager.WHITE_ALPHA_150);
		UIManager.put("CheckBox.font", FontManager.GENERAL14);
		UIManager.put("CheckBox.foreground", ColorManager.WHITE_ALPHA_150);

		UIManager.put("Window.background", ColorManager.WINDOW_GREY);

		UIManager.put("ToolTip.font", FontManager.GENERAL14);
		UIManager.put("ToolTip.foreground", ColorManager.BLOCK_TEXT);
		UIManager.put("ToolTip.background", ColorManager.WINDOW_GREY);
		UIManager.put("ToolTip.border", BorderFactory.createLineBorder(ColorManager.BORDER_ON, 1));

		// Popup menus and each kind of menu item share the DARK_GREY background and BLOCK_TEXT
		// foreground, so they match one another.
		UIManager.put("PopupMenu.background", ColorManager.DARK_GREY);
		UIManager.put("PopupMenu.foreground", ColorManager.BLOCK_TEXT);
		UIManager.put("PopupMenu.border", BorderFactory.createLineBorder(ColorManager.BORDER_ON));

		UIManager.put("MenuItem.font", FontManager.GENERAL14);
		UIManager.put("MenuItem.background", ColorManager.DARK_GREY);
		UIManager.put("MenuItem.foreground", ColorManager.BLOCK_TEXT);

		UIManager.put("CheckBoxMenuItem.font", FontManager.GENERAL14);
		UIManager.put("CheckBoxMenuItem.background", ColorManager.DARK_GREY);
		UIManager.put("CheckBoxMenuItem.foreground", ColorManager.BLOCK_TEXT);

		UIManager.put("RadioButtonMenuItem.font", FontManager.GENERAL14);
		UIManager.put("RadioButtonMenuItem.background", ColorManager.DARK_GREY);
		UIManager.put("RadioButtonMenuItem.foreground", ColorManager.BLOCK_TEXT);

		UIManager.put("Menu.font", FontManager.GENERAL14);
		UIManager.put("Menu.background", ColorManager.DARK_GREY);
		UIManager.put("Menu.foreground", ColorManager.BLOCK_TEXT);

		UIManager.put("Popup.background", ColorManager.DARK_GREY);

		// Yes and OK share the label 确定 (confirm), No becomes 否 and Cancel 取消 in JOptionPane
		// dialogs.
		UIManager.put("OptionPane.noButtonText", "否");
		UIManager.put("OptionPane.okButtonText", "确定");
		UIManager.put("OptionPane.yesButtonText", "确定");
		UIManager.put("OptionPane.cancelButtonText", "取消");

		UIManager.put("TitledBorder.font", FontManager.GENERAL12);
		// The true argument rounds the corners of this 2-pixel line.
		UIManager.put("TitledBorder.border", new LineBorder(ColorManager.WHITE_ALPHA_30, 2, true));

		UIManager.put("TabbedPane.font", FontManager.GENERAL14);

		UIManager.put("Separator.foreground", ColorManager.WHITE_ALPHA_10);

	}

}

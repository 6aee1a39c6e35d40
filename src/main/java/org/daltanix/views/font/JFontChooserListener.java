package org.daltanix.views.font;

import java.awt.Font;

/**
 * Listener to monitor when a font changes.
 * 
 * 
 */
public interface JFontChooserListener {

  /**
   * When the font changes.
   * 
   * @param font
   *          The changed font
   */
  public abstract void fontChanged(final Font font);

}

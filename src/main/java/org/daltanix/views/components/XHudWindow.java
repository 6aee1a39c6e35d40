package org.daltanix.views.components;

import com.explodingpixels.macwidgets.HudWindow;

/**
 * 半透明的 HUD 样式窗口（进度窗口等的基类）。
 */
public class XHudWindow extends HudWindow {

}

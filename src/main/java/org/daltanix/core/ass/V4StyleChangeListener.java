/*
 * Callback that a V4PlusStyle invokes, with no arguments, from its setters.
 */
package org.daltanix.core.ass;

import java.util.EventListener;

/**用作监控style属性改变的监听器接口**/
public interface V4StyleChangeListener extends EventListener{
	void onChange();
}

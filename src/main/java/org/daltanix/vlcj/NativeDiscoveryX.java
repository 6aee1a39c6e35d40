/*
 * Builds a native discovery from the stock Linux strategy and the customised Windows and Mac
 * strategies, passed to the vlcj superclass in that order.
 */
package org.daltanix.vlcj;

import uk.co.caprica.vlcj.discovery.NativeDiscovery;
import uk.co.caprica.vlcj.discovery.NativeDiscoveryStrategy;
import uk.co.caprica.vlcj.discovery.linux.DefaultLinuxNativeDiscoveryStrategy;

public class NativeDiscoveryX extends NativeDiscovery {

	public NativeDiscoveryX() {
		super(new NativeDiscoveryStrategy[] {
				// Discovery strategies for Linux, Windows, Mac
				new DefaultLinuxNativeDiscoveryStrategy(), 
				new DefaultWindowsNativeDiscoveryStrategyX(),
				new DefaultMacNativeDiscoveryStrategyX()
				});
	}

}

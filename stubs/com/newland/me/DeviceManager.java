/* Stand-in for the NewLand ME SDK type of this name: the members the card-reader and gateway classes call. */
package com.newland.me;

import com.newland.mtype.Device;

public interface DeviceManager {
	Device getDevice();
}

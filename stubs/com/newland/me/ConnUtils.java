/*
 * Stand-in for the NewLand ME SDK's com.newland.me.ConnUtils, which no registry serves: the one device
 * manager of the process.
 */
package com.newland.me;

public class ConnUtils {
    private static final DeviceManager MANAGER = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return MANAGER;
    }
}

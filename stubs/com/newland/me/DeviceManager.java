/*
 * Stand-in for the NewLand ME SDK's com.newland.me.DeviceManager, which no registry serves: connects to a
 * reader. The readers are in-memory devices, one per address, kept for the life of the process
 * so keys loaded into one stay there across connections; connecting needs init first.
 */
package com.newland.me;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

public class DeviceManager {
    private static final Map<String, Device> DEVICES = new HashMap<String, Device>();
    private DeviceConnParams params;
    private DeviceEventListener<ConnectionCloseEvent> closeListener;
    private Device device;

    /**
     * This stub ignores context and driver, keeping only params and closeListener.
     */
    public void init(Context context, String driver, DeviceConnParams params,
            DeviceEventListener<ConnectionCloseEvent> closeListener) {
        this.params = params;
        this.closeListener = closeListener;
    }

    public void connect() {
        if (params == null) {
            throw new IllegalStateException("device manager not initialised");
        }
        String address = params instanceof BlueToothV100ConnParams
                ? ((BlueToothV100ConnParams) params).getAddress() : String.valueOf(params);
        synchronized (DEVICES) {
            device = DEVICES.get(address);
            if (device == null) {
                // The serial is made up: the second address seen gets ME3000000002, not a serial
                // read from a reader.
                device = new Device(String.format("ME30%08d", DEVICES.size() + 1));
                DEVICES.put(address, device);
            }
        }
    }

    public Device getDevice() {
        return device;
    }

    public void disconnect() {
        if (device == null) {
            return;
        }
        device = null;
        if (closeListener != null) {
            final DeviceEventListener<ConnectionCloseEvent> listener = closeListener;
            final Handler handler = listener.getUIHandler();
            if (handler == null) {
                listener.onEvent(new ConnectionCloseEvent(true), null);
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onEvent(new ConnectionCloseEvent(true), handler);
                    }
                });
            }
        }
    }

    public void destroy() {
        disconnect();
        params = null;
        closeListener = null;
    }
}

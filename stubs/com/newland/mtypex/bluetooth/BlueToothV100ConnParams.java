/*
 * Stand-in for the NewLand ME SDK's com.newland.mtypex.bluetooth.BlueToothV100ConnParams, which no
 * registry serves: a reader reached by its Bluetooth address.
 */
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

public class BlueToothV100ConnParams implements DeviceConnParams {
    private final String address;

    public BlueToothV100ConnParams(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

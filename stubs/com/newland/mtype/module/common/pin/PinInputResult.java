/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.pin.PinInputResult, which no registry
 * serves: the enciphered PIN block (and the key serial number, none under MKSK).
 */
package com.newland.mtype.module.common.pin;

public class PinInputResult {
    private final byte[] pinblock;

    public PinInputResult(byte[] pinblock) {
        this.pinblock = pinblock;
    }

    public byte[] getPinblock() {
        return pinblock;
    }

    public byte[] getKSN() {
        return new byte[0];
    }
}

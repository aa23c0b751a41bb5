/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.pin.WorkingKey, which no registry
 * serves: names a working key by its index in the PIN pad.
 */
package com.newland.mtype.module.common.pin;

public class WorkingKey {
    private final int index;

    public WorkingKey(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}

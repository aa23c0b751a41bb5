/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.pin.WorkingKeyType, which no registry
 * serves: the kinds of working key loaded at sign-in.
 */
package com.newland.mtype.module.common.pin;

public enum WorkingKeyType {
    PININPUT, MAC, DATAENCRYPT
}

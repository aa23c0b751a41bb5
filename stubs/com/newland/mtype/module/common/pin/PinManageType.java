/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.pin.PinManageType, which no registry
 * serves: master key / session key management.
 */
package com.newland.mtype.module.common.pin;

public enum PinManageType {
    MKSK
}

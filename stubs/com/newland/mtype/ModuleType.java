/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.ModuleType, which no registry serves: the reader's
 * modules the app asks for.
 */
package com.newland.mtype;

public enum ModuleType {
    COMMON_CARDREADER, COMMON_EMV, COMMON_PININPUT
}

/* Stand-in for the NewLand ME SDK type of this name: the members the card-reader and gateway classes call. */
package com.newland.mtype;

public enum ModuleType {
	COMMON_CARDREADER, COMMON_EMV, COMMON_PININPUT
}

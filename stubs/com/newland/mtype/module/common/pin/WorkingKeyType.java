/* Stand-in for the NewLand ME SDK type of this name: the members the card-reader and gateway classes call. */
package com.newland.mtype.module.common.pin;

public enum WorkingKeyType {
	PININPUT, MAC, DATAENCRYPT
}

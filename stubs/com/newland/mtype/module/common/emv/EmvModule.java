/* Stand-in for the NewLand ME SDK type of this name: the members the card-reader and gateway classes call. */
package com.newland.mtype.module.common.emv;

public interface EmvModule {
	boolean clearAllAID();

	boolean clearAllCAPublicKey(byte[] rid);
}

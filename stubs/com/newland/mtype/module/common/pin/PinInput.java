/* Stand-in for the NewLand ME SDK type of this name: the members the card-reader and gateway classes call. */
package com.newland.mtype.module.common.pin;

public interface PinInput {
	byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data);

	byte[] loadWorkingKey(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] key);

	byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] key,
			byte[] checkValue);
}

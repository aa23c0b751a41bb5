/* Stand-in for the NewLand ME SDK type of this name: the members the card-reader and gateway classes call. */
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

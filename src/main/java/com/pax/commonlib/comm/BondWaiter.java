/*
 * Blocks a thread until another thread calls setResultKnown, the device reports BOND_BONDED, or
 * timeout milliseconds pass. While the flag is still set, waitForResult returns at once unless
 * setResultUnKnown cleared it.
 */
package com.pax.commonlib.comm;

import android.bluetooth.BluetoothDevice;

class BondWaiter {
	
	private boolean btBondResultKnown = false;
	
	public synchronized void setResultKnown(){
		btBondResultKnown = true;
		notifyAll();
	}
	
	public synchronized void setResultUnKnown(){
		btBondResultKnown = false;
	}
	
	
	
	public synchronized void waitForResult(int timeout, BluetoothDevice curBtDevice) throws InterruptedException{
		
		long currentTime = System.currentTimeMillis();
		long lastTime = currentTime + timeout;
		
		// Poll every second until bonded, notified or timed out
		while(!btBondResultKnown) {
			wait(1000);
			if (curBtDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				btBondResultKnown = true;
				break;
			}
			// The deadline is checked only after each wait, so it can be passed by up to about a
			// second.
			if (lastTime <= System.currentTimeMillis()) {
				btBondResultKnown = true;
				break;
			}
		}
		
			
	}


}

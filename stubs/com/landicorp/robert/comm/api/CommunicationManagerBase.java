/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.robert.comm.api;

public class CommunicationManagerBase {
	public enum DeviceCommunicationChannel {
		BLUETOOTH
	}

	public interface DeviceSearchListener {
		void discoverOneDevice(DeviceInfo device);

		void discoverComplete();
	}
}

package com.pax.commonlib.comm;

/**
 * A link to a device (Bluetooth, TCP): connect, send, receive with a timeout.
 */
public interface IComm {

	enum ConnectStatus {
		CONNECTED, DISCONNECTED
	}

	int getConnectTimeout();

	void setConnectTimeout(int timeoutMs);

	int getTransTimeout();

	void setTransTimeout(int timeoutMs);

	void connect() throws CommException;

	ConnectStatus getConnectStatus();

	void disconnect() throws CommException;

	void send(byte[] data) throws CommException;

	/** Waits up to the transfer timeout for expLen bytes; returns those that came. */
	byte[] recv(int expLen) throws CommException;

	/** Drops what was received and not yet read. */
	void reset();

	/** Makes a waiting recv return. */
	void cancelRecv();
}

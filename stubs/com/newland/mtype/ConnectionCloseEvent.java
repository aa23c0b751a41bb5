/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.ConnectionCloseEvent, which no registry serves:
 * the reader's connection was closed.
 */
package com.newland.mtype;

public class ConnectionCloseEvent {
    private final boolean success;

    public ConnectionCloseEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailed() {
        return !success;
    }

    public boolean isProcessing() {
        return false;
    }
}

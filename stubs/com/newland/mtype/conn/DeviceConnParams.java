/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.conn.DeviceConnParams, which no registry serves:
 * how to reach a reader.
 */
package com.newland.mtype.conn;

public interface DeviceConnParams {
}

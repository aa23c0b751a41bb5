/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.util.Dump, which no registry serves: bytes as
 * upper-case hex pairs separated by spaces.
 */
package com.newland.mtype.util;

public class Dump {
    public static String getHexDump(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : " ").append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}

/*
 * Stand-in for the Landi reader SDK's string helper (no registry serves the SDK): the one call the
 * S/N screen makes.
 */
package com.landicorp.robert.comm.util;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

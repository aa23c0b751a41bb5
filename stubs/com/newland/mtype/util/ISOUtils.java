/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.util.ISOUtils, which no registry serves: hex text to
 * bytes.
 */
package com.newland.mtype.util;

import com.cybelor.standin.Crypto;

public class ISOUtils {
    public static byte[] hex2byte(String hex) {
        return Crypto.hex(hex);
    }
}

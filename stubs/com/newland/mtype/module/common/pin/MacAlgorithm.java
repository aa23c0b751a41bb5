/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.pin.MacAlgorithm, which no registry
 * serves: the MAC the app asks for (computed as the gateway stand-in checks it, com.cybelor.standin.Crypto.mac).
 */
package com.newland.mtype.module.common.pin;

public enum MacAlgorithm {
    MAC_ECB
}

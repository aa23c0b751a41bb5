/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.pin.MacAlgorithm, which no registry
 * serves: the MAC the app asks for (the "ECB" MAC, see com.cybelor.standin.TestCard.ecbMac).
 */
package com.newland.mtype.module.common.pin;

public enum MacAlgorithm {
    MAC_ECB
}

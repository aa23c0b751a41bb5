/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.emv.SecondIssuanceRequest, which no
 * registry serves: the host's answer for the chip.
 */
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    /** No chip is online here, so the answer goes nowhere. */
    public void setAuthorisationResponseCode(String code) {
    }
}

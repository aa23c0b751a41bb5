/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.pin.AccountInputType, which no registry
 * serves: the PIN block's account is given by the hash id of the card read.
 */
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
    USE_ACCT_HASH
}

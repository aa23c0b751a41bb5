/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.cardreader.CardRule, which no registry
 * serves: the card-reading rule the app sets.
 */
package com.newland.mtype.module.common.cardreader;

public enum CardRule {
    ALLOW_LOWER
}

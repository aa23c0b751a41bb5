/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.cardreader.OpenCardType, which no
 * registry serves: magnetic stripe, contact chip, contactless.
 */
package com.newland.mtype.module.common.cardreader;

public enum OpenCardType {
    SWIPER, ICCARD, NCCARD
}

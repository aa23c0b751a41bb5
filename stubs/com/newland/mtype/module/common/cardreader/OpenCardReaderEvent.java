/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.cardreader.OpenCardReaderEvent, which
 * no registry serves: a card was presented (or not, by the time-out). It tells which reader got
 * it and, for a swiped card, what was read.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.module.common.swiper.SwipResult;

public class OpenCardReaderEvent {
    private final OpenCardType[] openedCardReaders;
    private final SwipResult swipResult;

    public OpenCardReaderEvent(OpenCardType[] openedCardReaders, SwipResult swipResult) {
        this.openedCardReaders = openedCardReaders;
        this.swipResult = swipResult;
    }

    public boolean isSuccess() {
        return openedCardReaders.length > 0;
    }

    public OpenCardType[] getOpenedCardReaders() {
        return openedCardReaders;
    }

    public SwipResult getSwipResult() {
        return swipResult;
    }
}

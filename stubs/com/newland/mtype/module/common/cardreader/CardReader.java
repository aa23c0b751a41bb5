/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.cardreader.CardReader, which no
 * registry serves: the in-memory reader's card slot. When the way the card the gateway stand-in
 * knows (com.cybelor.standin.Store.card) is presented is among the readers opened, it comes at
 * once, a swiped card with what was read; otherwise no card comes. The event goes to the listener
 * on its handler, or on the main thread.
 */
package com.newland.mtype.module.common.cardreader;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import com.cybelor.standin.StandIn;
import com.cybelor.standin.Store;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.swiper.SwipResult;

public class CardReader {
    public void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule,
            final DeviceEventListener<OpenCardReaderEvent> listener) {
        Store.Card card = StandIn.runningStore().card;
        boolean presented = Arrays.asList(types).contains(card.presented);
        final OpenCardReaderEvent event = presented
                ? new OpenCardReaderEvent(new OpenCardType[] { card.presented }, card.presented == OpenCardType.SWIPER
                        ? new SwipResult(card.pan, card.track2(), card.expiry) : null)
                : new OpenCardReaderEvent(new OpenCardType[0], null);
        Handler given = listener.getUIHandler();
        final Handler handler = given != null ? given : new Handler(Looper.getMainLooper());
        Runnable deliver = new Runnable() {
            public void run() {
                listener.onEvent(event, handler);
            }
        };
        if (presented) {
            handler.post(deliver);
        } else {
            handler.postDelayed(deliver, unit.toMillis(timeout));
        }
    }
}

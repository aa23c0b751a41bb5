/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.emv.EmvTransController, which no
 * registry serves: runs the EMV process on the chip card of com.cybelor.standin.Store. The chip's
 * application is selected when an AID loaded into the reader's EmvModule begins it; the card data
 * and a cryptogram over the amount then go to the listener, else the process stops with an error.
 */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Arrays;

import com.cybelor.standin.Crypto;
import com.cybelor.standin.PaxTerminal;
import com.cybelor.standin.StandIn;
import com.cybelor.standin.Store;

public class EmvTransController {
    private final EmvModule module;
    private final EmvControllerListener listener;

    EmvTransController(EmvModule module, EmvControllerListener listener) {
        this.module = module;
        this.listener = listener;
    }

    public void startEmv(BigDecimal amount, BigDecimal cashback, boolean forceOnline) {
        Store.Card card = StandIn.runningStore().card;
        boolean selected = false;
        for (byte[] tlv : module.aids) { // each begins 9F06, its length, the AID
            selected |= card.aid.startsWith(Crypto.hex(Arrays.copyOfRange(tlv, 3, 3 + tlv[2])));
        }
        if (!selected) {
            listener.onError(this, new IllegalStateException("卡片应用不支持"));
            return;
        }
        String iccData = PaxTerminal.iccData(String.valueOf(amount.movePointRight(2).longValue()));
        listener.onRequestOnline(this, new EmvTransInfo(card.pan, card.track2(), card.expiry, card.panSerial,
                Crypto.hex(iccData)));
    }
}

/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.Device, which no registry serves: a connected reader,
 * here an in-memory one: its info, its modules (PIN pad with the keys loaded into it, EMV
 * lists, card reader holding the card of com.cybelor.standin.Store) and a slot the
 * app keeps an object in.
 */
package com.newland.mtype;

import java.util.Date;

import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.pin.PinInput;

public class Device {
    private final DeviceInfo info;
    private final PinInput pinInput = new PinInput();
    private final EmvModule emv = new EmvModule();
    private final CardReader cardReader = new CardReader();
    private Object bundle;

    public Device(String sn) {
        info = new DeviceInfo(sn);
    }

    public DeviceInfo getDeviceInfo() {
        return info;
    }

    public Object getStandardModule(ModuleType type) {
        switch (type) {
        case COMMON_PININPUT:
            return pinInput;
        case COMMON_EMV:
            return emv;
        default:
            return cardReader;
        }
    }

    /** The in-memory reader keeps no clock of its own. */
    public void setDeviceDate(Date date) {
    }

    public void setBundle(Object bundle) {
        this.bundle = bundle;
    }

    public Object getBundle() {
        return bundle;
    }
}

/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.emv.EmvControllerListener, which no
 * registry serves: hears how the reader's EMV process on a chip card goes.
 */
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
    /** The chip was read and asks to go online: its card data and field 55 are in info. */
    void onRequestOnline(EmvTransController controller, EmvTransInfo info);

    /** The process stopped, e.g. no loaded application matches the chip's. */
    void onError(EmvTransController controller, Exception e);
}

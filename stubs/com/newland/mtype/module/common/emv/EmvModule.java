/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.emv.EmvModule, which no registry
 * serves: the reader's EMV application list (each entry the TLV bytes the app loads) and clearing
 * its CA public key list.
 */
package com.newland.mtype.module.common.emv;

import java.util.ArrayList;
import java.util.List;

public class EmvModule {
    public final List<byte[]> aids = new ArrayList<byte[]>();

    public boolean clearAllAID() {
        aids.clear();
        return true;
    }

    public boolean addAID(byte[] tlv) {
        return aids.add(tlv);
    }

    public void clearAllCAPublicKey(byte[] rid) {
    }
}

/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.emv.EmvModule, which no registry
 * serves: the reader's EMV application list and its CA public key list (each entry the TLV bytes
 * the app loads), and the EMV process that runs on them.
 */
package com.newland.mtype.module.common.emv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmvModule {
    public final List<byte[]> aids = new ArrayList<byte[]>();
    public final List<byte[]> caPublicKeys = new ArrayList<byte[]>();

    public boolean clearAllAID() {
        aids.clear();
        return true;
    }

    public boolean addAID(byte[] tlv) {
        return aids.add(tlv);
    }

    /** Drops the keys of one RID (a key's TLVs begin with 9F06 05 and its RID). */
    public void clearAllCAPublicKey(byte[] rid) {
        caPublicKeys.removeIf(key -> Arrays.equals(Arrays.copyOfRange(key, 3, 8), rid));
    }

    public boolean addCAPublicKey(byte[] tlv) {
        return caPublicKeys.add(tlv);
    }

    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return new EmvTransController(this, listener);
    }
}

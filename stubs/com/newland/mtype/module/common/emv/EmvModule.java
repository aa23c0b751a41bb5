/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.emv.EmvModule, which no registry
 * serves: clearing the reader's EMV application and CA public key lists. The app adds entries
 * through the PAX reader's calls, never through this module, so the in-memory lists stay empty
 * and clearing always succeeds.
 */
package com.newland.mtype.module.common.emv;

public class EmvModule {
    public boolean clearAllAID() {
        return true;
    }

    public void clearAllCAPublicKey(byte[] rid) {
    }
}

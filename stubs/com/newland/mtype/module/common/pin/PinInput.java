/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.pin.PinInput, which no registry serves:
 * the in-memory reader's PIN pad. It holds the terminal master key (index 1) the gateway stand-in
 * shares (com.cybelor.standin.Store), deciphers the working keys loaded under it and keeps them by
 * index, computes MACs and PIN blocks with them as the gateway checks them (Crypto), and finds the
 * card for a PIN by the hash id the card reader gave it.
 */
package com.newland.mtype.module.common.pin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.cybelor.standin.Crypto;
import com.cybelor.standin.StandIn;
import com.newland.mtype.module.common.swiper.SwipResult;

public class PinInput {
    private final Map<Integer, byte[]> masterKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();

    public PinInput() {
        masterKeys.put(1, Crypto.hex(StandIn.runningStore().terminalMasterKey));
    }

    /** Deciphers the key under master key mainIndex, keeps it as working key index, returns its check value. */
    public synchronized byte[] loadWorkingKey(WorkingKeyType type, int mainIndex, int index, byte[] cipherKey) {
        byte[] key = decipher(mainIndex, cipherKey);
        workingKeys.put(index, key);
        return Crypto.checkValue(key);
    }

    /** As loadWorkingKey, refusing a key whose check value doesn't start with check. */
    public synchronized byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mainIndex, int index,
            byte[] cipherKey, byte[] check) {
        byte[] key = decipher(mainIndex, cipherKey);
        byte[] value = Crypto.checkValue(key);
        if (check.length > value.length || !Arrays.equals(Arrays.copyOf(value, check.length), check)) {
            throw new IllegalStateException("working key check value mismatch");
        }
        workingKeys.put(index, key);
        return value;
    }

    public synchronized byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data) {
        return Crypto.mac(workingKey(key), data);
    }

    /** The PIN block of pin (digits as text bytes) for the card the hash id names. */
    public synchronized PinInputResult startPinInputWithoutKeyboard(WorkingKey key, PinManageType manageType,
            AccountInputType accountType, String acctHashId, byte[] pin) {
        String pan = StandIn.runningStore().card.pan;
        if (!SwipResult.Account.hashOf(pan).equals(acctHashId)) {
            throw new IllegalStateException("unknown account " + acctHashId);
        }
        return new PinInputResult(Crypto.pinBlock(workingKey(key), new String(pin), pan));
    }

    private byte[] decipher(int mainIndex, byte[] cipherKey) {
        byte[] master = masterKeys.get(mainIndex);
        if (master == null) {
            throw new IllegalStateException("no master key " + mainIndex);
        }
        return Crypto.tdes(master, cipherKey, false);
    }

    private byte[] workingKey(WorkingKey key) {
        byte[] k = workingKeys.get(key.getIndex());
        if (k == null) {
            throw new IllegalStateException("working key " + key.getIndex() + " not loaded");
        }
        return k;
    }
}

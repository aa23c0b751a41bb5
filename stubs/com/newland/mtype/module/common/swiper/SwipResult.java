/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.module.common.swiper.SwipResult, which no registry
 * serves: a swiped card. The app names the account to the PIN pad by its hash id; the card's
 * number, track 2 and expiry are here for the card-read handler.
 */
package com.newland.mtype.module.common.swiper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.cybelor.standin.Crypto;

public class SwipResult {
    public static class Account {
        private final String acctNo;

        Account(String acctNo) {
            this.acctNo = acctNo;
        }

        public String getAcctNo() {
            return acctNo;
        }

        public String getAcctHashId() {
            return hashOf(acctNo);
        }

        /** The hash id of a card number: SHA-1 of its digits, in hex. */
        public static String hashOf(String acctNo) {
            try {
                return Crypto.hex(MessageDigest.getInstance("SHA-1").digest(acctNo.getBytes()));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Account account;
    private final String track2;
    private final String expiry;

    public SwipResult(String acctNo, String track2, String expiry) {
        this.account = new Account(acctNo);
        this.track2 = track2;
        this.expiry = expiry;
    }

    public Account getAccount() {
        return account;
    }

    public String getTrack2() {
        return track2;
    }

    /** YYMM. */
    public String getExpiry() {
        return expiry;
    }
}

/*
 * The test card and the key scheme the card-reader stand-ins and the payment gateway stand-in
 * share: the card's data, the terminal master key every stand-in reader holds, and the crypto
 * the readers do with the working keys the gateway issues at sign-in (each working key
 * enciphered under the master key, triple DES ECB).
 */
package com.cybelor.standin;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TestCard {
    public static final String PAN = "6225880000000001";
    /** Expiry, YYMM. */
    public static final String EXPIRY = "3012";
    public static final String TRACK2 = PAN + "=" + EXPIRY + "1010000000000";
    public static final String PIN = "123456";
    /** The terminal master key (index 1) of every stand-in reader. */
    public static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    /** Triple DES (16-byte key) or DES (8-byte key), ECB, on whole 8-byte blocks. */
    public static byte[] des(byte[] key, byte[] data, boolean encrypt) {
        try {
            String algorithm = key.length == 8 ? "DES" : "DESede";
            byte[] k = key;
            if (key.length == 16) {
                k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, algorithm));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Check value of a key: its encryption of eight zero bytes, first four bytes. */
    public static byte[] checkValue(byte[] key) {
        byte[] check = new byte[4];
        System.arraycopy(des(key, new byte[8], true), 0, check, 0, 4);
        return check;
    }

    /**
     * The "ECB" MAC of Chinese POS terminals: XOR the data's 8-byte blocks (zero-padded), write
     * the result as 16 upper-case hex characters, encipher the first 8 with the MAC key, XOR with
     * the last 8, encipher again, and take the first 8 hex characters of that as ASCII bytes.
     */
    public static byte[] ecbMac(byte[] macKey, byte[] data) {
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i++) {
            block[i % 8] ^= data[i];
        }
        byte[] hex = hex(block).getBytes();
        byte[] left = new byte[8];
        System.arraycopy(hex, 0, left, 0, 8);
        byte[] enc = des(macKey, left, true);
        for (int i = 0; i < 8; i++) {
            enc[i] ^= hex[8 + i];
        }
        return hex(des(macKey, enc, true)).substring(0, 8).getBytes();
    }

    /** ANSI X9.8 (ISO format 0) PIN block of the PIN and PAN, enciphered with the PIN key. */
    public static byte[] pinBlock(byte[] pinKey, String pin, String pan) {
        String pinField = String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF";
        String digits = pan.substring(0, pan.length() - 1);
        String panField = "0000" + digits.substring(Math.max(0, digits.length() - 12));
        byte[] p = bytes(pinField.substring(0, 16));
        byte[] a = bytes(panField);
        for (int i = 0; i < 8; i++) {
            p[i] ^= a[i];
        }
        return des(pinKey, p, true);
    }

    public static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}

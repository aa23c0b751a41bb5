/*
 * Encrypts hex data with a hex key, picking single or triple DES by the key's byte count, and
 * returns hex.
 */
package com.allaria.mpos.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (8-byte key) or triple DES (16 or 24-byte key), ECB, on hex text.
 */
public class DES {

	public static String encrypt(String hexData, String hexKey) throws Exception {
		byte[] key = Utils.hexToByteArray(hexKey);
		String algorithm = key.length == 8 ? "DES" : "DESede";
		// A 16-byte key K1K2 becomes the 24-byte K1K2K1 by copying its first 8 bytes to the end.
		if (key.length == 16) {
			byte[] k3 = new byte[24];
			System.arraycopy(key, 0, k3, 0, 16);
			System.arraycopy(key, 0, k3, 16, 8);
			key = k3;
		}
		// With NoPadding the data must be a whole number of 8-byte blocks.
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
		return Utils.byte2HexStr(cipher.doFinal(Utils.hexToByteArray(hexData)), false);
	}
}

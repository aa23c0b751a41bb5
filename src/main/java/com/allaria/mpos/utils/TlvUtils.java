package com.allaria.mpos.utils;

import com.allaria.mpos.data.entity.Tlv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits EMV data (BER-TLV, hex text) into its elements by tag.
 */
public class TlvUtils {

	public static Map<String, Tlv> builderTlvMap(String hex) {
		Map<String, Tlv> map = new LinkedHashMap<String, Tlv>();
		hex = hex.toUpperCase();
		int i = 0;
		while (i + 4 <= hex.length()) {
			int start = i;
			// A first tag byte with its low five bits set goes on in the next byte(s).
			i += 2;
			if ((Integer.parseInt(hex.substring(start, start + 2), 16) & 0x1F) == 0x1F) {
				while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) {
					i += 2;
				}
				i += 2;
			}
			String tag = hex.substring(start, i);
			int lenStart = i;
			int len = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = Integer.parseInt(hex.substring(i, i + 2 * n), 16);
				i += 2 * n;
			}
			String length = hex.substring(lenStart, i);
			int end = Math.min(hex.length(), i + 2 * len);
			map.put(tag, new Tlv(tag, length, hex.substring(i, end)));
			i = end;
		}
		return map;
	}
}

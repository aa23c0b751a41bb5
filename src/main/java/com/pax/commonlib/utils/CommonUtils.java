package com.pax.commonlib.utils;

/**
 * Small helpers of the PAX library.
 */
public class CommonUtils {

	/** An IPv4 address without leading zeros in its parts ("010.001.000.005" is "10.1.0.5"). */
	public static String formatIpAddress(String ip) {
		if (ip == null) {
			return null;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return ip.trim();
		}
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			try {
				sb.append(Integer.parseInt(p));
			} catch (NumberFormatException e) {
				return ip.trim();
			}
		}
		return sb.toString();
	}
}

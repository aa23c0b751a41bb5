/*
 * Looks up a key in the transcode.properties asset and reloads the whole file on every call.
 */
package com.allaria.mpos.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	public static String get(Context context,String key) {
		if (StringUtils.isEmpty(key)) {
			return "";
		}
		Properties prop = new Properties();
		InputStream fis = null;
		try {
			fis =context.getAssets().open("transcode.properties");
			prop.load(fis);
			// An absent key gives null here; the key itself is returned only when the asset cannot
			// be opened or read, and an empty key gives an empty string.
			return prop.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return key;
	}
}

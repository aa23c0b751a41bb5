package com.allaria.mpos.base;

import com.allaria.mpos.data.application.ApplicationEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers for request bodies, downloaded picture paths and masked card numbers.
 */
public class ParamsBody {

	/** Local file for a picture URL: the last part of the URL under the cache folder's "pictures". */
	public static String getpath(String url) {
		if (url == null) {
			return null;
		}
		return ApplicationEx.get().getCacheDir() + "/pictures/" + url.substring(url.lastIndexOf('/') + 1);
	}

	/** Card number with all but the first 4 and last 4 digits hidden. */
	public static String getBankCard(String card) {
		if (card == null || card.length() <= 8) {
			return card;
		}
		return card.substring(0, 4) + " **** **** " + card.substring(card.length() - 4);
	}

	/** Form body: key=value pairs joined by '&', values URL-encoded. */
	public static String getBody(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** The whole stream as UTF-8 text. */
	public static String getResult(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}

/*
 * Posts requests to the merchant server and turns the JSON reply into a Map. Every request goes
 * through open, which builds the URL from the code and sets method, timeouts and content type;
 * then the body is written; then read checks the status and parses. invokeHTTP sends URL-encoded
 * form fields, invoke wraps it and swallows IO failures, and post sends multipart fields and files
 * with fixed 30-second timeouts.
 */
package com.allaria.mpos.utils;

import com.allaria.mpos.data.constant.APIConstant;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 商户服务器接口: 交易码code的请求发往 API_WEB_MCA_URL + code + API_WEB_IMPL_DOM,
 * 参数以表单提交(上传文件时为multipart), 返回的JSON解析为Map
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private static final String BOUNDARY = "----mposFormBoundary";

	/**
	 * Fields are joined as key=value with '&', both UTF-8 URL-encoded; a null value is sent empty,
	 * so {a=1, b=null} gives "a=1&b=".
	 */
	public static Map<String, Object> invokeHTTP(String code, Map<String, String> params, int connectTimeout, int readTimeout) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(code, connectTimeout, readTimeout, "application/x-www-form-urlencoded;charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/**
	 * Returns null instead of throwing when connecting, the status or reading fails; the failure
	 * is only logged.
	 */
	public static Map<String, Object> invoke(String code, Map<String, String> params, int connectTimeout, int readTimeout) {
		try {
			return invokeHTTP(code, params, connectTimeout, readTimeout);
		} catch (IOException e) {
			LogUtil.i(TAG, code + " failed: " + e);
			return null;
		}
	}

	public static Map<String, Object> post(String code, Map<String, String> params, Map<String, File> files) throws IOException {
		HttpURLConnection conn = open(code, 30000, 30000, "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		// Each part starts with "--" plus the boundary and ends with CRLF; plain fields carry only
		// a name.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + entry.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The file bytes are streamed unchanged after the part header; the stream is closed
			// even if copying fails.
			InputStream in = new FileInputStream(entry.getValue());
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The boundary followed by "--" closes the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String code, int connectTimeout, int readTimeout, String contentType) throws IOException {
		URL url = new URL(APIConstant.mcaUrl() + code + APIConstant.API_WEB_IMPL_DOM);
		LogUtil.i(TAG, "request " + url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> read(HttpURLConnection conn) throws IOException {
		// Any status other than 200 becomes an IOException carrying the code, after the connection
		// is closed.
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + status);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		conn.disconnect();
		// Gson parses into Object, so a JSON object becomes a Map whose numbers come back as
		// Double.
		return (Map<String, Object>) new Gson().fromJson(body.toString("UTF-8"), Object.class);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}

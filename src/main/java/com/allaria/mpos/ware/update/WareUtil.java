/*
 * Helps firmware updates: getVerNo reduces a version to its digits, compareVersion decides whether
 * the server's digits are newer, and dowmFile downloads the file on a new thread and reports the
 * outcome through a Handler.
 */
package com.allaria.mpos.ware.update;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 固件升级工具: 版本号比较, 下载固件文件
 */
public class WareUtil {

	/**
	 * 版本号只保留数字, 如 "V1.02.003" 为 "102003"
	 */
	public static String getVerNo(String version) {
		return version == null ? "" : version.replaceAll("[^0-9]", "");
	}

	/**
	 * 服务器版本比当前版本新时返回true
	 */
	public static boolean compareVersion(String current, String server) {
		int length = Math.max(current.length(), server.length());
		// Left-padding with zeros makes string order match numeric order: current "102003" against
		// server "1030" becomes "102003" against "001030", so the server is not newer.
		String a = String.format("%" + length + "s", current).replace(' ', '0');
		String b = String.format("%" + length + "s", server).replace(' ', '0');
		return b.compareTo(a) > 0;
	}

	/**
	 * 下载文件到path: 成功时发送 what=1, obj=文件路径; 失败时 what=2, obj=原因
	 */
	public static void dowmFile(final String url, final String path, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					File file = new File(path);
					// Creates missing parent folders so the output stream can open.
					file.getParentFile().mkdirs();
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					out = null;
					in.close();
					// Sent from the download thread; the handler processes it on its own looper.
					handler.obtainMessage(1, path).sendToTarget();
				} catch (Exception e) {
					// out is non-null only when the file was opened and the copy did not finish,
					// so only a partial file is deleted.
					if (out != null) {
						try {
							out.close();
						} catch (Exception ignored) {
						}
						new File(path).delete();
					}
					handler.obtainMessage(2, "固件下载失败: " + e.getMessage()).sendToTarget();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}

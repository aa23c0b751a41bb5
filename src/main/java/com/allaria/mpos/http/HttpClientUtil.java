/*
 * Posts form parameters with HttpURLConnection and reads replies made of '&'-separated key=value
 * text. sendAndRecv turns such a string into a map and hands it to sendAndRecvMap. sendAndRecvMap
 * writes the body that ParamsBody.getBody builds from the map and returns the text that
 * ParamsBody.getResult reads from the response. getValue picks one key out of a reply string.
 */
package com.allaria.mpos.http;

import android.util.Log;

import com.allaria.mpos.base.ParamsBody;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpClientUtil {
	
	/**
	 * 发送，并接收Map参数
	 * @param urlpath
	 * @param params
	 * @param charsert
	 * @return
	 */
	public static String sendAndRecvMap(String urlpath, Map<String, String> params, String charsert) {
		// Stays "" when any step throws, because the exception is only printed, so callers get ""
		// for a failed request instead of an exception.
		String result = "";
		HttpURLConnection urlget = null;
		
		try {
			URL url = new URL(urlpath);
			urlget =  (HttpURLConnection) url.openConnection();
			// Only the read timeout is set here, at 20 seconds; no connect timeout is set.
			urlget.setReadTimeout(20*1000);
			urlget.setDoInput(true);
			urlget.setDoOutput(true);
			urlget.setUseCaches(false);
			urlget.setRequestMethod("POST");
			urlget.setRequestProperty("connection", "keep-alive");
			urlget.setRequestProperty("Charsert", "UTF-8");
			String retStr = ParamsBody.getBody(params);

			OutputStream os = urlget.getOutputStream();
			try {
				os.write(retStr.getBytes());
				os.flush();
			} finally {
				// The output stream is closed before the response is read, and the finally block
				// closes it even when the write fails.
				os.close();
			}
			InputStream is = urlget.getInputStream();
			try {
				result = ParamsBody.getResult(is);
			} finally {
				is.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (urlget != null) {
				urlget.disconnect();
			}
		}

		Log.d("http", result);
		return result;
	}
	
	/**
	 * 发送，并接收字符串(能对应的字符串)
	 * @param urlpath
	 * @param buf
	 * @param charsert 00 GBK 01 GB2312 02 UTF-8
	 * @return
	 */
	public static String sendAndRecv(String urlpath, String buf, String charsert) {
		
		String[] params = buf.split("&");
		
		String keys = null;
		String values = null;
		int index = -1;
		String charType = "UTF-8";
		Map<String, String> sn = new HashMap<String, String>();
		// Maps the code to a charset name: "00" gives GBK and "01" gives GB2312; "02", null or any
		// other code keeps UTF-8.
		if("00".equals(charsert))
			charType = "GBK";
		else if("01".equals(charsert))
			charType = "GB2312";
		else if("02".equals(charsert))
			charType = "UTF-8";
		
		for (String s : params) {
			// Splits only at the first '=', so "a=1&b=x=y&c" gives a→1 and b→x=y, and drops c; a
			// repeated key keeps its last value.
			index = s.indexOf('=');
			if (index != -1) {
				keys = s.substring(0, index);
				values = s.substring(index+1);
				sn.put(keys, values);
			}
		}
		
		return sendAndRecvMap(urlpath, sn, charType);
	}
	
	public static String getValue(String respMsg, String name){
		String[] resArr = respMsg.split("&");
		int i = 0;
		String data = "";
		String nm = "";
		String val = "";
		Map<String,String> resMap    = new HashMap<String, String>();
		for(i = 0; i < resArr.length;i++){
			data = resArr[i];
			int index=data.indexOf("=");
			// skip entries without a key/value separator
			if (index == -1) continue;
			nm = data.substring(0, index);
			val = data.substring(index + 1);
			
			resMap.put(nm, val);
		}
		
		// A missing key gives "" instead of null; a key written as "k=" also gives "".
		if(resMap.get(name) == null){
			return "";
		}else{
			return resMap.get(name);
		}
	}
}

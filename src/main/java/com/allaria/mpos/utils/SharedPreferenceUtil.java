/*
 * Keeps three independent settings, each in its own private preference file: a current city
 * string, a playing flag and an image-loading flag. Each setter commits synchronously, and each
 * getter supplies a default when nothing has been saved.
 */
package com.allaria.mpos.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	public static String getSharedPreferenceCity(Context context) {
		SharedPreferences sPreferences = context.getSharedPreferences("city", Context.MODE_PRIVATE);
		// The key spelling correntCity must match the setter below, and the fixed default string
		// is returned until a city has been saved.
		String cityString = sPreferences.getString("correntCity", "大同市");
		return cityString;
	}

	public static void setSharedPreferenceCity(Context context, String currentCity) {
		SharedPreferences spPreferences =context.getSharedPreferences("city", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spPreferences.edit();
		editor.putString("correntCity", currentCity);
		editor.commit();
	}
	
	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
	 */
	public static void setSharedPreferenceIsPlaying(Context context,Boolean isPlaying){
		SharedPreferences spPreferences =context.getSharedPreferences("isPlaying", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spPreferences.edit();
		editor.putBoolean("isPlaying", isPlaying);
		editor.commit();
	}

	public static boolean getSharedPreferenceIsPlaying(Context context) {
		SharedPreferences sPreferences = context.getSharedPreferences("isPlaying", Context.MODE_PRIVATE);
		boolean isPlaying = sPreferences.getBoolean("isPlaying", false);
		return isPlaying;
	}
	
	
	/**
	 * 保存设置
	 * @param context 接收上下文
	 * @param value 是否加载图片，true=加载，false=不加载
	 */
	public static void saveIsLodingImg(Context context, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("LodingImg",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("LodingImg", value).commit();
	}
	
	/**
	 * 获取设置
	 * @param context 接收上下文
	 * @return 是否加载图片，true=加载
	 */
	public static boolean getIsLodingImg(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LodingImg",
				Context.MODE_PRIVATE);
		// Defaults to true, so images load until false has been saved.
		return sp.getBoolean("LodingImg", true);
	}
}

/*
 * Gives the app's folder paths under APIConstant.NATIVELOCAL and whether external storage is
 * mounted.
 */
package com.allaria.mpos.utils;

import android.os.Environment;

import com.allaria.mpos.data.constant.APIConstant;

/**
 * 文件工具: 外部存储是否可用, 按类型取应用的文件夹
 */
public class FileUtils {
	public static final int TYPE_LOG = 4;

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * TYPE_LOG gives NATIVELOCAL plus "/log"; every other type gives NATIVELOCAL itself.
	 */
	public static String getPathByType(int type) {
		return APIConstant.NATIVELOCAL + (type == TYPE_LOG ? "/log" : "");
	}
}

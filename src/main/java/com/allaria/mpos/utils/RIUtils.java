/*
 * Keeps the app's package name and Resources in static fields; initParams must run before they are
 * read.
 */
package com.allaria.mpos.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源工具: 保存应用的包名和资源, 启动时由ApplicationEx初始化
 */
public class RIUtils {
	private static String packageName;
	private static Resources resources;

	public static void initParams(Context context) {
		packageName = context.getPackageName();
		resources = context.getResources();
	}
}

/*
 * Holds the application Context, not the caller's, so no Activity is kept alive.
 */
package com.allaria.mpos.utils;

import android.content.Context;

/**
 * 全局资源: 保存应用的Context, 启动时由ApplicationEx初始化
 */
public class Res {
	private static Context context;

	public static void init(Context context) {
		Res.context = context.getApplicationContext();
	}
}

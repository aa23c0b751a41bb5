/*
 * Compile-time constants: a debug switch set true and a starting serial number of zero.
 */
package com.allaria.mpos.utils;

public class AppConfig {
	/**
	 * 正式版本时最好关闭调试消息
	 */
	public static final boolean DEBUG = true;
	
	/**
	 * 流水号初始值
	 */
	public static final int CSEQ_NO_11_INITIALIZATION = 0;
}

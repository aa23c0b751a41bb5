/*
 * Gives CommonUtil's root file path; both branches return the same value whether or not an SD card
 * is present.
 */
package com.allaria.mpos.utils;

/**
 * 文件与文件路径管理
 */
public class FileManager {

	/**
	 * 获取可用的SD卡路径
	 * 
	 * @see CommonUtil#getRootFilePath()
	 */
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath();
		} else {
			return CommonUtil.getRootFilePath();
		}
	}

}

package com.allaria.mpos.utils;

import java.io.File;

/**
 * The apk file UpdateApkService downloads, named by the download's timestamp; DownLoadBroadcastReceiver installs it.
 */
public class ApkFileHolder {
	public static String timestampId = "";
	public static File apkFile;

	public static void setTimestampId(String id) {
		timestampId = id;
	}
}

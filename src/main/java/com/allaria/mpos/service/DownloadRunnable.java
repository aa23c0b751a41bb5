/*
 * Downloads the update apk into a cache-folder file named from ApkFileHolder.timestampId. It
 * records that file in ApkFileHolder.apkFile for DownloadHandler and the installer to find. It
 * then sends the caller's Message with what set to complete or fail.
 */
package com.allaria.mpos.service;

import android.os.Message;

import com.allaria.mpos.data.constant.APIConstant;
import com.allaria.mpos.utils.ApkFileHolder;

import java.io.File;

/**
 * Downloads APIConstant.API_UPDATE_APK_URL into the cache folder and reports the outcome to the handler.
 */
public class DownloadRunnable implements Runnable {
	private UpdateApkService service;
	private Message msg;
	private DownloadHandler handler;

	public DownloadRunnable(UpdateApkService service, Message msg, DownloadHandler handler) {
		this.service = service;
		this.msg = msg;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The file is recorded before the download so that the handler can read its path even if
		// downloading fails.
		ApkFileHolder.apkFile = new File(service.getCacheDir(), ApkFileHolder.timestampId + ".apk");
		try {
			service.downloadApk(APIConstant.API_UPDATE_APK_URL, ApkFileHolder.apkFile.getPath());
			msg.what = DownloadHandler.DOWNLOAD_COMPLETE;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = DownloadHandler.DOWNLOAD_FAIL;
		}
		handler.sendMessage(msg);
	}
}

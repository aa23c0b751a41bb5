/*
 * Runs on the main looper and takes DownloadRunnable's outcome. In every case it first clears the
 * service's progress notification and finally stops the service. On success it broadcasts the
 * install action with the apk path to this package; otherwise it shows a "download failed" toast.
 */
package com.allaria.mpos.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.allaria.mpos.utils.ApkFileHolder;

/**
 * On the main thread: a finished download is handed to DownLoadBroadcastReceiver for installing; then the service stops.
 */
public class DownloadHandler extends Handler {
	public static final int DOWNLOAD_COMPLETE = 1;
	public static final int DOWNLOAD_FAIL = 2;
	private UpdateApkService service;

	public DownloadHandler(UpdateApkService service) {
		// The main looper lets the Toast and broadcast run on the UI thread, whatever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.notificationManager.cancel(service.notificationId);
		if (msg.what == DOWNLOAD_COMPLETE) {
			Intent intent = new Intent("com.pritetec.mpos.DOWN_INSTALL");
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(service.getPackageName());
			// Depends on DownloadRunnable having set ApkFileHolder.apkFile before sending the
			// message.
			intent.putExtra("FILE_PATH", ApkFileHolder.apkFile.getPath());
			service.sendBroadcast(intent);
		} else {
			Toast.makeText(service, "下载失败", Toast.LENGTH_SHORT).show();
		}
		service.stopSelf();
	}
}

/*
 * Downloads an update package in the background while showing its progress in a custom
 * notification. Each start command stamps a millisecond timestamp id, publishes it through the
 * static taskId and ApkFileHolder, posts the notification, then hands a fresh Message and
 * DownloadHandler to a DownloadRunnable on a new thread. downloadApk streams an HTTP response into
 * a file and redraws the same notification's RemoteViews as bytes arrive, so showNotification must
 * have run first to set notificationManager, notification and notificationView.
 */
package com.allaria.mpos.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.allaria.mpos.ui.activity.AboutUsActivity;
import com.allaria.mpos.utils.ApkFileHolder;
import com.cybelor.welnovio.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class UpdateApkService extends Service {
	String timestampId;
	/**
	 * Static and overwritten on every start, so it holds only the newest timestamp id, or ""
	 * before the first start.
	 */
	public static String taskId = "";
	Intent targetIntent;
	PendingIntent pendingIntent;
	NotificationManager notificationManager;
	Notification notification;
	RemoteViews notificationView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Decimal string of the current epoch milliseconds, used as the id for this download.
		timestampId = new Date().getTime() + "";
		taskId = timestampId;
		ApkFileHolder.setTimestampId(timestampId);
		showNotification();
		startDownload();

		// If the system kills the process, the service is not recreated unless new start intents
		// are pending.
		return Service.START_NOT_STICKY;
	}

	public void startDownload() {
		final DownloadHandler mHandler = new DownloadHandler(this);

		final Message msg = new Message();

		new Thread(new DownloadRunnable(this, msg, mHandler)).start();
	}

	/**
	 * A fixed id of 0, so every notify call replaces the same notification rather than adding a
	 * new one.
	 */
	int notificationId = 0;

	public void showNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name), System.currentTimeMillis());
		// Plain assignment replaces any other flags; FLAG_INSISTENT repeats the notification sound
		// until it is cancelled or opened.
		notification.flags = Notification.FLAG_INSISTENT;
		notificationView = new RemoteViews(getPackageName(), R.layout.notification_item);
		notificationView.setTextViewText(R.id.notificationTitle, getString(R.string.DIALOG_PROGRESS_DOWNLOAD_MSG));
		notificationView.setTextViewText(R.id.notificationPercent, "0%");
		notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = notificationView;
		targetIntent = new Intent(this, AboutUsActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(notificationId, notification);
	}

	public long downloadApk(String apkUrl, String downloadPath) throws Exception {
		int downloadCount = 0;
		URL url = new URL(apkUrl);
		HttpURLConnection httpConn = null;
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setConnectTimeout(10 * 1000);
		httpConn.setReadTimeout(10 * 1000);
		// This is -1 when the server sends no length; then fileSize > 0 fails and only the first
		// 5% step is ever shown.
		int fileSize = httpConn.getContentLength();
		// Only 404 is turned into an exception here; other error codes surface when getInputStream
		// is called.
		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
			throw new Exception("fail!");
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = httpConn.getInputStream();
			// false truncates any existing file at downloadPath instead of appending.
			fos = new FileOutputStream(downloadPath, false);
			byte buffer[] = new byte[1024];
			int currentProgress = 0;
			int readsize = 0;
			while ((readsize = is.read(buffer)) != -1) {

				fos.write(buffer, 0, readsize);
				downloadCount += readsize;
				// update the notification in 5% steps
				if (currentProgress == 0 || (fileSize > 0 && (long) downloadCount * 100 / fileSize - 5 >= currentProgress)) {
					currentProgress = currentProgress + 5;

					notificationView.setTextViewText(R.id.notificationPercent, currentProgress + "%");
					notificationView.setProgressBar(R.id.notificationProgress, 100, currentProgress, false);
					notificationManager.notify(notificationId, notification);
				}
			}
		} finally {
			// The nested finally blocks make the stream close, the file close and the disconnect
			// each run even if an earlier close throws.
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} finally {
					if (httpConn != null) {
						httpConn.disconnect();
					}
				}
			}
		}
		// The count is kept as an int, so totals over 2^31-1 bytes overflow before widening to
		// long.
		return downloadCount;
	}
}

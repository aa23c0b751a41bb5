/*
 * Handles JPush broadcasts: received custom messages are ignored. When the user opens a
 * notification, it starts the login screen unless this app is already in front, then shows an
 * overlay dialog with the notification's title and alert text. A new dialog is built for every
 * opened notification.
 */
package com.allaria.mpos.broadcast;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import com.allaria.mpos.ui.activity.LoginActivity;
import com.cybelor.welnovio.R;

public class PushMessageBC extends BroadcastReceiver {

	private AlertDialog.Builder adb;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 这里不作处理
			intent.getExtras();
		
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED
				.equals(intent.getAction())) {

			//通过点击 通知栏的 推送信息，弹出对话框
			Bundle bu = intent.getExtras();
		
			
			
			String title = bu
					.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String message = bu.getString(JPushInterface.EXTRA_ALERT);
			
			//通知到登入界面
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the front one; an empty list leaves cn null, which is
			// treated as this app not being in front.
			List<RunningTaskInfo> rti = am.getRunningTasks(1);
			ComponentName cn = rti.isEmpty() ? null : rti.get(0).topActivity;
			
			Intent in = new Intent(context, LoginActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			// Login is launched only when another package or no task is in front; if this app is
			// already in front, only the dialog appears.
			if (cn == null
					|| !cn.getPackageName().equals(context.getPackageName())) {
				context.startActivity(in);

			}

			adb = new AlertDialog.Builder(context);
			AlertDialog ad =adb.create();

			Window window = ad.getWindow();
			// The overlay window type depends on API level: TYPE_APPLICATION_OVERLAY from Android
			// O on, TYPE_SYSTEM_ALERT before; if the window cannot be added, show() throws
			// BadTokenException and the dialog is skipped.
			window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			try {
				ad.show();
			} catch (WindowManager.BadTokenException e) {
				return;
			}
			
			// The custom layout is set after show() so that the dialog's own content, installed
			// when it is shown, does not replace it.
			window.setContentView(R.layout.umeng_fb_new_reply_alert_dialog);

			TextView titletv = (TextView) window.findViewById(R.id.tv_dialog_title);
			TextView messagetv = (TextView) window.findViewById(R.id.tv_dialog_message);

			titletv.setText(title);
			messagetv.setText(message);
		}

	}

}

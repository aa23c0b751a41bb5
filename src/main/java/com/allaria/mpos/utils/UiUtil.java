package com.allaria.mpos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The app's standard dialogs: a message with one confirming button, a progress dialog, a toast.
 */
public class UiUtil {

	/**
	 * Shows title and message with the given icon and one "确定" button that runs listener. The
	 * dialog can't be dismissed otherwise. Nothing is shown for a screen that is finishing.
	 */
	public static AlertDialog showDialog(Activity activity, String title, String message, int icon,
			DialogInterface.OnClickListener listener) {
		if (activity.isFinishing()) {
			return null;
		}
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setIcon(icon)
				.setPositiveButton("确定", listener).setCancelable(false).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

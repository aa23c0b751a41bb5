/*
 * On cancel, finishes the stored context if it is an Activity, so cancelling the loading dialog
 * also closes its host screen. Non-activity contexts are left untouched.
 */
package com.pritetec.mpos.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class LoadingDialog$2 implements DialogInterface.OnCancelListener {

	final LoadingDialog dialog;

	private final Context context;



	LoadingDialog$2(LoadingDialog loadingdialog,Context context) {
		dialog = loadingdialog;
		this.context = context;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}

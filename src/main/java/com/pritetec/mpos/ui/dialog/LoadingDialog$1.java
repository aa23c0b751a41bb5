/*
 * Cancel listener that finishes the stored context when that context is an Activity. Backing out
 * of the loading dialog therefore also closes the screen under it. Any other kind of context is
 * left alone.
 */
package com.pritetec.mpos.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class LoadingDialog$1 implements DialogInterface.OnCancelListener {

	final LoadingDialog dialog;

	private final Context context;


	LoadingDialog$1(LoadingDialog loadingdialog,Context context) {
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

/*
 * Confirming the error dialog marks the transaction finished, so later card events take the
 * timeout path, and closes NewLandProcessing.
 */
package com.allaria.mpos.ui.activity;

import android.content.DialogInterface;

/**
 * 错误提示确定: 结束交易
 */
public class ErrorDialogListener implements DialogInterface.OnClickListener {
	private final NewLandProcessing activity;

	public ErrorDialogListener(NewLandProcessing activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finished = true;
		activity.finish();
	}
}

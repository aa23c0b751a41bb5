/*
 * Cancelling the PIN dialog marks the transaction finished, so later card events take the timeout
 * path, and closes NewLandProcessing without sending anything.
 */
package com.allaria.mpos.ui.activity;

import android.content.DialogInterface;

/**
 * 密码输入取消: 结束交易
 */
public class NegativeClickListener implements DialogInterface.OnClickListener {
	private final NewLandProcessing activity;

	public NegativeClickListener(NewLandProcessing activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finished = true;
		activity.finish();
	}
}

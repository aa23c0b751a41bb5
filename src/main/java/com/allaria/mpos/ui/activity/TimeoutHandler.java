/*
 * Shows the "swipe timed out" error dialog. CardReaderListener posts here when opening the reader
 * fails or the transaction has already ended.
 */
package com.allaria.mpos.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 读卡超时: 提示后结束交易
 */
public class TimeoutHandler extends Handler {
	private final NewLandProcessing activity;

	public TimeoutHandler(NewLandProcessing activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.showErrorDialog("刷卡超时");
	}
}

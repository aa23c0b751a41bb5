/*
 * Marks the transaction finished and replaces NewLandProcessing with SignatureResultActivity,
 * passing KEY true and the code from msg.obj as KEY1.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 消费成功: 转到交易结果页
 */
public class SuccessHandler extends Handler {
	private final NewLandProcessing activity;

	public SuccessHandler(NewLandProcessing activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.finished = true;
		activity.startActivityCloseMine(new Intent(activity, SignatureResultActivity.class).putExtra("KEY", true).putExtra("KEY1", (Integer) msg.obj));
	}
}

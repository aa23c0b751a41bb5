/*
 * Marks the transaction finished and replaces NewLandProcessing with ResultActivity, passing the
 * failure code from msg.obj as KEY.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 消费失败: 转到失败结果页, 带上错误类型
 */
public class FailHandler extends Handler {
	private final NewLandProcessing activity;

	public FailHandler(NewLandProcessing activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.finished = true;
		activity.startActivityCloseMine(new Intent(activity, ResultActivity.class).putExtra("KEY", (Integer) msg.obj));
	}
}

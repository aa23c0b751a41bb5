package com.allaria.mpos.base;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮: 关闭所在的界面
 */
public class BackClickListener implements View.OnClickListener {
	private Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

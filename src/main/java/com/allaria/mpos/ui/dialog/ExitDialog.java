/*
 * Asks the user to confirm leaving the app. confirm finishes with RESULT_CONFIRM, while cancel or
 * the back key finish without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.allaria.mpos.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ExitDialog extends Activity {
	/**
	 * The value equals Activity.RESULT_FIRST_USER, so it cannot clash with RESULT_OK or
	 * RESULT_CANCELED.
	 */
	public final static int RESULT_CONFIRM = 1;

	@ViewInject(id = R.id.confirm, click = "confirm")
	TextView mConfirm;
	@ViewInject(id = R.id.cancel, click = "cancel")
	TextView mCancel;

	public void confirm(View view) {
		Intent data = new Intent();
		setResult(RESULT_CONFIRM, data);
		finish();
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);

		TextView text = (TextView) this.findViewById(R.id.textView);
		text.setText("      你确定要退出程序吗？      ");
	}
}

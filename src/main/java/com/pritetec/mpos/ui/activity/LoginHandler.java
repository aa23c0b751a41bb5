/*
 * Shows a dialog with a custom layout whose title and text come from the "title" and "con" strings
 * of each message's Bundle. The dialog is kept in the activity's ad field, and its OK button
 * dismisses it.
 */
package com.pritetec.mpos.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pritetec.mpos.R;

/**
 * 登录页提示框
 */
class LoginHandler extends Handler {
	LoginActivity activity;
	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();
		String con = b.getString("con");
		String title = b.getString("title");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		activity.ad = builder.create();
		final AlertDialog dialog = activity.ad;
		// The custom layout is set only after show(), replacing the builder's default content, and
		// the views are then looked up in that layout.
		activity.ad.show();
		// 设置自定义控件
		Window window = activity.ad.getWindow();
		window.setContentView(R.layout.service_alterdialog);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView tv_con = (TextView) window.findViewById(R.id.tv_con);
		tv_con.setText(con);
		// 确认按钮关闭提示框
		Button btn = (Button) window.findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}

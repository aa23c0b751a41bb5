/*
 * Shows a one-line message chosen by the OPER_FLG string extra, and returns RESULT_OK when the
 * confirm view is tapped. Flag "3" shows the caller's OPER_MSG text instead of a fixed message.
 */
package com.pritetec.mpos.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.data.entity.ActivityList;

/**
 * 找回密码
 */
public class FindPswDialog extends Activity {

	private TextView tv_Toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_findpsw);
		ActivityList.activityList.add(this);

		tv_Toast = (TextView)findViewById(R.id.dialog_title_txt);
		String oper_flg = getIntent().getStringExtra("OPER_FLG");
		// Callers must always set OPER_FLG, because a switch on a null String throws
		// NullPointerException. Values other than "0" to "3" keep the layout's title text.
		switch (oper_flg){
			case "0":
				tv_Toast.setText("重置密码成功");
				break;
			case "1":
				tv_Toast.setText("注册成功！");
				break;
			case "2":
				tv_Toast.setText("已成功提交系统审核，请您耐心等待！");
				break;
			case "3":
				String oper_msg = getIntent().getStringExtra("OPER_MSG");
				tv_Toast.setText(oper_msg);

		}

		findViewById(R.id.dialog_confirm_txt).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();

			}
		});
	}
}

/*
 * Reuses the exit dialog layout as a prompt to change an initial password, hiding the change-pass
 * row and relabelling the confirm button. Confirm opens ModifyPswActivity, any other click opens
 * MainHomeFace, and both close this screen.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.cybelor.welnovio.R;

public class ChangePass extends com.allaria.mpos.base.BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		ActivityList.activityList.add(this);
		TextView title = (TextView) findViewById(R.id.title);
		TextView con = (TextView) findViewById(R.id.textView);
		LinearLayout ll = (LinearLayout) findViewById(R.id.whlchangepass);
		ll.setVisibility(View.GONE);
		con.setText("密码为初始密码，安全度太低");
		title.setText("建议修改密码");
		con.setTextColor(0xff5d9cec);
		TextView yes = (TextView) findViewById(R.id.confirm);
		TextView no = (TextView) findViewById(R.id.cancel);
		yes.setText("修改");
		yes.setOnClickListener(this);

		no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			goNext(ModifyPswActivity.class, true);
			finish();
		} else {
			goNext(MainHomeFace.class, true);
			finish();
		}

	}
}

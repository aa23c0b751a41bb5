/*
 * Shows a one-line outcome message chosen by the OPER_FLG string extra, and returns RESULT_OK when
 * its confirm button is pressed.
 */
package com.allaria.mpos.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.cybelor.welnovio.R;

public class FindPswDialog extends Activity{
	private TextView tv_Toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpswok);
		ActivityList.activityList.add(this);
		
		tv_Toast = (TextView)this.findViewById(R.id.title);
		// OPER_FLG must be present, because switching on a null String throws
		// NullPointerException. Values other than "0" to "3" leave the title as laid out, and "3"
		// shows the caller's OPER_MSG text.
		String str=getIntent().getStringExtra("OPER_FLG");
		switch(str){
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
			String content = getIntent().getStringExtra("OPER_MSG");
			tv_Toast.setText(content);
			break;
		}
		  
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
			
		});
	}
}

/*
 * Shows a title and body taken from intent extras. DIALOG_TYPE 1 sets the refusal-reason title and
 * shows DIALOG_MSG as the body, and any other type keeps the layout text. onCancel and onConfirm
 * both just finish the activity.
 */
package com.pritetec.mpos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritetec.mpos.R;

/**
 * 提示信息
 */
public class ToastInfoDialog extends Activity{

	private TextView tv_title;
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_toast_info);
		setView();
	}

	private void setView(){
		tv_title = (TextView) findViewById(R.id.dialog_title_txt);
		tv_content = (TextView) findViewById(R.id.tv_duty);
		// getExtras returns null when the intent carries no extras, so callers must always put
		// DIALOG_TYPE. A missing int key reads as 0 and matches no case.
		Bundle extras = getIntent().getExtras();
		int type = extras.getInt("DIALOG_TYPE");
		switch(type){
			case 1:
				String msg = extras.getString("DIALOG_MSG");
				tv_title.setText("拒绝原因");
				tv_content.setText(msg);
				break;
		}
	}

	public void onCancel(View v){
		finish();
	}
	public void onConfirm(View v){
		finish();
	}
}

/*
 * Displays a title and a message taken from the launching intent; both buttons simply close the
 * screen.
 */
package com.allaria.mpos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybelor.welnovio.R;

public class ToastInfoDialog extends Activity {
	private TextView tv_title;
	private TextView tv_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_toast_info);
		setView();
	}
	
	private void setView() {
		
		tv_title = (TextView) findViewById(R.id.title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, since bundle is used directly. Only type 1 is handled, and
		// a missing key reads as 0, which leaves the layout text.
		int type = bundle.getInt("DIALOG_TYPE");
		switch (type) {
		case 1:
			String dialog_msg = bundle.getString("DIALOG_MSG");
			tv_title.setText("拒绝原因");
			tv_content.setText(dialog_msg);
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

/*
 * Asks the user to confirm leaving. Confirm returns RESULT_CONFIRM with an empty intent to a
 * caller that started this screen for a result. Cancel finishes with the default RESULT_CANCELED.
 * Both handlers are wired by the afinal click attributes once initInjectedView runs in onCreate.
 */
package com.pritetec.mpos.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.data.entity.ActivityList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ExitDialog extends Activity {
	public static final int RESULT_CONFIRM = 1;
	@ViewInject(id=R.id.dialog_cancel_txt,click = "cancel")
	TextView mCancel;
	@ViewInject(id=R.id.dialog_confirm_txt,click = "confirm")
	TextView mConfirm;
	
	public void confirm(View view){
		setResult(RESULT_CONFIRM, new Intent());
		finish();
	}
	public void cancel(View view){
		finish();
	}
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
	}
}

/*
 * Activity that, as soon as it is created, shows a dialog asking to email the crash cause, with 发送
 * and 取消 buttons handled by SendClickListener and CancelClickListener, each given this activity.
 */
package com.allaria.mpos.homeface;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class EmailSend extends Activity {
	Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("程序崩溃，请把崩溃原因邮件发给我，我会改进");
		builder.setPositiveButton("发送", new  SendClickListener(this));
		builder.setNegativeButton("取消",  new CancelClickListener(this));
		builder.create().show();
	}
}

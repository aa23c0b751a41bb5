/*
 * Opens a dialog asking the user to send a crash report by email. "Send" builds an ACTION_SEND
 * intent with a fixed subject, body and recipient, attaches the File passed in the "email" extra,
 * and opens a chooser. "Cancel" finishes the activity.
 */
package com.allaria.mpos.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class
EmailSend extends Activity {
	Activity me;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// me keeps the activity reachable from the anonymous cancel listener.
		me=this;
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		adb.setMessage("程序崩溃，请把崩溃原因邮件发给我，我会改进");
		adb.setPositiveButton("发送", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which){
				File file=(File) getIntent().getSerializableExtra("email");
				Intent email = new Intent(Intent.ACTION_SEND);
				//附件  
				email.setType("application/octet-stream");
				//正文  
				email.putExtra(Intent.EXTRA_TEXT, "信托付崩溃原因");
				//主题
				email.putExtra(Intent.EXTRA_SUBJECT, "信托付停止运行");
				//定制发送到哪个邮件地址  
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-report@mail.example"});
				email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(Intent.createChooser(email, "选择发送方式")) ;		
				}
			
		});
		adb.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which){
				// Only the cancel path finishes the activity; after a send the chooser opens on
				// top of it.
				me.finish();
			}
		});
		adb.create().show();
		
	}

}

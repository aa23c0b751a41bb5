/*
 * On a broadcast whose action equals f.g, reads a title and a message from the extras under f.o
 * and f.s. If the app is not the top task, it brings up LoginActivity. It then shows the pair in a
 * system-level dialog built from the activit_notice_dialog layout.
 */
package com.pritetec.mpos.broadcast;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import cn.jpush.android.a.f;

import com.pritetec.mpos.R;
import com.pritetec.mpos.ui.activity.LoginActivity;

public class PushMessageBC extends BroadcastReceiver {
    /**
     * A new builder replaces this field on each such broadcast.
     */
    private AlertDialog.Builder dialogBuilder;  

	@Override
	public void onReceive(Context context, Intent intent) { 
		if(f.e.equals(intent.getAction())){
			Bundle data=intent.getExtras();
		}else if (f.g.equals(intent.getAction())) { 
			 Bundle bundle = intent.getExtras(); 
			 String title = bundle.getString(f.o);
			 String msg = bundle.getString(f.s); 
			            
			 ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			 List<RunningTaskInfo> tasks = manager.getRunningTasks(1);
			 // Only the top task is fetched; an empty list counts as the app not being in front.
			 ComponentName component = tasks.isEmpty() ? null : tasks.get(0).topActivity; 
			            
			 Intent intent6 = new Intent(context, LoginActivity.class);
			 // NEW_TASK is needed when starting from a receiver. CLEAR_TOP drops any activities
			 // above an existing LoginActivity.
			 intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  |  Intent.FLAG_ACTIVITY_NEW_TASK);           
			
			 if (component==null||!component.getPackageName().equals(context.getPackageName())) { 
				 context.startActivity(intent6);           
				      
			 }
			   	
    			 
    			 dialogBuilder = new AlertDialog.Builder(context);
				 AlertDialog alertDialog = dialogBuilder.create();
				 Window window = alertDialog.getWindow();  
				 // An overlay window type lets the dialog show without an activity token. Android
				 // O and later require TYPE_APPLICATION_OVERLAY.
				 window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						 : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				 try {
					 // Without overlay permission, show throws BadTokenException and the message
					 // is dropped.
					 alertDialog.show();
				 } catch (WindowManager.BadTokenException e) {
					 return;
				 }
				 // The layout is set after show, which replaces the dialog's default content, so
				 // the findViewById calls must follow it.
				 window.setContentView(R.layout.activit_notice_dialog);	          		              
				 TextView titleTextView1 = (TextView)window. findViewById(R.id.title);            
				 TextView msgTextView =  (TextView)window. findViewById(R.id.msg);
				 titleTextView1.setText(title);            
				 msgTextView.setText(msg); 
			 
		} 
	}
}

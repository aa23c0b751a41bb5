/*
 * On the com.pritetec.mpos.DOWN_INSTALL broadcast, opens the system package installer on the file
 * held in ApkFileHolder.apkFile.
 */
package com.allaria.mpos.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.allaria.mpos.utils.ApkFileHolder;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) { 
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (action.equals("com.pritetec.mpos.DOWN_INSTALL")){
			final String fileName = bundle.getString("FILE_PATH");
			Uri uri= Uri.fromFile(ApkFileHolder.apkFile);
			Intent it = new Intent(Intent.ACTION_VIEW);//点击通知后的动作，打开文件
			it.setDataAndType(uri, "application/vnd.android.package-archive");
			// This flag is required because a receiver's context is not an activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);//开始安装
			
		}
	}
}

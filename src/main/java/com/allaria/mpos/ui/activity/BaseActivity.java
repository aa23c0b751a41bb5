/*
 * Base for screens that share POS state and close one another by broadcast. onCreate and onResume
 * copy the shared POSData and manager from static fields, and onResume registers the receiver for
 * an action named after the package. closeActivity sends that action, and each registered activity
 * finishes or stays open according to the sent sign and its own finishConfig. onDestroy dismisses
 * the alert and progress dialogs, unregisters the receiver and cancels the async task.
 */
package com.allaria.mpos.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.pos.POSData;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseActivity extends Activity {

	public POSData mPOSData;
	public BaseSocketCtrl.MyAsyncTask mMyAsyncTask;
	protected ProgressDialog mProgress;

	/**
	 * When true, an "other" close broadcast leaves this activity open; only an "all" broadcast
	 * finishes it.
	 */
	protected boolean finishConfig;

	public AlertDialog tDialog;

	protected PaxXinTuoPayManager manager;

	public boolean isRunning = false;

	public ArrayList<Bitmap> bitmapall = new ArrayList<Bitmap>();

	protected Context context = null;
	protected android.os.Bundle paras = null;
	protected Intent intent = null;
	public static final String KEY = "KEY";
	public static final String KEY1 = "KEY1";
	/**
	 * Stops the receiver from being registered a second time when onResume runs again after a
	 * pause; onDestroy unregisters only when this is set.
	 */
	private boolean broadcastRegistered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		Log.d("apkba",""+ApplicationEx.mPOSData);
		mPOSData = ApplicationEx.mPOSData;
		Log.d("apkba",""+mPOSData);
		manager = PluginMainActivity.manager;
		context = this;
		intent = getIntent();
		paras = intent.getExtras();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so any value newly stored in these static fields while paused is
		// picked up.
		mPOSData = ApplicationEx.mPOSData;
		manager = PluginMainActivity.manager;
		isRunning = true;
		IntentFilter filter = new IntentFilter();
		if (!broadcastRegistered && broadcastReceiver != null) {
			filter.addAction(getPackageName());
			registerReceiver(broadcastReceiver, filter);
			broadcastRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;

		if (tDialog != null) {
			tDialog.dismiss();
		}
		closeProgress();
		if (null != broadcastReceiver && broadcastRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
		if (null != mMyAsyncTask) {
			mMyAsyncTask.cancel(true);
		}

		System.gc(); // 提醒系统及时回收
		System.runFinalization();// 强制调用已经失去引用对象的finalize方法
	}

	public static class BaseHandler extends Handler {
		//使用弱引用持有Activity的实例  
		private final WeakReference<Activity> mActivity;

		public BaseHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) { // handler接收到消息后处理  
			// Messages that arrive after the activity has been garbage collected are dropped
			// instead of reaching baseHandleMessage.
			if (mActivity.get() != null) {
				baseHandleMessage(msg);
			}
		}

		/**
		 * Empty by default; subclasses override it to handle messages.
		 */
		public void baseHandleMessage(Message msg) {

		}
	}

	public void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgress(int title, int message) {
		closeProgress();
		String strtitle = null, strmsg = null;
		// Ids of zero or below count as absent, so showProgress(0, msgId) passes a null title on
		// to the CharSequence overload.
		if (title > 0) {
			strtitle = getString(title);
		}
		if (message > 0) {
			strmsg = getString(message);
		}
		showProgress(strtitle, strmsg);
	}

	public void showProgress(CharSequence title, CharSequence message) {
		// Dismisses any earlier dialog first, so mProgress only refers to the one being shown.
		closeProgress();
		mProgress = UiUtil.showProgress(this, title, message, false, false);
	}

	protected void setTitleText(int title) {
		((TextView) findViewById(R.id.title_content)).setText(title);
	}

	protected void setTitleText(String title) {
		((TextView) findViewById(R.id.title_content)).setText(title);
	}

	public void back(View btn) {
		finish();
	}

	public void right(View btn) {
	}

	public void startActivityCloseMine(Intent intent) {
		startActivity(intent);
		finish();
	}

	/**
	 * Broadcasts on the package-name action the receiver listens for; true sends "all", false
	 * sends "other", which activities with finishConfig set ignore.
	 */
	protected void closeActivity(Boolean isAll) {

		String sign = "other";
		if (isAll) {
			sign = "all";
		}
		Intent intent = new Intent();
		intent.setAction(getPackageName());
		intent.putExtra(KEY, sign);
		this.sendBroadcast(intent);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sign = intent.getStringExtra(KEY);
			if ("all".equals(sign)) {
				((Activity) context).finish();
			} else {
				// For "other", a missing KEY or any other value, activities with finishConfig set
				// stay open.
				if (!finishConfig) {
					((Activity) context).finish();
				}
			}
		}
	};


}

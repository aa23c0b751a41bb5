/*
 * Application subclass that sets up shared helpers at start and takes over uncaught crashes on
 * every thread. onCreate stores the instance for getInstance and initialises the helper classes.
 * It then installs this object as the default uncaught-exception handler and keeps the previous
 * handler so crashes can be passed on. posData is a static slot that initPosData fills and
 * destroyPosData empties.
 */
package com.pritetec.mpos.data.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.a.f;

import com.pritetec.mpos.data.pos.PosData;
import com.pritetec.mpos.data.entity.ActivityList;
import com.bratelio.merchantandroidclient.session.SessionStore;
import com.bratelio.merchantandroidclient.util.RIUtils;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.Res;

public class ApplicationEx extends Application implements Thread.UncaughtExceptionHandler{

	//全局存储
	public static PosData posData;

	private static ApplicationEx instance;

	//app是否第一次跑的标志,默认第一次是true
	public static boolean firstRun = true;
	public static ApplicationEx getInstance() {
		return instance;
	}

	public Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until onCreate has run.
		instance = this;

		RIUtils.initParams(this);
		Res.init(this);
		//极光推送
		f.a(false);
		f.a(this);//初始化jpush框架。

		/**
		 * 接管未捕获的异常
		 */
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// defaultHandler must hold the prior handler before this call, or uncaughtException would
		// have nothing to pass crashes to and could only exit.
		Thread.setDefaultUncaughtExceptionHandler(this);

	}
	/**检查第一次运行的状态*/
	public static boolean checkFirstRun(){
		SharedPreferences preferences = SessionStore.getPreferences();
		// The flag is read and then stored as false. Only the first call against a fresh
		// preference store returns true; every later call returns false, even in the same run.
		boolean isFristRun = preferences.getBoolean("isfirstrun1", true);
		SessionStore.getPreferences().edit().putBoolean("isfirstrun1", false).commit();
		return isFristRun;
	}

	public static void initPosData() {
		posData = new PosData();
	}

	public static void destroyPosData() {
		posData = null;
		LogUtil.i("TAG", "destroyPOSData");
	}


	public void showToast(String str) {
		Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Drops the tracked activities, logs the exception and passes it to the previous handler,
		// or ends the process with status 1 if there is none.
		ActivityList.activityList.clear();
		Log.e("ApplicationEx", "Uncaught exception in thread " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			System.exit(1);
		}
		
	}
	
}

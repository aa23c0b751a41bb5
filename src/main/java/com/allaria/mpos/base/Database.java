/*
 * Opens one shared FinalDb database on first use and keeps a few app settings in the app's private
 * SharedPreferences file, which is named after the package. Those settings are the launch time,
 * last checked version, login user name and three home-screen load timestamps. get() uses
 * double-checked locking on a volatile field, so all callers share one handle created with the
 * directory, name and version known at that moment. The remaining methods each read or write one
 * preference key, and the setters use commit(), which writes synchronously before returning.
 * ApplicationEx.get() must already return the running application before any of them is called.
 */
package com.allaria.mpos.base;

import android.content.Context;
import android.content.SharedPreferences;


import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.utils.DateUtil;

import java.text.ParseException;
import java.util.Date;

import net.tsz.afinal.FinalDb;

public class Database {
	
	/**
	 * Schema version passed to FinalDb; it is read only inside get()'s creation block.
	 */
	public static int DB_VERSION = 103;
	
	private volatile static FinalDb db;

	private static Object lock = new Object();
	
	public static FinalDb get() {
		// The unlocked check skips the lock once the handle exists. The second check inside the
		// lock stops two threads that both saw null from each creating a handle, and volatile
		// makes the finished reference visible to other threads.
		if (db == null) {
			synchronized (lock) {
			if (db == null) {
					FinalDb.DaoConfig config = new FinalDb.DaoConfig();
					config.setTargetDirectory(ApplicationEx.get().getFilesDir().getPath() + "/bratelio/db");
					// The file name is read from the "databasePath" preference (default
					// "bratelio.db") only on the first get(); later changes to it or to
					// DB_VERSION have no effect while this handle lives.
					config.setDbName(getCurrentDatabasePath());
					config.setContext(ApplicationEx.get());
					config.setDbVersion(DB_VERSION);
					db = FinalDb.create(config);
				}
			}
		}
		return db;
	}

	public static String getCurrentDatabasePath() {
		return getSharedPreferences().getString("databasePath", "bratelio.db");
	}

	public static SharedPreferences getSharedPreferences() {
		SharedPreferences sharedPreferences = ApplicationEx.get().getSharedPreferences(ApplicationEx.get().getPackageName(), Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	/**
	 * 软件启动时间
	 */
    public static Date getLaunchTime() {
    	Date date;
    	try {
    		// With no stored value, the default is the current time formatted and then parsed
    		// back, so the first call returns now at the format's precision; an unparsable stored
    		// value also yields the current time.
    		date = DateUtil.getFormat().parse(getSharedPreferences().getString("lauchtime", DateUtil.getFormat().format(new Date())));
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
    	return date;
    }
    
    public static void setLaunchTime(Date date) {
    	// The key is spelled "lauchtime" and must match the one read in getLaunchTime().
    	getSharedPreferences().edit().putString("lauchtime", DateUtil.getFormat().format(date)).commit();
    }
    
    /**
     * 最后一次检查更新的版本号
     */
    public static String getLastCheckedVersion() {
    	return getSharedPreferences().getString("LastCheckedVersion", "0");
    }
    
    public static void setLastCheckedVersion(String version) {
    	getSharedPreferences().edit().putString("LastCheckedVersion", version).commit();
    }
    
    /**
     * 记录用户登陆的用户名
     */
    public static void setLoginUserName(String username){
    	getSharedPreferences().edit().putString("LoginUserName", username).commit();
    }
    

    public static String getLoginUserName(){
    return	getSharedPreferences().getString("LoginUserName", "");
}

	public static void setHomeAccountTime(long loadTime) {
		getSharedPreferences().edit().putLong("homeaccountloadTime",loadTime).commit();
	}
	public static long getHomeAccountTime(){
		// Each home load time defaults to 0 when it was never set.
		return getSharedPreferences().getLong("homeaccountloadTime",0);
	}
	public static void setHomeSettTime(long loadTime) {
		getSharedPreferences().edit().putLong("homesettloadTime",loadTime).commit();
	}
	public static long getHomeSettTime(){ return getSharedPreferences().getLong("homesettloadTime",0);
	}
	public static void setHomeTradeTime(long loadTime){
		getSharedPreferences().edit().putLong("hometradeloadTime",loadTime).commit();
	}
	public static long getHomeTradeTime(){
		return getSharedPreferences().getLong("hometradeloadTime",0);
	}
	
}

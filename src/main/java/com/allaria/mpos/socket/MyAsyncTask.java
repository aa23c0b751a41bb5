/*
 * An AsyncTask with an Object result whose background step returns null.
 */
package com.allaria.mpos.socket;

import android.os.AsyncTask;

/**
 * 封装的异步任务类
 *
 */
public class MyAsyncTask extends AsyncTask<Void, Void, Object>{
	
	 	@Override
	    protected Object doInBackground(Void... params) {
	        
	        return null;
	    }
}

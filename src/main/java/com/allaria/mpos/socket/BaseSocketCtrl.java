/*
 * Base for socket-driven transactions. It binds a controller to the shared POS data, a card reader
 * or device manager, and an optional callback. Each instance creates one inner AsyncTask that
 * forwards its lifecycle to overridable methods, and stores that task on the activity. start runs
 * the task, subclasses do their work in doInBackground, and onPostExecute passes the Boolean
 * result and errorCode to the callback.
 */
package com.allaria.mpos.socket;

import android.os.AsyncTask;
import android.widget.Toast;

import com.newland.me.DeviceManager;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.pos.POSData;
import com.allaria.mpos.ui.activity.BaseActivity;

public class  BaseSocketCtrl {
	/**
	 * The same shared object for every controller, so a subclass's writes are visible to the whole
	 * app.
	 */
	protected POSData mPOSData;

	/** 主线程异步 */
	protected MyAsyncTask mMyAsyncTask;
	/** 回调函数 */
	protected CallBack mCallBack;
	/**
	 * Set only by the PaxXinTuoPayManager constructor. It stays null when the DeviceManager
	 * constructor is used, and manager stays null in the opposite case.
	 */
	protected PaxXinTuoPayManager reader;
	protected DeviceManager manager;
	protected BaseActivity c;
	public static final int ERROR_CODE_NET_NO = 1;
	public static final int ERROR_CODE_NET_EXCEPTION = 2;
	public static final int ERROR_CODE_TRANSACTION_FAILURE = 3;
	/**
	 * Stays 0 unless a subclass assigns one of the codes above.
	 */
	public int errorCode;

	public BaseSocketCtrl(BaseActivity activity, PaxXinTuoPayManager reader, CallBack mCallBack) {
		this.c = activity;
		this.reader = reader;
		this.mCallBack = mCallBack;
		mPOSData = ApplicationEx.mPOSData;
		// An ExceptionInInitializerError is shown as a toast. Any other exception is ignored, and
		// in both cases mMyAsyncTask stays null.
		try {
			mMyAsyncTask = new MyAsyncTask();
			c.mMyAsyncTask = mMyAsyncTask;
		} catch (ExceptionInInitializerError e) {
			Toast.makeText(activity.getApplicationContext(), "" + e, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	public BaseSocketCtrl(BaseActivity activity, DeviceManager manager, CallBack mCallBack) {
		this.c = activity;
		this.manager = manager;
		this.mCallBack = mCallBack;
		mPOSData = ApplicationEx.mPOSData;
		try {
			mMyAsyncTask = new MyAsyncTask();
			c.mMyAsyncTask = mMyAsyncTask;
		} catch (ExceptionInInitializerError e) {
			Toast.makeText(activity.getApplicationContext(), "" + e, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	/**
	 * An AsyncTask can execute only once, so each controller serves a single transaction.
	 */
	public void start() {
		mMyAsyncTask.execute();
	}

	protected void onPreExecute() {
	}

	protected Object doInBackground(Void... params) {
		return null;
	}

	/**
	 * Skipped when there is no callback. Otherwise the result is unboxed as a Boolean.
	 */
	protected void onPostExecute(Object result) {
		if (mCallBack != null) {
			mCallBack.back((Boolean)result,errorCode);
		}
	}

	protected void onProgressUpdate(String... values) {
	}

	/** 主线程异步 */
	public class MyAsyncTask extends AsyncTask<Void, String, Object> {

		@Override
		protected void onPreExecute() {
			BaseSocketCtrl.this.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			// A task cancelled before it starts returns false without calling the subclass.
			if (isCancelled()) {
				return false;
			} else {
				return BaseSocketCtrl.this.doInBackground(params);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clears the task reference on both the activity and the controller, and reports only
			// if the task was not cancelled.
			c.mMyAsyncTask = null;
			mMyAsyncTask = null;
			if (!isCancelled()) {
				BaseSocketCtrl.this.onPostExecute(result);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (!isCancelled()) {
				BaseSocketCtrl.this.onProgressUpdate(values);
			}
		}
	}

	public interface CallBack {
		/**
		 * pass is the unboxed task result, and errorCode is the boxed int field.
		 */
		void back(boolean pass,Object errorCode);
	}
}

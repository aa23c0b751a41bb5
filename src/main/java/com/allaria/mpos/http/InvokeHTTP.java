/*
 * Runs HTTP calls one at a time on one background thread and hands each result to a callback
 * through a Handler. invoke and upload append a Task to a synchronized list and notify the
 * runnable's monitor. The worker takes tasks in FIFO order, calls HttpUtils, stores the returned
 * map in the task, and posts the task to the handler. handleMessage then calls the task's
 * callback. When the list is empty, the worker waits on the same monitor until the next notify.
 */
package com.allaria.mpos.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.allaria.mpos.utils.HttpUtils;
import com.allaria.mpos.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InvokeHTTP {
	class Task {
		String serviceName;
		Map<String, String> params;
		Map<String, Object> result;
		InvokeCallback callback;
		boolean isUpload = false;
		int conTimeout;
		int soTimeout;

		@Override
		public boolean equals(Object o) {
			Task task = (Task) o;

			return task.serviceName.hashCode() == this.serviceName.hashCode() && task.params.hashCode() == this.params.hashCode();
		}
	}

	public interface InvokeCallback {
		void execute(Object map);
	}

	private static final String TAG = "InvokeHTTP";
	private static InvokeHTTP instance = null;
	private static Object initLock = new Object();

	private boolean isRunning = false;
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Task task;
			Map<String, Object> result;
			// isRunning is only ever set, to true, in the constructor, so the worker loop keeps
			// running.
			while (isRunning) {
				while (taskQueue.size() > 0) {
					// remove(0) takes the oldest task, so tasks run in the order they were queued.
					task = taskQueue.remove(0);
					result = null;
					try {
						if(task.isUpload) {
							Iterator<String> iter = task.params.keySet().iterator();
							Map<String, File> files = new HashMap<String, File>();
							File file;
							while (iter.hasNext()) {
								String key = iter.next();
								// Only parameters whose key starts with SIGN_IMAGE and whose value
								// names an existing file are attached, named files0, files1 and so
								// on. All parameters are still passed as fields as well.
								if (key.startsWith("SIGN_IMAGE")) {
									file = new File(task.params.get(key) + "");
									if (file.exists()) {
										files.put("files" + files.size(), file);
									}
								}
							}
							result = HttpUtils.post(task.serviceName, task.params, files);
							LogUtil.i(TAG, "invoke result, " + result);
							task.result = result;
						}else{
							result = HttpUtils.invokeHTTP(task.serviceName, task.params, task.conTimeout, task.soTimeout);
							LogUtil.i(TAG, "invoke result,XD " + result);
							task.result = result;
						}
						
						if (task.result != null) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The message is posted even when the call threw, so the callback then gets
					// the null result.
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.obj = task;
						handler.sendMessage(msg);
					}
				}
				synchronized (this) {
					try {
						// The size is checked while holding the lock that invoke and upload take
						// before they notify. A task added after the drain loop therefore cannot
						// send its notify before this thread waits.
						if(taskQueue.size() == 0) {
							wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Task task = (Task) msg.obj;

			// The Handler was built with its no-argument constructor, so this runs on the looper
			// of the thread that created this InvokeHTTP.
			task.callback.execute(task.result);
		}

	};

	private List<Task> taskQueue = Collections.synchronizedList(new ArrayList<Task>());

	public InvokeHTTP() {
		isRunning = true;

		// Each construction starts its own worker thread and its own queue.
		new Thread(runnable).start();
	}

	public static InvokeHTTP getInstance() {
		if (instance == null) {
			synchronized (initLock) {
				instance = new InvokeHTTP();
			}
		}
		return instance;
	}

	/**
	 * Uses 30000 for both the connect and the socket timeout.
	 */
	public synchronized void invoke(String serviceName, Map<String, String> params, InvokeCallback callback) {
		invoke(serviceName, params, 30000, 30000, callback);
	}

	public synchronized void invoke(String serviceName, Map<String, String> params, int conTimeout, int soTimeout, InvokeCallback callback) {
		Task task = new Task();
		task.isUpload = false;
		task.serviceName = serviceName;
		task.params = params;
		task.callback = callback;
		task.conTimeout = conTimeout;
		task.soTimeout = soTimeout;
		LogUtil.i(TAG, "new Task, " + serviceName + params);
		taskQueue.add(task);
		synchronized (runnable) {
			runnable.notify();
		}
	}

	/**
	 * Leaves conTimeout and soTimeout at 0; the upload branch of the worker does not pass them.
	 */
	public void upload(String serviceName, Map<String, String> params, InvokeCallback callback) {
		Task task = new Task();
		task.isUpload = true;
		task.serviceName = serviceName;
		task.params = params;
		task.callback = callback;
		LogUtil.i(TAG, "new Task, " + serviceName + params);
		taskQueue.add(task);
		synchronized (runnable) {
			runnable.notify();
		}
	}
}

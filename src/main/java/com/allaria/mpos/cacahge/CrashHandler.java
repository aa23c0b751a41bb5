package com.allaria.mpos.cacahge;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.allaria.mpos.ui.activity.EmailSend;
import com.allaria.mpos.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 崩溃处理: 把未捕获的异常写入文件, 再打开EmailSend让用户把文件发出
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File file = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
		try {
			PrintStream out = new PrintStream(new FileOutputStream(file));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			LogUtil.i("CrashHandler", "crash log not written: " + e);
		}
		Intent intent = new Intent(context, EmailSend.class);
		intent.putExtra("email", file);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		Process.killProcess(Process.myPid());
	}
}

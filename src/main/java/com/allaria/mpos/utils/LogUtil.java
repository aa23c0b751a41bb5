/*
 * Sends app log messages to Android logcat and, for some entry points, to text files. The
 * fixed-argument overloads of e, w, i, d, v and f all pass through log, which is gated by
 * DEBUG_TOGGLE and prefixes each message with the caller's file, line and method. The f overloads
 * also append a timestamped line through write to a size-capped file. The varargs d, i and e and
 * the byte method b follow a separate path gated by LOG_SWITCH. They send text to logcat and to
 * the GZLog instance held in log, which writes only if its constructor found its directory.
 */
package com.allaria.mpos.utils;

import android.os.Environment;
import android.util.Log;

import com.allaria.mpos.data.application.ApplicationEx;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Function: 日志管理<br/>
 */
public final class LogUtil {
	private LogUtil() {

	}

	/**
	 * Resolved once when the class loads, so ApplicationEx.get() must already return the
	 * application object by the first use of any LogUtil member.
	 */
	private static final String DEFAULT_TAG = ApplicationEx.get().getPackageName();
	/** 调试开关 */
	public static boolean DEBUG_TOGGLE = true;

	/**
	 * The level codes are distinct powers of two, but log matches them in a switch on exact
	 * values. A combined mask such as TYPE_W | TYPE_E (24) therefore reaches the default branch
	 * and prints nothing to logcat.
	 */
	public static final int TYPE_V = 1;
	public static final int TYPE_D = 2;
	public static final int TYPE_I = 4;
	public static final int TYPE_W = 8;
	public static final int TYPE_E = 16;
	/**
	 * Shared by every thread that calls log, which formats the time while holding a lock on this
	 * object because SimpleDateFormat keeps mutable state.
	 */
	private static SimpleDateFormat sFormat = new SimpleDateFormat("[MM-dd HH:mm:ss]", Locale.CHINA);

	/**
	 * Used in two ways: as the file name that write creates under FileUtils.getPathByType(4), and
	 * as the relative directory that GZLog checks in its constructor.
	 */
	private static final String LOG_PATH = "Droid.log";
	/**
	 * Size limit in bytes: 512 * 1000 = 512000. write deletes the file once its length exceeds
	 * this, so a file of 512001 bytes is discarded and restarted before the next line is added.
	 */
	private static final int LOG_SIZE = 512 * 1000;


	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
	// log开关
	public static boolean LOG_SWITCH = true;
	// 日志输出等级
	public static final int LOG_LEVEL = 2;
	public static final String LOG_NAME = "gzlog.txt";
	/**
	 * Created during class initialization, so its directory check runs once; file output stays as
	 * decided then unless initLog is called again.
	 */
	public static GZLog log = new GZLog();

	/**
	 * Appends text lines or raw bytes to one file. Every write method first checks debugEnabled,
	 * which initLog sets true only when the directory exists and the file either exists or could
	 * be created.
	 */
	static class GZLog {
		private String strdir;
		private String strfname;
		private boolean debugEnabled = false;
		private File fd;

		GZLog() {
			// LOG_PATH has no leading separator, so File resolves it against the process working
			// directory; if that is not an existing directory, file output stays disabled.
			initLog(LOG_PATH, LOG_NAME, true);
		}

		/**
		 * 初始化日志数据
		 *
		 * @param fileDir  日志文件夹
		 * @param fileName 日志文件名
		 * @param enable   是否启用
		 */
		public void initLog(final String fileDir, final String fileName, final boolean enable) {
			strdir = fileDir;
			strfname = fileName;

			if (enable) {
				File dir = new File(strdir);

				if ((!dir.exists())) {
					debugEnabled = false;
					return;
				}

				fd = new File(dir, strfname);
				if (!fd.exists()) {
					try {
						fd.createNewFile();
					}
					catch (IOException ex) {
						debugEnabled = false;
						return;
					}
				}
				debugEnabled = true;
			} else {
				debugEnabled = false;
			}
		}

		public boolean isDebugEnabled() {
			return debugEnabled;
		}


		/**
		 * Deletes the file but leaves fd and debugEnabled as they were. A later trace opens
		 * FileWriter in append mode, which creates the file again if its directory still exists.
		 */
		public void dump() {
			if (fd != null && fd.exists()) {
				fd.delete();
			}
		}


		/**
		 * Appends the bytes exactly as given, with no timestamp, tag or separator (tagName is not
		 * written); a null array is ignored.
		 */
		public void tracebyte(final String tagName, final byte[] buff) {
			if ((!debugEnabled) || (buff == null)) {
				return;
			}
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fd, true));
				for (byte i : buff) {
					bos.write(i);
				}
				bos.flush();
				bos.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Appends one line of the form "yyyy-MM-dd HH:mm:ss", two tabs, tag, ": ", a tab, then msg
		 * and a line separator. A new formatter is made on each call, so no formatter state is
		 * shared between threads. Write errors are only printed.
		 */
		public void trace(final String tagName, final String msg) {
			if (!debugEnabled) {
				return;
			}
			try {
				BufferedWriter outBuf = new BufferedWriter(new FileWriter(fd, true));
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String time = fmt.format(date);
				outBuf.append(time);
				outBuf.append("\t\t");
				outBuf.append(tagName);
				outBuf.append(": \t");
				outBuf.append(msg);
				outBuf.newLine();
				outBuf.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Error level, logcat only. The Exception and Throwable forms log the stack-trace text from
	 * Log.getStackTraceString in place of a message.
	 */
	public static void e(String msg) {
		log(DEFAULT_TAG, msg, TYPE_E, false);
	}

	public static void e(Exception e) {
		log(DEFAULT_TAG, Log.getStackTraceString(e), TYPE_E, false);
	}

	public static void e(Throwable tr) {
		log(DEFAULT_TAG, Log.getStackTraceString(tr), TYPE_E, false);
	}

	public static void e(String tag, String msg) {
		log(tag, msg, TYPE_E, false);
	}

	public static void e(String tag, Exception e) {
		log(tag, Log.getStackTraceString(e), TYPE_E, false);
	}

	public static void e(String tag, Throwable tr) {
		log(tag, Log.getStackTraceString(tr), TYPE_E, false);
	}

	/**
	 * Object-tag forms use the simple name of the argument's runtime class as the tag, so a null
	 * tag throws NullPointerException before log runs.
	 */
	public static void e(Object tag, String msg) {
		log(tag.getClass().getSimpleName(), msg, TYPE_E, false);
	}

	public static void e(Object tag, Exception e) {
		log(tag.getClass().getSimpleName(), Log.getStackTraceString(e), TYPE_E, false);
	}

	public static void e(Object tag, Throwable tr) {
		log(tag.getClass().getSimpleName(), Log.getStackTraceString(tr), TYPE_E, false);
	}

	/**
	 * The message and the stack trace are joined with a newline so both appear in one entry.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		log(tag, msg + "\n" + Log.getStackTraceString(tr), TYPE_E, false);
	}

	public static void w(String msg) {
		log(DEFAULT_TAG, msg, TYPE_W, false);
	}

	public static void w(Exception e) {
		log(DEFAULT_TAG, Log.getStackTraceString(e), TYPE_W, false);
	}

	public static void w(Throwable tr) {
		log(DEFAULT_TAG, Log.getStackTraceString(tr), TYPE_W, false);
	}

	public static void w(String tag, String msg) {
		log(tag, msg, TYPE_W, false);
	}

	public static void w(String tag, Exception e) {
		log(tag, Log.getStackTraceString(e), TYPE_W, false);
	}

	public static void w(String tag, Throwable tr) {
		log(tag, Log.getStackTraceString(tr), TYPE_W, false);
	}

	public static void w(Object tag, String msg) {
		log(tag.getClass().getSimpleName(), msg, TYPE_W, false);
	}

	public static void w(Object tag, Exception e) {
		log(tag.getClass().getSimpleName(), Log.getStackTraceString(e), TYPE_W, false);
	}

	public static void w(Object tag, Throwable tr) {
		log(tag.getClass().getSimpleName(), Log.getStackTraceString(tr), TYPE_W, false);
	}

	public static void w(String tag, String msg, Throwable tr) {
		log(tag, msg + "\n" + Log.getStackTraceString(tr), TYPE_W, false);
	}

	public static void i(String msg) {
		log(DEFAULT_TAG, msg, TYPE_I, false);
	}

	public static void i(String tag, String msg) {
		log(tag, msg, TYPE_I, false);
	}

	public static void i(Object tag, String msg) {
		log(tag.getClass().getSimpleName(), msg, TYPE_I, false);
	}

	public static void d(String msg) {
		log(DEFAULT_TAG, msg, TYPE_D, false);
	}

	public static void d(String tag, String msg) {
		log(tag, msg, TYPE_D, false);
	}

	public static void d(Object tag, String msg) {
		log(tag.getClass().getSimpleName(), msg, TYPE_D, false);
	}

	public static void v(String msg) {
		log(DEFAULT_TAG, msg, TYPE_V, false);
	}

	public static void v(String tag, String msg) {
		log(tag, msg, TYPE_V, false);
	}

	public static void v(Object tag, String msg) {
		log(tag.getClass().getSimpleName(), msg, TYPE_V, false);
	}

	/**
	 * f entries also go to the log file: plain messages at info level, and anything carrying an
	 * exception at error level.
	 */
	public static void f(String msg) {
		log(DEFAULT_TAG, msg, TYPE_I, true);
	}

	public static void f(Exception e) {
		log(DEFAULT_TAG, Log.getStackTraceString(e), TYPE_E, true);
	}

	public static void f(Throwable tr) {
		log(DEFAULT_TAG, Log.getStackTraceString(tr), TYPE_E, true);
	}

	public static void f(String tag, String msg) {
		log(tag, msg, TYPE_I, true);
	}

	public static void f(String tag, Exception e) {
		log(tag, Log.getStackTraceString(e), TYPE_E, true);
	}

	public static void f(String tag, Throwable tr) {
		log(tag, Log.getStackTraceString(tr), TYPE_E, true);
	}

	public static void f(Object tag, String msg) {
		log(tag.getClass().getSimpleName(), msg, TYPE_I, true);
	}

	public static void f(Object tag, Exception e) {
		log(tag.getClass().getSimpleName(), Log.getStackTraceString(e), TYPE_E, true);
	}

	public static void f(Object tag, Throwable tr) {
		log(tag.getClass().getSimpleName(), Log.getStackTraceString(tr), TYPE_E, true);
	}

	public static void f(String tag, String msg, Throwable tr) {
		log(tag, msg + "\n" + Log.getStackTraceString(tr), TYPE_E, true);
	}


	/**
	 * Does nothing when DEBUG_TOGGLE is false. The caller lookup at index 4 relies on exactly one
	 * public wrapper sitting between the real caller and this method; calling log from a deeper
	 * helper would report that helper instead.
	 */
	private static void log(String tag, String msg, int logType, boolean toFile) {
		if (DEBUG_TOGGLE) {
			// 跳过栈中的取栈方法、log 及公开的日志方法，取其调用者
			StackTraceElement el = Thread.currentThread().getStackTrace()[4];
			String classInfoStr = "[" + el.getFileName() + "(" + el.getLineNumber() + ") " + el.getMethodName() + "] ";
			String s = classInfoStr + msg;
			switch (logType) {
				case TYPE_V:
					Log.v(tag, s);
					break;
				case TYPE_D:
					Log.d(tag, s);
					break;
				case TYPE_I:
					Log.i(tag, s);
					break;
				case TYPE_W:
					Log.w(tag, s);
					break;
				case TYPE_E:
					Log.e(tag, s);
					break;
				default:
					break;
			}
			// The file line repeats the caller prefix and puts a bracketed "MM-dd HH:mm:ss" time
			// and the tag in front of it, separated by two spaces.
			if (toFile) {
				String time;
				synchronized (sFormat) {
					time = sFormat.format(new Date());
				}

				StringBuilder logInfo = new StringBuilder();
				logInfo.append(time);
				logInfo.append("  ");
				logInfo.append(tag);
				logInfo.append("  ");
				logInfo.append(s);
				logInfo.append("\n");
				write(LOG_PATH, LOG_SIZE, logInfo.toString());
			}
		}
	}

	/**
	 * 将log写入文件
	 */
	private static void write(final String filePath, final int logFileLength, final String logInfo) {
		// The size check and file creation run on the calling thread, while the append itself runs
		// on a new thread for each call. Lines from separate calls may therefore land out of
		// order, and appends already in flight can push the file past the cap. Nothing is written
		// when FileUtils reports no SD card.
		try {
			if (FileUtils.isSDCardExist()) {
				final File file = new File(FileUtils.getPathByType(4), filePath);
				if (file.exists()) {
					if (file.length() > logFileLength) {
						file.delete();
					}
				}
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				new Thread() {
					@Override
					public void run() {
						FileWriter writer = null;
						try {
							writer = new FileWriter(file, true);
							writer.write(logInfo);
							writer.flush();
						} catch (IOException ex) {
							// Failures are reported through e, which logs to logcat only (toFile
							// false), so a failed write does not trigger another file write.
							e(DEFAULT_TAG, "Write log to file failed.", ex);
						} finally {
							if (writer != null) {
								try {
									writer.close();
								} catch (IOException ex) {
									e(DEFAULT_TAG, "Write log to file failed.", ex);
								}
							}
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e(DEFAULT_TAG, "Write log to file failed.", e);
		}
	}

	/**
	 * Varargs forms are gated by LOG_SWITCH rather than DEBUG_TOGGLE and add no caller prefix.
	 * d("a", 1) resolves to d(String, Object...) and logs "1" under tag "a", while d("a", "b")
	 * picks d(String, String) and goes through log instead.
	 */
	public static void d(Object... msgs) {
		d("log", msgs);
	}

	public static void d(String tag, Object... msgs) {
		if (LOG_SWITCH) {
			// A null or empty array logs nothing. A single element goes through String.valueOf, so
			// null prints "null". Several elements are concatenated with no separator, so ("x=",
			// 5) gives "x=5".
			if (msgs != null && msgs.length >= 1) {
				String str;
				if (msgs.length == 1) {
					str = String.valueOf(msgs[0]);
				} else {
					StringBuffer strBuff = new StringBuffer();
					for (Object msg : msgs) {
						strBuff = strBuff.append(msg);
					}
					str = strBuff.toString();
				}
				Log.d(tag, str);
				// Also appended to GZLog's file when its directory was found when the class
				// loaded.
				log.trace(tag, str);
			}

		}
	}

	/**
	 * Same path as d(String, Object...) but at info level.
	 */
	public static void i(String tag, Object... msgs) {
		if (LOG_SWITCH) {
			if (msgs != null && msgs.length >= 1) {
				String str;
				if (msgs.length == 1) {
					str = String.valueOf(msgs[0]);
				} else {
					StringBuffer strBuff = new StringBuffer();
					for (Object msg : msgs) {
						strBuff = strBuff.append(msg);
					}
					str = strBuff.toString();
				}
				Log.i(tag, str);
				log.trace(tag, str);
			}
		}
	}

	public static void e(Object... msgs) {
		e("log", msgs);
	}

	/**
	 * Same path as d(String, Object...) but at error level.
	 */
	public static void e(String tag, Object... msgs) {
		if (LOG_SWITCH) {
			if (msgs != null && msgs.length >= 1) {
				String str;
				if (msgs.length == 1) {
					str = String.valueOf(msgs[0]);
				} else {
					StringBuffer strBuff = new StringBuffer();
					for (Object msg : msgs) {
						strBuff = strBuff.append(msg);
					}
					str = strBuff.toString();
				}
				Log.e(tag, str);
				log.trace(tag, str);
			}
		}
	}

	/**
	 * Raw bytes go only to GZLog's file; nothing is sent to logcat.
	 */
	public static void b(String tag, byte[] msg) {
		if (LOG_SWITCH) {
			log.tracebyte(tag, msg);
		}
	}
}

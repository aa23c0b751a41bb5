/*
 * Stand-in for Umeng's log helper com.umeng.common.Log, which no registry serves: hands the
 * message on to android.util.Log.
 */
package com.umeng.common;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}

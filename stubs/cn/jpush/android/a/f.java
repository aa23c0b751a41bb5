/*
 * Stand-in for the obfuscated JPush entry class cn.jpush.android.a.f that the other version's code
 * names: set debug mode, start, register an alias, and the broadcast names its receiver checks
 * (e: message received, g: notification opened, o: notification title, s: alert text), the same
 * as JPushInterface's. There is no push service behind it: every call does nothing.
 */
package cn.jpush.android.a;

import java.util.Set;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class f {
    public static final String e = JPushInterface.ACTION_MESSAGE_RECEIVED;
    public static final String g = JPushInterface.ACTION_NOTIFICATION_OPENED;
    public static final String o = JPushInterface.EXTRA_NOTIFICATION_TITLE;
    public static final String s = JPushInterface.EXTRA_ALERT;

    public static void a(boolean debug) {
    }

    public static void a(Context context) {
    }

    public static void a(Context context, String alias, Set<String> tags) {
        JPushInterface.setAliasAndTags(context, alias, tags);
    }
}

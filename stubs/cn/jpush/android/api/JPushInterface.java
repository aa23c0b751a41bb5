/*
 * Stand-in for JPush's Android SDK (cn.jpush.android.api.JPushInterface), which no registry
 * serves: the broadcast names the app's receiver checks, and alias registration. There is no
 * push service behind it, so registering does nothing and no push ever arrives.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
    }
}

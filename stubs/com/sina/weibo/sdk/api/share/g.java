/*
 * Stand-in for the obfuscated Weibo SDK class com.sina.weibo.sdk.api.share.g (the share API) that the other
 * version's code names: a() registers, a(intent, handler) reads a reply, a(activity, request)
 * sends.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface g {
    boolean a();

    boolean a(Intent intent, IWeiboHandler.Response handler);

    boolean a(Activity activity, i request);
}

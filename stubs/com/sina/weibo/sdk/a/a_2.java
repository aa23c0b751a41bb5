/*
 * Stand-in for the obfuscated Weibo SDK class com.sina.weibo.sdk.a.a_2 (the sign-in settings, like AuthInfo) that
 * the other version's code names; no sign-in happens here.
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}

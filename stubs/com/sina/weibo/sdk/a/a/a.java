/*
 * Stand-in for the obfuscated Weibo SDK class com.sina.weibo.sdk.a.a.a (the single-sign-on helper, like
 * SsoHandler) that the other version's code names; no sign-in happens here.
 */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;

import com.sina.weibo.sdk.a.a_2;

public class a {
    public a(Activity activity, a_2 authInfo) {
    }
}

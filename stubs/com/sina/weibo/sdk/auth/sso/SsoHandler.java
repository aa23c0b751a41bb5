/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler, which no registry serves: the
 * single-sign-on helper, made but never used by the app; no sign-in happens here.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }
}

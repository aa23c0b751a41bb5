/*
 * Stand-in for the obfuscated Weibo SDK class com.sina.weibo.sdk.api.share.o (the share API factory) that the
 * other version's code names. As with WeiboShareSDK, every call reports failure (false), as
 * when Weibo is not installed.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class o {
    public static g a(Context context, String appKey) {
        return new g() {
            public boolean a() {
                return false;
            }

            public boolean a(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            public boolean a(Activity activity, i request) {
                return false;
            }
        };
    }
}

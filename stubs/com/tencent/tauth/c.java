/*
 * Stand-in for the obfuscated QQ entry class com.tencent.tauth.c that the other version's code
 * names: a(appId, context) makes the instance, a(...) shares to QQ, b(...) to Qzone. Like
 * Tencent, every share reports that QQ is not installed.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class c {
    private final Tencent tencent;

    private c(Tencent tencent) {
        this.tencent = tencent;
    }

    public static c a(String appId, Context context) {
        return new c(Tencent.createInstance(appId, context));
    }

    public void a(Activity activity, Bundle params, IUiListener listener) {
        tencent.shareToQQ(activity, params, listener);
    }

    public void b(Activity activity, Bundle params, IUiListener listener) {
        tencent.shareToQzone(activity, params, listener);
    }
}

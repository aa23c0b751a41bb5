/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent, which no registry serves: sharing to
 * QQ and Qzone. There is no QQ client here, so every share reports to its listener that QQ is
 * not installed.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    static final int NOT_INSTALLED = -6;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(NOT_INSTALLED, "QQ is not installed"));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(NOT_INSTALLED, "QQ is not installed"));
    }
}

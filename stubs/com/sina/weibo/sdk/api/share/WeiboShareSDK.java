/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK, which no registry serves.
 * There is no Weibo client here: registering and sending report failure (false), as when
 * Weibo is not installed, and no reply is ever found in an intent.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return false;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}

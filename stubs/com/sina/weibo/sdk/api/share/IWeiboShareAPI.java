/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI, which no registry serves:
 * registering, reading a reply, sending a share.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}

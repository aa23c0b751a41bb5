package com.pritetec.mpos.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseActivity$BaseHandler extends Handler {
    private WeakReference<Activity> activityRef;

    // 仅在Activity仍存在时处理消息
    @Override
    public void handleMessage(Message msg) {
        if(this.activityRef.get() == null) {
            return;
        }

        this.processMessage(msg);
    }

    public void processMessage(Message msg) {
    }
}

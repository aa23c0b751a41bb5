/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.event.DeviceEventListener, which no registry serves:
 * receives the reader's events, on the handler it gives (or directly when it gives none).
 */
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}

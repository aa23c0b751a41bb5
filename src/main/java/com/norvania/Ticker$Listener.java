package com.norvania;

public interface Ticker$Listener {
    /**
     * elapsed is in milliseconds since the previous tick or since enabling, nominally about 100.
     */
    void onTick(float elapsed);
}

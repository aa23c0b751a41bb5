/*
 * Drives a repeating 100 ms tick on an Android Handler and reports to a Listener the milliseconds
 * that passed since the previous tick. setEnabled starts or stops the chain, and the shared
 * TickRunnable reads and updates the Ticker's then and enabled fields each time it runs.
 */
package com.norvania;

import android.os.Handler;

public class Ticker {
    private static final int period = 100;
    Listener listener;
    long then;
    boolean enabled = false;
    Handler handler = new Handler();
    final Runnable callback = new TickRunnable(this);

    public Ticker(Listener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        // Only a real change of state acts, so enabling twice does not start a second chain of
        // callbacks.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (this.enabled) {
                // Resetting then here makes the first tick report about 100 ms, not the time that
                // passed while disabled.
                this.then = System.currentTimeMillis();
                this.handler.postDelayed(this.callback, 100L);
            } else {
                this.handler.removeCallbacks(this.callback);
            }
        }
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    // Reports the elapsed time to the listener and reschedules itself while enabled.
    public static class TickRunnable implements Runnable {
        Ticker ticker;

        public TickRunnable(Ticker ticker) {
            this.ticker = ticker;
        }

        @Override // java.lang.Runnable
        public void run() {
            long currentTimeMillis = System.currentTimeMillis();
            this.ticker.listener.onTick((float) (currentTimeMillis - this.ticker.then));
            // then is updated before rescheduling, so each later tick reports only the gap since
            // the previous one.
            this.ticker.then = currentTimeMillis;
            if (this.ticker.enabled) {
                this.ticker.handler.postDelayed(this, 100L);
            }
        }
    }

    public interface Listener {
        void onTick(float elapsed);
    }
}

package com.cybelor.welnovio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybelor.standin.StandIn;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Before;

/** Base of the app's tests: the stand-in servers run, and the main looper can be run until a condition holds. */
public abstract class AppTest {
    protected static StandIn standIn;

    @Before
    public void startStandIn() throws IOException {
        if (standIn == null) {
            standIn = StandIn.start();
        }
    }

    /** Runs the main looper (where the HTTP and socket answers arrive) until the condition holds, for at most 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            Thread.sleep(20);
        }
    }
}

package com.cybelor.welnovio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybelor.standin.StandIn;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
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

    /**
     * Lets the answers to requests a test's screens sent arrive within that test: runs the main
     * looper until the merchant server has answered nothing new for half a second (5 s at most).
     */
    @After
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        long quiet = System.currentTimeMillis();
        int seen = standIn.merchantServer.answered.get();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 500) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (standIn.merchantServer.answered.get() != seen) {
                seen = standIn.merchantServer.answered.get();
                quiet = System.currentTimeMillis();
            }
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

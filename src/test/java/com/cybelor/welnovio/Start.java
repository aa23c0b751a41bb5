/*
 * Runs the app from its launcher intent as a single Robolectric test and reports where it ends up.
 * main picks the graphics mode, runs the nested Run class through JUnitCore and turns its outcome
 * into the exit status. Run.start keeps a stack of built activities: after idling the main looper
 * it builds whatever the top activity started, taps through the welcome guide when that is on top
 * and has started nothing, and stops at the first other screen that starts nothing, or after ten
 * steps. It then prints that screen's visible texts and, in native graphics mode, saves a
 * screenshot.
 */
package com.cybelor.welnovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.ui.activity.WelcomeActivity;
import com.cybelor.standin.StandIn;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start command: runs the program under Robolectric from its launcher, with the
 * stand-in servers, follows the app's own routing (a first run passes the welcome guide as a user
 * would, with its start button), prints the screen it reaches with its texts, and saves a
 * screenshot to target/start-screen.png where Robolectric's native graphics runs (Linux x86_64).
 */
public class Start {
    public static void main(String[] args) {
        // Native mode is requested only on Linux amd64 or x86_64, and before JUnitCore runs so the
        // property is already set when Robolectric starts; elsewhere no screenshot is taken.
        boolean nativeGraphics = System.getProperty("os.name").startsWith("Linux")
                && System.getProperty("os.arch").matches("amd64|x86_64");
        if (nativeGraphics) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when the run succeeded; each failure's trace is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            // The standIn servers start before any screen makes a request.
            StandIn.start();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Deque<Activity> stack = new ArrayDeque<Activity>();
            stack.push(start(launch));
            // At most ten steps, so a chain of screens that keep starting others still ends.
            for (int step = 0; step < 10; step++) {
                Activity current = stack.peek();
                // Two seconds of looper time let delayed posts, such as timed routing from a
                // splash screen, run before checking what was started.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
                if (next != null) {
                    // A screen that finished itself is dropped; one still open, such as a screen
                    // waiting for a result, stays below the new one.
                    if (current.isFinishing()) {
                        stack.pop();
                    }
                    stack.push(start(next.intent));
                } else if (current instanceof WelcomeActivity) {
                    // The start button is reached by paging to index 2, the last of the guide's
                    // three pages as StartTest checks.
                    ViewGroup pager = (ViewGroup) current.findViewById(R.id.welcome_viewpager);
                    ((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
                    System.out.println("tap: start");
                    current.findViewById(R.id.welcome_start_btn).performClick();
                    // The welcome screen is popped and its result delivered by hand to the screen
                    // below, which started it; its own intent serves as the request intent so the
                    // shadow can match that request.
                    stack.pop();
                    shadowOf(stack.peek()).receiveResult(current.getIntent(), shadowOf(current).getResultCode(),
                            shadowOf(current).getResultIntent());
                } else {
                    // Nothing was started and this is not the guide: this is the screen reached.
                    break;
                }
            }
            Activity screen = stack.peek();
            System.out.println("screen reached: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                View root = screen.getWindow().getDecorView();
                // The bitmap takes the decor view's laid-out size, so drawing into it renders the
                // whole window.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                FileOutputStream out = new FileOutputStream("target/start-screen.png");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                System.out.println("screenshot: target/start-screen.png");
            }
        }

        private static Activity start(Intent intent) throws ClassNotFoundException {
            // Loads the activity class the intent names; asSubclass throws ClassCastException if
            // that class is not an Activity.
            System.out.println("screen: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private static void print(View view) {
            // An invisible view is skipped together with all of its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                String hint = text instanceof EditText && text.getHint() != null ? " (hint: " + text.getHint() + ")" : "";
                // Views with no positive id print as "-", others by resource entry name; EditTexts
                // also show their hint.
                String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
                System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + text.getText() + hint);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

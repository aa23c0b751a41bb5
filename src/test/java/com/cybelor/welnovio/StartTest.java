/*
 * Checks where SplashActivity routes a launch. On a first run it starts WelcomeActivity, whose
 * start button on the last of three pages finishes it, after which the splash starts
 * LoginActivity; on a later run it starts LoginActivity directly and finishes, and logging in with
 * an account held in standIn.store leads to MainHomeFace. Screens are built one at a time from the
 * intent the previous one started, with results passed back by hand.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.ui.activity.LoginActivity;
import com.allaria.mpos.ui.activity.MainHomeFace;
import com.allaria.mpos.ui.activity.SplashActivity;
import com.allaria.mpos.ui.activity.WelcomeActivity;
import com.cybelor.standin.Store;

import java.time.Duration;

import org.apache.commons.codec.digest.DigestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes a first run through the welcome guide, a later run to the login screen and on to home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    private static Intent routed(SplashActivity splash) {
        // Two seconds of main-looper time let the splash's delayed routing run; the assertion
        // fails the test when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash routed nowhere", next);
        return next;
    }

    @Test
    public void firstRunPassesTheGuideToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guide = routed(splash);
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        welcome.findViewById(R.id.welcome_start_btn).performClick();
        assertTrue(welcome.isFinishing());
        // The separately built activities are not linked, so the guide's result code is given to
        // the splash by hand; only then does the splash start the login screen.
        shadowOf(splash).receiveResult(guide, shadowOf(welcome).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunOpensLoginThenHome() throws Exception {
        Store.Account account = new Store.Account();
        account.phone = "13700000001";
        // The store keeps the password as an MD5 hex string; the form below types the plain
        // "pass1234".
        account.passwordMd5 = DigestUtils.md5Hex("pass1234");
        standIn.store.accounts.put(account.phone, account);
        // Called before the splash is built; the test then expects the splash to skip the guide
        // and open login, so this call is what makes the launch count as a later one.
        ApplicationEx.isFirstRun();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent login = routed(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.login_user_name)).setText(account.phone);
        ((EditText) activity.findViewById(R.id.login_psw)).setText("pass1234");
        activity.findViewById(R.id.login_submit).performClick();
        // The login screen may start home only after its request completes, so the test waits
        // until it has started something.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainHomeFace.class.getName(), home.getComponent().getClassName());
        final MainHomeFace face = Robolectric.buildActivity(MainHomeFace.class, home).setup().get();
        // The money field fills only once the home screen has loaded its data; this wait is the
        // test's last check.
        waitFor(() -> ((TextView) face.findViewById(R.id.money)).getText().length() > 0);
    }
}

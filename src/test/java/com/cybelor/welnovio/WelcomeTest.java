package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.allaria.mpos.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTest {
    @Test
    public void guideHasThreePagesAndStartClosesIt() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        activity.findViewById(R.id.welcome_start_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}

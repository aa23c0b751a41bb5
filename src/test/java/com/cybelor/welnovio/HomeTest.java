/*
 * Exercises the home screen MainHomeFace against standIn. home() adds an account to standIn's
 * store, writes the same token, merchant and phone into the current AuthInfo as a login would,
 * enables GPS, starts the screen and waits for its function list to arrive. Tests then read the
 * tabs, click tiles and check the next started activity, service, dialog or popup. Tabs are
 * switched through line03 and line04, with the main looper idled so the new fragment is in place.
 * Fields of standIn.store.home such as version, updateFlag, apkUrl, locationRequired and notices
 * decide what the server answers.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allaria.mpos.business.BusinessInputPersonInfo;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.service.UpdateApkService;
import com.allaria.mpos.ui.activity.*;
import com.allaria.mpos.ui.dialog.ExitDialog;
import com.allaria.mpos.ui.dialog.GPSDialog;
import com.cybelor.standin.Store;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /** The AuthInfo a login stores, for an account the stand-in knows; then the home screen with its answers in. */
    private MainHomeFace home(String phone) throws Exception {
        // The merchant id is M followed by the phone. tabsShowTheServersData books its trade for
        // M13900000001 so that it lands on this account.
        return home(phone, "M" + phone);
    }

    private MainHomeFace home(String phone, String merchantId) throws Exception {
        // The account goes into standIn's store and its token and merchant are copied into
        // AuthInfo, so the screen's requests carry credentials the store knows.
        Store.Account account = new Store.Account();
        account.phone = phone;
        account.passwordMd5 = "x";
        account.token = "t" + phone;
        account.merchantId = merchantId;
        account.merchantName = "小店" + phone;
        standIn.store.accounts.put(phone, account);
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID(account.token);
        auth.setMERC_ID(account.merchantId);
        auth.setMERC_ABBR(account.merchantName);
        auth.setPHONENUM(phone);
        AuthInfo.updateCurrentAuthInfo(auth);
        // GPS is on when the screen starts; locationOffIsAskedFor switches it off later to reach
        // the location prompt.
        LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final MainHomeFace home = Robolectric.buildActivity(MainHomeFace.class).setup().get();
        // The function list is filled only by the server's answer, so a non-empty list marks the
        // home request as done. A null or empty list keeps waiting, for up to 30 s.
        waitFor(() -> AuthInfo.getCurrentAuthInfo().getFuncList() != null && !AuthInfo.getCurrentAuthInfo().getFuncList().isEmpty());
        return home;
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so successive calls check launches
        // in the order they happened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void tabsShowTheServersData() throws Exception {
        TradesTest.trade("M13900000001", "SALE", 12405, TradesTest.TODAY, "0.60"); // the balance: 124.05 less its fee
        TradesTest.trade("M13900000009", "SALE", 50000, TradesTest.TODAY, ""); // another merchant's
        Map<String, String> notice = new LinkedHashMap<String, String>();
        notice.put("ADD_DT", "2026-01-01");
        notice.put("PNT_NM", "系统升级");
        notice.put("PNT_ADS", "http://notice.example/n1");
        // The notice is in the store before the screen starts, so it is part of the first answer.
        standIn.store.home.notices.add(notice);
        final MainHomeFace home = home("13900000001");
        // 123.45 is the first trade's 124.05 less its 0.60 fee. The 500.00 sale booked to
        // M13900000009 must not be counted.
        waitFor(() -> "123.45".equals(((TextView) home.findViewById(R.id.money)).getText().toString()));
        assertEquals("正常", ((TextView) home.findViewById(R.id.state)).getText().toString());
        assertEquals("小店13900000001", ((TextView) home.findViewById(R.id.name)).getText().toString());
        // The notice list is checked for null first because it may not be laid out until its
        // answer arrives.
        waitFor(() -> home.findViewById(R.id.noticelinear) != null
                && ((android.view.ViewGroup) home.findViewById(R.id.noticelinear)).getChildCount() > 0);
        // line04 switches to the fourth tab; idling lets the fragment change run before the title
        // is read.
        home.findViewById(R.id.line04).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("服务", ((TextView) home.findViewById(R.id.tvtop)).getText().toString());
    }

    @Test
    public void eachTileStartsItsScreen() throws Exception {
        MainHomeFace home = home("13900000002");
        // Each row pairs a tile id on the first tab with the activity class its click must start.
        // settle and flash expect the same class, as swiping and the third tab's mpos_up do.
        Object[][] tab1 = {{R.id.swiping, PluginMainActivity.class}, {R.id.flash, FlashpayCouldW.class},
                {R.id.query, ZFBPrintMoney.class}, {R.id.querytrade, NotCardNUMActivity.class},
                {R.id.settle, FlashpayCouldW.class}, {R.id.notice, Notice.class}, {R.id.wxpay, WXPrintMoney.class},
                {R.id.tigerpay, WebActivity.class}};
        View fragment = home.findViewById(R.id.fra);
        for (Object[] tile : tab1) {
            // started consumes each intent, so a tile that started nothing, or started an extra
            // screen, fails at this check or at the next one.
            fragment.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), started(home));
        }
        home.findViewById(R.id.line03).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tile ids are looked up inside the current fragment, so notice here expects
        // CommonActivity, not the Notice class of the first tab.
        Object[][] tab2 = {{R.id.notice, CommonActivity.class}, {R.id.modify, RegisterActivity.class},
                {R.id.ptp, ShowSN.class}, {R.id.yepage, WXPrintMoney.class}, {R.id.meditail, Merc_Detial.class},
                {R.id.check, ModifyPswActivity.class}};
        for (Object[] tile : tab2) {
            home.findViewById(R.id.fra).findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), started(home));
        }
        home.findViewById(R.id.line04).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // ExitDialog is an activity, so the exit tile is checked the same way as the other tiles.
        Object[][] tab3 = {{R.id.mpos_up, PluginMainActivity.class}, {R.id.help_more, HelpCenterActivity.class},
                {R.id.safe, ProductSafe.class}, {R.id.exit, ExitDialog.class}};
        for (Object[] tile : tab3) {
            home.findViewById(R.id.fra).findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), started(home));
        }
    }

    @Test
    public void forcedUpdateDownloadsTheNewVersion() throws Exception {
        // Version A99 with update flag 02, plus a 2048-byte file that the merchant server offers,
        // is what the home answer reports for this forced update.
        standIn.store.home.version = "A99";
        standIn.store.home.updateFlag = "02";
        standIn.store.home.apkUrl = standIn.merchantServer.offer("mpos.apk", new byte[2048]);
        MainHomeFace home = home("13900000003");
        waitFor(() -> shadowOf(home).peekNextStartedService() != null);
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built and its
        // onStartCommand is run by hand to make the download happen.
        UpdateApkService update = Robolectric.buildService(UpdateApkService.class, service).create().get();
        update.onStartCommand(service, 0, 1);
        // The install intent is started from the application context, so it is the application's
        // shadow that holds it, not the home screen's.
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file's length must equal the 2048 bytes offered, so the whole body was written.
        assertEquals(2048, new java.io.File(install.getData().getPath()).length());
    }

    @Test
    public void exitGoesBackToLogin() throws Exception {
        MainHomeFace home = home("13900000004");
        // exit() starts ExitDialog for a result. Robolectric does not pass results between
        // activities, so the dialog is built from that intent and its confirm result is handed
        // back to home by hand.
        home.exit();
        Intent exit = shadowOf(home).getNextStartedActivityForResult().intent;
        ExitDialog dialog = Robolectric.buildActivity(ExitDialog.class, exit).setup().get();
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(home).receiveResult(exit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(LoginActivity.class.getName(), started(home));
        // Logging out leaves an empty token in AuthInfo.
        assertEquals("", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
    }

    /**
     * Reads a text view from the latest alert dialog. It fails if no dialog has been shown or the
     * dialog has no view with that id.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutAMerchantTheTilesLeadToRegistration() throws Exception {
        // An empty merchant id is an account that has no merchant yet.
        MainHomeFace home = home("13900000005", "");
        home.findViewById(R.id.line03).performClick();
        idle();
        View tab = home.findViewById(R.id.fra);
        assertEquals("开通商户", ((TextView) tab.findViewById(R.id.open_mer)).getText().toString());
        tab.findViewById(R.id.meditail).performClick();
        // Without a merchant, the detail tile shows a dialog and starts no screen.
        assertEquals("请先开通商户", dialogText(R.id.tv_content));
        assertNull(shadowOf(home).getNextStartedActivity());
        tab.findViewById(R.id.modify).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BusinessInputPersonInfo.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(172, open.requestCode);
        assertEquals("13900000005", open.intent.getStringExtra("REG"));
    }

    @Test
    public void anOpenedPushIsShownAndBringsTheAppForward() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The running-task list reports another package's activity on top, so the app is not in
        // front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent push = new Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_NOTIFICATION_TITLE, "到账通知")
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_ALERT, "您的款项已结算");
        // A received message, as opposed to an opened notification, must start nothing.
        app.sendBroadcast(new Intent(push).setAction(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(push);
        idle();
        // With another app in front, opening the notification starts LoginActivity in a new task
        // and shows the push's title and text in a dialog.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("到账通知", dialogText(R.id.tv_dialog_title));
        assertEquals("您的款项已结算", dialogText(R.id.tv_dialog_message));
        // With the app's own home screen on top, the same broadcast starts nothing.
        task.topActivity = new ComponentName(app.getPackageName(), MainHomeFace.class.getName());
        app.sendBroadcast(push);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void locationOffIsAskedFor() throws Exception {
        MainHomeFace home = home("13900000006");
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off only after the screen has started, so it is the click that meets it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home.findViewById(R.id.fra).findViewById(R.id.flash).performClick();
        assertEquals("为确保交易完成，请打开手机定位功能。", dialogText(R.id.tv_content));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
        // Confirming opens the location settings. The null check that follows shows that this was
        // the only activity started.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A non-null locationRequired makes the server answer with this text. The finally resets
        // it because standIn's store outlives the test.
        standIn.store.home.locationRequired = "请开启定位后再交易";
        try {
            home.findViewById(R.id.fra).findViewById(R.id.notice).performClick();
            // The notice tile's own launch is consumed first, so the wait below catches the screen
            // started after the server answers.
            started(home);
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        } finally {
            standIn.store.home.locationRequired = null;
        }
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(GPSDialog.class.getName(), ask.getComponent().getClassName());
        // GPSDialog shows the server's text; when confirmed it opens the location settings and
        // finishes.
        GPSDialog dialog = Robolectric.buildActivity(GPSDialog.class, ask).setup().get();
        assertEquals("请开启定位后再交易", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void shareFindsNoAppToShareWith() throws Exception {
        MainHomeFace home = home("13900000007");
        home.findViewById(R.id.sharew).performClick();
        // The share panel is a PopupWindow, and it is found through the application's shadow
        // rather than the activity's.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = popup.getContentView();
        panel.findViewById(R.id.sharecheck).performClick();
        assertEquals("你还没选想分享的地方", ShadowToast.getTextOfLatestToast());
        // The toast count after the first warning is the baseline. Selecting each target and then
        // checking must add no toast and start no activity, and the panel must stay open.
        int toasts = ShadowToast.shownToastCount();
        for (int target : new int[] {R.id.qqshare, R.id.weixinshare, R.id.weiboshare, R.id.zoneshare, R.id.friendshare}) {
            panel.findViewById(target).performClick();
            panel.findViewById(R.id.sharecheck).performClick();
            idle();
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(popup.isShowing());
    }
}

/*
 * Exercises QR payments and side screens of the app under Robolectric against standIn.store. The
 * helpers log a merchant in (login, home), follow the intent a screen started (next), click views
 * by their text (press, find), read drawn codes with zxing (decode) and seed orders or rows in the
 * store (order, row). qrOrder runs the chain from home tile to keypad, QR screen and status
 * screen, and returns the status screen for the test to read. Each test logs in with its own phone
 * number so that accounts and orders in the shared store stay apart. Tests that rely on store
 * lists clear them first.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.*;
import com.allaria.mpos.utils.PropertiesUtil;
import com.cybelor.standin.QrPay;
import com.cybelor.standin.Store;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test builds its screens from a fresh Activity controller; only standIn.store and AuthInfo
 * carry state from one helper call to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class QrMiscTest extends AppTest {
    /** The merchant a login stores: its token and merchant id in AuthInfo, its account in the stand-in. */
    private Store.Account login(String phone) {
        Store.Account account = new Store.Account();
        account.phone = phone;
        // Token and merchant id are derived from the phone: 13800000707 gives tok13800000707 and
        // M13800000707, which scannedOrderIsShown relies on when it seeds its order.
        account.token = "tok" + phone;
        account.merchantId = "M" + phone;
        account.merchantName = "测试商户";
        standIn.store.accounts.put(phone, account);
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID(account.token);
        auth.setMERC_ID(account.merchantId);
        auth.setMERC_ABBR(account.merchantName);
        AuthInfo.updateCurrentAuthInfo(auth);
        return account;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The home screen of a logged-in merchant, with its answers in. */
    private MainHomeFace home(String phone) throws Exception {
        login(phone).passwordMd5 = "x";
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setPHONENUM(phone);
        AuthInfo.updateCurrentAuthInfo(auth);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainHomeFace home = Robolectric.buildActivity(MainHomeFace.class).setup().get();
        // The home screen is ready once the store's answer has filled AuthInfo's function list
        // with at least one entry.
        waitFor(() -> AuthInfo.getCurrentAuthInfo().getFuncList() != null && !AuthInfo.getCurrentAuthInfo().getFuncList().isEmpty());
        return home;
    }

    /** Starts the screen the given one started last, with the intent it built. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so two calls on the same screen
        // read two successive starts, as showResultCodesOpenLargeAndTheOrderIsSeenPaid does.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the same intent hands its extras to the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view of the screen that shows the given text (the keypad's keys). */
    private static void press(Activity a, String... keys) {
        // Keys are clicked in the order given; a missing label fails the assert with that label as
        // its message.
        for (String key : keys) {
            View view = find(a.getWindow().getDecorView(), key);
            assertNotNull(key, view);
            view.performClick();
        }
    }

    /**
     * Searches depth first in child order and returns the first TextView, buttons included, whose
     * text equals the label, or null when none does.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Reads a code drawn as a bitmap with zxing. */
    private static String decode(Bitmap bitmap) throws Exception {
        // Pixels are read row by row with the bitmap width as stride. HybridBinarizer turns their
        // luminance into black and white, and zxing's decode throws when it finds no code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Home tile → amount keypad → QR screen (the order's code URL drawn by zxing) → status screen polling M287. */
    private WXSelectActivity qrOrder(MainHomeFace home, int tile, String bizCode, boolean paid) throws Exception {
        home.findViewById(R.id.fra).findViewById(tile).performClick();
        // The business code picks the keypad: 1003 opens WXPrintMoney and any other code opens
        // ZFBPrintMoney.
        Class<? extends Activity> type = "1003".equals(bizCode) ? WXPrintMoney.class : ZFBPrintMoney.class;
        Activity keypad = next(home, type);
        // Keys in 12.5 and then presses the submit key, so the order is for 12.50.
        press(keypad, "1", "2", ".", "5", "商户收款");
        org.robolectric.android.controller.ActivityController<QrCodeActivity> screen =
                Robolectric.buildActivity(QrCodeActivity.class, shadowOf(keypad).getNextStartedActivity()).setup();
        final QrCodeActivity qr = screen.get();
        final ImageView code = (ImageView) qr.findViewById(R.id.QR);
        waitFor(() -> code.getDrawable() != null);
        assertEquals("12.50元", text(qr, R.id.money));
        String url = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
        // The order number is the text after the last '=' when the URL has a pr= parameter,
        // otherwise after the last '/'. A URL ending ?pr=ABC and one ending /ABC both give ABC.
        String no = url.substring(url.lastIndexOf(url.contains("pr=") ? '=' : '/') + 1);
        Map<String, String> order = standIn.store.qrOrders.get(no);
        // The drawn code must match the order's CODE_URL exactly, and the order must carry the
        // business code and 12.50.
        assertEquals(order.get("CODE_URL"), url);
        assertEquals(bizCode, order.get("BIZ_CODE"));
        assertEquals("12.50", order.get("TXN_AMT"));
        // Only a paid run marks the order paid before the status screen polls; otherwise it stays
        // waiting.
        if (paid) {
            assertTrue(QrPay.payerPays(standIn.store, no));
        }
        press(qr, "已收款，查看结果");
        WXSelectActivity status = next(qr, WXSelectActivity.class);
        screen.destroy(); // finished: its one-minute refresh timer stops
        assertEquals(no, text(status, R.id.ddh));
        // Moves the main looper three seconds on, so delayed work the status screen has queued
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return status;
    }

    @Test
    public void weChatQrOrderIsSeenPaidOrWaiting() throws Exception {
        MainHomeFace home = home("13800000704");
        // Both orders come from the same home screen; the second is left unpaid, so its status
        // screen reports it waiting.
        final WXSelectActivity paid = qrOrder(home, R.id.wxpay, "1003", true);
        waitFor(() -> "支付完成".equals(text(paid, R.id.ok)));
        assertEquals("支付成功", text(paid, R.id.textView13));
        final WXSelectActivity waiting = qrOrder(home, R.id.wxpay, "1003", false);
        waitFor(() -> "支付未完成".equals(text(waiting, R.id.ok)));
        assertEquals("订单未支付", text(waiting, R.id.textView13));
    }

    @Test
    public void alipayQrOrderIsSeenPaid() throws Exception {
        // The R.id.query tile with business code 2003 goes through the ZFBPrintMoney keypad.
        final WXSelectActivity paid = qrOrder(home("13800000705"), R.id.query, "2003", true);
        waitFor(() -> "支付完成".equals(text(paid, R.id.ok)));
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        login("13800000706");
        // Each keypad is submitted with nothing keyed; each must show the same toast and start no
        // screen.
        for (Class<? extends Activity> keypad : java.util.Arrays.asList(WXPrintMoney.class, ZFBPrintMoney.class)) {
            Activity screen = Robolectric.buildActivity(keypad).setup().get();
            press(screen, "商户收款");
            assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void payCodeChargeIsPaidAtOnce() throws Exception {
        login("13800000701");
        // The result extra carries a scanned payment code, and the screen charges it at once for
        // 12.5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXOrderAActivity.class)
                .putExtra("result", "134567890123456789").putExtra("money", 12.5).putExtra("Serial_Number", "1001");
        final WXOrderAActivity screen = Robolectric.buildActivity(WXOrderAActivity.class, intent).setup().get();
        waitFor(() -> "支付完成".equals(text(screen, R.id.ok)));
        assertEquals("交易成功", text(screen, R.id.textView13));
        Map<String, String> order = standIn.store.qrOrders.get(text(screen, R.id.ddh));
        // TXN_STS 1 marks a paid order; order() seeds waiting ones with 0.
        assertEquals("1", order.get("TXN_STS"));
        assertEquals("12.50", order.get("TXN_AMT"));
    }

    @Test
    public void orderListShowsPaidAndWaiting() throws Exception {
        Store.Account account = login("13800000702");
        Intent charge = new Intent(RuntimeEnvironment.getApplication(), WXOrderAActivity.class)
                .putExtra("result", "284567890123456789").putExtra("money", 3.0).putExtra("Serial_Number", "2001");
        final WXOrderAActivity paid = Robolectric.buildActivity(WXOrderAActivity.class, charge).setup().get();
        waitFor(() -> "支付完成".equals(text(paid, R.id.ok)));
        // The paid order is copied into a new map so its merchant fields carry over while the paid
        // entry stays untouched. The copy becomes a waiting 0.50 order under a new number.
        Map<String, String> waiting = new java.util.LinkedHashMap<String, String>(standIn.store.qrOrders.get(text(paid, R.id.ddh)));
        waiting.put("OUT_TRADE_NO", "XTF000000000000000009");
        waiting.put("BIZ_CODE", "1003");
        waiting.put("TXN_STS", "0");
        waiting.put("TXN_AMT", "0.50");
        standIn.store.qrOrders.put("XTF000000000000000009", waiting);

        final ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        // The list shows both of the merchant's orders, the paid one in the first row and the
        // waiting one in the second.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        android.view.View first = rows.getAdapter().getView(0, null, rows);
        android.view.View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("支付成功", ((TextView) first.findViewById(R.id.ztaiv)).getText().toString());
        assertEquals("￥3.00", ((TextView) first.findViewById(R.id.jev)).getText().toString());
        assertEquals("未支付", ((TextView) second.findViewById(R.id.ztaiv)).getText().toString());
        assertEquals("￥0.50", ((TextView) second.findViewById(R.id.jev)).getText().toString());
        // payerPays reports true for this waiting order, and the copied MERC_ID still names the
        // logged-in merchant.
        assertTrue(QrPay.payerPays(standIn.store, "XTF000000000000000009"));
        assertEquals(account.merchantId, standIn.store.qrOrders.get("XTF000000000000000009").get("MERC_ID"));
    }

    @Test
    public void addressIsEditedThenShown() throws Exception {
        login("13800000703");
        // ADD_STYLE MOD_ADD opens the screen for editing; CHECK_ADD below opens it to show the
        // saved address.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SendAddress.class).putExtra("ADD_STYLE", "MOD_ADD");
        final SendAddress screen = Robolectric.buildActivity(SendAddress.class, edit).setup().get();
        ((TextView) screen.findViewById(R.id.consignee_nm)).setText("张三");
        ((TextView) screen.findViewById(R.id.consignee_ph)).setText("13912345678");
        ((TextView) screen.findViewById(R.id.consignee_ad)).setText("北京市海淀区1号");
        ((TextView) screen.findViewById(R.id.consignee_code)).setText("100080");
        screen.findViewById(R.id.commit).performClick();
        // The screen finishes only after the save has been answered, so the wait orders the save
        // before the read.
        waitFor(() -> screen.isFinishing());
        Intent view = new Intent(RuntimeEnvironment.getApplication(), SendAddress.class).putExtra("ADD_STYLE", "CHECK_ADD");
        final SendAddress shown = Robolectric.buildActivity(SendAddress.class, view).setup().get();
        waitFor(() -> "北京市海淀区1号".equals(text(shown, R.id.consignee_ad)));
        assertEquals("张三", text(shown, R.id.consignee_nm));
        assertEquals("100080", text(shown, R.id.consignee_code));
    }

    @Test
    public void helpCenterListsItsQuestions() {
        HelpCenterActivity screen = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.help_list);
        // The help list has 31 entries.
        assertEquals(31, list.getAdapter().getCount());
    }

    /** A QR order of the merchant, put straight into the stand-in's Store. */
    private Map<String, String> order(String merchantId, String no, String amount) {
        // A waiting order (TXN_STS 0) whose CODE_URL ends in pr= plus the order number, the form
        // qrOrder parses.
        Map<String, String> order = new java.util.LinkedHashMap<String, String>();
        order.put("OUT_TRADE_NO", no);
        order.put("MERC_ID", merchantId);
        order.put("BIZ_CODE", "1003");
        order.put("TXN_AMT", amount);
        order.put("TXN_DT", "20260102030405");
        order.put("TXN_STS", "0");
        order.put("CODE_URL", "weixin://wxpay/bizpayurl?pr=" + no);
        order.put("BODY", "扫码商品");
        standIn.store.qrOrders.put(no, order);
        return order;
    }

    @Test
    public void scannedOrderIsShown() throws Exception {
        MainHomeFace home = home("13800000707");
        order("M13800000707", "XTF202601020304050707", "8.80");
        // Opens the scanner the way the home screen's item dispatcher does.
        home.startItem(null, null, 26, 0);
        CaptureActivity scanner = next(home, CaptureActivity.class);
        // The scanner keeps its camera in a private field, read by reflection so the test can feed
        // it preview frames.
        java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("{\"mch_id\":\"M13800000707\",\"out_trade_no\":\"XTF202601020304050707\"}",
                BarcodeFormat.QR_CODE, 300, 300);
        // A frame in Android's default NV21 preview layout holds width*height luminance bytes and
        // then half as many chroma bytes; 640x480 gives 460800 bytes. Filling with 0xff makes the
        // background white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        // Centres the 300x300 code in the preview; 640x480 gives left 170 and top 90. The preview
        // must be at least 300 pixels each way.
        int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Only the luminance plane is written: a dark module becomes 0, a light one 0xff.
                frame[(top + y) * size.width + left + x] = qr.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Once a code is read, the scanner releases the camera before opening the order.
        assertTrue(shadowOf(camera).isReleased());
        final WXOrderActivity order = next(scanner, WXOrderActivity.class);
        waitFor(() -> "XTF202601020304050707".equals(text(order, R.id.order)));
        assertEquals("扫码商品", text(order, R.id.shopName));
        assertEquals("￥ 8.80", text(order, R.id.price));
        assertEquals("M13800000707", text(order, R.id.swh));
    }

    @Test
    public void showResultCodesOpenLargeAndTheOrderIsSeenPaid() throws Exception {
        login("13800000708");
        // The keypad screen is built first, as in the normal path to WXShowResult.
        Robolectric.buildActivity(WXPrintMoney.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXShowResult.class).putExtra("PRO_MONEY", 6.5);
        final WXShowResult show = Robolectric.buildActivity(WXShowResult.class, intent).setup().get();
        final ImageView code = (ImageView) show.findViewById(R.id.QR);
        waitFor(() -> code.getDrawable() != null);
        assertEquals("6.50元", text(show, R.id.money));
        String url = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
        // The order number is everything after pr= in the decoded URL.
        String no = url.substring(url.indexOf("pr=") + 3);
        assertEquals("6.50", standIn.store.qrOrders.get(no).get("TXN_AMT"));
        // Tapping the code opens WXingImageActivity with an image. The mgnt view opens a second
        // one whose image is taller than it is wide.
        code.performClick();
        WXingImageActivity large = next(show, WXingImageActivity.class);
        assertNotNull(((ImageView) large.findViewById(R.id.zingimage)).getDrawable());
        show.findViewById(R.id.mgnt).performClick();
        Bitmap bar = ((BitmapDrawable) ((ImageView) next(show, WXingImageActivity.class).findViewById(R.id.zingimage)).getDrawable()).getBitmap();
        assertTrue(bar.getHeight() > bar.getWidth());
        QrPay.payerPays(standIn.store, no);
        press(show, "已收款，查看结果");
        final WXOutTrade status = next(show, WXOutTrade.class);
        waitFor(() -> "支付成功".equals(text(status, R.id.yesorno)));
        assertEquals(no, text(status, R.id.dingdanhao));
        // Opening the status screen finishes the show screen.
        assertTrue(show.isFinishing());
    }

    @Test
    public void outTradeShowsAnUnpaidOrderWaiting() throws Exception {
        login("13800000709");
        order("M13800000709", "XTF202601020304050709", "1.00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXOutTrade.class)
                .putExtra("extra", "XTF202601020304050709").putExtra("money", 1.0);
        final WXOutTrade status = Robolectric.buildActivity(WXOutTrade.class, intent).setup().get();
        waitFor(() -> "订单未支付".equals(text(status, R.id.yesorno)));
        assertEquals("￥1.00", text(status, R.id.wxmoney));
    }

    /**
     * Takes alternating keys and values and keeps their order; an odd count throws on the last
     * key.
     */
    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new java.util.LinkedHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    @Test
    public void noticesListNewestFirstAndOpenTheirPage() throws Exception {
        // Notices are cleared and then added newest first, the order the list is expected to show.
        standIn.store.home.notices.clear();
        standIn.store.home.notices.add(row("ADD_DT", "2026-03-05", "PNT_NM", "费率调整", "PNT_ADS", "../notice/n2.html"));
        standIn.store.home.notices.add(row("ADD_DT", "2026-01-02", "PNT_NM", "春节放假", "PNT_ADS", "../notice/n1.html"));
        MainHomeFace home = home("13800000710");
        home.findViewById(R.id.fra).findViewById(R.id.notice).performClick();
        Notice notice = next(home, Notice.class);
        final ListView list = (ListView) notice.findViewById(R.id.noticelist);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("费率调整", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // ADD_DT in YYYY-MM-DD form is split into YYYY.MM for the year view and DD for the day
        // view.
        assertEquals("2026.03", ((TextView) first.findViewById(R.id.year)).getText().toString());
        assertEquals("05", ((TextView) first.findViewById(R.id.day)).getText().toString());
        first.performClick();
        NoticeWebView page = next(notice, NoticeWebView.class);
        // The relative PNT_ADS path is turned into an absolute page address ending in the notice's
        // file name, and the web view loads it.
        assertEquals("http://notice.example/n2.html", shadowOf((WebView) page.findViewById(R.id.noticeweb)).getLastLoadedUrl());

        // The server property is saved and pointed at port 1 on localhost, where nothing answers,
        // then put back in finally so later tests reach the server again.
        String server = System.getProperty("mpos.mca.url");
        System.setProperty("mpos.mca.url", "http://127.0.0.1:1/mca/OPOSMCA1/"); // no server answers
        try {
            home.findViewById(R.id.fra).findViewById(R.id.notice).performClick();
            Notice unanswered = next(home, Notice.class);
            // When the request fails, the notice screen hides its loading dialog and shows a
            // network toast.
            waitFor(() -> !unanswered.loadingDialog.isShowing());
            assertEquals("请检查当前网络", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("mpos.mca.url", server);
        }
    }

    @Test
    public void messagesRefreshOnPullDown() throws Exception {
        MainHomeFace home = home("13800000711");
        home.startItem(null, null, 2, 0);
        MessageListActivity messages = next(home, MessageListActivity.class);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.msg_list_history_list)).getRefreshableView();
        // The pull-to-refresh list wraps its rows in a HeaderViewListAdapter, so the row count is
        // read from the wrapped adapter.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(10, rows.getCount());
        View pull = messages.findViewById(R.id.msg_list_history_list);
        // Presses at y=10 and moves down in 20-pixel steps from 30 to 590, 29 moves, then releases
        // at 600: a pull-down. Afterwards the list still holds 10 rows and is no longer
        // refreshing.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 20) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 700, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
        assertEquals(10, rows.getCount());
        assertFalse(((PullToRefreshListView) pull).isRefreshing());
    }

    @Test
    public void goodsAreOrderedWithTheSavedAddress() throws Exception {
        standIn.store.home.goods.clear();
        standIn.store.home.goods.add(row("GOODS_NM", "蓝牙POS机", "DESCRIBE", "刷卡器", "PRE_PRICE", "199.00", "PRICE", "299.00",
                "DETAIL", "支持IC卡", "IMG_URL", "http://img.example/pos.png"));
        // The address is stored under the merchant's phone, so the order screen can fill it in.
        standIn.store.addresses.put("13800000712", row("RCV_OPER", "李四", "RCV_MOBILE", "13912345678", "RCV_POST", "200000", "RCV_ADDR", "上海市1号"));
        MainHomeFace home = home("13800000712");
        // R.id.line03 switches the home screen to the page with the goods list; idling the looper
        // lets that switch run.
        home.findViewById(R.id.line03).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView goods = (ListView) home.findViewById(R.id.fra).findViewById(R.id.goodslist);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        DetailsActivity details = next(home, DetailsActivity.class);
        assertEquals("￥299.00元", text(details, R.id.d_price));
        details.findViewById(R.id.likegoumai).performClick();
        final OrderActivity order = next(details, OrderActivity.class);
        waitFor(() -> "上海市1号".equals(text(order, R.id.sh_address)));
        // One press of numAdd raises the quantity to 2: 2 × 299.00 = 598.00.
        order.findViewById(R.id.numAdd).performClick();
        assertEquals("598.00", text(order, R.id.shop_money));
        ((TextView) order.findViewById(R.id.sh_code)).setText("2000");
        order.findViewById(R.id.buy).performClick();
        assertEquals("收货资料填写错误", ShadowToast.getTextOfLatestToast());
        ((TextView) order.findViewById(R.id.sh_code)).setText("200000");
        order.findViewById(R.id.buy).performClick();
        Intent placed = shadowOf(order).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), placed.getComponent().getClassName());
        // The started screen receives the total, the quantity and the receiver from the saved
        // address.
        assertEquals(598.0, placed.getExtras().getDouble("PRO_MONEY"), 0.001);
        assertEquals(2, placed.getExtras().getInt("PRO_NB"));
        assertEquals("李四", placed.getExtras().getString("CON_NAME"));
    }

    @Test
    public void terminalIsBoundBySnAndShown() throws Exception {
        MainHomeFace home = home("13800000713");
        home.findViewById(R.id.line03).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no terminal bound, ShowSN opens with a prompt dialog whose confirm button starts
        // AddSNNum.
        home.findViewById(R.id.fra).findViewById(R.id.ptp).performClick();
        Intent showIntent = shadowOf(home).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<ShowSN> show = Robolectric.buildActivity(ShowSN.class, showIntent).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.view.Window prompt = ShadowAlertDialog.getLatestAlertDialog().getWindow();
        assertEquals("您还未绑定终端，请先绑定S/N号", ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        prompt.findViewById(R.id.confirm).performClick();
        final AddSNNum add = next(show.get(), AddSNNum.class);
        ((TextView) add.findViewById(R.id.sn_text)).setText("1234567");
        // A seven-digit S/N is refused with a toast and nothing is bound; the eight-digit one
        // below is bound.
        add.findViewById(R.id.sncommit).performClick();
        assertEquals("请输入正确的S/N号", ShadowToast.getTextOfLatestToast());
        assertFalse(standIn.store.boundTerminals.containsKey("1234567"));
        ((TextView) add.findViewById(R.id.sn_text)).setText("71300001");
        add.findViewById(R.id.sncommit).performClick();
        // The latest dialog first holds the earlier prompt, so the wait also checks for the
        // success text.
        waitFor(() -> standIn.store.boundTerminals.containsKey("71300001") && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content) != null
                && "S/N号绑定成功".equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content)).getText().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.confirm).performClick();
        assertTrue(add.isFinishing());
        // Cycling ShowSN back to resumed makes it load the bound terminal into its list.
        show.pause().stop().restart().start().resume();
        final ListView terminals = (ListView) show.get().findViewById(R.id.listview);
        // The first row shows the new S/N in sn4 and its status in sn5.
        waitFor(() -> terminals.getAdapter() != null && "71300001".equals(((TextView) terminals.getAdapter().getView(0, null, terminals).findViewById(R.id.sn4)).getText().toString()));
        assertEquals("正常", ((TextView) terminals.getAdapter().getView(0, null, terminals).findViewById(R.id.sn5)).getText().toString());
    }

    @Test
    public void pagesOpenWhatTheirCallersGive() throws Exception {
        MainHomeFace home = home("13800000714");
        // The tigerpay tile opens WebActivity on a page under the bank host.
        home.findViewById(R.id.fra).findViewById(R.id.tigerpay).performClick();
        WebActivity web = next(home, WebActivity.class);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http://bank.example/"));
        // TO_HTML 1 makes HtmlProtocolActivity load the transaction page from the app's assets.
        Intent protocol = new Intent(RuntimeEnvironment.getApplication(), HtmlProtocolActivity.class).putExtra(HtmlProtocolActivity.TO_HTML, 1);
        HtmlProtocolActivity html = Robolectric.buildActivity(HtmlProtocolActivity.class, protocol).setup().get();
        assertEquals("file:///android_asset/trans/tran.html", shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.phone).performClick();
        // AboutUsDialog is an Activity, so it is followed with next like any other screen.
        com.allaria.mpos.ui.dialog.AboutUsDialog dialog = next(about, com.allaria.mpos.ui.dialog.AboutUsDialog.class);
        assertEquals("客服电话 400-000-0000", text(dialog, R.id.content));
        dialog.findViewById(R.id.confirm).performClick();
        Intent call = shadowOf(dialog).getNextStartedActivity();
        // Confirming starts an ACTION_CALL to the number the dialog shows, then finishes the
        // dialog.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void bankNamesComeFromTheAsset() {
        // PropertiesUtil reads the bank name for a code from an app asset.
        assertEquals("招商银行", PropertiesUtil.get(RuntimeEnvironment.getApplication(), "0308"));
    }
}

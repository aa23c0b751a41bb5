/*
 * Drives the plugin's payment screens under Robolectric against the standIn gateway and the paired
 * reader shadow. Each test builds PluginMainActivity with a KEY, then walks from screen to screen
 * with next, which takes the intent the current activity started, checks its class and builds that
 * activity. Sales key an amount on the on-screen keypad, read the card and pass through
 * signAndSend, which draws a signature, confirms and uploads it, and hands the upload's result
 * back to the processing screen. Assertions read both the screens and standIn.store, whose trades
 * list holds recorded trades as string maps. loginAndPair runs before any screen is built, and
 * closeReader resets what tests change.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.BalanceFailResultActivity;
import com.allaria.mpos.ui.activity.BalanceQueryActivity;
import com.allaria.mpos.ui.activity.BalanceSuccessResultActivity;
import com.allaria.mpos.ui.activity.GatheringActivity;
import com.allaria.mpos.ui.activity.PluginMainActivity;
import com.allaria.mpos.ui.activity.ProcessingActivity;
import com.allaria.mpos.ui.activity.ResultActivity;
import com.allaria.mpos.ui.activity.SignatureActivity;
import com.allaria.mpos.ui.activity.SignatureAffirmActivity;
import com.allaria.mpos.ui.activity.SignatureResultActivity;
import com.allaria.mpos.ui.activity.SignatureUploadActivity;
import com.allaria.mpos.utils.AipSharedPreferences;
import com.cybelor.standin.Store;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A card sale signed and recorded, its void, declines, and the balance query. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPaxReader.class)
public class SaleTest extends AppTest {
    /**
     * The merchant loginAndPair registers; saleIsVoided uses its merchantId as the seeded trade's
     * MERC_CD.
     */
    private Store.Account account;
    /**
     * Controller of the PluginMainActivity most recently built by plugin; closeReader destroys it
     * after each test.
     */
    private ActivityController<PluginMainActivity> plugin;

    @Before
    public void loginAndPair() {
        // Registers the merchant in the store under its phone and writes the same token and
        // merchant into AuthInfo, so the app's requests carry an identity the store knows without
        // running the login screens.
        account = new Store.Account();
        account.phone = "13800000801";
        account.token = "tok801";
        account.merchantId = "898100012345678";
        account.merchantName = "测试商户";
        standIn.store.accounts.put(account.phone, account);
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID(account.token);
        auth.setMERC_ID(account.merchantId);
        auth.setMERC_ABBR(account.merchantName);
        auth.setFlashPayIs(false); // as the home screen leaves it: a sale, not a quick pay
        AuthInfo.updateCurrentAuthInfo(auth);
        // Grants the Bluetooth permission, pairs the reader shadow to standIn.paxTerminal and
        // saves its address and name as the app's device, so the plugin connects to that reader.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowPaxReader.pair(standIn.paxTerminal);
        DeviceInfo info = new DeviceInfo();
        info.setIdentifier(ShadowPaxReader.ADDRESS);
        info.setName(ShadowPaxReader.NAME);
        AipSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setDeviceInfo(info);
        // Reports external storage as mounted for any app code that checks it before writing
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closeReader() {
        plugin.destroy();
        // Tests change cardMode and enteredPin on the shared terminal; putting back "S", the mode
        // magneticSaleIsApprovedAndSigned runs with, and no PIN keeps one test's setting from
        // reaching the next.
        standIn.paxTerminal.cardMode = "S";
        standIn.paxTerminal.enteredPin = null;
    }

    @Test
    public void magneticSaleIsApprovedAndSigned() throws Exception {
        // Worked numbers: keying "12.34" records TTXN_AMT as the amount in fen padded to twelve
        // digits, 000000001234, and the card balance, also kept in fen, drops by exactly 1234.
        long balance = standIn.store.card.balance;
        Map<String, String> trade = sale("12.34", SignatureResultActivity.class);
        assertEquals("SALE", trade.get("TYPE"));
        assertEquals("000000001234", trade.get("TTXN_AMT"));
        assertNotNull(trade.get("TXN_SIG_IMG"));
        assertEquals(balance - 1234, standIn.store.card.balance);
    }

    @Test
    public void icSaleIsApproved() throws Exception {
        // Switches the reader from "S" to "I"; the keyed "5" is 5.00, so TTXN_AMT is 500 fen
        // padded to twelve digits.
        standIn.paxTerminal.cardMode = "I";
        assertEquals("000000000500", sale("5", SignatureResultActivity.class).get("TTXN_AMT"));
    }

    @Test
    public void keypadRefusesAnAmountPastTwelveDigits() throws Exception {
        GatheringActivity gathering = next(plugin("GATHER", new Intent()), GatheringActivity.class);
        // Nine digits give 123456789; adding "00" would make 12345678900, which in fen is
        // 1234567890000, thirteen digits, one past the twelve of TTXN_AMT, so the test expects
        // that key to be refused and the field left unchanged.
        for (char c : "123456789".toCharArray()) {
            press(gathering, String.valueOf(c));
        }
        press(gathering, "00");
        assertEquals("123456789", ((TextView) gathering.findViewById(R.id.gathering_et)).getText().toString());
    }

    @Test
    public void wrongPinIsDeclinedWithTheGatewaysMessage() throws Exception {
        // The reader reports this PIN as entered; the sale ends on ResultActivity with the
        // gateway's message in an AlertDialog, and the trade count taken first shows that nothing
        // was recorded.
        standIn.paxTerminal.enteredPin = "000000";
        int trades = standIn.store.trades.size();
        sale("12.34", ResultActivity.class);
        assertEquals("密码错误", dialogMessage());
        assertEquals(trades, standIn.store.trades.size());
    }

    @Test
    public void saleIsVoided() throws Exception {
        // Seeds a completed sale directly in the store; the extras below repeat its amount,
        // RET_RE_NO, CSEQ_NO and batch number as the void screen receives them.
        Map<String, String> sale = new java.util.LinkedHashMap<String, String>();
        sale.put("TYPE", "SALE");
        sale.put("STATUS", "00");
        sale.put("PAN", standIn.store.card.pan);
        sale.put("TTXN_AMT", "000000001234");
        sale.put("RET_RE_NO", "990000000001");
        sale.put("CSEQ_NO", "000007");
        sale.put("BATCH_NO", "000001");
        sale.put("MERC_CD", account.merchantId);
        standIn.store.trades.add(sale);
        Activity processing = next(plugin("GATHER_CANCEL", new Intent().putExtra("TTXN_AMT", "12.34")
                .putExtra("RET_RE_NO", "990000000001").putExtra("CSEQ_NO", "000007").putExtra("Batch_No", "000001")),
                ProcessingActivity.class);
        // A void is signed and sent the same way as a sale.
        SignatureResultActivity result = signAndSend(processing, SignatureResultActivity.class);
        assertEquals("交易成功！", ((TextView) result.findViewById(R.id.result_text)).getText().toString());
        // Checked on the very map this test put in the store: the void updates that record in
        // place to VOIDED and appends a separate VOID record, which last returns.
        assertEquals("VOIDED", sale.get("STATUS"));
        assertEquals("VOID", last().get("TYPE"));
    }

    @Test
    public void balanceIsShown() throws Exception {
        // 123456 fen is shown in yuan as 1234.56.
        standIn.store.card.balance = 123456;
        Activity result = next(next(plugin("BALANCE", new Intent()), BalanceQueryActivity.class), BalanceSuccessResultActivity.class);
        assertEquals("1234.56", ((TextView) result.findViewById(R.id.sum)).getText().toString());
    }

    @Test
    public void wrongPinShowsTheBalanceFailScreen() throws Exception {
        // With the wrong PIN the balance query ends on its fail screen, which shows the gateway's
        // message in a text view rather than in a dialog.
        standIn.paxTerminal.enteredPin = "000000";
        Activity result = next(next(plugin("BALANCE", new Intent()), BalanceQueryActivity.class), BalanceFailResultActivity.class);
        assertEquals("密码错误", ((TextView) result.findViewById(R.id.result_text)).getText().toString());
    }

    /** Signs in with KEY, keys the amount in, reads the card, signs; returns the trade recorded. */
    private Map<String, String> sale(String amount, Class<? extends Activity> end) throws Exception {
        GatheringActivity gathering = next(plugin("GATHER", new Intent()), GatheringActivity.class);
        // Each character of the amount is pressed as the keypad key with that label, so "12.34"
        // presses 1, 2, ., 3 and 4 before 确定 submits.
        for (char c : amount.toCharArray()) {
            press(gathering, String.valueOf(c));
        }
        press(gathering, "确定");
        signAndSend(next(gathering, ProcessingActivity.class), end);
        // Read after the flow ends; on a decline nothing new is added, so the record returned is
        // not this sale's.
        return last();
    }

    private PluginMainActivity plugin(String key, Intent extras) {
        // setClass keeps the extras the caller already put in and adds the KEY each test passes;
        // the controller is kept in the field for closeReader.
        extras.setClass(RuntimeEnvironment.getApplication(), PluginMainActivity.class).putExtra("KEY", key);
        plugin = Robolectric.buildActivity(PluginMainActivity.class, extras).setup();
        return plugin.get();
    }

    /** The cardholder signs with two strokes, confirms, the image is uploaded, and the trade goes to the gateway. */
    private <T extends Activity> T signAndSend(Activity processing, Class<T> end) throws Exception {
        // The pad's drawing view is added to tablet_view after setup, so the touches wait until it
        // has a child.
        SignatureActivity signature = next(processing, SignatureActivity.class);
        FrameLayout pad = (FrameLayout) signature.findViewById(R.id.tablet_view);
        waitFor(() -> pad.getChildCount() > 0);
        // Two strokes, each a down, a move and an up: from (10,10) to (100,30), then from (10,30)
        // to (100,50).
        for (int stroke = 0; stroke < 2; stroke++) {
            touch(pad.getChildAt(0), MotionEvent.ACTION_DOWN, 10, 10 + stroke * 20);
            touch(pad.getChildAt(0), MotionEvent.ACTION_MOVE, 100, 30 + stroke * 20);
            touch(pad.getChildAt(0), MotionEvent.ACTION_UP, 100, 30 + stroke * 20);
        }
        // commit is called directly with a null View argument, as its button's click would call
        // it.
        signature.commit(null);
        SignatureAffirmActivity affirm = next(signature, SignatureAffirmActivity.class);
        affirm.findViewById(R.id.signature_sure).performClick();
        SignatureUploadActivity upload = next(affirm, SignatureUploadActivity.class);
        waitFor(upload::isFinishing);
        // Activities built one by one are not linked, so the upload's result code is handed to
        // processing by hand; the request intent names SignatureActivity so the shadow can match
        // it to the request processing started.
        shadowOf(processing).receiveResult(new Intent(processing, SignatureActivity.class), shadowOf(upload).getResultCode(), null);
        return next(processing, end);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event goes straight to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity removes the intent it returns, so calling next again on the same
        // activity, as signAndSend does with processing, yields the activity started after it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void press(Activity activity, String text) {
        View key = find(activity.getWindow().getDecorView(), text);
        // performClick returns true only when a click listener ran, so the assertion, with the
        // label as its message, fails both when no such key exists and when it has no listener.
        assertTrue(text, key != null && key.performClick());
    }

    private static View find(View view, String text) {
        // EditTexts are skipped so the amount field, whose text can equal a key label such as "5",
        // is never taken for a key; the search is depth first and returns the first match in child
        // order.
        if (view instanceof TextView && !(view instanceof android.widget.EditText) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogMessage() throws Exception {
        // Reads the message of the most recent AlertDialog once one exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Map<String, String> last() {
        // The most recently appended trade; an empty list throws.
        return standIn.store.trades.get(standIn.store.trades.size() - 1);
    }
}

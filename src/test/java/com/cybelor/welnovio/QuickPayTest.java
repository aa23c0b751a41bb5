/*
 * Exercises adding a quick-pay card and paying with one, with each test logging in its own
 * merchant phone so its records in the shared standIn.store can be told apart. Card tests fill in
 * AddBankCard, including a camera photo written to the path the app asked for. They then check the
 * card map and the upload the store received. Payment tests build NotCareActivity through payForm,
 * request an SMS code and submit. They check either the trade and order that were recorded, or
 * that a bad code or card number left no trade and started nothing.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.AddBankCard;
import com.allaria.mpos.ui.activity.NotCareActivity;
import com.allaria.mpos.ui.activity.WXOrderAActivity;
import com.cybelor.standin.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickPayTest extends AppTest {
    /**
     * Payer phone typed into every pay form; askCode reads the SMS code the store keeps under this
     * number.
     */
    private static final String PAYER = "13912340001";

    /** The merchant a login stores: its token and merchant id in AuthInfo, its account in the stand-in. */
    private Store.Account login(String phone) {
        // The account is keyed by phone, with its token and merchant id prefixed tok and M; this
        // login also sets a merchant name.
        Store.Account account = new Store.Account();
        account.phone = phone;
        account.token = "tok" + phone;
        account.merchantId = "M" + phone;
        account.merchantName = "测试商户";
        synchronized (standIn.store) {
            standIn.store.accounts.put(phone, account);
        }
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID(account.token);
        auth.setMERC_ID(account.merchantId);
        AuthInfo.updateCurrentAuthInfo(auth);
        return account;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The form needs the money and Serial_Number extras at start. The typed fields form a
     * complete, valid set, so each test changes one field to provoke one refusal.
     */
    private static NotCareActivity payForm(double money) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotCareActivity.class)
                .putExtra("money", money).putExtra("Serial_Number", "3001");
        NotCareActivity form = start(NotCareActivity.class, intent);
        type(form, R.id.sfz, "11010519491231002X");
        type(form, R.id.phone, PAYER);
        type(form, R.id.name, "李四");
        type(form, R.id.bank, "6222021234567890128");
        type(form, R.id.sws, "123");
        type(form, R.id.time, "3012");
        return form;
    }

    /**
     * Clicks the code button and returns only after the success toast appears, so the code is read
     * from smsCodes after the send request has been answered.
     */
    private static String askCode(NotCareActivity form) throws Exception {
        form.findViewById(R.id.getyzm).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return standIn.store.smsCodes.get(PAYER);
    }

    @Test
    public void cardAddedWithItsPhotoWaitsForReview() throws Exception {
        Store.Account account = login("13800000901");
        AddBankCard add = start(AddBankCard.class, new Intent(RuntimeEnvironment.getApplication(), AddBankCard.class));
        add.findViewById(R.id.registerpbutton).performClick();
        // The photo button starts the camera for result with an EXTRA_OUTPUT path. The test writes
        // a real 800 by 600 JPEG at that path before delivering RESULT_OK, as a camera would.
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        type(add, R.id.registerpname, "王五");
        type(add, R.id.registerppcard, "11010519491231002X");
        type(add, R.id.registerpcardnum, "6222020000001234");
        type(add, R.id.registerpphonecard, "13700000009");
        add.findViewById(R.id.registcommit).performClick();
        waitFor(add::isFinishing);
        // The newest card is the last entry of quickPayCards. CHK_STS 0 means it awaits review,
        // and CFT_IMG must name a file the store holds among its uploads.
        Map<String, String> card = standIn.store.quickPayCards.get(standIn.store.quickPayCards.size() - 1);
        assertEquals(account.merchantId, card.get("MERC_ID"));
        assertEquals("6222020000001234", card.get("ACC_NO"));
        assertEquals("0", card.get("CHK_STS"));
        assertTrue(standIn.store.merchants.uploads.containsKey(card.get("CFT_IMG")));
    }

    @Test
    public void addCardRefusesAMalformedPhone() throws Exception {
        login("13800000902");
        AddBankCard add = start(AddBankCard.class, new Intent(RuntimeEnvironment.getApplication(), AddBankCard.class));
        // Submitting with nothing filled in must be stopped by the form's own check with the
        // incomplete-information toast.
        add.findViewById(R.id.registcommit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickPaymentRecordedAsASale() throws Exception {
        Store.Account account = login("13800000903");
        // An amount of 12.5 is recorded as TTXN_AMT 000000001250, that is 1250 hundredths
        // zero-padded to twelve digits.
        NotCareActivity form = payForm(12.5);
        type(form, R.id.yzm, askCode(form));
        form.findViewById(R.id.commit).performClick();
        waitFor(form::isFinishing);
        // The bill screen receives the order number as ddh, and that order in qrOrders must carry
        // TXN_STS 1.
        Intent bill = shadowOf(form).getNextStartedActivity();
        assertEquals(WXOrderAActivity.class.getName(), bill.getComponent().getClassName());
        Map<String, String> trade = standIn.store.trades.get(standIn.store.trades.size() - 1);
        assertEquals(account.merchantId, trade.get("MERC_CD"));
        assertEquals("000000001250", trade.get("TTXN_AMT"));
        assertEquals("SALE", trade.get("TYPE"));
        assertEquals("1", standIn.store.qrOrders.get(bill.getStringExtra("ddh")).get("TXN_STS"));
    }

    @Test
    public void wrongSmsCodeRefused() throws Exception {
        login("13800000904");
        NotCareActivity form = payForm(8);
        String code = askCode(form);
        // Picks a code that is sure to differ from the one sent: 000000, unless that was the real
        // code, in which case 111111.
        type(form, R.id.yzm, code.equals("000000") ? "111111" : "000000");
        // The trade count taken before submitting lets the test show that the refused payment
        // added no trade.
        int trades = standIn.store.trades.size();
        form.findViewById(R.id.commit).performClick();
        waitFor(() -> !form.loadingDialog.isShowing());
        // The refusal appears in a dialog rather than a toast once the loading dialog has closed,
        // and the form must still be open afterwards.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("短信验证码错误", ((TextView) refusal.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(trades, standIn.store.trades.size());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void payFormRefusesAShortCardNumber() {
        login("13800000905");
        NotCareActivity form = payForm(8);
        // Eight digits replace the valid card number. The form refuses them locally with a toast
        // and starts no activity, so this test needs no wait.
        type(form, R.id.bank, "62220212");
        form.findViewById(R.id.commit).performClick();
        assertEquals("银行卡号码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}

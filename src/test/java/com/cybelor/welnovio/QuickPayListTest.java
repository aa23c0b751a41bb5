/*
 * Drives the quick-pay card screens end to end under Robolectric against the shared standIn.store.
 * Each test logs a merchant in, then seeds or reviews cards directly in the store. After every
 * change to the store the test opens a fresh activity rather than inspecting an old one, and
 * checks the list rows and the intents it starts. The second test checks the amount screen's upper
 * limit before that screen hands the amount on to the pay form.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.Details;
import com.allaria.mpos.ui.activity.FlashPay;
import com.allaria.mpos.ui.activity.FlashPayMoney;
import com.allaria.mpos.ui.activity.FlashpayCouldW;
import com.allaria.mpos.ui.activity.NotCardNUMActivity;
import com.allaria.mpos.ui.activity.NotCareActivity;
import com.cybelor.standin.QuickPay;
import com.cybelor.standin.Store;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Kept out of the test compile (.pending) until FlashPayMoney's PluginMainActivity and MainHomeFace build. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayListTest extends AppTest {
    /**
     * Registers a merchant account keyed by its phone and copies its token and merchant id into
     * AuthInfo, so the app's requests carry them; for 13800000911 that gives token tok13800000911
     * and merchant M13800000911.
     */
    private Store.Account login(String phone) {
        Store.Account account = new Store.Account();
        account.phone = phone;
        account.token = "tok" + phone;
        account.merchantId = "M" + phone;
        // The store is written while holding its own monitor, like every other write to it in
        // these tests.
        synchronized (standIn.store) {
            standIn.store.accounts.put(phone, account);
        }
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID(account.token);
        auth.setMERC_ID(account.merchantId);
        AuthInfo.updateCurrentAuthInfo(auth);
        return account;
    }

    /** A card handed in as AddBankCard hands it in (see QuickPayTest), in review. */
    private void cardInReview(Store.Account account, String accountNo) {
        // A LinkedHashMap keeps the fields in insertion order. CHK_STS 0 marks the card as still
        // in review, which the review list shows as 待审核 until QuickPay.review changes it.
        Map<String, String> card = new LinkedHashMap<String, String>();
        card.put("MERC_ID", account.merchantId);
        card.put("ACC_NO", accountNo);
        card.put("CFT_NM", "王五");
        card.put("ID_CARD", "11010519491231002X");
        card.put("MOB_NO", "13700000009");
        card.put("CFT_IMG", "x.jpg");
        card.put("CHK_STS", "0");
        card.put("RMK", "");
        synchronized (standIn.store) {
            standIn.store.quickPayCards.add(card);
        }
    }

    /**
     * Builds the activity from an explicit intent and runs it through setup. It then waits for the
     * loading dialog to close, so any list fetched on start is filled before the caller reads it.
     */
    private static <T extends BaseActivity> T open(Class<T> type) throws Exception {
        T screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        waitFor(() -> !screen.loadingDialog.isShowing());
        return screen;
    }

    private static String rowText(ListView list, int id) {
        // A ListView creates no child views until it is measured and laid out; a 480 by 800 layout
        // gives the first row a view for getChildAt(0).
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void cardListedInReviewThenUsableForFlashPay() throws Exception {
        Store.Account account = login("13800000911");
        FlashpayCouldW cards = open(FlashpayCouldW.class);
        cards.findViewById(R.id.buttonbanklist).performClick();
        // The add button only starts AddBankCard; the card that screen would submit is written
        // straight into the store on the next line.
        assertEquals("com.allaria.mpos.ui.activity.AddBankCard", shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
        cardInReview(account, "6222020000005678");

        cards.findViewById(R.id.checkbanklist).performClick();
        FlashPay review = open(FlashPay.class);
        ListView reviewList = (ListView) review.findViewById(R.id.banklist);
        assertEquals("待审核", rowText(reviewList, R.id.isauth));
        // Clicking the first row starts Details for result, and Details is built from that exact
        // intent, so its card number is whatever the row passed on.
        reviewList.getChildAt(0).performClick();
        Intent details = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        Details shown = Robolectric.buildActivity(Details.class, details).setup().get();
        assertEquals("6222020000005678", ((TextView) shown.findViewById(R.id.cardnumber)).getText().toString());

        // Approving the card in the store moves it out of review, after which a newly opened
        // FlashpayCouldW lists it under banklist1.
        QuickPay.review(standIn.store, "6222020000005678", true, "");
        FlashpayCouldW usable = open(FlashpayCouldW.class);
        ListView list = (ListView) usable.findViewById(R.id.banklist1);
        assertEquals("中国工商银行", rowText(list, R.id.bankname));
        list.getChildAt(0).performClick();
        Intent pay = shadowOf(usable).getNextStartedActivity();
        FlashPayMoney money = Robolectric.buildActivity(FlashPayMoney.class, pay).setup().get();
        // The pay screen shows only the last four digits of 6222020000005678, here 5678.
        assertEquals("尾号  5678", ((TextView) money.findViewById(R.id.banknumberto)).getText().toString());
    }

    @Test
    public void amountOverTheLimitRefusedThenQuickPayFormOpens() throws Exception {
        login("13800000912");
        NotCardNUMActivity amount = Robolectric.buildActivity(NotCardNUMActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotCardNUMActivity.class)).setup().get();
        // Reflection reads the private max field, and the amount is typed only after that field is
        // set, so the limit check below has a value to compare against.
        java.lang.reflect.Field max = NotCardNUMActivity.class.getDeclaredField("max");
        max.setAccessible(true);
        waitFor(() -> max.get(amount) != null); // the M170 limits have arrived
        ((EditText) amount.findViewById(R.id.editText)).setText("20001");
        // 20001 is one over the 20000.0 limit, so this click must only raise the toast and start
        // nothing.
        amount.findViewById(R.id.next).performClick();
        assertEquals("最高金额不得大于20000.0元", ShadowToast.getTextOfLatestToast());
        ((EditText) amount.findViewById(R.id.editText)).setText("100");
        amount.findViewById(R.id.next).performClick();
        // With 100 the screen starts NotCareActivity, passes the amount as the double extra money,
        // and finishes itself.
        Intent form = shadowOf(amount).getNextStartedActivity();
        assertEquals(NotCareActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(100.0, form.getDoubleExtra("money", 0), 0);
        assertTrue(amount.isFinishing());
    }
}

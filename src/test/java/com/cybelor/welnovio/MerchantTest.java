/*
 * Covers opening a merchant, viewing and changing it, a refusal, the card list and the fee rates,
 * all against standIn. The before-step logs in as PHONE with no merchant and an empty function
 * list. When a test needs a merchant, merchant(state) puts a full record into standIn's store and
 * its id into AuthInfo. Robolectric records started activities but neither runs them nor routes
 * their results. The helpers therefore build activities from captured intents, answer the camera
 * with a written JPEG, tap list pickers, and hand a finished picker's result back to its caller.
 * standIn.store is read and written under its own lock.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.business.BusinessInputBankInfo;
import com.allaria.mpos.business.BusinessInputPersonInfo;
import com.allaria.mpos.business.BusinessInputShopInfo;
import com.allaria.mpos.business.ListBankAccountActivity;
import com.allaria.mpos.business.ListElectricProvinceActivity;
import com.allaria.mpos.business.ListOpenBankCityActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.BankCardListActivity;
import com.allaria.mpos.ui.activity.MainHomeFace;
import com.allaria.mpos.ui.activity.Merc_Detial;
import com.allaria.mpos.ui.activity.Merc_Refuse_Detial;
import com.allaria.mpos.ui.activity.MerchantChange;
import com.allaria.mpos.ui.activity.RateListActivity;
import com.allaria.mpos.ui.dialog.ToastInfoDialog;
import com.allaria.mpos.utils.IDnumDistinguish;
import com.cybelor.standin.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends AppTest {
    private static final String PHONE = "13800000006";
    /**
     * The account is rebuilt before every test and kept here, so tests can read the merchantId
     * that standIn later sets on it.
     */
    private Store.Account account;

    /** The state a login leaves: an account with a token, its AuthInfo stored. */
    @Before
    public void login() {
        // The account is put in under the store's lock, the same lock merchant() and the opening
        // test use when they touch the store.
        synchronized (standIn.store) {
            account = new Store.Account();
            account.phone = PHONE;
            account.passwordMd5 = "x";
            account.token = "T" + PHONE;
            standIn.store.accounts.put(PHONE, account);
        }
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID(account.token);
        // An empty MERC_ID and an empty function list are the no-merchant, not-yet-loaded state;
        // home() waits for the list to fill again.
        auth.setMERC_ID("");
        auth.setPHONENUM(PHONE);
        auth.setFuncList(new ArrayList<Map<String, String>>());
        AuthInfo.updateCurrentAuthInfo(auth);
    }

    /** The account's merchant as the server keeps it once reviewed: open ("0") or refused ("3") with a reason. */
    private Map<String, String> merchant(String state) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        // Keys and values alternate in this flat array, and the loop pairs element i with i+1, so
        // the length must stay even. ATH_DAT carries a reason only when the state is 3.
        String[] fields = {"MERC_ID", "898100000000077", "MERC_CNM", "张三便利店", "CRP_NM", "张三", "PROV_NM", "北京市",
                "CITY_NM", "北京市", "BUS_ADDR", "西单北大街一号", "STL_SIGN", "1", "WC_LBNK_NO", "102100000021",
                "OPN_BNK_DESC", "中国工商银行北京西单支行", "BNK_ACNM", "张三", "STL_OAC", "6222021234567890128",
                "BCD_ABOVE_IMG", "b1.jpg", "BCD_BELOW_IMG", "b2.jpg", "CRP_ABOVE_IMG", "c1.jpg", "CRP_BELOW_IMG", "c2.jpg",
                "JRN_NO", "J77", "STATE", state, "ATH_DAT", "3".equals(state) ? "银行卡照片不清晰" : ""};
        for (int i = 0; i < fields.length; i += 2) {
            m.put(fields[i], fields[i + 1]);
        }
        synchronized (standIn.store) {
            // The account and AuthInfo get the same MERC_ID, so requests the screens send find
            // this record in the store's merchants map.
            account.merchantId = m.get("MERC_ID");
            account.merchantName = m.get("MERC_CNM");
            standIn.store.merchants.merchants.put(account.merchantId, m);
        }
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setMERC_ID(account.merchantId);
        AuthInfo.updateCurrentAuthInfo(auth);
        return m;
    }

    /** The home screen, once its M162 answer (the function switches) is in. */
    private static MainHomeFace home() throws Exception {
        MainHomeFace home = Robolectric.buildActivity(MainHomeFace.class).setup().get();
        // login() leaves the list empty, so a non-empty list shows that the home answer has been
        // handled.
        waitFor(() -> !AuthInfo.getCurrentAuthInfo().getFuncList().isEmpty());
        return home;
    }

    /** Taps a tile of the home screen's 用户中心 tab. */
    private static void userTile(MainHomeFace home, int tile) {
        // line03 switches tabs; the idle lets the fragment swap finish before the tile is looked
        // up inside fra.
        home.findViewById(R.id.line03).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.findViewById(R.id.fra).findViewById(tile).performClick();
    }

    /**
     * Consumes the next plain start, checks its class and builds that activity from the same
     * intent, so it sees the extras its caller set.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so it has sent its first
        // requests before it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Like started, but for launches made for a result, and it also checks the request code. A
     * plain startActivity is listed here with code -1.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + from, started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return start(type, started.intent);
    }

    private static void idle(final BaseActivity activity) throws Exception {
        // Waits while the activity's loading dialog is showing, which lets its pending request's
        // answer be handled first.
        waitFor(() -> !activity.loadingDialog.isShowing());
    }

    /** Taps a photo area, picks "take photo" and answers the camera with a picture. */
    private static void photo(Activity activity, int area) throws Exception {
        activity.findViewById(area).performClick();
        // The choice of photo source is shown in a popup window, and its take-photo button is what
        // starts the camera.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
        camera(activity);
    }

    /** Answers the camera the activity started with a picture written where it asked for one. */
    private static void camera(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picture must be at the path the screen put in EXTRA_OUTPUT. Its folders may not
        // exist yet in the test's file system, so they are made first.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // An 800x600 RGB image saved as JPEG gives the screen a real picture to read, and the
        // result is sent with no data intent.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Thread.sleep(1000); // photos are named by the second
    }

    private static void pick(Activity picker, int position) {
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        // populateItems lays out the rows, so getChildAt returns a view for the position that is
        // clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void relay(Activity from, Activity to) {
        // Passes the finished picker's result code and intent back to its caller, matched with the
        // intent that started the picker.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void merchantOpenedThroughTheThreeScreensAndPickers() throws Exception {
        Intent intent = new Intent().setClassName("com.cybelor.welnovio", BusinessInputPersonInfo.class.getName());
        // REG carries the phone, the same extra the home screen sets when it opens registration.
        BusinessInputPersonInfo person = start(BusinessInputPersonInfo.class, intent.putExtra("REG", PHONE));
        idle(person);
        ((EditText) person.findViewById(R.id.edt_shop_realname)).setText("张三");
        ((EditText) person.findViewById(R.id.edt_shop_idcard)).setText("11010519491231002X");
        ((EditText) person.findViewById(R.id.edt_shop_email)).setText("zs@example.com");
        ((EditText) person.findViewById(R.id.edt_shop_recom_code)).setText("A0001");
        person.findViewById(R.id.next).performClick();
        // The first tap of next fails on the missing rate before any photo is checked.
        assertEquals("你没有选择费率，请选择", ShadowToast.getTextOfLatestToast());
        person.findViewById(R.id.radio0).performClick();
        photo(person, R.id.ly_positive);
        photo(person, R.id.ly_negative);
        photo(person, R.id.ly_rent_img);
        person.findViewById(R.id.next).performClick();
        assertEquals("请拍摄照片", ShadowToast.getTextOfLatestToast()); // the hand-held photo is missing
        photo(person, R.id.ly_person_positive);
        person.findViewById(R.id.next).performClick();
        idle(person);

        // Each screen of the flow is started for a result with its own code: shop 145, location
        // pickers 146, bank list 148, bank screen 150.
        BusinessInputShopInfo shop = next(person, BusinessInputShopInfo.class, 145);
        ((EditText) shop.findViewById(R.id.edt_business_name)).setText("张三便利店北京店");
        ((EditText) shop.findViewById(R.id.edt_business_address)).setText("西城区西单北大街一号");
        shop.findViewById(R.id.ly_business_location).performClick();
        ListElectricProvinceActivity province = next(shop, ListElectricProvinceActivity.class, 146);
        pick(province, 0); // 安徽 sorts first; pick 北京 by name instead
        // Removes the city picker that the first tap started, so the next launch checked is the
        // one for 北京市.
        shadowOf(province).getNextStartedActivityForResult();
        ListView provinces = (ListView) province.findViewById(R.id.country_lvcountry);
        int beijing = -1;
        // Scans every row of the adapter and keeps the last one named 北京市; if no row matches, the
        // index stays at -1.
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            if (provinces.getAdapter().getItem(i).toString().length() > 0
                    && "北京市".equals(((com.allaria.mpos.business.selector.SortModel) provinces.getAdapter().getItem(i)).getName())) {
                beijing = i;
            }
        }
        provinces.performItemClick(null, beijing, beijing);
        ListOpenBankCityActivity city = next(province, ListOpenBankCityActivity.class, 146);
        idle(city);
        // Picking a city finishes the city picker and then, once its result is relayed, the
        // province picker; each result climbs one level.
        pick(city, 0);
        assertTrue(city.isFinishing());
        relay(city, province);
        assertTrue(province.isFinishing());
        relay(province, shop);
        // The location text joins province and city with two spaces.
        assertEquals("北京市  北京市", ((TextView) shop.findViewById(R.id.edt_business_location)).getText().toString());
        photo(shop, R.id.ly_bu_license_number);
        shop.findViewById(R.id.next).performClick();

        BusinessInputBankInfo bank = next(shop, BusinessInputBankInfo.class, 150);
        bank.findViewById(R.id.ly_bank_area).performClick();
        ListBankAccountActivity banks = next(bank, ListBankAccountActivity.class, 148);
        idle(banks);
        ListView bankList = (ListView) banks.findViewById(R.id.country_lvcountry);
        int icbc = -1;
        for (int i = 0; i < bankList.getAdapter().getCount(); i++) {
            if ("中国工商银行".equals(((com.allaria.mpos.business.selector.SortModel) bankList.getAdapter().getItem(i)).getName())) {
                icbc = i;
            }
        }
        bankList.performItemClick(null, icbc, icbc);
        relay(banks, bank);
        bank.findViewById(R.id.ly_bank_location_area).performClick();
        // The bank-area picker is answered directly with code 146 and a Beijing city instead of
        // walking its screens again.
        shadowOf(bank).receiveResult(shadowOf(bank).getNextStartedActivityForResult().intent, 146, new Intent().putExtra("City", "北京市")
                .putExtra("CityNumber", "110100").putExtra("ProvinceNumber", "1001").putExtra("Province", "北京市"));
        ((EditText) bank.findViewById(R.id.edt_bank_name)).setText("西单");
        // btnSearchBank is called directly. The branch picker it starts must carry 0102, the short
        // code of the bank chosen above.
        bank.btnSearchBank(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult branchPicker = shadowOf(bank).getNextStartedActivityForResult();
        assertEquals("0102", branchPicker.intent.getStringExtra("bankShorthand"));
        // Code 149 returns the branch name and its clearing number, which the stored merchant must
        // then hold as WC_LBNK_NO.
        shadowOf(bank).receiveResult(branchPicker.intent, 149, new Intent()
                .putExtra("Address", "中国工商银行北京西单支行").putExtra("AddressNumber", "102100000021"));
        ((EditText) bank.findViewById(R.id.edt_account_name)).setText("张三");
        ((EditText) bank.findViewById(R.id.edt_bank_number)).setText("6222021234567890128");
        photo(bank, R.id.ly_positive);
        photo(bank, R.id.ly_negative);
        bank.findViewById(R.id.next).performClick();
        // standIn sets merchantId on the account when it accepts the application, so a non-empty
        // id means the submission has been stored.
        waitFor(() -> account.merchantId.length() > 0);

        Map<String, String> merchant;
        synchronized (standIn.store) { // the stand-in sets the id, then stores the merchant, under this lock
            merchant = standIn.store.merchants.merchants.get(account.merchantId);
        }
        assertEquals("张三便利店北京店", merchant.get("MERC_CNM"));
        assertEquals("102100000021", merchant.get("WC_LBNK_NO"));
        // Passes only when the store holds at least five uploads; with fewer, 5 is compared with
        // the smaller count and the assertion fails.
        assertEquals(5, standIn.store.merchants.uploads.size() >= 5 ? 5 : standIn.store.merchants.uploads.size());
    }

    @Test
    public void badIdNumberRefused() throws Exception {
        Intent intent = new Intent().setClassName("com.cybelor.welnovio", BusinessInputPersonInfo.class.getName());
        BusinessInputPersonInfo person = start(BusinessInputPersonInfo.class, intent.putExtra("REG", PHONE));
        idle(person);
        ((EditText) person.findViewById(R.id.edt_shop_realname)).setText("张三");
        ((EditText) person.findViewById(R.id.edt_shop_idcard)).setText("110105194912310021");
        person.findViewById(R.id.next).performClick();
        assertEquals("身份证号码错误,请重新输入", ShadowToast.getTextOfLatestToast());
        // Two direct checks of the validator: a 30 February birth date is refused, and a
        // lower-case x check digit is accepted.
        assertFalse(new IDnumDistinguish("110105194902300021", null).validate());
        assertTrue(new IDnumDistinguish("11010519491231002x", null).validate());
    }

    @Test
    public void detailsShownAndAChangeSaved() throws Exception {
        // State 0 is an open merchant whose record the detail screen shows.
        merchant("0");
        MainHomeFace home = home();
        userTile(home, R.id.meditail);
        Merc_Detial details = started(home, Merc_Detial.class);
        waitFor(() -> text(details, R.id.mercname).length() > 0);
        assertEquals("898100000000077", text(details, R.id.mercid));
        // Province, city and street are joined with no separator, and STL_SIGN 1 is shown as 对私.
        assertEquals("北京市北京市西单北大街一号", text(details, R.id.statename));
        assertEquals("对私", text(details, R.id.accountsign));
        assertEquals("6222021234567890128", text(details, R.id.banknumber));

        details.findViewById(R.id.check).performClick();
        MerchantChange change = started(details, MerchantChange.class);
        waitFor(() -> text(change, R.id.registeraccount).length() > 0);
        assertEquals("中国工商银行北京西单支行", text(change, R.id.bankbrank));
        change.findViewById(R.id.bankname).performClick();
        shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, 148,
                new Intent().putExtra("BankName", "中国工商银行").putExtra("BankNumber", "0102"));
        change.findViewById(R.id.statename).performClick();
        shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, 146, new Intent()
                .putExtra("Province", "北京市").putExtra("ProvinceNumber", "1001").putExtra("City", "北京市").putExtra("CityNumber", "110100"));
        // Each photo area first asks through an alert dialog. Confirming it and idling lets the
        // camera start before camera() answers it.
        for (int area : new int[] {R.id.camera1, R.id.camera2, R.id.camera3, R.id.camera4}) {
            change.findViewById(area).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            camera(change);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle(); // onCreate asks M150 twice: both answers fill the form
        ((EditText) change.findViewById(R.id.banknumber)).setText("6222021234567890999");
        // changes only grows, so the record this commit adds sits at the size taken before the
        // commit.
        int before = standIn.store.merchants.changes.size();
        change.findViewById(R.id.commit).performClick();
        waitFor(() -> change.isFinishing());
        assertEquals("已成功上传审核", ShadowToast.getTextOfLatestToast());
        Map<String, String> saved = standIn.store.merchants.changes.get(before);
        assertEquals("6222021234567890999", saved.get("STL_OAC"));
        // The saved change names the uploaded bank-card photo, and that file must be among the
        // store's uploads.
        assertTrue(standIn.store.merchants.uploads.containsKey(saved.get("BCD_BELOW_IMG")));
        // After the change is submitted, the stored merchant's STATE becomes 1.
        assertEquals("1", standIn.store.merchants.merchants.get(account.merchantId).get("STATE"));
    }

    @Test
    public void refusedApplicationShowsItsReasonAndOpensTheChange() throws Exception {
        merchant("3");
        // The home screen is skipped here, so the function list is set by hand to hold only M151
        // with status 0.
        Map<String, String> m151 = new LinkedHashMap<String, String>();
        m151.put("FUNC_NO", "M151");
        m151.put("FUNC_STS", "0");
        ArrayList<Map<String, String>> functions = new ArrayList<Map<String, String>>();
        functions.add(m151);
        AuthInfo.getCurrentAuthInfo().setFuncList(functions);
        Merc_Refuse_Detial refused = start(Merc_Refuse_Detial.class, new Intent());
        waitFor(() -> text(refused, R.id.refusereason).length() > 0);
        assertEquals("银行卡照片不清晰", text(refused, R.id.refusereason));
        assertEquals("102100000021", text(refused, R.id.branknumber));
        refused.findViewById(R.id.check).performClick();
        // Tapping check starts MerchantChange for a result and finishes the refused-detail screen.
        ShadowActivity.IntentForResult next = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(MerchantChange.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(refused.isFinishing());
        MerchantChange change = start(MerchantChange.class, next.intent);
        // For a refused merchant, the change screen opens ToastInfoDialog with the reason stored
        // in ATH_DAT.
        waitFor(() -> shadowOf(change).peekNextStartedActivityForResult() != null);
        Intent reason = shadowOf(change).getNextStartedActivityForResult().intent;
        assertEquals(ToastInfoDialog.class.getName(), reason.getComponent().getClassName());
        assertEquals("银行卡照片不清晰", reason.getStringExtra("DIALOG_MSG"));
    }

    @Test
    public void refusedMerchantsDataChangeShowsTheReasonAndOpens() throws Exception {
        merchant("3");
        MainHomeFace home = home();
        userTile(home, R.id.mchan);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // 商户资料修改
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // -1 expects a plain start, which the shadow lists among launches for a result.
        MerchantChange change = next(home, MerchantChange.class, -1);
        waitFor(() -> shadowOf(change).peekNextStartedActivityForResult() != null);
        Intent reason = shadowOf(change).getNextStartedActivityForResult().intent;
        assertEquals(ToastInfoDialog.class.getName(), reason.getComponent().getClassName());
        assertEquals("银行卡照片不清晰", reason.getStringExtra("DIALOG_MSG"));
    }

    @Test
    public void bankCardListShowsTheSettlementCard() throws Exception {
        BankCardListActivity none = start(BankCardListActivity.class, new Intent());
        // Before merchant() runs, AuthInfo has an empty MERC_ID, so the card screen only shows
        // this toast.
        waitFor(() -> "请先开通商户".equals(ShadowToast.getTextOfLatestToast()));
        merchant("0");
        BankCardListActivity cards = start(BankCardListActivity.class, new Intent());
        ListView list = (ListView) cards.findViewById(R.id.bank_card_list_jiesuan);
        // The adapter is filled by the server's answer, so the wait is on its count, which must be
        // exactly one settlement card.
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        android.view.View card = list.getChildAt(0);
        assertEquals("6222021234567890128", ((TextView) card.findViewById(R.id.bank_jiesuan_acc)).getText().toString());
        assertEquals("对私", ((TextView) card.findViewById(R.id.bank_type)).getText().toString());
        assertEquals("结算", ((TextView) card.findViewById(R.id.bank_acc_desc)).getText().toString());
    }

    @Test
    public void feeRatesFromTheHomeScreen() throws Exception {
        merchant("0");
        // fees is cleared before and after the test because the store's lists persist across
        // tests.
        standIn.store.home.fees.clear();
        // Each row is a name, a rate in percent and a maximum fee. The assertions expect 2000 to
        // show as 20.00元 and an empty maximum as 0.00元.
        String[][] fees = {{"借记卡", "0.50", "2000"}, {"贷记卡", "0.60", ""}};
        for (String[] fee : fees) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("FEE_NM", fee[0]);
            row.put("FEE_RAT", fee[1]);
            row.put("MAX_FEE_AMT", fee[2]);
            standIn.store.home.fees.add(row);
        }
        MainHomeFace home = home();
        // The tile is tapped only after BusinessStore's rate map holds 贷记卡, which shows the fee
        // answer has been stored.
        waitFor(() -> com.allaria.mpos.ui.activity.BusinessStore.getCurrentInstance().getRate().containsKey("贷记卡"));
        home.findViewById(R.id.fra).findViewById(R.id.T1).performClick();
        RateListActivity rates = started(home, RateListActivity.class);
        ListView list = (ListView) rates.findViewById(R.id.lv_rate);
        shadowOf(list).populateItems();
        Map<String, String> shown = new LinkedHashMap<String, String>();
        // Rows are keyed by their title, so the checks do not depend on display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            shown.put(((TextView) row.findViewById(R.id.item_fee_title)).getText().toString(),
                    ((TextView) row.findViewById(R.id.item_rate_value)).getText() + " " + ((TextView) row.findViewById(R.id.item_rate_fee)).getText());
        }
        assertEquals("0.50% 20.00元", shown.get("借记卡"));
        assertEquals("0.60% 0.00元", shown.get("贷记卡"));
        standIn.store.home.fees.clear();
    }
}

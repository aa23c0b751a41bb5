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
import com.allaria.mpos.ui.activity.Merc_Detial;
import com.allaria.mpos.utils.IDnumDistinguish;
import com.cybelor.standin.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends AppTest {
    private static final String PHONE = "13800000006";
    private Store.Account account;

    /** The state a login leaves: an account with a token, its AuthInfo stored. */
    @Before
    public void login() {
        synchronized (standIn.store) {
            account = new Store.Account();
            account.phone = PHONE;
            account.passwordMd5 = "x";
            account.token = "T" + PHONE;
            standIn.store.accounts.put(PHONE, account);
        }
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID(account.token);
        auth.setMERC_ID("");
        auth.setPHONENUM(PHONE);
        AuthInfo.updateCurrentAuthInfo(auth);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + from, started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return start(type, started.intent);
    }

    private static void idle(final BaseActivity activity) throws Exception {
        waitFor(() -> !activity.loadingDialog.isShowing());
    }

    /** Taps a photo area, picks "take photo" and answers the camera with a picture. */
    private static void photo(Activity activity, int area) throws Exception {
        activity.findViewById(area).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Thread.sleep(1000); // photos are named by the second
    }

    private static void pick(Activity picker, int position) {
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void relay(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void merchantOpenedThroughTheThreeScreensAndPickers() throws Exception {
        Intent intent = new Intent().setClassName("com.cybelor.welnovio", BusinessInputPersonInfo.class.getName());
        BusinessInputPersonInfo person = start(BusinessInputPersonInfo.class, intent.putExtra("REG", PHONE));
        idle(person);
        ((EditText) person.findViewById(R.id.edt_shop_realname)).setText("张三");
        ((EditText) person.findViewById(R.id.edt_shop_idcard)).setText("11010519491231002X");
        ((EditText) person.findViewById(R.id.edt_shop_email)).setText("zs@example.com");
        ((EditText) person.findViewById(R.id.edt_shop_recom_code)).setText("A0001");
        photo(person, R.id.ly_positive);
        photo(person, R.id.ly_negative);
        photo(person, R.id.ly_person_positive);
        person.findViewById(R.id.next).performClick();
        idle(person);

        BusinessInputShopInfo shop = next(person, BusinessInputShopInfo.class, 145);
        ((EditText) shop.findViewById(R.id.edt_business_name)).setText("张三便利店北京店");
        ((EditText) shop.findViewById(R.id.edt_business_address)).setText("西城区西单北大街一号");
        shop.findViewById(R.id.ly_business_location).performClick();
        ListElectricProvinceActivity province = next(shop, ListElectricProvinceActivity.class, 146);
        pick(province, 0); // 安徽 sorts first; pick 北京 by name instead
        shadowOf(province).getNextStartedActivityForResult();
        ListView provinces = (ListView) province.findViewById(R.id.country_lvcountry);
        int beijing = -1;
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            if (provinces.getAdapter().getItem(i).toString().length() > 0
                    && "北京市".equals(((com.allaria.mpos.business.selector.SortModel) provinces.getAdapter().getItem(i)).getName())) {
                beijing = i;
            }
        }
        provinces.performItemClick(null, beijing, beijing);
        ListOpenBankCityActivity city = next(province, ListOpenBankCityActivity.class, 146);
        idle(city);
        pick(city, 0);
        assertTrue(city.isFinishing());
        relay(city, province);
        assertTrue(province.isFinishing());
        relay(province, shop);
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
        shadowOf(bank).receiveResult(shadowOf(bank).getNextStartedActivityForResult().intent, 146, new Intent().putExtra("City", "北京市")
                .putExtra("CityNumber", "110100").putExtra("ProvinceNumber", "1001").putExtra("Province", "北京市"));
        ((EditText) bank.findViewById(R.id.edt_bank_name)).setText("西单");
        bank.btnSearchBank(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult branchPicker = shadowOf(bank).getNextStartedActivityForResult();
        assertEquals("0102", branchPicker.intent.getStringExtra("bankShorthand"));
        shadowOf(bank).receiveResult(branchPicker.intent, 149, new Intent()
                .putExtra("Address", "中国工商银行北京西单支行").putExtra("AddressNumber", "102100000021"));
        ((EditText) bank.findViewById(R.id.edt_account_name)).setText("张三");
        ((EditText) bank.findViewById(R.id.edt_bank_number)).setText("6222021234567890128");
        photo(bank, R.id.ly_positive);
        photo(bank, R.id.ly_negative);
        bank.findViewById(R.id.next).performClick();
        waitFor(() -> account.merchantId.length() > 0);

        Map<String, String> merchant;
        synchronized (standIn.store) { // the stand-in sets the id, then stores the merchant, under this lock
            merchant = standIn.store.merchants.merchants.get(account.merchantId);
        }
        assertEquals("张三便利店北京店", merchant.get("MERC_CNM"));
        assertEquals("102100000021", merchant.get("WC_LBNK_NO"));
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
        assertFalse(new IDnumDistinguish("110105194902300021", null).validate());
        assertTrue(new IDnumDistinguish("11010519491231002x", null).validate());
    }
}

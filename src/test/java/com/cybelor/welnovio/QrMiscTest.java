package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.HelpCenterActivity;
import com.allaria.mpos.ui.activity.ListViewActivity;
import com.allaria.mpos.ui.activity.SendAddress;
import com.allaria.mpos.ui.activity.WXOrderAActivity;
import com.allaria.mpos.utils.PropertiesUtil;
import com.cybelor.standin.QrPay;
import com.cybelor.standin.Store;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrMiscTest extends AppTest {
    /** The merchant a login stores: its token and merchant id in AuthInfo, its account in the stand-in. */
    private Store.Account login(String phone) {
        Store.Account account = new Store.Account();
        account.phone = phone;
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

    @Test
    public void payCodeChargeIsPaidAtOnce() throws Exception {
        login("13800000701");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXOrderAActivity.class)
                .putExtra("result", "134567890123456789").putExtra("money", 12.5).putExtra("Serial_Number", "1001");
        final WXOrderAActivity screen = Robolectric.buildActivity(WXOrderAActivity.class, intent).setup().get();
        waitFor(() -> "支付完成".equals(text(screen, R.id.ok)));
        assertEquals("交易成功", text(screen, R.id.textView13));
        Map<String, String> order = standIn.store.qrOrders.get(text(screen, R.id.ddh));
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
        Map<String, String> waiting = new java.util.LinkedHashMap<String, String>(standIn.store.qrOrders.get(text(paid, R.id.ddh)));
        waiting.put("OUT_TRADE_NO", "XTF000000000000000009");
        waiting.put("BIZ_CODE", "1003");
        waiting.put("TXN_STS", "0");
        waiting.put("TXN_AMT", "0.50");
        standIn.store.qrOrders.put("XTF000000000000000009", waiting);

        final ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        android.view.View first = rows.getAdapter().getView(0, null, rows);
        android.view.View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("支付成功", ((TextView) first.findViewById(R.id.ztaiv)).getText().toString());
        assertEquals("￥3.00", ((TextView) first.findViewById(R.id.jev)).getText().toString());
        assertEquals("未支付", ((TextView) second.findViewById(R.id.ztaiv)).getText().toString());
        assertEquals("￥0.50", ((TextView) second.findViewById(R.id.jev)).getText().toString());
        assertTrue(QrPay.payerPays(standIn.store, "XTF000000000000000009"));
        assertEquals(account.merchantId, standIn.store.qrOrders.get("XTF000000000000000009").get("MERC_ID"));
    }

    @Test
    public void addressIsEditedThenShown() throws Exception {
        login("13800000703");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SendAddress.class).putExtra("ADD_STYLE", "MOD_ADD");
        final SendAddress screen = Robolectric.buildActivity(SendAddress.class, edit).setup().get();
        ((TextView) screen.findViewById(R.id.consignee_nm)).setText("张三");
        ((TextView) screen.findViewById(R.id.consignee_ph)).setText("13912345678");
        ((TextView) screen.findViewById(R.id.consignee_ad)).setText("北京市海淀区1号");
        ((TextView) screen.findViewById(R.id.consignee_code)).setText("100080");
        screen.findViewById(R.id.commit).performClick();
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
        assertEquals(31, list.getAdapter().getCount());
    }

    @Test
    public void bankNamesComeFromTheAsset() {
        assertEquals("招商银行", PropertiesUtil.get(RuntimeEnvironment.getApplication(), "0308"));
    }
}

/*
 * Tests the trade and settlement screens against records written straight into standIn.store:
 * login registers a merchant and sets AuthInfo as a login would, and trade appends a record in the
 * store's string format. Each test uses its own merchant id, and tradeSumAddsUpSalesAndRevocations
 * shows that another merchant's records stay out of the totals. A test builds a screen with range
 * or tab, waits for its text to fill, and compares amounts worked out from the seeded fen values
 * and fees. List rows are laid out with populateItems and clicked to reach detail screens through
 * the intents they start.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.fragment.HomeSettlementFragment;
import com.allaria.mpos.ui.activity.SettlementDetailActivity;
import com.allaria.mpos.ui.activity.SettlementListActivity;
import com.allaria.mpos.ui.activity.CommonActivity;
import com.allaria.mpos.ui.activity.TradeDetailActivity;
import com.allaria.mpos.ui.activity.TradeListActivity;
import com.allaria.mpos.ui.activity.TradeSumActivity;
import com.cybelor.standin.Store;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradesTest extends AppTest {
    /**
     * Today as yyyyMMdd, fixed once when the class loads.
     */
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    /**
     * Counter shared by every trade call in the run, so reference and sequence numbers keep rising
     * across tests.
     */
    static int reference = 1;

    /** A merchant logged in: its account on the stand-in and the AuthInfo a login stores. */
    static void login(String merchantId) {
        Store.Account account = new Store.Account();
        // Phone and token derive from the merchant id: M0007 gives phone 139M0007 and token
        // tokenM0007, and timedOutTokenShowsTheServersMessage looks the account up by that phone.
        account.phone = "139" + merchantId;
        account.token = "token" + merchantId;
        account.merchantId = merchantId;
        account.merchantName = "测试商户";
        standIn.store.accounts.put(account.phone, account);
        AuthInfo auth = AuthInfo.getCurrentAuthInfo();
        auth.setTOKEN_ID(account.token);
        auth.setMERC_ID(merchantId);
        AuthInfo.updateCurrentAuthInfo(auth);
    }

    /** A trade as the gateway stand-in records it. */
    static Map<String, String> trade(String merchantId, String type, long fen, String day, String fee) {
        Map<String, String> trade = new LinkedHashMap<String, String>();
        trade.put("TYPE", type);
        trade.put("STATUS", "00");
        trade.put("PAN", "6222021234567890128");
        // Worked example with reference at 1: 10000 fen gives TTXN_AMT 000000010000 and RET_RE_NO
        // 770000000001; the post-increment then makes CSEQ_NO 000002 and TXN_TM 100002.
        trade.put("TTXN_AMT", String.format("%012d", fen));
        trade.put("RET_RE_NO", String.format("77%010d", reference++)); // not a number the gateway gives
        trade.put("CSEQ_NO", String.format("%06d", reference));
        trade.put("BATCH_NO", "000001");
        trade.put("TRM_NO", "10000001");
        trade.put("MERC_CD", merchantId);
        trade.put("TXN_DT", day);
        trade.put("TXN_TM", String.format("%06d", 100000 + reference));
        trade.put("FEE", fee);
        // The same map is stored and returned, so a caller's later put, such as TXN_SIG_IMG, shows
        // up in the store.
        standIn.store.trades.add(trade);
        return trade;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent range(Class<?> screen, String from, String to) {
        // Dates go as yyyyMMdd in the STARTDATE and ENDDATE extras.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("STARTDATE", from).putExtra("ENDDATE", to);
    }

    @Test
    public void tradeSumAddsUpSalesAndRevocations() throws Exception {
        login("M0001");
        // Only M0001's March trades count: sales 10000 + 2550 = 12550 fen, shown as 125.50 over 2
        // trades, and the void of 2550 fen as 25.50 over 1; the voided sale stays in the sales
        // total, while the April sale and M0002's sale are left out.
        trade("M0001", "SALE", 10000, "20240301", "0.60");
        trade("M0001", "SALE", 2550, "20240302", "0.15");
        trade("M0001", "VOID", 2550, "20240302", "0.15");
        trade("M0001", "SALE", 99900, "20240401", "");
        trade("M0002", "SALE", 50000, "20240301", "");
        final TradeSumActivity screen = Robolectric.buildActivity(TradeSumActivity.class,
                range(TradeSumActivity.class, "20240301", "20240331")).setup().get();
        waitFor(() -> text(screen, R.id.trade_sum_xiaofei_bishu).length() > 0);
        assertEquals("125.50", text(screen, R.id.trade_sum_xiaofei_jinge));
        assertEquals("2", text(screen, R.id.trade_sum_xiaofei_bishu));
        assertEquals("25.50", text(screen, R.id.trade_sum_chexiao_jinge));
        assertEquals("1", text(screen, R.id.trade_sum_chexiao_bishu));
    }

    @Test
    public void settlementListOpensTheDayDetail() throws Exception {
        login("M0003");
        // May holds two settlement days, 05-01 with 15000 fen and fees 0.90, and 05-03 with 20000
        // fen and fee 1.20, so the list shows 2 days and 350.00 − 2.10 = 347.90 settled.
        trade("M0003", "SALE", 10000, "20240501", "0.60");
        trade("M0003", "SALE", 5000, "20240501", "0.30");
        trade("M0003", "SALE", 20000, "20240503", "1.20");
        final SettlementListActivity list = Robolectric.buildActivity(SettlementListActivity.class,
                range(SettlementListActivity.class, "20240501", "20240531")).setup().get();
        waitFor(() -> text(list, R.id.sett_list_bishu).length() > 0);
        assertEquals("2", text(list, R.id.sett_list_bishu));
        assertEquals("347.90", text(list, R.id.sett_list_jiesuan));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.sett_list_view)).getRefreshableView();
        shadowOf(rows).populateItems();
        // after the headers (the totals), the newest day comes first
        int second = rows.getHeaderViewsCount() + 1;
        // populateItems lays out every row, so child index and position coincide; this row is
        // 05-01, the older day.
        rows.performItemClick(rows.getChildAt(second), second, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The day's settlement id is S followed by its date.
        assertEquals("S20240501", next.getStringExtra("STLID"));
        final SettlementDetailActivity detail = Robolectric.buildActivity(SettlementDetailActivity.class, next).setup().get();
        waitFor(() -> text(detail, R.id.sett_detail_jiesuanriqi).length() > 0);
        // The detail shows 150.00 − 0.90 = 149.10 settled, the 0.90 fee, and the date as MM-dd.
        assertEquals("149.10", text(detail, R.id.sett_detail_jiesuanjinge));
        assertEquals("0.90", text(detail, R.id.sett_detail_shouxufei));
        assertEquals("05-01", text(detail, R.id.sett_detail_jiesuanriqi));
    }

    @Test
    public void settlementTabShowsTodayAndTheMonth() throws Exception {
        login("M0005");
        String month = TODAY.substring(0, 6);
        // Today's two sales make 400.00 with fees 2.40, net 397.60; the 2020 trade is outside both
        // today and the current month, so both totals read 397.60.
        trade("M0005", "SALE", 10000, TODAY, "0.60");
        trade("M0005", "SALE", 30000, TODAY, "1.80");
        trade("M0005", "SALE", 5000, "20200101", "0.30");
        // The fragment is hosted in a plain Activity and added to its content view with commitNow,
        // so its views exist before the wait starts.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new HomeSettlementFragment()).commitNow();
        waitFor(() -> text(host, R.id.home_sett_frag_today_amount).length() > 0);
        assertEquals("397.60", text(host, R.id.home_sett_frag_today_amount));
        assertEquals("397.60", text(host, R.id.home_sett_frag_cur_month_amount));
        // The chart container must have received at least one child once the data is in.
        org.junit.Assert.assertTrue(((android.view.ViewGroup) host.findViewById(R.id.chart2)).getChildCount() > 0);
    }

    @Test
    public void noSettlementShowsTheEmptyView() throws Exception {
        // M0004 has no trades, so once the list's refresh ends it shows its empty view with the
        // no-records text.
        login("M0004");
        final SettlementListActivity list = Robolectric.buildActivity(SettlementListActivity.class,
                range(SettlementListActivity.class, "20240501", "20240531")).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.sett_list_view)).getRefreshableView();
        waitFor(() -> !((PullToRefreshListView) list.findViewById(R.id.sett_list_view)).isRefreshing());
        assertEquals("暂无记录", ((TextView) rows.getEmptyView().findViewById(R.id.empty_view_text)).getText().toString());
        assertEquals(android.view.View.VISIBLE, rows.getEmptyView().getVisibility());
    }

    static Activity tab(String key) {
        // Builds CommonActivity with the given KEY extra; tests pass HOME_TRADE and read the trade
        // fragment's views from it.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("KEY", key);
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    @Test
    public void tradeTabOpensTheMonthsListAndATradesDetail() throws Exception {
        login("M0006");
        // Two sales today: 100.00 + 25.00 = 125.00 for the month over 2 trades, and net of fees
        // 0.60 + 0.15 that is 124.25; only the first carries a signature image URL.
        trade("M0006", "SALE", 10000, TODAY, "0.60").put("TXN_SIG_IMG", "http://sig.example/s1.png");
        Map<String, String> second = trade("M0006", "SALE", 2500, TODAY, "0.15");
        final Activity tab = tab("HOME_TRADE");
        waitFor(() -> text(tab, R.id.home_trade_frag_today_amount).length() > 0);
        assertEquals("125.00", text(tab, R.id.home_trade_frag_cur_month_amount));
        tab.findViewById(R.id.home_trade_frag_cur_month).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        final TradeListActivity list = Robolectric.buildActivity(TradeListActivity.class, next).setup().get();
        waitFor(() -> text(list, R.id.trade_list_trade_count).length() > 0);
        assertEquals("2", text(list, R.id.trade_list_trade_count));
        assertEquals("124.25", text(list, R.id.trade_list_net_amount));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.trade_list_view)).getRefreshableView();
        shadowOf(rows).populateItems();
        int last = rows.getHeaderViewsCount() + 1; // the older trade: the first one stored
        rows.performItemClick(rows.getChildAt(last), last, 0);
        next = shadowOf(list).getNextStartedActivity();
        final TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class, next).setup().get();
        waitFor(() -> text(detail, R.id.trade_detail_jiaoyijine).length() > 0);
        assertEquals("100.00", text(detail, R.id.trade_detail_jiaoyijine));
        assertEquals("消费", text(detail, R.id.trade_detail_jiaoyileixing));
        // The older trade's detail shows 100.00 with 消费 as its type, and its sign button starts a
        // screen whose FILEPATH extra is that trade's stored image URL.
        detail.findViewById(R.id.btn_select_sign).performClick();
        assertEquals("http://sig.example/s1.png", shadowOf(detail).getNextStartedActivity().getStringExtra("FILEPATH"));
    }

    @Test
    public void timedOutTokenShowsTheServersMessage() throws Exception {
        login("M0007");
        trade("M0007", "SALE", 10000, TODAY, "0.60");
        // Changing the store's token leaves AuthInfo holding tokenM0007, which the store no longer
        // has; the tab then shows the server's timeout message as a toast, leaves the month entry
        // unclickable and starts nothing.
        standIn.store.accounts.get("139M0007").token = "renewed";
        final Activity tab = tab("HOME_TRADE");
        waitFor(() -> "登录超时，请重新登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(false, tab.findViewById(R.id.home_trade_frag_cur_month).isClickable());
        assertEquals(null, shadowOf(tab).getNextStartedActivity());
    }
}

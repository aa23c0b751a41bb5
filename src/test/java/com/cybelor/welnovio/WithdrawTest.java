package com.cybelor.welnovio;

import static com.cybelor.welnovio.TradesTest.TODAY;
import static com.cybelor.welnovio.TradesTest.login;
import static com.cybelor.welnovio.TradesTest.tab;
import static com.cybelor.welnovio.TradesTest.text;
import static com.cybelor.welnovio.TradesTest.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.allaria.mpos.withdraw.WithdrawDetailActivity;
import com.allaria.mpos.withdraw.WithdrawHistoryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends AppTest {

    static ListView rows(Activity screen) {
        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.trade_list_view)).getRefreshableView();
        shadowOf(rows).populateItems();
        return rows;
    }

    /** The withdraw (or recharge) screen with its list of amounts in. */
    static Activity amounts(String key, int count) throws Exception {
        final Activity screen = tab(key);
        waitFor(() -> rows(screen).getAdapter() != null && rows(screen).getAdapter().getCount() >= count + rows(screen).getHeaderViewsCount() + rows(screen).getFooterViewsCount()
                && rows(screen).getChildCount() > 0);
        return screen;
    }

    static void check(Activity screen, int row) {
        ListView rows = rows(screen);
        ((CheckBox) rows.getChildAt(rows.getHeaderViewsCount() + row).findViewById(R.id.cbCheckBox)).setChecked(true);
    }

    @Test
    public void withdrawalLowersTheBalanceAndIsInTheHistory() throws Exception {
        login("W0001");
        trade("W0001", "SALE", 10000, TODAY, "0.60");
        trade("W0001", "SALE", 2500, TODAY, "0.15");
        trade("W0001", "SALE", 5000, TODAY, "0.30");
        Activity screen = amounts("HOME_WITHDRAW", 3);
        check(screen, 0); // the newest first: 50.00 and 25.00 less their fees
        check(screen, 1);
        screen.findViewById(R.id.action_bar_trade_sum).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现总金额为：74.55\n需扣手续费：0.0+2元手续费", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals("提交成功，确定", ShadowToast.getTextOfLatestToast());

        final Activity again = amounts("HOME_WITHDRAW", 1);
        assertEquals(1, rows(again).getAdapter().getCount() - rows(again).getHeaderViewsCount() - rows(again).getFooterViewsCount());
        again.findViewById(R.id.todaysel).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        final WithdrawHistoryActivity history = Robolectric.buildActivity(WithdrawHistoryActivity.class, next).setup().get();
        waitFor(() -> rows(history).getAdapter().getCount() > rows(history).getHeaderViewsCount() + rows(history).getFooterViewsCount());
        // the range menu: a year back reloads the same record
        history.findViewById(R.id.action_bar_trade_sum).performClick();
        ListView menu = (ListView) shadowOf(history.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
        shadowOf(menu).populateItems();
        assertEquals("一年", ((android.widget.TextView) menu.getChildAt(4)).getText().toString());
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        waitFor(() -> rows(history).getAdapter().getCount() > rows(history).getHeaderViewsCount() + rows(history).getFooterViewsCount());
        ListView list = rows(history);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        WithdrawDetailActivity detail = Robolectric.buildActivity(WithdrawDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("74.55", text(detail, R.id.trade_withdraw_money));
        assertEquals("2.00", text(detail, R.id.trade_fee_atm));
        assertEquals("72.55", text(detail, R.id.trade_withdraw_real_money));
        assertEquals("未复核", text(detail, R.id.trade_verify_state));
    }

    @Test
    public void nothingSelectedIsRefused() throws Exception {
        login("W0002");
        trade("W0002", "SALE", 10000, TODAY, "0.60");
        Activity screen = amounts("HOME_WITHDRAW", 1);
        screen.findViewById(R.id.action_bar_trade_sum).performClick();
        assertEquals("请选择交易记录", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing() && standIn.store.withdrawals.stream().noneMatch(w -> "W0002".equals(w.get("MERC_ID"))));
    }

    @Test
    public void rechargeIsInThePaymentHistory() throws Exception {
        login("W0003");
        trade("W0003", "SALE", 30000, TODAY, "1.80");
        Activity screen = amounts("MERCHANT_RECHARGE", 1);
        check(screen, 0);
        screen.findViewById(R.id.action_bar_trade_sum).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确定充值", shadowOf(confirm).getTitle().toString());
        assertEquals("充值总金额为：298.2", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        Activity again = amounts("MERCHANT_RECHARGE", 0);
        again.findViewById(R.id.todaysel).performClick();
        final WithdrawHistoryActivity history = Robolectric.buildActivity(WithdrawHistoryActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(history).getAdapter().getCount() > rows(history).getHeaderViewsCount() + rows(history).getFooterViewsCount());
        assertEquals("付款历史", text(history, R.id.textView));
        ListView list = rows(history);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}

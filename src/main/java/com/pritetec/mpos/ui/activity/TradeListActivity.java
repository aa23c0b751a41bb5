/*
 * Lists a merchant's trades for a date range passed in by the caller, ten per page, under a header
 * that shows the balance, trade count, fee and amount. onCreate reads the dates, builds the header
 * and list, registers listeners and fires the first request. getTradeInfo is the one request path
 * for the first load and for both refresh gestures; its callback fills the header, appends rows to
 * the adapter and turns paging off when a page comes back empty. curPage and loadDataCount are
 * shared between the listeners and that callback. Tapping a row opens its detail, and a result
 * code of 55 from the detail closes this screen as well.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.TradeInfoListItem;
import com.pritetec.mpos.ui.adapter.TradeListAdapter;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeListActivity extends BaseActivity {

    PullToRefreshListView ptrlv_Update;
    TextView tv_TradeListBalance;
    private Button btn_TradeSum;
    TextView tv_TradeListTradeCount;
    TextView tv_TradeListCharge;
    TextView tv_TradeListNetAmount;
    LinearLayout Ly_NoMsg;
    /**
     * Rows from every loaded page accumulate here through addItems, so the list grows page by
     * page.
     */
    TradeListAdapter tradeListAdapter = new TradeListAdapter(this);
    List orderList = null;
    ArrayList<Map<String, Object>> resultRec = null;
    /**
     * curPage is the page number sent next. loadDataCount starts at 1 so an empty first page gives
     * no "no more" toast.
     */
    int curPage = 1, loadDataCount = 1;
    Map<String, Object> resultMap = null;
    public static final String KEY_STARTDATE = "STARTDATE";
    public static final String KEY_ENDDATE = "ENDDATE";
    String mStartDate = null;
    String mEndtDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_list);
        ActivityList.activityList.add(this);
        initActionBar();
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.trade_list_header, null);
        mStartDate = getIntent().getStringExtra(KEY_STARTDATE);
        mEndtDate = getIntent().getStringExtra(KEY_ENDDATE);

        initView(headerView);
        onClick();

        // The dialog is shown only for the first load and is dismissed in the response callback.
        loadingDialog.show();
        getTradeInfo();
    }

    /**
     * The four summary views live in the header, not in the activity layout, so they are found on
     * headerView.
     */
    private void initView(View headerView) {
        tv_TradeListBalance = (TextView) headerView
                .findViewById(R.id.tv_TradeListBalance);// 账户余额

        tv_TradeListTradeCount = (TextView) headerView
                .findViewById(R.id.tv_TradeListTradeCount);// 交易笔数

        tv_TradeListCharge = (TextView) headerView
                .findViewById(R.id.tv_TradeListCharge);// 手续费

        tv_TradeListNetAmount = (TextView) headerView
                .findViewById(R.id.tv_TradeListNetAmount);// 交易金额

        btn_TradeSum = (Button) findViewById(R.id.btn_TradeSum);
        Ly_NoMsg = (LinearLayout) findViewById(R.id.Ly_NoMsg);
        ptrlv_Update = (PullToRefreshListView) findViewById(R.id.ptrlv_Update);
        // Only pull-up is allowed at first, which drives loading the next page.
        ptrlv_Update.setMode(Mode.PULL_FROM_END);
        // The header is added as not selectable, so tapping it does not trigger the row click
        // handler below.
        ptrlv_Update.getRefreshableView().addHeaderView(headerView, null, false);
        ptrlv_Update.getRefreshableView().setHeaderDividersEnabled(false); // 禁止顶部的横线
        ptrlv_Update.setAdapter(tradeListAdapter);

    }

    private void onClick() {
        ptrlv_Update.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Click positions count the header rows, so they are subtracted to get the adapter
                // index; with one header, tapping the first trade gives position 1 and index 0.
                TradeInfoListItem tradeInfoListItem = (TradeInfoListItem) tradeListAdapter
                        .getItem(position
                                - ((ListView) ptrlv_Update.getRefreshableView())
                                        .getHeaderViewsCount());
                if (tradeInfoListItem != null) {
                    // A detail is opened only for row views that carry a tag.
                    if (view.getTag() != null) {
                        Intent tradeDetails =new Intent(TradeListActivity.this,
                                TradeDetailActivity.class);
                        tradeDetails.putExtra("LOGNO",
                                tradeInfoListItem.getLOGNO());
                        // Request code 55 pairs with the result code 55 checked in
                        // onActivityResult.
                        startActivityForResult(tradeDetails, 55);
                    }
                }
            }
        });
        ptrlv_Update.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 1, but the adapter is not cleared here, so its
                // rows are appended again by the callback.
                curPage = 1;
                getTradeInfo();
                // Zeroing the counter means an empty result after a pull-down still gives the "no
                // more" toast, since only the value 1 suppresses it.
                loadDataCount = 0;
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before sending; on failure the callback steps it back.
                curPage++;
                getTradeInfo();
                // Raised after the request is sent, so the callback sees the new value: the first
                // pull-up makes it 2, and an empty page then shows the toast.
                loadDataCount++;
            }

        });
        // Passes the same date range on to the summary screen under the same extra keys.
        btn_TradeSum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent tradeSum = new Intent(TradeListActivity.this,
                        TradeSumActivity.class);
                tradeSum.putExtra(KEY_STARTDATE, mStartDate);
                tradeSum.putExtra(KEY_ENDDATE, mEndtDate);
                startActivity(tradeSum);
            }
        });

    }

    /**
     * Sends one page request for the current range and page; the callback updates the header,
     * paging mode and rows on the activity's views.
     */
    final void getTradeInfo() {
        ptrlv_Update.setRefreshing(true);
        // The page number is captured so the callback can tell whether curPage changed while the
        // request was in flight.
        final int sentPage = curPage;

        Map<String, String> map = new HashMap<String, String>();
        map.put("DAT_TYP", "0");
        map.put("TRDE_CODE", TradeCodes.TRADE_LIST);
        map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        // The extra key strings double as request parameter names; "ENDDATE" matches KEY_ENDDATE.
        map.put(KEY_STARTDATE, mStartDate);
        map.put("ENDDATE", mEndtDate);
        // With a page size of 10, page 3 asks the server for trades 21 to 30.
        map.put("PAG_NUM", String.valueOf(curPage));
        map.put("PAG_SIZ", "10");
        map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
        map.put("IS_ORDER", "1");

        ApiClient.getInstance().request(TradeCodes.TRADE_LIST, map, new ResponseCallback() {

            @Override
            public void execute(Object result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();

                }
                // The pull spinner is stopped on every response, success or not, so the list does
                // not stay in the refreshing state.
                ptrlv_Update.onRefreshComplete();
                // A failed page after the first is rolled back so the next pull-up asks for it
                // again: if page 3 fails, curPage goes back to 2. It is skipped when curPage has
                // since changed, for example after a pull-down reset it to 1.
                if ((result == null || !ResultKeys.CODE_SUCCESS.equals(((Map<String, Object>) result)
                        .get(ResultKeys.KEY_CODE))) && sentPage > 1 && curPage == sentPage) {
                    curPage--;
                }
                if (result != null) {
                    resultMap = (Map<String, Object>) result;
                    if (ResultKeys.CODE_SUCCESS.equals(resultMap
                            .get(ResultKeys.KEY_CODE))) {
                        resultRec = (ArrayList<Map<String, Object>>) resultMap
                                .get("REC");
                        // All summary figures and the trade rows come from the first entry of REC.
                        String tradeCount = resultRec.get(0).get("COUNT")
                                .toString();

                        // Empty strings are read as 0 so Double.valueOf is not handed an empty
                        // value.
                        double fee = TextUtils.isEmpty(resultRec.get(0)
                                .get("FEE").toString()) ? 0 : Double.valueOf(resultRec
                                .get(0).get("FEE").toString());
                        double amount = TextUtils.isEmpty(resultRec.get(0)
                                .get("AMOUNT").toString()) ? 0 : Double.valueOf(resultRec.get(
                                0).get("AMOUNT").toString());
                        double belanceCount = TextUtils.isEmpty(resultRec.get(
                                0).get("BELANCECOUNT").toString()) ? 0 : Double.valueOf(resultRec
                                .get(0).get("BELANCECOUNT").toString());
                        tv_TradeListBalance.setText(TextUtil
                                .toStandardMoneyFormat(belanceCount));
                        tv_TradeListTradeCount.setText(tradeCount);
                        tv_TradeListCharge.setText(TextUtil
                                .toStandardMoneyFormat(fee));
                        tv_TradeListNetAmount.setText(TextUtil
                                .toStandardMoneyFormat(amount));

                        List<TradeInfoListItem> strList = new ArrayList<TradeInfoListItem>();

                        // TRDELIST holds this page's trades as maps of string fields.
                        orderList = (List) resultRec.get(0).get("TRDELIST");// TRDELIST
                        int count = orderList.size();
                        // An empty page turns pulling off entirely, so no more pages are requested
                        // until a non-empty page sets PULL_FROM_END again.
                        if (count == 0) {
                            ptrlv_Update.setMode(Mode.DISABLED);
                            // On the first load an empty list means no trades at all, which the
                            // empty view shows instead of a toast.
                            if (loadDataCount != 1) {
                                ApplicationEx
                                        .getInstance()
                                        .showToast(
                                                getString(R.string.no_more_order));
                            }
                        } else {
                            ptrlv_Update.setMode(Mode.PULL_FROM_END);
                        }

                        for (int i = 0; i < count; i++) {
                            Map<String, String> tList = (Map<String, String>) orderList
                                    .get(i);
                            TradeInfoListItem listItem = new TradeInfoListItem();
                            listItem.setCRDNO(tList.get("CRDNO"));
                            listItem.setPID(tList.get("PID"));
                            listItem.setTRDETYP(tList.get("TRDETYP"));
                            listItem.setLOGNO(tList.get("LOGNO"));
                            listItem.setBLANCE(Double.valueOf(tList
                                    .get("BLANCE")));
                            strList.add(listItem);
                        }
                        // Appends rather than replaces, which is what builds the list across
                        // pages.
                        tradeListAdapter.addItems(strList);
                        // The empty view depends on the adapter's total across pages, so it shows
                        // only when nothing has been loaded at all.
                        if (tradeListAdapter.getCount() == 0) {
                            Ly_NoMsg.setVisibility(View.VISIBLE);
                        } else {
                            Ly_NoMsg.setVisibility(View.GONE);
                            // The list is set to fill its parent once it has rows to show.
                            ptrlv_Update.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));
                        }
                    } else if (!ResultKeys.CODE_SILENT.equals(resultMap
                            .get(ResultKeys.KEY_CODE))) {
                        // Failure codes other than CODE_SILENT show the server's message; a silent
                        // code shows nothing.
                        ApplicationEx.getInstance().showToast(
                                resultMap.get(ResultKeys.KEY_MSG)
                                        .toString());
                    }
                } else {
                    // A null result is treated as a network failure.
                    ApplicationEx.getInstance().showToast("请检查当前网络");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen that ends with 55 passes the same code up and closes this list, so the
        // caller sees it too.
        if (resultCode == 55) {
            setResult(55);
            finish();
        }
    }
}

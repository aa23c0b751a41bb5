/*
 * Shows a paged list of settlements for the start and end dates passed in the launching Intent.
 * onCreate wires the views and listeners, then calls getSettlementInfo for the first page. Each
 * callback does four things: it writes the totals into the header, turns every STLLIST entry into
 * a SettInfoListItem, appends the items to the adapter, and moves curPage forward only when the
 * page had rows. Pulling from the end asks for the next page, and tapping a row opens
 * SettlementDetailActivity with that row's STLID.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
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
import com.pritetec.mpos.data.entity.SettInfoListItem;
import com.pritetec.mpos.ui.adapter.SettlementListAdapter;
import com.bratelio.merchantandroidclient.util.ListViewUtil;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettlementListActivity extends BaseActivity {

    // 结算列表中 每个结算对象的开始结束时间                 
    public static final String KEY_STARTDATE      = "STARTDATE";
    /**
     * onCreate reads these extras and getSettlementInfo forwards them unchanged as STARTDATE and
     * ENDDATE; a missing extra is sent as null.
     */
    public static final String KEY_ENDDATE          = "ENDDATE"; 
    
    //在ListView中作了头部视图......
    LinearLayout Ly_ListHeader;
    TextView tv_SettListJS;//成功总金额
    TextView tv_SettListBS;//成功总笔数
    // 分页
    PullToRefreshListView ptrlv_Update;
    // Adapter
    SettlementListAdapter settListAdapter = new SettlementListAdapter(this);
    /**
     * Holds the raw STLLIST of the latest successful response and is replaced on every such
     * callback.
     */
    List orderList = null;
    // item
    ArrayList<Map<String, Object>> resultRec = null;
    
    //当前页码
    int curPage = 1;
    //请求次数切换显示的提示
    int loadDataCount = 1;
    //当前数据状态的MAP
    Map<String, Object> resultMap = null;

    // 结算开始时间
    private String mStartDate = null;
    // 结算结束时间
    private String mEndtDate  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called before setContentView below, since Android rejects window features
        // requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlementlist);
        //设置作为当前跳转页
        ActivityList.activityList.add(SettlementListActivity.this);
        initActionBar();

        Intent intent = getIntent();
        mStartDate = intent.getStringExtra(KEY_STARTDATE);
        mEndtDate = intent.getStringExtra(KEY_ENDDATE);

        // initView must run before onClick and the label setup, because both use ptrlv_Update,
        // which is assigned there.
        initView();
        onClick();

        //滑动刷新提示文字
        ptrlv_Update.setPullLabel(getString(R.string.pull_to_load));
        ptrlv_Update.setReleaseLabel(getString(R.string.release_to_load));

        // The empty view shows only while the adapter has no rows, so it covers a first page that
        // comes back empty.
        ListViewUtil.EmptyViewConfig config = new ListViewUtil.EmptyViewConfig();
        config.emptyTitle = getResources().getString(R.string.operate_no_hasnodata);
        //数据为空时显示的视图
        ListViewUtil.setDefaultEmptyView(ptrlv_Update, config);

        //数据加载对话框
        loadingDialog.show();
        //开始加载数据
        getSettlementInfo();
    }

    /**
     * Looks up the header container and total labels, and sets up the list to load only from its
     * end with one adapter reused for all pages.
     */
    private void initView() {
        //注意这个头部视图包含了界面头部(总金额,总笔数)和控件上面的字段(结算金额,结算时间...)
        Ly_ListHeader = (LinearLayout) findViewById(R.id.settlement_list_ly);
        tv_SettListJS = (TextView) findViewById(R.id.sett_list_js);
        tv_SettListBS = (TextView) findViewById(R.id.sett_list_bs);

        // 分页加载listview
        ptrlv_Update = (PullToRefreshListView) findViewById(R.id.act_settlementlistlv);
        //设置刷新模式......上拉
        ptrlv_Update.setMode(Mode.PULL_FROM_END);
        // The adapter is attached once; later pages append to it through addItems rather than
        // replacing it.
        ptrlv_Update.setAdapter(settListAdapter);
    }

    /**
     * 当列表转态和item点击事件等The Event of onclick
     */
    private void onClick() {
        // 列表
        ptrlv_Update.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //用来处理设置了头部视图后的,Item的position
                int location = position - ((ListView) ptrlv_Update.getRefreshableView()).getHeaderViewsCount();
                SettInfoListItem orderObject = (SettInfoListItem) settListAdapter.getItem(location);
                if (orderObject != null) {
                    // Views without a tag are ignored, so only rows carrying one open the detail
                    // screen.
                    if (view != null && view.getTag() != null) {
                        //跳转详情页
                        Intent intent = new Intent(SettlementListActivity.this, SettlementDetailActivity.class);
                        //传递结算ID
                        intent.putExtra("STLID", String.valueOf(orderObject.getSTLID()));
                        startActivity(intent);
                    }
                }
            }
        });

        // 上下拉刷新
        ptrlv_Update.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests page curPage, which the previous non-empty response has already
                // advanced.
                getSettlementInfo();
            }
        });
    }

    /**
     * 获取结算数据对象,并加入到list中
     */
    final void getSettlementInfo() {

        //显示刷新状态
        ptrlv_Update.setRefreshing(true);
        // The body sends the fixed trade code, the current merchant ID and token, the date range
        // and paging values.
        Map<String, String> map = new HashMap<String, String>();
        map.put("DAT_TYP", "0");
        map.put("TRDE_CODE", TradeCodes.SETTLEMENT_LIST);
        map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
        map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

        map.put("STARTDATE", mStartDate);
        map.put("ENDDATE", mEndtDate);

        // Pages are numbered from 1 with 10 rows each.
        map.put("PAG_NUM", String.valueOf(curPage));
        map.put("PAG_SIZ", "10");
        map.put("IS_ORDER", "1");

        ApiClient.getInstance().request(TradeCodes.SETTLEMENT_LIST, map, new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void execute(Object object) {
                // The dialog is closed on every response, including failures, so it cannot stay on
                // screen after the first load.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // The refresh indicator is reset before any branch, so success, error and a null
                // response all end the spinning state.
                ptrlv_Update.onRefreshComplete();
                if (object != null) {
                    //提取Map中的结果参数
                    resultMap = (Map) object;
                    if (ResultKeys.CODE_SUCCESS.equals(resultMap.get(ResultKeys.RESULT_CODE))) {
                        // The totals and the row list are all read from the first element of REC.
                        resultRec = (ArrayList<Map<String, Object>>) resultMap.get("REC");
                        //用来获取总笔数
                        String jKey = resultRec.get(0).get("COUNT").toString();
                        //用来获取总金额
                        Object belanceObj = resultRec.get(0).get("BELANCECOUNT");
                        // A missing or empty BELANCECOUNT becomes "0", so Double.valueOf parses
                        // 0.0 and the formatted total shows zero money.
                        String bKey = isStringNull(belanceObj == null ? null : belanceObj.toString());
                        tv_SettListJS.setText(TextUtil.toStandardMoneyFormat(Double.valueOf(bKey)));
                        tv_SettListBS.setText(jKey);

                        List<SettInfoListItem> items = new ArrayList<SettInfoListItem>();
                        orderList = (List) resultRec.get(0).get("STLLIST");
                        // An empty page turns off pulling, and curPage is not advanced. The toast
                        // appears only after the first response, since loadDataCount is still 1
                        // then: an empty first page shows just the empty view, while an empty
                        // third page shows the no-more-data toast.
                        int orderSize = orderList.size();
                        if (0 == orderSize) {

                            //设置刷新Disabled
                            ptrlv_Update.setMode(PullToRefreshBase.Mode.DISABLED);
                            if (loadDataCount != 1) {
                                ApplicationEx.getInstance().showToast(getString(R.string.no_more_data));
                            }
                        } else {
                            //设置刷新
                            ptrlv_Update.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            //curPage累加
                            curPage = curPage + 1;
                        }
                        // Counts successful responses whether or not they had rows; it only
                        // controls the toast above.
                        loadDataCount = loadDataCount + 1;
                        for (int i = 0; i < orderSize; i++) {
                            // Each field is cast to String, and a missing or empty value is stored
                            // as "0".
                            Map map = (Map) orderList.get(i);
                            SettInfoListItem item = new SettInfoListItem();
                            item.setMERC_ID(isStringNull((String) map.get("MERC_ID")));
                            item.setRN(isStringNull((String) map.get("RN")));
                            item.setSTLBALENCE(isStringNull((String) map.get("STLBALENCE")));
                            item.setSTLDATE(isStringNull((String) map.get("STLDATE")));
                            item.setSTLID(isStringNull((String) map.get("STLID")));
                            items.add(item);
                        }
                        //这就是为啥要判断0,也就是当没有加载到任何Item的时候,不显示头部信息
                        if (settListAdapter.getCount() == 0 && orderSize > 0) {
                            ViewGroup vg = (ViewGroup) Ly_ListHeader.getParent();
                            if (vg != null) {
                                vg.removeView(Ly_ListHeader);
                            }

                            Ly_ListHeader.setLayoutParams(new AbsListView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            ((ListView) ptrlv_Update.getRefreshableView()).addHeaderView(Ly_ListHeader);
                        }
                        // New items are appended after the header has been attached, so they
                        // appear below it.
                        settListAdapter.addItems(items);

                    } else if (!ResultKeys.CODE_HANDLED.equals(resultMap.get(ResultKeys.RESULT_CODE))) {
                        // Any failure code other than CODE_HANDLED shows the server's message.
                        ApplicationEx.getInstance().showToast(resultMap.get(ResultKeys.RESULT_MSG).toString());
                    }
                } else {
                    // A null response is treated as a network failure.
                    ApplicationEx.getInstance().showToast("请检查当前网络");
                }
            }
        });
    }

    /**
     * 判断字符串是否为空，为空返回0
     */
    final String isStringNull(String str) {
        // Turns null and "" into "0" so numeric fields always have a parseable value; other
        // strings pass through unchanged.
        if (TextUtils.isEmpty(str)) {
            return "0";
        } else {
            return str;
        }
    }
}

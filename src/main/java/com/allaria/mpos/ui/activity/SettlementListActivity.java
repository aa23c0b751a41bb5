/*
 * Shows a paged list of settlements between the two dates passed in the Intent, with the period's
 * total amount and count above the rows. Each call to getSettlementInfo asks M121 for page curPage
 * with ten rows. onCreate makes the first call, and each pull from the list end raises curPage and
 * loadDataCount and calls it again. The callback sets the totals from the first "REC" row, turns
 * its "STLLIST" maps into SettInfoListItem beans appended to the adapter, and disables pulling
 * once a page comes back empty. A failed request steps both counters back, so the next pull asks
 * for the same page again.
 */
package com.allaria.mpos.ui.activity;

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

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.SettInfoListItem;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.adapter.SettlementListAdapter;
import com.allaria.mpos.utils.ListViewUtil;
import com.allaria.mpos.utils.TextUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title:结算记录列表
 *
 * fileName：SettlementListActivity.java
 */
public class SettlementListActivity extends com.allaria.mpos.base.BaseActivity {

    private TextView tv_SettListJS;//结算金额
    private TextView tv_SettListBS;//结算笔数
    private PullToRefreshListView 	ptrlv_Update;
    /**
     * Built during field initialisation with this activity as its context; rows from every page
     * build up here, because this class only appends to it.
     */
    private SettlementListAdapter settListAdapter		= new SettlementListAdapter(this);
    /**
     * Totals header; when the first page with rows arrives, it is moved from the layout into the
     * ListView as a header view.
     */
    private LinearLayout            Ly_ListHeader;

    private List orderList = null;//订单列表
    private ArrayList<Map<String, Object>> resultRec      = null;//有效数据集合
    /**
     * 1-based page number sent as PAG_NUM; it rises on each pull and falls back when that pull
     * fails.
     */
    private int 					curPage                         = 1;							//页码
    /**
     * Stays 1 for the first load, so an empty first page shows only the empty view and no "no more
     * data" toast.
     */
    private int 					loadDataCount                   = 1;							//请求数据次数（首次还是第N次）
    private Map<String, Object>    resultMap                       = null;//返回结果
    private String         mStartDate                     = null;//查询参数 开始日期
    private String         mEndtDate                      = null;//查询参数 结束日期

    public static final String KEY_STARTDATE                                   = "STARTDATE";
    public static final String KEY_ENDDATE                                 = "ENDDATE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sett_list);
        ActivityList.activityList.add(this);
        initActionBar();

        mStartDate = getIntent().getStringExtra(KEY_STARTDATE);
        mEndtDate = getIntent().getStringExtra(KEY_ENDDATE) ;

        initView();
        onClick();

        //PullToRefreshListView配置
        ptrlv_Update.setPullLabel(getString(R.string.common_list_view_label_load_more));
        ptrlv_Update.setReleaseLabel(getString(R.string.common_list_view_label_release_to_load_more));
        //ListView空状态
        ListViewUtil.EmptyViewConfig emptyViewConfig = new ListViewUtil.EmptyViewConfig();
        emptyViewConfig.emptyTitle = getResources().getString(R.string.list_empty);
        ListViewUtil.setDefaultEmptyView(ptrlv_Update, emptyViewConfig);

        // Only the first load shows the loading dialog; later pulls rely on the list's own refresh
        // indicator.
        loadingDialog.show();
        getSettlementInfo();
    }

    /**
     *
     * 初始化界面
     */
    private void initView() {
        Ly_ListHeader = (LinearLayout) findViewById(R.id.sett_list_header);
        tv_SettListJS = (TextView) findViewById(R.id.sett_list_jiesuan);
        tv_SettListBS = (TextView) findViewById(R.id.sett_list_bishu);
        ptrlv_Update = (PullToRefreshListView) findViewById(R.id.sett_list_view);
        // Only a pull from the bottom is allowed, and it fetches the next page instead of
        // reloading the first.
        ptrlv_Update.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrlv_Update.setAdapter(settListAdapter);

    }
    private void onClick(){
        ptrlv_Update.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so the header count is subtracted to get
                // the adapter index; with two header views, a tap at position 2 reads adapter item
                // 0.
                SettInfoListItem item = (SettInfoListItem) settListAdapter.getItem(position - ((ListView) ptrlv_Update.getRefreshableView()).getHeaderViewsCount());

                if (item != null) {
                    // A tap is ignored when the row view carries no tag.
                    if (view == null || view.getTag() == null) {
                        return;
                    }

                    Intent intent = new Intent(SettlementListActivity.this,SettlementDetailActivity.class);
                    intent.putExtra(SettlementDetailActivity.KEY_STLID,String.valueOf(item.getSTLID()));

                    startActivity(intent);

                }
            }
        });
        ptrlv_Update.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both counters move together so that the callback's rollback can undo them as a
                // pair.
                curPage++;
                loadDataCount++;
                getSettlementInfo();
            }
        });

    }
    /**
     * 描述：分页获取结算记录列表
     */


    private void getSettlementInfo() {
        ptrlv_Update.setRefreshing(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("DAT_TYP","0");
        params.put("TRDE_CODE", OAPPMCA1.M121);
        params.put("MERC_ID",AuthInfo.getCurrentAuthInfo().getMERC_ID());
        params.put("TOKEN_ID",AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put(KEY_STARTDATE,mStartDate);
        params.put(KEY_ENDDATE,mEndtDate);
        params.put("PAG_NUM",String.valueOf(curPage));
        // Each request asks for a fixed page size of ten rows.
        params.put("PAG_SIZ",String.valueOf(10));
        params.put("IS_ORDER",String.valueOf(1));

        InvokeHTTP.getInstance().invoke(OAPPMCA1.M121, params, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The refresh indicator is stopped before any branch, so it ends on every outcome
                // of the callback.
                ptrlv_Update.onRefreshComplete();
                if (result != null) {
                    resultMap = (Map<String, Object>) result;
                    if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))){
                        resultRec = (ArrayList<Map<String, Object>>) resultMap.get("REC");
                        // COUNT and BELANCECOUNT are taken from the first REC row of every page
                        // and overwrite the header each time; a missing BELANCECOUNT shows as 0.
                        String COUNT = resultRec.get(0).get("COUNT").toString();
                        Object belanceObj = resultRec.get(0).get("BELANCECOUNT");
                        double BELANCECOUNT = Double.valueOf(isStringNull(belanceObj == null ? null : belanceObj.toString()));
                        tv_SettListJS.setText(TextUtil.toStandardMoneyFormat(BELANCECOUNT));
                        tv_SettListBS.setText(COUNT);


                        List<SettInfoListItem> STLLIST = new ArrayList<SettInfoListItem>();
                        orderList = (List) resultRec.get(0).get("STLLIST");

                        // An empty page disables pulling, so no more pages are requested once the
                        // end is reached.
                        int size = orderList.size();
                        if (size == 0) {
                            ptrlv_Update.setMode(PullToRefreshBase.Mode.DISABLED);
                            // A loadDataCount above 1 means this was a pull for a later page.
                            if (loadDataCount != 1) {// 最后一页时给出提示
                                ApplicationEx.get().alertToast(getString(R.string.error_no_more_data));
                            }
                        } else {
                            ptrlv_Update.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                        for (int i = 0; i < size; i++) {
                            Map<String, String> map = (Map<String, String>) orderList.get(i);
                            SettInfoListItem settInfoListItemBean = new SettInfoListItem();

                            // isStringNull stores "0" for any missing or empty field, so no bean
                            // field is left null.
                            settInfoListItemBean.setMERC_ID(isStringNull(map.get("MERC_ID")));
                            settInfoListItemBean.setRN(isStringNull(map.get("RN")));
                            settInfoListItemBean.setSTLBALENCE(isStringNull(map.get("STLBALENCE")));
                            settInfoListItemBean.setSTLDATE(isStringNull(map.get("STLDATE")));
                            settInfoListItemBean.setSTLID(isStringNull(map.get("STLID")));
                            STLLIST.add(settInfoListItemBean);
                        }
                        // The header is inserted only while the adapter is still empty and the
                        // page has rows, so it is added with the first such page.
                        if (settListAdapter.getCount() == 0) {
                            if (size > 0) {
                                // A view can have only one parent, so the header is detached from
                                // the activity layout before addHeaderView.
                                ViewGroup parent = (ViewGroup) Ly_ListHeader.getParent();
                                if (parent != null)
                                    parent.removeView(Ly_ListHeader);
                                // A ListView header needs AbsListView.LayoutParams, not the
                                // LinearLayout params it had in the layout.
                                Ly_ListHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                                ((ListView) ptrlv_Update.getRefreshableView()).addHeaderView(Ly_ListHeader);
                            }
                        }
                        settListAdapter.addAll(STLLIST);
                    } else {
                        // Example: a pull for page 3 fails, curPage returns to 2, and the next
                        // pull requests page 3 again; page 1 is never rolled back.
                        if (curPage > 1) {
                            curPage--;
                            loadDataCount--;
                        }
                        // Return code MCA20184 ends quietly; any other failure code shows the
                        // server's RETURNCON text.
                        if (HttpCode.MCA20184.equals(resultMap.get(HttpCode.RETURNCODE)) == false) {
                            ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
                        }
                    }
                }else{
                    if (curPage > 1) {
                        curPage--;
                        loadDataCount--;
                    }
                    ApplicationEx.get().alertToast("请检查当前网络");
                }
            }
        });

    }
    private String isStringNull(String result){
        return TextUtils.isEmpty(result) ? "0" : result;
    }
}

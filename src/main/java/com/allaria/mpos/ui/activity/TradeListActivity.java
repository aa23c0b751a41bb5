/*
 * Shows a merchant's transactions for the date range given in the launching intent, loading them
 * ten per page from the M120 request into a pull-to-refresh list with a totals header above it.
 * onCreate inflates the header, reads the dates, wires the listeners and fires the first query.
 * Each pull adjusts curPage and calls getTradeInfo again, and its callback fills the header totals
 * and adds the parsed rows to the adapter. Tapping a row opens the detail screen with request code
 * 55, and a 55 result from it closes this screen with the same code. The sum button passes the
 * same dates on to TradeSumActivity.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.TradeInfoListItem;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.adapter.TradeListAdapter;
import com.allaria.mpos.utils.TextUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录
 */
public class TradeListActivity extends BaseActivity {

	private TradeListAdapter tradeListAdapter = new TradeListAdapter(this);
	private PullToRefreshListView ptrlv_Update;// 在查询到交易详情的时候使用刷新组件
	private List orderList = null;
	private ArrayList<Map<String, Object>> resultRec = null;
	/**
	 * Page number sent as PAG_NUM. It starts at 1, a pull-up raises it, and a failed reply lowers
	 * it again so a retry asks for the same page.
	 */
	private int curPage = 1;
	/**
	 * Checked against 1 when a page comes back empty. It starts at 1 so an empty first load shows
	 * no 'no more data' toast; pull-down sets it to 0 and each pull-up adds one, so an empty
	 * result after a pull does show the toast.
	 */
	private int loadDataCount = 1;

	private Button btn_TradeSum;
	private Map<String, Object> resultMap = null;
	private TextView tv_TradeListBalance;
	private LinearLayout Ly_NoMsg;
	private TextView tv_TradeListTradeCount;
	private TextView tv_TradeListCharge;
	private TextView tv_TradeListNetAmount;
	/**
	 * Intent extra keys for the date range; both values go unchanged into the request as STARTDATE
	 * and ENDDATE and on to the sum screen.
	 */
	public static final String KEY_STARTDATE = "STARTDATE";
	public static final String KEY_ENDDATE = "ENDDATE";

	private String mStartDate = null;
	private String mEndtDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newtradelist);
		ActivityList.activityList.add(this);
		initActionBar();
		// Inflated without a parent because initView adds it to the list as a non-selectable
		// header view.
		View V_Root = LayoutInflater.from(this).inflate(R.layout.trade_list_header, null);
		mStartDate = getIntent().getStringExtra(KEY_STARTDATE);
		mEndtDate = getIntent().getStringExtra(KEY_ENDDATE);
		initView(V_Root);
		onClick();
		// 执行默认查询代码
		loadingDialog.show();
		getTradeInfo();
	}

	private void initView(View V_Root) {
		tv_TradeListBalance = (TextView) V_Root.findViewById(R.id.trade_list_balance);
		tv_TradeListTradeCount = (TextView) V_Root.findViewById(R.id.trade_list_trade_count);
		tv_TradeListCharge = (TextView) V_Root.findViewById(R.id.trade_list_charge);
		tv_TradeListNetAmount = (TextView) V_Root.findViewById(R.id.trade_list_net_amount);
		btn_TradeSum = (Button) findViewById(R.id.action_bar_trade_sum);
		Ly_NoMsg = (LinearLayout) findViewById(R.id.noadapter);
		ptrlv_Update = (PullToRefreshListView) findViewById(R.id.trade_list_view);
		// Only pulling from the bottom is enabled, which loads the next page; the callback turns
		// this off when a page is empty and back on when rows arrive.
		ptrlv_Update.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrlv_Update.getRefreshableView().addHeaderView(V_Root, null, false);
		ptrlv_Update.getRefreshableView().setHeaderDividersEnabled(false);
		ptrlv_Update.setAdapter(tradeListAdapter);
	}

	private void onClick() {
		ptrlv_Update.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the header view, so the header count is subtracted to get
				// the adapter index; with one header, position 1 is adapter item 0.
				TradeInfoListItem item = (TradeInfoListItem) tradeListAdapter.getItem(position - ptrlv_Update.getRefreshableView().getHeaderViewsCount());
				if (item != null && view.getTag() != null) {
					// Rows whose TRDETYP equals the literal in this check open no detail screen.
					if (!item.getTRDETYP().toString().equals("微信")) {
						Intent intent = new Intent(TradeListActivity.this, TradeDetailActivity.class);
						intent.putExtra("LOGNO", item.getLOGNO());
						startActivityForResult(intent, 55);
					}
				}
			}
		});
		// Set a listener to be invoked when the list should be refreshed.
		ptrlv_Update.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarts paging at page 1.
				curPage = 1;
				getTradeInfo();
				loadDataCount = 0;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage++;
				getTradeInfo();
				loadDataCount++;
			}
		});

		btn_TradeSum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TradeListActivity.this, TradeSumActivity.class);
				intent.putExtra(TradeSumActivity.KEY_STARTDATE, mStartDate);
				intent.putExtra(TradeSumActivity.KEY_ENDDATE, mEndtDate);
				startActivity(intent);
			}
		});
	}

	private void getTradeInfo() {
		// Shows the refresh indicator; the callback ends it with onRefreshComplete for every
		// reply, including a null one.
		ptrlv_Update.setRefreshing(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", OAPPMCA1.M120);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("STARTDATE", mStartDate);
		params.put("ENDDATE", mEndtDate);
		params.put("PAG_NUM", String.valueOf(curPage));
		// Pages hold ten rows each and are selected by curPage.
		params.put("PAG_SIZ", "10");
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("IS_ORDER", "1");
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M120, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ptrlv_Update.onRefreshComplete();
				if (result != null) {
					resultMap = (Map<String, Object>) result;
					Log.e("M120", "execute: " + result);
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						resultRec = (ArrayList<Map<String, Object>>) resultMap.get("REC");
						// REC is a list whose first element carries the totals for the range and
						// this page's TRDELIST; a total that is an empty string is read as 0
						// instead of being parsed.
						String COUNT = resultRec.get(0).get("COUNT").toString();
						double FEE;
						if (TextUtils.isEmpty(resultRec.get(0).get("FEE").toString())) {
							FEE = 0;
						} else {
							FEE = Double.valueOf(resultRec.get(0).get("FEE").toString());
						}

						double AMOUNT;
						if (TextUtils.isEmpty(resultRec.get(0).get("AMOUNT").toString())) {
							AMOUNT = 0;
						} else {
							AMOUNT = Double.valueOf(resultRec.get(0).get("AMOUNT").toString());
						}
						double BELANCECOUNT;
						if (TextUtils.isEmpty(resultRec.get(0).get("BELANCECOUNT").toString())) {
							BELANCECOUNT = 0;
						} else {
							BELANCECOUNT = Double.valueOf(resultRec.get(0).get("BELANCECOUNT").toString());
						}

						tv_TradeListBalance.setText(TextUtil.toStandardMoneyFormat(BELANCECOUNT));
						tv_TradeListTradeCount.setText(COUNT);
						tv_TradeListCharge.setText(TextUtil.toStandardMoneyFormat(FEE));
						tv_TradeListNetAmount.setText(TextUtil.toStandardMoneyFormat(AMOUNT));

						List<TradeInfoListItem> TRDELIST = new ArrayList<TradeInfoListItem>();
						orderList = (List) resultRec.get(0).get("TRDELIST");
						int size = orderList.size();
						// An empty page turns pulling off so no further page can be requested; a
						// non-empty page turns it back on.
						if (size == 0) {
							ptrlv_Update.setMode(PullToRefreshBase.Mode.DISABLED);
							if (loadDataCount != 1) {
								ApplicationEx.get().alertToast(getString(R.string.error_no_more_data));
							}
						} else {
							ptrlv_Update.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}

						for (int i = 0; i < size; i++) {
							Map<String, String> map1 = (Map<String, String>) orderList.get(i);

							TradeInfoListItem tradeInfoListItemBean = new TradeInfoListItem();
							tradeInfoListItemBean.setPID(map1.get("PID"));
							tradeInfoListItemBean.setTRDETYP(map1.get("TRDETYP"));
							// For M282 rows the card-number slot is filled from LOGNO instead of
							// CRDNO.
							if (map1.get("TRDETYP").toString().equals("M282")) {
								tradeInfoListItemBean.setCRDNO(map1.get("LOGNO"));
							} else {
								tradeInfoListItemBean.setCRDNO(map1.get("CRDNO"));
							}
							tradeInfoListItemBean.setLOGNO(map1.get("LOGNO"));
							tradeInfoListItemBean.setBLANCE(Double.valueOf(map1.get("BLANCE")));
							TRDELIST.add(tradeInfoListItemBean);
						}

						tradeListAdapter.addAll(TRDELIST);
						// The empty-state layout shows only while the adapter holds no rows at
						// all, so an empty later page leaves the earlier rows visible.
						if (tradeListAdapter.getCount() == 0) {
							Ly_NoMsg.setVisibility(View.VISIBLE);
						} else {
							Ly_NoMsg.setVisibility(View.GONE);
							ptrlv_Update.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						}
					} else {
						// Undoes the page increment so the next pull asks for the same page; a
						// failed request for page 3 leaves curPage at 2, and the next pull-up asks
						// for page 3 again. Page 1 is never lowered.
						if (curPage > 1) {
							curPage--;
						}
						// Return code MCA20184 produces no toast; every other failure code shows
						// the server's RETURNCON text.
						if (!HttpCode.MCA20184.equals(resultMap.get(HttpCode.RETURNCODE))) {
							ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
						}
					}
				} else {
					if (curPage > 1) {
						curPage--;
					}
					// A null result is reported as a network problem.
					ApplicationEx.get().alertToast("请检查当前网络");
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 55 from the detail screen is passed back with setResult, and this screen
		// finishes, so the screen that opened this one receives 55 as well.
		if (resultCode == 55) {
			setResult(55);
			finish();
		}
	}

}

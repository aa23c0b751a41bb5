/*
 * Shows a paged list of withdrawal history, or payment history when the launching intent sets
 * "isrecharge". onCreate reads that flag and the start and end dates from the intent extras,
 * builds the views and listeners, shows a loading dialog and requests page 1 through getMercInfo.
 * Pulling down, pulling up and picking a range in the popup each adjust curPage and loadDataCount,
 * then call getMercInfo again; its callback turns the records into entities and appends them to
 * the adapter. The selected popup item (actionItem) drives getStartTime, which moves the start
 * date back before every request.
 */
package com.allaria.mpos.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.WithdrawHistEntity;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.adapter.WithdrawHisAdapter;
import com.allaria.mpos.ui.dialog.LoadingDialog;
import com.allaria.mpos.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cybelor.welnovio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * @Desc 提现历史列表
 */
public class WithdrawHistoryActivity extends BaseActivity {

	private ImageButton iv_back;
	private Button btn_date_select;
	private PullToRefreshListView ptrlv_Update;
	private ArrayList<Map<String, Object>> resultRec = null;
	private Map<String, Object> resultMap = null;
	private WithdrawHisAdapter tradeListAdapter = null;
	/**
	 * Page number sent as PAG_NUM, starting at 1; the callback decrements it again when a request
	 * fails, unless it is already 1.
	 */
	private int curPage = 1;
	/**
	 * Controls the "no more data" toast, which is suppressed only while this equals 1. A fresh
	 * range selection sets 1, so an empty result shows just the no-data panel. Pull-down sets 0
	 * and each pull-up adds 1, so an empty page after a pull-up (count 2) does toast.
	 */
	private int loadDataCount = 1;
	private LoadingDialog loadingDialog;
	public boolean isrecharge = false;//为true时显示付款历史

	private String mStartDate;
	private String mEndDate;

	private ActionItem actionItem;

	public static final String KEY_STARTDATE = "STARTDATE";
	public static final String KEY_ENDDATE = "ENDDATE";

	private TitlePopup titlePopup;

	private LinearLayout Ly_NoMsg;

	/**
	 * Titles of the range options; getStartTime compares the selected item's title with these
	 * entries to decide how far back to move the start date.
	 */
	private String[] mDate = { "一月", "三月", "六月", "九月","一年" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_history);
		ActivityList.activityList.add(this);
		// Must be read before initView, which picks the title text from it.
		isrecharge = getIntent().getExtras().getBoolean("isrecharge");
		initView();
		onClick();
		// Both dates must be set before getMercInfo below, which sends them. onClick has already
		// set actionItem, which getStartTime reads.
		mStartDate = getIntent().getExtras().getString(KEY_STARTDATE);
		mEndDate = getIntent().getExtras().getString(KEY_ENDDATE);
		//第一次进来加载转圈
		loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);
		loadingDialog.show();
		getMercInfo();
	}

	private void initView() {
		iv_back = (ImageButton) findViewById(R.id.action_bar_back);
		tradeListAdapter = new WithdrawHisAdapter(this);
		Ly_NoMsg = (LinearLayout) findViewById(R.id.noadapter);
        TextView title = (TextView) findViewById(R.id.textView);
        if(isrecharge){
            title.setText("付款历史");
        }else{
            title.setText("提现历史");
        }
		btn_date_select = (Button) findViewById(R.id.action_bar_trade_sum);
		ptrlv_Update = (PullToRefreshListView) findViewById(R.id.trade_list_view);

		ptrlv_Update.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv_Update.setAdapter(tradeListAdapter);
		titlePopup = new TitlePopup(this, -2, -2);
		// Items are added in mDate order, so popup position i corresponds to mDate[i] in
		// getStartTime.
		titlePopup.addAction(new ActionItem(this, mDate[0], 0));
		titlePopup.addAction(new ActionItem(this, mDate[1], 0));
		titlePopup.addAction(new ActionItem(this, mDate[2], 0));
		titlePopup.addAction(new ActionItem(this, mDate[3], 0));
		titlePopup.addAction(new ActionItem(this, mDate[4], 0));
	}

	private void onClick() {
		ptrlv_Update
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets to page 1 and empties the adapter so the response replaces the
						// list rather than extending it.
						curPage = 1;
						getMercInfo();
						tradeListAdapter.clearDataSource();
						loadDataCount = 0;
						LogUtil.e("apk--刷新-", "下拉加载主句");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Advances the page before the request; the callback rolls it back if the
						// request fails, so the next pull retries the same page.
						curPage++;
						getMercInfo();
						loadDataCount++;
						LogUtil.e("apk--刷新-", "上拉加载更多");
					}
				});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//条目点击事件，列表头部占第0位，需减1
		ptrlv_Update.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				WithdrawHistEntity bean = tradeListAdapter.getItemWithdraw(position - 1);
				if (bean != null) {
					Intent intent = new Intent(WithdrawHistoryActivity.this,WithdrawDetailActivity.class);
					//传递item
					Bundle bundle = new Bundle();
					bundle.putSerializable("ITEMHIST", bean);
					bundle.putBoolean("isrecharge",isrecharge);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// Starts on the first item ("一月"), for which getStartTime leaves the start date unchanged.
		titlePopup.setState(0);
		actionItem = titlePopup.getAction(0);
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// A new range restarts at page 1 with count 1 and an empty list, so an empty
				// answer shows the no-data panel without a toast.
				titlePopup.setState(position);
				actionItem = titlePopup.getAction(position);
				tradeListAdapter.clearDataSource();
				loadDataCount = 1;
				curPage = 1;
				getMercInfo();
			}
		});

		btn_date_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});
	}

	// 获取提现历史
    private void getMercInfo() {
        // On the first load the dialog is already showing from onCreate, so it is shown only when
        // not visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        String typ;
		// The same trade code goes into the parameters and is passed as the service code to
		// invoke.
		if(isrecharge){
			typ = OAPPMCA1.M157;
		}else{
			typ = OAPPMCA1.M148;
		}
        Map<String, String> params = new HashMap<String, String>();
        // Recomputed from the original mStartDate on every call, so switching ranges never
        // compounds earlier shifts.
        String startTime = getStartTime(mStartDate);

        params.put("DAT_TYP","0");
		params.put("TRDE_CODE", typ);
		Log.d("mai",typ);
		params.put("TOKEN_ID", AuthInfo
				.getCurrentAuthInfo().getTOKEN_ID());

		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());

		params.put("PAG_NUM", String.valueOf(curPage));

		params.put("PAG_SIZ", "10");

		params.put(KEY_STARTDATE, startTime);

		params.put(KEY_ENDDATE, mEndDate);

		params.put("IS_ORDER","1");

		InvokeHTTP.getInstance().invoke(typ, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				// The dialog is dismissed and the pull indicator stopped before any branch, so
				// both end on success, error code and null result alike.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ptrlv_Update.onRefreshComplete();
				if (result != null) {
					resultMap = (Map<String, Object>) result;
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						resultRec = (ArrayList<Map<String, Object>>) resultMap.get("REC");
						Log.d("with",result+"//"+resultRec.size());
						int size = resultRec.size();
						// Both branches leave the list in Mode.BOTH; only the toast depends on
						// whether the page was empty.
						if (size == 0) {
							ptrlv_Update.setMode(PullToRefreshBase.Mode.BOTH);
							if (loadDataCount != 1) {
								ApplicationEx.get().alertToast(getString(R.string.error_no_more_data));
							}
						} else {
							ptrlv_Update.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// Required fields use toString(), while the payment-only fields are
						// concatenated with "", which turns an absent value into the text "null".
						for (int i = 0; i < size; i++) {
							Map<String, Object> rec = resultRec.get(i);
							WithdrawHistEntity item = new WithdrawHistEntity();
							item.setAC_TM(rec.get("AC_TM").toString());
							item.setAC_TX_STS(rec.get("AC_TX_STS").toString());
							item.setACT_WD_FEE_AMT(rec.get("ACT_TX_AMT").toString());
							item.setFEE_AMT(rec.get("FEE_AMT").toString());
							item.setJRN_NO(rec.get("JRN_NO").toString());
							item.setJRN_SEQ(rec.get("JRN_SEQ").toString());
							item.setPS_APPR_STS(rec.get("PS_APPR_STS").toString());
							item.setTXN_AMT(rec.get("TXN_AMT").toString());
							item.setISBUY(false);
							if(isrecharge){
								item.setRCV_ADDR(""+rec.get("RCV_ADDR"));
								item.setRCV_MOBILE(""+rec.get("RCV_MOBILE"));
								item.setRCV_OPER(""+rec.get("RCV_OPER"));
								item.setRCV_POST(""+rec.get("RCV_POST"));
								item.setWD_NAME(""+rec.get("WD_NAME"));
								item.setWD_COUNT(""+rec.get("WD_COUNT"));
								item.setISBUY(true);
								Log.d("apk",rec.get("ACT_TX_AMT").toString());
							}
							tradeListAdapter.addItemMap(item);
						}
						// Checks the adapter's total, not this page, so an empty later page keeps
						// the earlier rows and hides the panel.
						if (tradeListAdapter.getCount() == 0) {//如果没有数据
							Ly_NoMsg.setVisibility(View.VISIBLE);
						} else {//如果有，隐藏无数据提示
							Ly_NoMsg.setVisibility(View.GONE);
							ptrlv_Update.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						}
					} else {
						// An error return code rolls back a pull-up page increment and shows the
						// server's message.
						if (curPage > 1) curPage--;
						ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
					}
				} else {
					if (curPage > 1) curPage--;
					ApplicationEx.get().alertToast("请检查当前网络");
				}
			}
		});
	}
	
	/**
	 * Returns the yyyyMMdd start date moved back by the selected range, keeping the day of month
	 * where the target month has it and otherwise using that month's last day.
	 * For "一月" the input is returned unchanged. If parsing fails, including on null input, the
	 * exception is caught and the input is returned as is.
	 */
	private String getStartTime(String time){
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int YEAR = calendar.get(Calendar.YEAR);
			// Calendar months are 0-based; MONTH is 1-based from here on, which the zero-padding
			// and the set() call below rely on.
			int MONTH = calendar.get(Calendar.MONTH) + 1;
			int DATE = calendar.get(Calendar.DATE);

			/** 根据所选时间段往前推算起始日期 */
			if (actionItem.mTitle.toString().equals(mDate[4])) {
				YEAR = YEAR - 1;
			}
			if (actionItem.mTitle.toString().equals(mDate[3])) {
				MONTH = MONTH - 9;
			}
			if (actionItem.mTitle.toString().equals(mDate[2])) {
				MONTH = MONTH - 6;
			}
			if (actionItem.mTitle.toString().equals(mDate[1])) {
				MONTH = MONTH - 3;
			}
			if (actionItem.mTitle.toString().equals(mDate[0])) {

			} else {
				// One wrap is enough because the largest shift is 9: month 2 with "九月" gives -7,
				// which becomes month 5 of the previous year.
				if (MONTH <= 0) {
					YEAR = YEAR - 1;
					MONTH = 12 + MONTH;
				}
				String newMonthStr = null;
				String newDayStr = null;
				// Sets day 1 of the target month before asking for its length, so an out-of-range
				// day cannot roll the calendar. Day 31 shifted into a 30-day month is then clamped
				// to 30.
				calendar.set(YEAR, MONTH - 1, 1);
				DATE = Math.min(DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				// Month and day are zero-padded so the result stays in yyyyMMdd form, e.g. month
				// 5, day 7 gives "0507".
				if (MONTH < 10) {
					newMonthStr = "0" + MONTH;
				} else {
					newMonthStr = "" + MONTH;
				}
				if (DATE < 10) {
					newDayStr = "0" + DATE;
				} else {
					newDayStr = "" + DATE;
				}
				time = "" + YEAR + newMonthStr + newDayStr;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return time; 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 55 is the result code WithdrawSubActivity sets after a successful submission; this
		// screen then closes as well.
		if (resultCode == 55) {//提现通过回传的值
			finish();
		}
	}
	
}

/*
 * Shows a paged list of withdrawal records, or payment records when the isrecharge extra is true,
 * fetched from the server for a date range passed in by the caller. onCreate reads the extras,
 * builds the views and listeners, and then calls loadHistory. loadHistory picks the trade code,
 * moves the start date back by the period chosen in the popup, and sends the query with pageNum to
 * HistoryCallback. The period popup starts on 一月, which leaves the start date unchanged until the
 * user picks another period.
 */
package com.pritetec.mpos.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.ui.adapter.WithdrawHisAdapter;
import com.pritetec.mpos.ui.dialog.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 提现历史记录
 */
public class WithdrawHistoryActivity extends BaseActivity {
	
	ArrayList<Map<String, Object>> records = null;
	LinearLayout contentLayout;
	
	// 为 true 时查询付款历史，否则查询提现历史
	public boolean isRecharge = false;

	Map<String, Object> filterParams = null;

	WithdrawHisAdapter adapter = null;
	PullToRefreshListView listView;
	/**
	 * Sent as PAG_NUM, and each query asks for a page of 10 records.
	 */
	int pageNum = 1;
	int pageIndex = 1;

	private Button queryButton;


	TitlePopup titlePopup;
	
	private String[] periodNames = {"一月","三月","六月","九月","一年"}; // 最近一月、三月、六月、九月、一年
	PopupItem selectedPeriod;

	private String startDate;
	private String endDate;

	LoadingDialog progressDialog;

	private ImageButton backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_history);
		
		ActivityList.activityList.add(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Must be read before initViews, which picks the title text from it.
		isRecharge = bundle.getBoolean("isrecharge");
		
		initViews();
		bindListeners();
		
		// adjustStartDate parses these values in the yyyyMMdd form.
		startDate = getIntent().getExtras().getString("STARTDATE");
		endDate = getIntent().getExtras().getString("ENDDATE");
		
		progressDialog = new LoadingDialog(WithdrawHistoryActivity.this, R.style.LoadingDialog); // 进度条
		
		progressDialog.show();
		loadHistory();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		
		adapter = new WithdrawHisAdapter(WithdrawHistoryActivity.this);

		contentLayout = (LinearLayout) findViewById(R.id.withdraw_his_content_view);
		TextView titleView = (TextView) findViewById(R.id.title_txv);
		
		if(isRecharge){
			titleView.setText("付款历史");
		}else{
			titleView.setText("提现历史");
		}

		queryButton = (Button) findViewById(R.id.mpos_withdraw_his_submit_btn);

		listView = (PullToRefreshListView) findViewById(R.id.mpos_withdraw_his_refresh_lv);
		// 设置刷新支持
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);

		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addItem(new PopupItem(this, periodNames[0],0));
		titlePopup.addItem(new PopupItem(this, periodNames[1],0));
		titlePopup.addItem(new PopupItem(this, periodNames[2],0));
		titlePopup.addItem(new PopupItem(this, periodNames[3],0));
		titlePopup.addItem(new PopupItem(this, periodNames[4],0));

	}

	private void bindListeners() {

		/**
		 * 下拉或翻页事件监听
		 */
		listView.setOnRefreshListener(new RefreshListener(this));

		backButton.setOnClickListener(new BackClickListener2(this));

		/**
		 * 点击某一条item的事件监听
		 */
		listView.setOnItemClickListener(new ItemClickListener(this));

		// Selecting index 0 (一月) here makes the first request use startDate as given.
		titlePopup.setSelectedIndex(0);
		selectedPeriod = titlePopup.getItem(0);
		
		titlePopup.setListener(new PopupListener(this));
		
		queryButton.setOnClickListener(new QueryClickListener(this));
	}

	final void loadHistory() {

		// onCreate has already shown the dialog before the first call, so it is shown again only
		// for later loads.
		if (!progressDialog.isShowing())
			progressDialog.show();

		String trdeCode = "";
		if (isRecharge) {
			trdeCode = TradeCodes.RECHARGE_HISTORY;
		} else {
			trdeCode = TradeCodes.WITHDRAW_HISTORY;
		}

		Map<String, String> params = new HashMap<String, String>();

		// 自定义梯度起始时间
		String sDate = adjustStartDate(startDate);

		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", trdeCode);
		Log.d("mai", trdeCode);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("PAG_NUM", String.valueOf(pageNum));
		params.put("PAG_SIZ", "10");// 交易记录大小 ,默认10
		params.put("STARTDATE", sDate);
		// ENDDATE is sent unchanged, and only the start of the range moves back.
		params.put("ENDDATE", endDate);
		params.put("IS_ORDER", "1");

		// 发送交易
		ApiClient.getInstance().request(trdeCode, params, new HistoryCallback(this));

	}

	/**
	 * Moves the start date back by the selected period and keeps the day of month, capped at the
	 * last day of the resulting month. For example,
	 * month 2 with 三月 gives -1, which wraps to month 11 of the previous year.
	 */
	private String adjustStartDate(String sDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date originDate = sdf.parse(sDate);

			Calendar cal = Calendar.getInstance();

			cal.setTime(originDate);

			int year = cal.get(Calendar.YEAR);

			// Calendar months are zero-based, so 1 is added here and taken off again when target
			// is set.
			int month = cal.get(Calendar.MONTH) + 1;

			int day = cal.get(Calendar.DAY_OF_MONTH);

			// 一年 only decrements the year. The month and day are kept, except 29 February.
			if ((selectedPeriod.text.toString()).equals(periodNames[4])) {
				year--;
			}
			if ((selectedPeriod.text.toString()).equals(periodNames[3])) {
				month -= 9;
			}
			if ((selectedPeriod.text.toString()).equals(periodNames[2])) {
				month -= 6;
			}
			if ((selectedPeriod.text.toString()).equals(periodNames[1])) {
				month -= 3;
			}
			if ((selectedPeriod.text.toString()).equals(periodNames[0])) {

				return sDate;

			} else {

				// The largest step back is 9 months, so one wrap of 12 always brings month back
				// into 1 to 12. For example, 20240531 with 六月 gives -1, which becomes month 11 of
				// 2023.
				if (month <= 0) {
					year--;
					month += 12;
				}

				Calendar target = Calendar.getInstance();
				// clear() drops the current time fields, so target holds exactly the first day of
				// the new month, and that month's actual maximum caps the day. Continuing the
				// example, November has 30 days, so 31 becomes 30 and the result is 20231130.
				target.clear();
				target.set(year, month - 1, 1);
				day = Math.min(day, target.getActualMaximum(Calendar.DAY_OF_MONTH));

				// Month and day are padded to two digits to keep the yyyyMMdd form.
				String months = (month < 10 ? "0" + month : "" + month);
				String days = (day < 10 ? "0" + day : "" + day);

				String sYear = String.valueOf(year);
				String nDate = sYear + months + days;

				return nDate;
			}

		} catch (Exception e) {
			// Any exception in parsing or in reading the selected period ends in the fallback
			// below.
			e.printStackTrace();
		}

		// 如果解析出错返回原数据
		return sDate;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 55 from a child activity closes this screen too, and other codes are
		// ignored.
		switch (resultCode) {
		case 55:
			finish();
			break;
		}
	}

}

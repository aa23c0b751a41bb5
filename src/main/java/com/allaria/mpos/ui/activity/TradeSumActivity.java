/*
 * Fetches and shows the consume and revocation totals, both amount and count, for the date range
 * in the launching intent, using one M123 request sent from onCreate. The callback fills four text
 * views from the REC map. isNull turns empty values into "0" before they are parsed or shown.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.utils.TextUtil;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易汇总
 */
public class TradeSumActivity extends BaseActivity {
	private Map<String, Object> resultMap = null;
	private TextView tv_TradeSumXiaofeiJinge;
	private TextView tv_TradeSumXiaofeiBishu;
	private TextView tv_TradeSumChexiaoJinge;
	private TextView tv_TradeSumChexiaoBishu;
	private String mStartDate = null;
	private String mEndtDate = null;
	public static final String KEY_STARTDATE = "STARTDATE";
	public static final String KEY_ENDDATE = "ENDDATE";
	private Map<String, Object> resultRec = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_sum);
		ActivityList.activityList.add(this);
		initActionBar();
		mStartDate = getIntent().getStringExtra(KEY_STARTDATE);
		mEndtDate = getIntent().getStringExtra(KEY_ENDDATE);
		initView();
		getTradeInfo();
	}

	private void initView() {
		tv_TradeSumXiaofeiJinge = (TextView) findViewById(R.id.trade_sum_xiaofei_jinge);
		tv_TradeSumXiaofeiBishu = (TextView) findViewById(R.id.trade_sum_xiaofei_bishu);
		tv_TradeSumChexiaoJinge = (TextView) findViewById(R.id.trade_sum_chexiao_jinge);
		tv_TradeSumChexiaoBishu = (TextView) findViewById(R.id.trade_sum_chexiao_bishu);
	}

	private void getTradeInfo() {
		// The dialog shown here is dismissed first thing in the callback, on success and on
		// failure alike.
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", OAPPMCA1.M123);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("STARTDATE", mStartDate);
		params.put("ENDDATE", mEndtDate);
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M123, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (result != null) {
					resultMap = (Map<String, Object>) result;
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						// Unlike the list screen's reply, REC here is a single map, not a list.
						resultRec = (Map<String, Object>) resultMap.get("REC");
						// Amounts pass through isNull before Double.valueOf, because parsing an
						// empty string throws NumberFormatException; an empty CONSUMEAMT is shown
						// as the formatted form of 0.
						tv_TradeSumXiaofeiJinge.setText(TextUtil.toStandardMoneyFormat(Double.valueOf(isNull(resultRec.get("CONSUMEAMT").toString()))));
						tv_TradeSumXiaofeiBishu.setText(isNull(resultRec.get("CONSUMECOUNT").toString()));
						tv_TradeSumChexiaoJinge.setText(TextUtil.toStandardMoneyFormat(Double.valueOf(isNull(resultRec.get("REVOCATIONAMT").toString()))));
						tv_TradeSumChexiaoBishu.setText(isNull(resultRec.get("REVOCATIONCOUNT").toString()));
					} else {
						// Any non-success code shows the server's RETURNCON message; a null result
						// is reported as a network problem.
						ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
					}
				} else {
					ApplicationEx.get().alertToast("请检查当前网络");
				}

			}
		});
	}

	/**
	 * Returns "0" for null or empty input and the input unchanged otherwise; "" gives "0" and
	 * "12.5" stays "12.5".
	 */
	protected String isNull(String reuslt) {
		if (TextUtils.isEmpty(reuslt)) {
			return "0";
		}
		return reuslt;
	}

}

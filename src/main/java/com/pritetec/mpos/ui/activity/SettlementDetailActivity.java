/*
 * Loads one settlement record from the server and shows its amount, fee and date. onCreate reads
 * the settlement id from the STLID extra and binds the three TextViews. It then calls
 * getSettlementDetail, which sends that id together with the current merchant id and token. On
 * success the callback reads only the first element of the REC list, and toStr with isStringNull
 * turns missing values into "0" before they are parsed. Server errors and a null response are
 * shown as toasts.
 */
package com.pritetec.mpos.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.net.ApiClient;
import com.pritetec.mpos.net.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.bratelio.merchantandroidclient.util.DateUtil;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 结算详请
 * 
 */
public class SettlementDetailActivity extends BaseActivity {

	/**
	 * Extra key under which callers pass the settlement id; the same name is used for the STLID
	 * request parameter.
	 */
	public static final String KEY_STLID = "STLID";

	TextView tv_SettDetailJieSuanAmt;
	TextView tv_SettDetailJieSuanDate;
	TextView tv_SettDetailFee;

	private String mStlId;
	Map<String, Object> resultMap = null;
	ArrayList<Map<String, Object>> resultRec = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settlementdetail);
		ActivityList.activityList.add(this);

		initActionBar();

		// Read before the request is built, because getSettlementDetail puts mStlId into the
		// parameters.
		mStlId = getIntent().getStringExtra(KEY_STLID);
		initView();
		getSettlementDetail();

	}

	private void initView() {

		tv_SettDetailJieSuanAmt = (TextView) findViewById(R.id.tv_SettDetailJieSuanAmt);
		tv_SettDetailJieSuanDate = (TextView) findViewById(R.id.tv_SettDetailJieSuanDate);
		tv_SettDetailFee = (TextView) findViewById(R.id.tv_SettDetailFee);

	}

	/** 结算详情 */
	private void getSettlementDetail() {

		loadingDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", TradeCodes.SETTLEMENT_DETAIL);

		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("STLID", mStlId);

		ApiClient.getInstance().sendRequest(TradeCodes.SETTLEMENT_DETAIL, params, new ResponseCallback() {
			@Override
			public void execute(Object respObj) {
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (null != respObj) {
					resultMap = (Map<String, Object>) respObj;
					if (ResultKeys.SUCCESS_CODE.equals(resultMap.get(ResultKeys.RSP_CODE))) {

						// REC 返回的结果数组

						resultRec = (ArrayList<Map<String, Object>>) resultMap.get("REC");
						// Each value passes through toStr and isStringNull, so a missing
						// STLBALENCE becomes "0" and parses as 0.0, and Double.valueOf does not
						// fail.
						tv_SettDetailJieSuanAmt.setText(TextUtil.toStandardMoneyFormat(Double.valueOf(
								isStringNull(toStr(resultRec.get(0).get("STLBALENCE")))).doubleValue()));
						tv_SettDetailFee.setText(TextUtil.toStandardMoneyFormat(Double.valueOf(
								isStringNull(toStr(resultRec.get(0).get("FEE")))).doubleValue()));
						// Six zeros are appended to STLDATE before DateUtil.toDateStr formats it
						// with MM-dd, so a missing date becomes "0000000".
						tv_SettDetailJieSuanDate.setText(DateUtil.toDateStr(
								isStringNull(toStr(resultRec.get(0).get("STLDATE"))) + "000000", "MM-dd"));
					} else {
						ApplicationEx.getInstance().showToast(resultMap.get(ResultKeys.RSP_MSG).toString());
					}
				} else {
					ApplicationEx.getInstance().showToast("请检查当前网络");
				}

			}
		});

	}

	/**
	 * Returns null for null instead of calling toString, which leaves isStringNull to substitute
	 * "0".
	 */
	private static String toStr(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Maps both null and "" to "0". Any other text, including a string of spaces, is returned
	 * unchanged.
	 */
	final String isStringNull(String totalAmt) {
		return TextUtils.isEmpty(totalAmt) ? "0" : totalAmt;
	}

}

/*
 * Shows one transaction, looked up by the LOGNO extra through method M122 with the current token
 * and merchant id. A successful reply fills the text views and keeps the query, log and batch
 * numbers and the formatted amount. The cancel button passes those values to PluginMainActivity
 * with key GATHER_CANCEL and request code 55. A result code of 55 is passed back up and this
 * screen closes. slectSign opens the signature image when the reply included a path.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cybelor.welnovio.R;
import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.utils.TextUtil;
import com.allaria.mpos.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易详情查询界面
 * 
 */
public class TradeDetailActivity extends BaseActivity {
	
	// 流水号logNo
	private String mLogNo;
	/**
	 * Serves both as the intent extra key and as the request parameter name.
	 */
	public static final String KEY_LOGNO = "LOGNO";

	TextView tv_TradeDetailJiaoyijine;
	TextView tv_TradeDetailShouxufei;
	TextView tv_TradeDetailJiaoyiShijian;
	TextView tv_TradeDetailJiaoyileixing;
	TextView tv_TradeDetailPicihao;
	TextView tv_TradeDetailLiushuihao;
	TextView tv_TradeDetailJiansuocankaohao;
	TextView tv_TradeDetailShanghumingcheng;
	TextView tv_TradeDetailZhongduanhao;
	TextView tv_TradeDetailKahao;
	
	//取消操作
	private TextView tv_Cancel;
	
	/**
	 * These are filled only by a successful reply. Tapping cancel earlier puts null extras into
	 * the cancel intent.
	 */
	String mReturnQueryNo;
	String mReturnLogNo;
	String TXN_SIG_IMG;
	String mReturnBatNo;
	String mReturnTradeBlance;

	Map<String, Object> resultMap = null;
	Map<String, Object> resultRec = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_detail);
		//将这个界面添加到任务列表以便之后关闭
		ActivityList.activityList.add(this);
		initActionBar();
		// getStringExtra returns null when the caller gave no LOGNO.
		mLogNo = getIntent().getStringExtra(KEY_LOGNO);
		initView();
		// Views are bound first because the reply's callback writes into them.
		getTradeDetail();
	}

	private void initView() {

		tv_TradeDetailJiaoyijine = (TextView) findViewById(R.id.trade_detail_jiaoyijine);
		tv_TradeDetailShouxufei = (TextView) findViewById(R.id.trade_detail_shouxufei);
		tv_TradeDetailJiaoyiShijian = (TextView) findViewById(R.id.trade_detail_jiaoyishijian);
		tv_TradeDetailJiaoyileixing = (TextView) findViewById(R.id.trade_detail_jiaoyileixing);
		tv_TradeDetailPicihao = (TextView) findViewById(R.id.trade_detail_picihao);
		tv_TradeDetailLiushuihao = (TextView) findViewById(R.id.trade_detail_liushuihao);
		tv_TradeDetailJiansuocankaohao = (TextView) findViewById(R.id.trade_detail_jiansuocankaohao);
		tv_TradeDetailShanghumingcheng = (TextView) findViewById(R.id.trade_detail_shanghumingcheng);
		tv_TradeDetailZhongduanhao = (TextView) findViewById(R.id.trade_detail_zhongduanhao);
		tv_TradeDetailKahao = (TextView) findViewById(R.id.trade_detail_kahao);
		//取消操作
		tv_Cancel = (TextView) findViewById(R.id.cancel);
		tv_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Carries the reference, log and batch numbers and the amount for the cancel flow.
				Intent intent = new Intent(TradeDetailActivity.this,PluginMainActivity.class);
				intent.putExtra("KEY", "GATHER_CANCEL");
				intent.putExtra("RET_RE_NO", mReturnQueryNo);
				intent.putExtra("CSEQ_NO", mReturnLogNo);
				intent.putExtra("Batch_No", mReturnBatNo);
				intent.putExtra("TTXN_AMT", mReturnTradeBlance);
				
				LogUtil.i("apk---RET_RE_NO_37-", mReturnQueryNo);
				LogUtil.i("apk---CSEQ_NO_11-", mReturnLogNo);
				LogUtil.i("apk---Batch_No-", mReturnBatNo);
				LogUtil.i("apk---TTXN_AMT_4-", mReturnTradeBlance);
				
				// Request code 55 pairs with the result check in onActivityResult.
				TradeDetailActivity.this.startActivityForResult(intent, 55);
			}
		});

	}

	private void getTradeDetail() {
		loadingDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		// The method code is also sent inside the parameters as TRDE_CODE.
		params.put("TRDE_CODE", OAPPMCA1.M122);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put(KEY_LOGNO, mLogNo);

		InvokeHTTP.getInstance().invoke(OAPPMCA1.M122, params, new InvokeHTTP.InvokeCallback() {

			@Override
			public void execute(Object resObj) {
				// The dialog is dismissed only if it is still showing.
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if (resObj != null) {

					resultMap = (Map<String, Object>) resObj;
					if (HttpCode.MCA00000.equals(resultMap
							.get(HttpCode.RETURNCODE))) {

						resultRec = (Map<String, Object>) resultMap.get("REC");

						mReturnQueryNo = resultRec.get("QUERYNO").toString();
						mReturnLogNo = resultRec.get("LOGNO").toString();
						mReturnBatNo = resultRec.get("BATNO").toString();
						// The signature path is optional. Without it TXN_SIG_IMG stays null, and
						// slectSign reports that the image was deleted.
						if (resultRec.containsKey("TXN_SIG_IMG")) {
							TXN_SIG_IMG = resultRec.get("TXN_SIG_IMG").toString();
						}
						// The same formatted string is shown and later sent as TTXN_AMT, so the
						// cancel flow receives the formatted amount, not the raw number.
						mReturnTradeBlance = TextUtil.toStandardMoneyFormat(Double.valueOf(resultRec.get("TRDEBLANCE").toString()));
						tv_TradeDetailJiaoyijine.setText(mReturnTradeBlance);
						tv_TradeDetailShouxufei.setText(TextUtil
								.toStandardMoneyFormat(Double.valueOf(resultRec
										.get("FEE").toString()).doubleValue()));
						tv_TradeDetailZhongduanhao.setText(resultRec
								.get("POSNO").toString());
						tv_TradeDetailPicihao.setText(mReturnBatNo);
						tv_TradeDetailShanghumingcheng.setText(resultRec
								.get("MERCCNM").toString());
						tv_TradeDetailLiushuihao.setText(mReturnLogNo);
						tv_TradeDetailKahao.setText(resultRec.get("CADNO")
								.toString());

						String txnTm = resultRec.get("TXNTM").toString();
						// TXNTM is read as a 14-digit yyyyMMddHHmmss string: characters 0–3 give
						// the year, 4–5 the month, 6–7 the day, then hour, minute and second.
						String year = txnTm.substring(0, 4);
						String month = txnTm.substring(4, 6);
						String day = txnTm.substring(6, 8);
						String hour = txnTm.substring(8, 10);
						String minute = txnTm.substring(10, 12);
						String second = txnTm.substring(12, 14);
						
						// Gives the form "yyyy-MM-dd HH:mm:ss".
						String txnDateStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;

						tv_TradeDetailJiaoyiShijian.setText(txnDateStr);

						String txntyp = resultRec.get("TXNTYP").toString();
						if ("2010030".equals(txntyp)) {

						}
						// Code 2010020 is labelled 消费 and 2013010 闪付; any other code leaves the
						// type field empty.
						String txnTypeDetail = "";
						if(resultRec.get("TXNTYP").equals("2010020")){
							txnTypeDetail = "消费";
							
						}
						else if(resultRec.get("TXNTYP").equals("2013010")){
							txnTypeDetail = "闪付";
						}
						tv_TradeDetailJiaoyileixing.setText(txnTypeDetail);
						tv_TradeDetailJiansuocankaohao
								.setText(mReturnQueryNo);

						Double.valueOf(resultRec.get("TRDEBLANCE")
								.toString());

					} else {
						// On a non-success code the server's RETURNCON message is shown as a
						// toast.
						ApplicationEx.get().alertToast(
								resultMap.get(HttpCode.RETURNCON).toString());
					}
				} else {
					// A null response is treated as a network problem.
					ApplicationEx.get().alertToast("请检查当前网络");
				}
			}

		});

	}
	
	//返回结果为55时结束当前界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; a 55 is passed on to this screen's own caller before it
		// finishes.
		if (resultCode == 55) {
			setResult(55);
			TradeDetailActivity.this.finish();
		}
	}


	
	/**
	 * 查看签名图片
	 * @param v
	 */
	public void slectSign(View v){
		// TextUtils.isEmpty covers both a null path and an empty one.
		if(TextUtils.isEmpty(TXN_SIG_IMG)){
			ApplicationEx.get().alertToast("签名图片已删除");
		}else{
			Intent intent = new Intent(this, SignatureImgShow.class).putExtra("FILEPATH", TXN_SIG_IMG);
			startActivity(intent);
		}
		
	}
}

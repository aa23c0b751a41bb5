/*
 * Fetches and shows totals for a date range: consumption amount and count, and revocation amount
 * and count. onCreate reads the range from the intent extras, which TradeListActivity sets under
 * the same key strings, binds the four text views, then sends a single request whose callback
 * fills them or shows the server's message. Empty values from the server are turned into "0" by
 * isNull before they are parsed or displayed.
 */
package com.pritetec.mpos.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

public class TradeSumActivity extends BaseActivity {
    TextView tv_TradeSumXiaofeiJinge;
    TextView tv_TradeSumXiaofeiBishu;
    TextView tv_TradeSumChexiaoJinge;
    TextView tv_TradeSumChexiaoBishu;
    Map<String, Object> resultMap = null;
    private String mStartDate = null;
    private String mEndtDate = null;
    /**
     * These keys equal TradeListActivity's, both for reading the intent extras and as request
     * parameter names.
     */
    public static final String KEY_STARTDATE = "STARTDATE";
    public static final String KEY_ENDDATE = "ENDDATE";
    Map<String, Object> resultRec = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_trade_sum_new);
	    ActivityList.activityList.add(this);
	    initActionBar();

	    // A missing extra leaves the date null, and that null is put into the request map as is.
	    mStartDate = getIntent().getStringExtra(KEY_STARTDATE);
	    mEndtDate = getIntent().getStringExtra(KEY_ENDDATE);

	    initView();
	    // The views must be bound first, since the callback writes straight into them.
	    getTradeInfo();
    }

    private void initView() {
        tv_TradeSumXiaofeiJinge = (TextView) findViewById(R.id.tv_TradeSumXiaofeiJinge);
        tv_TradeSumXiaofeiBishu = (TextView) findViewById(R.id.tv_TradeSumXiaofeiBishu);
        tv_TradeSumChexiaoJinge = (TextView) findViewById(R.id.tv_TradeSumChexiaoJinge);
        tv_TradeSumChexiaoBishu = (TextView) findViewById(R.id.tv_TradeSumChexiaoBishu);
    }

    private void getTradeInfo() {
        // The dialog stays up until the response callback dismisses it, whatever the outcome.
        loadingDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("DAT_TYP", "0");
        map.put("TRDE_CODE", TradeCodes.TRADE_SUM);
        map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
        map.put(KEY_STARTDATE, mStartDate);
        map.put(KEY_ENDDATE, mEndtDate);

        ApiClient.getInstance().request(TradeCodes.TRADE_SUM, map,
                new ResponseCallback() {

                    @Override
                    public void execute(Object result) {
                        if (loadingDialog != null
                                && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A null result is treated as a network failure and only the network toast
                        // is shown.
                        if (result != null) {
                            resultMap = (Map<String, Object>) result;
                            if (ResultKeys.CODE_SUCCESS
                                    .equals(resultMap.get(ResultKeys.KEY_CODE))) {
                                // Here REC is read as a single map of totals, unlike the list
                                // screen, which reads a list and takes its first entry.
                                resultRec = (Map<String, Object>) resultMap
                                        .get("REC");
                                // isNull turns an empty amount into "0" before parsing: an empty
                                // CONSUMEAMT becomes 0.0 and is shown in the standard money
                                // format.
                                tv_TradeSumXiaofeiJinge.setText(TextUtil
                                        .toStandardMoneyFormat(Double
                                                .valueOf(isNull(resultRec.get("CONSUMEAMT")
                                                        .toString()))));
                                // Counts are shown as text, with an empty value shown as "0".
                                tv_TradeSumXiaofeiBishu.setText(isNull(resultRec
                                        .get("CONSUMECOUNT").toString()));
                                tv_TradeSumChexiaoJinge
                                        .setText(TextUtil
                                                .toStandardMoneyFormat(Double
                                                        .valueOf(isNull(
                                                                resultRec.get(
                                                                        "REVOCATIONAMT")
                                                                        .toString()))));
                                tv_TradeSumChexiaoBishu.setText(isNull(resultRec
                                        .get("REVOCATIONCOUNT").toString()));
                            } else {
                                // Every failure code shows the server's message here; this screen
                                // has no silent-code case.
                                ApplicationEx
                                        .getInstance()
                                        .showToast(
                                                resultMap
                                                        .get(ResultKeys.KEY_MSG)
                                                        .toString());
                            }
                        } else {
                            // Reached only when the request returned no result at all.
                            ApplicationEx.getInstance()
                                    .showToast("请检查当前网络");
                        }
                    }
                });

    }

    /**
     * Only emptiness is tested: any other text, numeric or not, is returned unchanged.
     */
    protected String isNull(String object) {
        return TextUtils.isEmpty(object) ? "0" : object;
    }

}

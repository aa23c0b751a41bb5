/*
 * Shows one settlement record. onCreate reads the settlement id from the launching Intent, binds
 * three text views, then sends a single M117 request whose callback fills them in. The callback
 * reads only the first row of the "REC" list, formats its balance and fee as money and formats its
 * date as month-day. A failure return code shows the server's message, and a null result shows a
 * network toast. The isStringNull overloads turn missing or empty fields into "0", so the number
 * parsing and date formatting always get text.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.utils.DateUtil;
import com.allaria.mpos.utils.TextUtil;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Title:结算记录详情
 *
 * fileName：SettlementDetailActivity.java
 */
public class SettlementDetailActivity extends com.allaria.mpos.base.BaseActivity {

    private String 				mStlId 							= null;//查询参数 结算id

    private TextView				tv_SettDetailJieSuanAmt;//结算金额
    private TextView               tv_SettDetailJieSuanDate;//结算日期
    private TextView               tv_SettDetailFee;//手续费

    private Map<String, Object>    resultMap                       = null;//返回结果
    private ArrayList<Map<String, Object>> resultRec      = null;//有效数据集合

    public static final String KEY_STLID                                        = "STLID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sett_detail);
        ActivityList.activityList.add(this);
        initActionBar();

        // This is null if the caller put no KEY_STLID extra in the Intent, and the request is then
        // sent with that null value.
        mStlId =getIntent().getStringExtra(KEY_STLID);

        // initView must run before getSettlementDetail, because the callback writes into the views
        // it looks up.
        initView();
        getSettlementDetail();
    }
    /**
     *
     * 初始化界面
     */
    private void initView() {
        tv_SettDetailJieSuanAmt = (TextView) findViewById(R.id.sett_detail_jiesuanjinge);
        tv_SettDetailJieSuanDate = (TextView) findViewById(R.id.sett_detail_jiesuanriqi);
        tv_SettDetailFee = (TextView) findViewById(R.id.sett_detail_shouxufei);

    }
    private void getSettlementDetail(){

        // The dialog stays up until the callback runs, and the callback dismisses it on every
        // outcome.
        loadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("DAT_TYP", "0");
        params.put("TRDE_CODE", OAPPMCA1.M117);
        params.put("MERC_ID",AuthInfo.getCurrentAuthInfo().getMERC_ID());
        params.put("TOKEN_ID",AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        // The server reads the id under the same "STLID" key that the Intent extra uses.
        params.put(KEY_STLID,mStlId);
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M117, params, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (result != null) {
                    resultMap = (Map<String, Object>) result;
                    if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))){
                        resultRec = (ArrayList<Map<String, Object>>) resultMap.get("REC");
                        tv_SettDetailJieSuanAmt.setText(TextUtil.toStandardMoneyFormat(Double.valueOf(isStringNull(resultRec.get(0).get("STLBALENCE")))));
                        tv_SettDetailFee.setText(TextUtil.toStandardMoneyFormat(Double.valueOf(isStringNull(resultRec.get(0).get("FEE")))));
                        // Six zero digits are appended to the date value before DateUtil formats
                        // it as MM-dd; a missing date becomes "0" plus those digits.
                        tv_SettDetailJieSuanDate.setText(DateUtil.toDateStr(isStringNull(resultRec.get(0).get("STLDATE"))+"000000", "MM-dd"));
                    } else {
                        ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
                    }
                }else{
                    ApplicationEx.get().alertToast("请检查当前网络");
                }
            }
        });

    }
    private String isStringNull(String result){
        return TextUtils.isEmpty(result) ? "0" : result;
    }

    /**
     * Example: null gives "0", an empty string gives "0" through the String overload, and 12.5
     * gives "12.5".
     */
    private String isStringNull(Object result){
        return result == null ? "0" : isStringNull(result.toString());
    }
}

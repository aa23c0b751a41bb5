/*
 * Shows an order's details and asks the server whether it has been paid. onCreate fills in the
 * merchant name, merchant number, the amount and the order number from the "extra" extra.
 * setDefualtAddress then queries that order with trade code M284. On a paid reply it switches to
 * the success state, shows the button, hides the back arrow and finishes the amount and result
 * screens through their static references; otherwise the server's message is shown.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class WXOutTrade extends BaseActivity {
    private TextView name,dingdanhao,yerorno,ssh,moneytext;
    private ImageView finish,imageView;
    /**
     * 0.00 always prints two decimals: 12.5 shows as ￥12.50 and 0.5 as ￥0.50.
     */
    private DecimalFormat df =new DecimalFormat("0.00");

    /**
     * Holds the current AuthInfo, read here for the merchant number.
     */
    private AuthInfo authInfo= null;

    private String yorn;
    private double money;

    private Button button;
    private String ddh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_out_trade);
        setTitleText("订单详情");
        Intent intent=getIntent();
        // Order number to query; setDefualtAddress sends it as OUT_TRADE_NO.
        ddh=intent.getStringExtra("extra");
        // Defaults to 0 when absent and is used only for display.
        money=intent.getDoubleExtra("money",0);


        yerorno= (TextView) findViewById(R.id.yesorno);
        moneytext= (TextView) findViewById(R.id.wxmoney);
        name= (TextView) findViewById(R.id.shname);
        dingdanhao= (TextView) findViewById(R.id.dingdanhao);
        ssh= (TextView) findViewById(R.id.shhao);
        imageView= (ImageView) findViewById(R.id.imageView8);
        finish= (ImageView) findViewById(R.id.title_btn_lift);
        button= (Button) findViewById(R.id.wxbutton);

        authInfo=AuthInfo.getCurrentAuthInfo();
        name.setText(AuthInfo.getCurrentAuthInfo().getMERC_ABBR());
        moneytext.setText("￥"+df.format(money));
        dingdanhao.setText(ddh);
        ssh.setText(authInfo.getMERC_ID().toString());



        // Runs once when the screen opens, after all views are bound, because the callback writes
        // to them.
        setDefualtAddress();



    }
    public void setDefualtAddress() {
        loadingDialog.show();
        Map<String, String> deviceMap = new HashMap<String, String>();
        deviceMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        deviceMap.put("TRDE_CODE", OAPPMCA1.M284);
        deviceMap.put("OUT_TRADE_NO", ddh);
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M284, deviceMap, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                if (result != null) {
                    Map<String, String> resultget = (Map<String, String>) result;
                    // The reply's RETURNCON text is shown first for every non-null reply; a
                    // success then overwrites it, and a failure leaves it in place beside the
                    // toast.
                    yerorno.setText(resultget.get("RETURNCON").toString());
                    // Only MCA00000 counts as paid.
                    if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
                        yerorno.setText("支付成功");
                        button.setVisibility(View.VISIBLE);
                        // Both earlier screens are reached through static fields; the amount
                        // screen's is null once it has been destroyed, so it is checked first.
                        finish.setVisibility(View.GONE);
                        //关闭上层activity
                        if (WXPrintMoney.gatheringActivity != null) {
                            WXPrintMoney.gatheringActivity.finish();
                        }
                        WXShowResult.wxShowResult.finish();
                        imageView.setImageResource(R.drawable.wxyess);
                    } else {
                        Toast.makeText(WXOutTrade.this,resultget.get(HttpCode.RETURNCON), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null reply is reported as a network problem, both in the status text and
                    // as a toast.
                    yerorno.setText("请检查网络");
                    Toast.makeText(WXOutTrade.this,"请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

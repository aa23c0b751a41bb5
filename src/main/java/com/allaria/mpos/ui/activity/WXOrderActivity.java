/*
 * Loads and shows an order encoded in a scanned code, then lets the user pay it. onCreate parses
 * mch_id and out_trade_no from the JSON in the "result" extra and calls toGetTheData, which
 * fetches the order with trade code M280. Only a successful reply fills in the shop name, amount,
 * order number and merchant number and enables the pay button. That button hands the fetched
 * amount to PluginMainActivity.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;

public class WXOrderActivity extends BaseActivity {
    private TextView shopNme,price,order,swh;
    private String mchId;
    /**
     * Set only from the reply's TOTAL_FEE; it stays 0 until the lookup succeeds.
     */
    private double money;
    private DecimalFormat df =new DecimalFormat("###.00");
    public static  String dingDan;
    private String jsonData;
    private String outTradeNo;
    private Button wxbuy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_order);
        swh= (TextView) findViewById(R.id.swh);
        order= (TextView) findViewById(R.id.order);
        shopNme= (TextView)findViewById(R.id.shopName);
        price = (TextView) findViewById(R.id.price);

        wxbuy= (Button) findViewById(R.id.wxbuy);
        // Enabled only in toGetTheData's success branch, so the plugin is never started before an
        // amount has been fetched.
        wxbuy.setEnabled(false);



        try{
            jsonData=getIntent().getStringExtra("result");
            JSONObject json = new JSONObject(jsonData);
            mchId=json.getString("mch_id");
            outTradeNo=json.getString("out_trade_no");
        }catch(Exception e){
            Toast.makeText(this, "二维码信息错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        toGetTheData();

        wxbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the xiaohu flag on the current AuthInfo before the plugin is started.
                AuthInfo.getCurrentAuthInfo().setXiaohu(true);
                Bundle paras=new Bundle();
                paras.putString("KEY","GATHER");
                Intent intentee= new Intent(WXOrderActivity.this,PluginMainActivity.class);
                paras.putDouble("MONEY",money);
                intentee.putExtras(paras);
                // The plugin gets KEY "GATHER" and the fetched amount as MONEY; its result comes
                // back under request code 102.
                startActivityForResult(intentee,102);
            }
        });
    }



    private void toGetTheData() {
        loadingDialog.show();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("MCH_ID",mchId);
        params.put("OUT_TRADE_NO",outTradeNo);
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("TRDE_CODE", OAPPMCA1.M280);
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M280, params, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                if (result != null) {
                    Map<String, String> resultget = (Map<String, String>) result;
                    if(HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))){
                        shopNme.setText(resultget.get("BODY"));
                        // TOTAL_FEE must be numeric text: "12.5" becomes 12.5 and shows as "￥
                        // 12.50"; a missing or non-numeric value makes parseDouble throw.
                        money=Double.parseDouble(resultget.get("TOTAL_FEE"));
                        price.setText("￥ "+df.format(money));
                        order.setText(resultget.get("OUT_TRADE_NO"));
                        // Also kept in the static dingDan, which outlives this screen.
                        dingDan=resultget.get("OUT_TRADE_NO");
                        swh.setText(resultget.get("MCH_ID"));
                        wxbuy.setEnabled(true);
                    }else{
                        // On a failure code only a toast is shown, and the pay button stays
                        // disabled.
                        alertToast(resultget.get(HttpCode.RETURNCON));
                    }
                } else {
                    alertToast("请检查网络");
                }
            }
        });
    }
}

/*
 * Shows the result of charging a customer's scanned payment code. onCreate reads the scanned code
 * and the amount from the launching Intent. For Serial_Number "2001" or "1001" it submits a charge
 * with getUrl; for "3001" it shows an already completed order without sending any request. When a
 * charge reply is not a success, getUrl keeps the returned order number in OUT_TRADE_NO and opens
 * dialog, whose "继续查询" button calls setDefualtAddress to query that order. A failed query opens
 * dialog again, so the user can retry until they choose "取消查询", and every reply updates the same
 * status text, result label and icon.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.allaria.mpos.utils.DateUtil;
import com.cybelor.welnovio.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 这个是直接付款码的账单详情   (微信,支付宝)
 */

public class WXOrderAActivity extends BaseActivity {
    private TextView datetime, ddh,skh,textView13,price,textView15,ok;
    /**
     * No grouping and exactly two decimals: 12.5 shows as 12.50 and 1234.5 as 1234.50.
     */
    private DecimalFormat df =new DecimalFormat("###.00");
    /**
     * Order number from a failed charge reply; setDefualtAddress sends it, and it is written in
     * getUrl before the query dialog is opened there.
     */
    private String OUT_TRADE_NO;
    private ImageView imageView15,imageView24;
    private double money;
    private String biaoshi,jsonData;
    public static String dingDan;
    private Button button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_order2);
        //获取二维码返回的信息
        try{
            // The scanned payment code, which getUrl sends unchanged as AUTH_CODE.
            jsonData=getIntent().getStringExtra("result");
        }catch(Exception e){
            Toast.makeText(this, "二维码信息错误", Toast.LENGTH_SHORT).show();
            finish();
        }
        textView15= (TextView) findViewById(R.id.textView15);

        textView15.setText(AuthInfo.getCurrentAuthInfo().getMERC_ABBR());

        datetime = (TextView) findViewById(R.id.time);
        datetime.setText(DateUtil.taDay());

        ddh = (TextView) findViewById(R.id.ddh);
        skh= (TextView) findViewById(R.id.skh);
        textView13= (TextView) findViewById(R.id.textView13);
        price= (TextView) findViewById(R.id.price);
        ok= (TextView) findViewById(R.id.ok);
        imageView24= (ImageView) findViewById(R.id.imageView24);
        imageView15= (ImageView) findViewById(R.id.imageView15);

        skh.setText(AuthInfo.getCurrentAuthInfo().getMERC_ID());

        Intent intent=getIntent();


        button= (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //把金额显示
        money=intent.getDoubleExtra("money",0);
        price.setText("¥"+df.format(money));
        biaoshi=intent.getStringExtra("Serial_Number");

        // The Serial_Number extra picks the branch: "2001" and "1001" differ only in their icon,
        // both charge through getUrl and are sent as BIZ_CODE; "3001" takes the order number from
        // the "ddh" extra and shows success with no request; any other value shows the failed
        // state.
        if(biaoshi.equals("2001")){
            imageView15.setImageResource(R.drawable.imagezhifubao);
            getUrl();
        }else if(biaoshi.equals("1001")){
            imageView15.setImageResource(R.drawable.imageweixin);
            getUrl();
        }else if(biaoshi.equals("3001")){
            ddh.setText(intent.getStringExtra("ddh"));
            imageView15.setImageResource(R.drawable.imagenocard);
            textView13.setText("交易成功");
            imageView24.setImageResource(R.drawable.wxyess);
        }else{
            textView13.setText("二维码信息错误");
            ok.setText("支付未完成");
            imageView24.setImageResource(R.drawable.wxxx);
        }
    }

    /**
     * Sends the charge request and applies the reply to the screen; the loading dialog shown here
     * is hidden first thing in the callback, whatever the outcome.
     */
    private void getUrl(){
        loadingDialog.show();
        Map<String,String> deviceMap = new HashMap<String, String>();
        deviceMap.put("TRDE_CODE", OAPPMCA1.M285);
        deviceMap.put("TOKEN_ID",AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        deviceMap.put("MERC_ID",AuthInfo.getCurrentAuthInfo().getMERC_ID());
        deviceMap.put("BIZ_CODE",biaoshi);
        deviceMap.put("CORG_NO","XTF");
        deviceMap.put("ORD_NO","");
        // String concatenation uses Double.toString, so 12.5 is sent as "12.5" and 100 as "100.0",
        // not the two-decimal text shown on screen.
        deviceMap.put("TRANS_AMT",money+"");
        deviceMap.put("AUTH_CODE",jsonData);
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M285, deviceMap, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                if (result != null) {
                    Map<String, String> resultget = (Map<String, String>) result;
                    Log.e("数据","数据: "+ resultget);
                    // Only the MCA00000 return code counts as success; any other code, including a
                    // missing one, takes the failure branch.
                    if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
                        ddh.setText(resultget.get("OUT_TRADE_NO").toString());
                        textView13.setText("交易成功");
                        ok.setText("支付完成");
                        imageView24.setImageResource(R.drawable.wxyess);
                    } else {
                        Log.e("订单号", "execute: " + resultget.get("OUT_TRADE_NO"));
                        // Kept so that a later status query from the dialog can name this order.
                        OUT_TRADE_NO = resultget.get("OUT_TRADE_NO");
                        ddh.setText(resultget.get("OUT_TRADE_NO"));
                        alertToast(resultget.get(HttpCode.RETURNCON).toString());
                        textView13.setText(resultget.get(HttpCode.RETURNCON).toString());
                        ok.setText("支付未完成");
                        imageView24.setImageResource(R.drawable.wxxx);
                        // Called last, and dialog sets the result label to "交易失败", so the
                        // RETURNCON text written just above is replaced; the message still appears
                        // in the toast and in the dialog.
                        dialog(resultget.get(HttpCode.RETURNCON).toString());
                    }
                } else {
                    // A null result is treated as a network failure; OUT_TRADE_NO is not updated,
                    // so a query from this dialog sends whatever value the field already holds.
                    dialog("请检查网络");
                }
            }
        });
    }

    /**
     * 微信查询订单状态接口
     */
    public void setDefualtAddress() {
        // Queries the status of the order in OUT_TRADE_NO with trade code M287; within this class
        // it is called from the dialog's "继续查询" button.
        loadingDialog.show();
        Map<String, String> deviceMap = new HashMap<String, String>();
        deviceMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        deviceMap.put("TRDE_CODE", OAPPMCA1.M287);
        deviceMap.put("CORG_NO", "XTF");
        deviceMap.put("OUT_TRADE_NO", OUT_TRADE_NO);
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M287, deviceMap, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                if (result != null) {
                    Map<String, String> resultget = (Map<String, String>) result;
                    // On success the screen switches to the paid state; on failure dialog opens
                    // again, letting the user query once more.
                    if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
                        textView13.setText("支付成功");
                        ok.setText("支付完成");
                        imageView24.setImageResource(R.drawable.wxyess);
                    } else {
                        ok.setText("支付未完成");
                        textView13.setText(resultget.get(HttpCode.RETURNCON));
                        imageView24.setImageResource(R.drawable.wxxx);
                        dialog(resultget.get(HttpCode.RETURNCON).toString());
                    }
                } else {
                    dialog("请检查网络");
                }
            }
        });
    }

    /**
     * 点击dialog采取查询订单逻辑
     *
     * @param message
     */
    private void dialog(String message) {
        // Marks the trade as failed before asking the user whether to query its status again.
        textView13.setText("交易失败");
        AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
        tDialog.setIcon(android.R.drawable.ic_dialog_info);
        tDialog.setTitle("温馨提示");
        tDialog.setMessage(message + "，如付款方已确认付款，请稍后在账单中查看该笔交易");
        // Not cancelable, so the back key or a tap outside cannot dismiss it; the user must pick
        // one of the two buttons.
        tDialog.setCancelable(false);
        // The positive button only closes the dialog and leaves the failed state on screen.
        tDialog.setPositiveButton("取消查询", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        tDialog.setNegativeButton("继续查询", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each press sends one query, and its reply may open this dialog again.
                setDefualtAddress();
            }
        });
        tDialog.show();
    }
}

/*
 * Shows the details of one order and polls the server for its payment result. onCreate reads the
 * order number, amount and a serial tag from the intent and fills the labels. It then calls
 * setDefualtAddress, which shows a loading dialog and schedules the runnable 3 seconds later. The
 * runnable sends one M287 query for the order. Success marks the order paid and finishes the QR
 * code screen; a failure or a missing reply opens a dialog whose continue button schedules another
 * query. The confirm button closes the amount entry screen, the QR screen and this one.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WXSelectActivity extends BaseActivity {

    private ImageView finish;
    private TextView ddht;
    private String ddh;
    private TextView textView13;
    private ImageView imageView15;
    private TextView time;
    private TextView skh;

    private Button button;

    private TextView price;
    /**
     * Always gives two decimals, e.g. 12.5 shows as ¥12.50.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private double money;//金额
    private ImageView imageView24;
    private TextView ok;


    /**
     * Serial tag from the intent: 2003 and 1003 each select a different payment icon, and any
     * other value leaves the icon unchanged.
     */
    private String biaoshi;
    private AuthInfo authInfo = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_out_trade2);
        setTitleText("订单详情");
        Intent intent1 = getIntent();
        ddh = intent1.getStringExtra("extra");
        // A missing money extra shows as ¥0.00.
        money = intent1.getDoubleExtra("money", 0.0);
        biaoshi = intent1.getStringExtra("Serial_Number");


        price = (TextView) findViewById(R.id.price);
        price.setText("¥" + df.format(money));

        ddht = (TextView) findViewById(R.id.ddh);
        ddht.setText(ddh);

        skh = (TextView) findViewById(R.id.skh);
        ok = (TextView) findViewById(R.id.ok);
        skh.setText(AuthInfo.getCurrentAuthInfo().getMERC_ID());


        textView13 = (TextView) findViewById(R.id.textView13);

        imageView15 = (ImageView) findViewById(R.id.imageView15);

        finish = (ImageView) findViewById(R.id.title_btn_lift);
        imageView24 = (ImageView) findViewById(R.id.imageView24);
        button = (Button) findViewById(R.id.button);
        //点击确定返回首页，并且销毁二维码页面，收款页面
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static references may be null (the entry screen never created, the QR screen
                // destroyed), so they are checked first.
                if (WXPrintMoney.gatheringActivity != null) {
                    WXPrintMoney.gatheringActivity.finish();
                }
                if (QrCodeActivity.qrcodeactivity != null) {
                    QrCodeActivity.qrcodeactivity.finish();
                }
                finish();
            }
        });
        authInfo = AuthInfo.getCurrentAuthInfo();

        Log.e("查询支付状态", "onCreate: " + biaoshi);
        if (biaoshi.equals("2003")) {
            imageView15.setImageResource(R.drawable.imagezhifubao);
        }
        if (biaoshi.equals("1003")) {

            imageView15.setImageResource(R.drawable.imageweixin);
        }


        time = (TextView) findViewById(R.id.time);
        Calendar calendar = Calendar.getInstance();
        String wstr = null;
        // 0 = Sunday, 1 = Monday ... 6 = Saturday
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // For example, a Wednesday gives DAY_OF_WEEK 4, day 3 and "三"; Sunday is shown as "七".
        switch (day) {
            case 1:
                wstr = "一";
                break;
            case 2:
                wstr = "二";
                break;
            case 3:
                wstr = "三";
                break;
            case 4:
                wstr = "四";
                break;
            case 5:
                wstr = "五";
                break;
            case 6:
                wstr = "六";
                break;
            case 0:
                wstr = "七";
                break;
            default:
                break;
        }
        // Calendar.MONTH is zero-based, hence the +1.
        time.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1)
                + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + " 星期" + wstr);


        setDefualtAddress();
    }

    /**
     * 显示加载框并在3秒后查询支付状态
     */
    public void setDefualtAddress() {
        loadingDialog.show();

        imageView24.setImageResource(R.drawable.wxxx);
        // Each call posts one more delayed query. Because the dialog's continue button calls this
        // again, queries repeat only when the user asks.
        handler.postDelayed(runnable, 3000);

    }

    @Override
    protected void onDestroy() {
        // Removes a query still waiting out its 3-second delay; a request already sent is not
        // affected, and its callback can still run.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


    /**
     * Created while the activity is built on the main thread, so the posted query starts on that
     * thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            Map<String, String> deviceMap = new HashMap<String, String>();
            deviceMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
            deviceMap.put("TRDE_CODE", OAPPMCA1.M287);
            deviceMap.put("CORG_NO", "XTF");
            deviceMap.put("OUT_TRADE_NO", ddh);

            InvokeHTTP.getInstance().invoke(OAPPMCA1.M287, deviceMap,
                    new InvokeHTTP.InvokeCallback() {
                        @Override
                        public void execute(Object result) {

                            // The loading dialog is hidden first on every reply path, including a
                            // null result.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.hide();
                            }

                            if (result != null) {

                                Map<String, String> resultget = (Map<String, String>) result;
                                if (HttpCode.MCA00000.equals(resultget
                                        .get(HttpCode.RETURNCODE))) {

                                    textView13.setText("支付成功");
                                    // Once payment succeeds, the title-bar image held in finish is
                                    // hidden, leaving the confirm button as the way out.
                                    finish.setVisibility(View.GONE);

                                    //销毁二维码页面
                                    if (QrCodeActivity.qrcodeactivity != null) {
                                        QrCodeActivity.qrcodeactivity.finish();
                                    }


                                    ok.setText("支付完成");
                                    imageView24.setImageResource(R.drawable.wxyess);


                                } else {

                                    ok.setText("支付未完成");
                                    // The server message in RETURNCON is shown both on the page
                                    // and in the dialog.
                                    textView13.setText(resultget.get(HttpCode.RETURNCON).toString());
                                    imageView24.setImageResource(R.drawable.wxnno);
                                    dialog(resultget.get(HttpCode.RETURNCON).toString());
                                }
                            } else {
                                dialog("请检查网络");
                            }
                        }
                    });


        }
    };


    /**
     * 提示
     */
    private void dialog(String text) {
        // The dialog cannot be dismissed by back or by an outside touch, so the user must pick a
        // button. The positive button only closes it; the negative one starts another delayed
        // query through setDefualtAddress.
        AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
        tDialog.setIcon(android.R.drawable.ic_dialog_info);
        tDialog.setTitle("温馨提示");
        tDialog.setMessage(text + "，如付款方已确认付款，请稍后在账单中查看该笔交易");
        tDialog.setCancelable(false);
        tDialog.setPositiveButton("取消查询", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        tDialog.setNegativeButton("继续查询", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDefualtAddress();
            }
        });
        tDialog.show();
    }
}

/*
 * Collects the payer's phone, name, ID and card details for the amount received in the "money"
 * extra, then submits the payment. GetYZM checks the phone number and sends an M141 request. On
 * success it starts TimeCount, which keeps the getyzm button disabled for 30 seconds. MyOnclick
 * checks every field in a fixed order and stops at the first failure with a toast. Once all fields
 * pass, it sends an M285 request. On success it opens WXOrderAActivity with the returned
 * OUT_TRADE_NO and closes this screen; any other reply shows a dialog with the server message.
 * onDestroy stops the timer and closes that dialog, so neither outlives the activity.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.utils.IDnumDistinguish;
import com.allaria.mpos.utils.StringUtils;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotCareActivity extends BaseActivity {
    private double money;
    private EditText phone, yzm, name, sfz, bank, time, sws;
    private Button getyzm, commit;
    /**
     * Only the M141 callback assigns this, and it holds the latest reply to the send request.
     */
    private Map<String, Object> resultMap = null;
    private TimeCount timeCount;
    /**
     * Holds the most recent failure dialog so onDestroy can dismiss it if it is still showing.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notcare);
        init();
        // Falls back to 0 when the extra is missing, and that 0 would then be sent as the amount.
        money = getIntent().getDoubleExtra("money", 0);
        getyzm.setOnClickListener(new GetYZM());
        // Created once with a 30000 ms total and a tick every 1000 ms. Each successful send calls
        // start() on this same instance to restart the countdown.
        timeCount = new TimeCount(30000, 1000);
        commit.setOnClickListener(new MyOnclick());

    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending onTick and onFinish calls from touching getyzm after the
        // activity is gone.
        timeCount.cancel();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        phone = (EditText) findViewById(R.id.phone);
        yzm = (EditText) findViewById(R.id.yzm);
        name = (EditText) findViewById(R.id.name);
        sfz = (EditText) findViewById(R.id.sfz);
        sfz.setFilters(flter(sfz, 9007, 0));
        bank = (EditText) findViewById(R.id.bank);
        time = (EditText) findViewById(R.id.time);
        sws = (EditText) findViewById(R.id.sws);
        getyzm = (Button) findViewById(R.id.getyzm);
        commit = (Button) findViewById(R.id.commit);
    }

    /**
     * 发验证码
     */
    private void sendCode() {
        // loadingDialog comes from BaseActivity; the callback below dismisses it before checking
        // the result, so it closes on every outcome.
        loadingDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        // TRDE_CODE repeats the transaction code that is also passed to invoke.
        params.put("TRDE_CODE", OAPPMCA1.M141);
        params.put("MBL_NO", phone.getText().toString().trim());
        params.put("OPR_TYP", "01");
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M141, params, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (result != null) {
                    resultMap = (Map<String, Object>) result;
                    if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
                        // 验证码发送成功
                        alertToast("验证码发送成功");

                        // The countdown starts only after a confirmed send, so a failed request
                        // leaves the button enabled for an immediate retry.
                        timeCount.start();

                    } else {
                        //弹出错误信息
                        alertToast(resultMap.get(HttpCode.RETURNCON).toString());
                    }
                } else {
                    // 请求系统异常
                    alertToast("请检查当前网络");

                }
            }
        });

    }

    class GetYZM implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The emptiness check comes first so an empty field gets its own message rather than
            // the format message.
            if (TextUtils.isEmpty(phone.getText().toString())) {
                alertToast("手机号不能为空");


            } else if (!TextUtils.isEmpty(phone.getText().toString()) && !isMobileNO(phone.getText().toString())) {
                alertToast("手机号格式不对");


            } else {
                sendCode();//发验证码
            }

        }

    }

    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            getyzm.setEnabled(true);
            getyzm.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            getyzm.setEnabled(false);
            // Integer division turns the remaining milliseconds into whole seconds; for example,
            // 29500 shows "29秒".
            getyzm.setText(millisUntilFinished / 1000 + "秒");
        }

    }

    public static boolean isMobileNO(String mobiles) {
        // Each alternative is a prefix of 13, 14, 15, 17 or 18 followed by nine digits, which
        // makes 11 digits in all. matches() requires the whole input to match, so longer or
        // shorter strings fail.
        Pattern p = Pattern
                .compile("^(13[0-9]{9})|(14[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})|(17[0-9]{9})$");
        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    class MyOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The checks run in the order shown: sfz, phone, name, bank, sws, yzm, then time. Only
            // the first failing field is reported.
            if (StringUtils.isEmpty(sfz.getText().toString())) {
                alertToast("身份证为空");
            } else {
                    // IDnumDistinguish.validate() decides whether sfz is accepted; the second
                    // constructor argument is passed as null.
                    IDnumDistinguish dinum = new IDnumDistinguish(sfz.getText().toString(), null);
                    if (!dinum.validate()) {
                        alertToast("身份证号码错误,请重新输入");
                    } else
                    {
                        if (StringUtils.isEmpty(phone.getText().toString())) {
                            alertToast("手机号为空");
                        } else if (!isMobileNO(phone.getText().toString())) {
                            alertToast("手机号格式不对");
                        } else if (StringUtils.isEmpty(name.getText().toString())) {
                            alertToast("姓名为空");
                        } else if (StringUtils.isEmpty(bank.getText().toString())) {
                            alertToast("银行卡号为空");
                        } else if (bank.getText().toString().length() < 15) {
                            alertToast("银行卡号码不正确");
                        } else if (StringUtils.isEmpty(sws.getText().toString())) {
                            alertToast("信用卡三位数为空");
                        } else if ((sws.getText().toString().length()) != 3) {
                            alertToast("信用卡三位数不正确");
                        } else if (StringUtils.isEmpty(yzm.getText().toString())) {
                            alertToast("验证码为空");
                        } else if ((yzm.getText().toString().length()) != 6) {
                            alertToast("验证码信息不正确");
                        } else if (time.getText().toString().length() != 4) {
                            alertToast("银行卡有效期不正确,应填写如:2404");
                        } else {
                            // Shown before the request; the callback dismisses it for every outcome.
                            loadingDialog.show();
                            Map<String, String> deviceMap = new HashMap<>();
                            deviceMap.put("TRDE_CODE", OAPPMCA1.M285);
                            deviceMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
                            deviceMap.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
                            deviceMap.put("BIZ_CODE", "3001");
                            deviceMap.put("CORG_NO", "XTF");
                            deviceMap.put("ORD_NO", "");//商户订单号
                            // Concatenation uses Double.toString, so an amount of 100 is sent as
                            // "100.0".
                            deviceMap.put("TRANS_AMT", money + "");//金额
                            deviceMap.put("MSG_COD", yzm.getText().toString());//验证码
                            deviceMap.put("CERD_ID", sfz.getText().toString());//身份证号码
                            deviceMap.put("PHONE_NO", phone.getText().toString());//手机号
                            deviceMap.put("CUSTOMER_NAME", name.getText().toString());//姓名
                            deviceMap.put("ACCT_NO", bank.getText().toString());//银行卡号
                            deviceMap.put("CVN2", sws.getText().toString());//三位数
                            deviceMap.put("EXP_DATE", time.getText().toString());//有效期
                            InvokeHTTP.getInstance().invoke(OAPPMCA1.M285, deviceMap, new InvokeHTTP.InvokeCallback() {

                                @Override
                                public void execute(Object result) {
                                    // The loading dialog is dismissed before the result is
                                    // examined, so it closes on success, failure and a null result
                                    // alike.
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    if (result != null) {
                                        @SuppressWarnings("unchecked")
                                        Map<String, String> resultget = (Map<String, String>) result;
                                        Log.e("数据", "数据: " + resultget);
                                        if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
                                            //成功

                                            alertToast("支付成功");
                                            startActivity(new Intent(NotCareActivity.this, WXOrderAActivity.class).
                                                    putExtra("money", money).putExtra("Serial_Number", "3001").putExtra("ddh", resultget.get("OUT_TRADE_NO").toString()));
                                            // Finishing after a successful payment keeps Back from
                                            // returning to the filled-in form.
                                            finish();

                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(NotCareActivity.this);
                                            LayoutInflater.from(NotCareActivity.this).inflate(R.layout.dialog_gps, null);
                                            alertDialog = builder.create();
                                            alertDialog.show();
                                            Window window = alertDialog.getWindow();
                                            // As with the amount screen, the layout is set after
                                            // show() so the dialog's own setup does not overwrite
                                            // it.
                                            window.setContentView(R.layout.dialog_gps);
                                            ((TextView) window.findViewById(R.id.title)).setText("       交易失败       ");
                                            TextView textView1 = (TextView) window.findViewById(R.id.tv_content);
                                            textView1.setText(resultget.get(HttpCode.RETURNCON).toString());

                                            ((TextView) window.findViewById(R.id.confirm)).setText("确定");
                                            TextView button = (TextView) window.findViewById(R.id.confirm);
                                            button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Closing only dismisses the dialog, leaving the
                                                    // form filled in so the user can correct it and
                                                    // resubmit.
                                                    alertDialog.dismiss();
                                                }
                                            });


                                        }

                                    } else {
                                        // A null result is treated as a network problem, with no
                                        // server message to show.
                                        Toast.makeText(NotCareActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }

                    }
                }
            }
    }
}

/*
 * Collects a payment amount from an on-screen keypad and passes it to the QR code screen. On
 * creation it asks the server (M170) for the allowed minimum and maximum and stores them rounded
 * to two decimals. keyPress then builds the amount in a StringBuffer one key at a time, mirrors it
 * in the text field, and checks it against those limits when the merchant-collect key is pressed.
 * If the limits are never loaded, both stay 0, so any non-zero amount passes. A static reference
 * to the live instance lets the order-detail screen finish this one after payment.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.utils.StringUtils;
import com.cybelor.welnovio.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WXPrintMoney extends BaseActivity {
    @ViewInject(id = R.id.gathering_et)
    private EditText mEditText;
    /**
     * Characters typed so far. The text field is reset from this buffer after each key, so the
     * buffer, not the field, holds the amount.
     */
    private StringBuffer sBuffer = new StringBuffer();
    /**
     * Points at the most recently created instance so other screens can finish it. onDestroy
     * clears it only while it still points here, so an older screen closing late does not wipe a
     * newer screen's reference.
     */
    public static WXPrintMoney gatheringActivity;
    private double amount;
    /**
     * Raw limit strings from the M170 reply; max is "0" when the reply gives no upper bound.
     */
    protected String max;
    protected String min;
    /**
     * Limits rounded to two decimals. A minmemoy of 0 lets any non-zero amount through, and a
     * maxmemoy of 0 turns the upper check off.
     */
    private double minmemoy;
    private double maxmemoy;
    private AlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gathering);
        // The limits are requested before the views are injected; the reply handler touches only
        // the limit fields and dialogs, never mEditText.
        getMinMax();
        ActivityList.activityList.add(this);
        FinalActivity.initInjectedView(this);
        gatheringActivity = this;
        SpannableString ss = new SpannableString(""); // 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(30, true); // 设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.setHint(new SpannedString(ss));
        // The placeholder is written as real text rather than as the hint, so keyPress compares
        // the field against this exact string to tell that nothing has been typed yet.
        if (StringUtils.isEmpty(mEditText.getText().toString().trim())) {
            mEditText.setText("请输入金额");
            mEditText.setTextColor(getResources().getColor(R.color.notcardtext));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gatheringActivity == this) {
            gatheringActivity = null;
        }
    }

    /**
     * Sends the token with query flag 4. A success reply carries DESC as min and max separated by
     * '|' or '_', since both end up splitting the same way. For example, "1.234|5000" gives
     * minmemoy 1.23 and maxmemoy 5000.0, and a missing second part sets max to "0". Return code
     * MCA10005 means the session has timed out and shows a dialog that leads back to login.
     */
    public void getMinMax() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("QRY_FLG", "4");

        InvokeHTTP.getInstance().invoke(OAPPMCA1.M170, params,
                new InvokeHTTP.InvokeCallback() {
                    @Override
                    public void execute(Object result) {
                        if (result != null) {
                            Map<String, String> resultget = (Map<String, String>) result;
                            Log.e("M170", "execute: " + resultget);
                            if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
                                // DESC holds "min|max"
                                String[] maxmin = resultget.get("DESC").replace('|', '_').split("_");
                                min = maxmin[0];
                                if (maxmin.length < 2 || StringUtils.isEmpty(maxmin[1])) {
                                    max = "0";
                                } else {

                                    max = maxmin[1];
                                }
                                // When min is empty, both limits keep their previous values, which
                                // are 0 if they were never set.
                                if (min != null && !"".equals(min)) {
                                    minmemoy = Double.valueOf(min);
                                    // US symbols force '.' as the decimal separator, so
                                    // Double.valueOf can read the formatted string back whatever
                                    // the device locale.
                                    DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                                    minmemoy = Double.valueOf(df.format(minmemoy));
                                    maxmemoy = Double.valueOf(max);
                                    maxmemoy = Double.valueOf(df.format(maxmemoy));
                                    Log.e("最大值", "execute: " + maxmemoy);
                                }
                            } else if (HttpCode.MCA10005.equals(resultget.get(HttpCode.RETURNCODE))) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(WXPrintMoney.this);
                                LayoutInflater.from(WXPrintMoney.this).inflate(R.layout.dialog_gps, null);
                                alertDialog = builder.create();
                                alertDialog.show();
                                // The custom layout is set on the window after show(), replacing
                                // the standard alert content.
                                Window window = alertDialog.getWindow();
                                window.setContentView(R.layout.dialog_gps);
                                TextView title = (TextView) window.findViewById(R.id.title);
                                title.setText("       温馨提示       ");
                                TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
                                tv_content.setText("用户登录超时，请重新登录");
                                TextView button = (TextView) window.findViewById(R.id.confirm);
                                button.setText("确定");
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Finishes the home screen as well as this one, so going
                                        // back from the login screen returns to neither.
                                        MainHomeFace.mh.finish();
                                        startActivity(new Intent(WXPrintMoney.this, LoginActivity.class));
                                        alertDialog.dismiss();
                                        finish();
                                    }
                                });
                            }

                        }
                    }
                });
    }

    /**
     * Handles each keypad press. The back key maps to an empty key and removes the last character,
     * and the clear key empties the buffer. One action key submits the amount and the other only
     * shows a notice. Any other key text is appended under the format rules below. The field is
     * redrawn from the buffer at the end, except on paths that return early.
     */
    public void keyPress(View btn) {
        if ("请输入金额".equals(mEditText.getText().toString())) {
            mEditText.setText("");
            mEditText.setTextColor(getResources().getColor(R.color.pricent));
        }
        mEditText.setTextColor(getResources().getColor(R.color.pricent));
        if (sBuffer != null) {
            String key = btn.getId() == R.id.keybord_back ? "" : ((TextView) btn)
                    .getText().toString();
            if (key.length() == 0) {
                // 点击删除按钮
                if (sBuffer.length() > 0) {
                    sBuffer.deleteCharAt(sBuffer.length() - 1);
                }
            } else if ("清\n\n空".equals(key)) {
                // 点击清空按钮
                sBuffer.delete(0, sBuffer.length());
            } else {


                if ("商户收款".equals(key)) {
                    // 商户收款
                    if (sBuffer.length() <= 0 || "0".equals(sBuffer.toString()) || "0.".equals(sBuffer.toString()) || "0.0".equals(sBuffer.toString()) || "0.00".equals(sBuffer.toString())) {
                        alertToast("请输入正确金额");
                        return;
                    }
                    amount = Double.parseDouble(sBuffer.toString());
                    // With minmemoy 10.0, an amount of 9.5 is refused here; with maxmemoy 5000.0,
                    // an amount of 5000.01 is refused below.
                    if (amount < minmemoy) {
                        alertToast("最低金额不得少于" + minmemoy + "元");
                        return;
                    }
                    if (maxmemoy > 0) {
                        if (amount > maxmemoy) {
                            alertToast("最高金额不得大于" + maxmemoy + "元");
                            return;
                        }
                    }

                    Intent intent = new Intent(WXPrintMoney.this, QrCodeActivity.class);
                    intent.putExtra("money", amount);
                    intent.putExtra("Serial_Number", "1003");
                    startActivity(intent);
                    // The buffer is cleared after finish(), because finish() only schedules the
                    // close and the rest of this method still runs.
                    finish();

                    sBuffer.delete(0, sBuffer.length());
                    mEditText.setText(sBuffer);
                    return;
                } else if ("扫码收款".equals(key)) {

                    // This key only shows a maintenance notice and never changes the buffer.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WXPrintMoney.this);
                    LayoutInflater.from(WXPrintMoney.this).inflate(R.layout.dialog_gps, null);
                    alertDialog = builder.create();
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    window.setContentView(R.layout.dialog_gps);
                    TextView title = (TextView) window.findViewById(R.id.title);
                    title.setText("       温馨提示       ");
                    TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
                    tv_content.setText("该功能在维护中");
                    TextView button = (TextView) window.findViewById(R.id.confirm);
                    button.setText("确定");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    return;

                } else {
                    // With a point present, a second point, a third decimal or a 13th character is
                    // refused. For example, "12.34" has its point at index 2 and length 5, and 5 -
                    // 2 = 3 blocks another digit. Without a point, input stops at 10 characters.
                    int ind = sBuffer.indexOf(".");
                    if (ind != -1) {
                        if (".".equals(key) || sBuffer.length() - ind >= 3
                                || sBuffer.length() >= 13) {
                            return;
                        }
                    } else if (sBuffer.length() >= 10) {
                        return;
                    }
                    // When the buffer holds two characters ending in a point and no decimals can
                    // reach the minimum, it is cleared with a warning. The key that triggered the
                    // check then becomes the first character of a new amount, e.g. min 50, "4."
                    // then "3" leaves "3".
                    if (sBuffer.length() == 2 && sBuffer.indexOf(".") != -1) {
                        if (Double.parseDouble(sBuffer.toString()) + 1 <= minmemoy) {

                            alertToast("最低金额不得少于" + minmemoy + "元");
                            sBuffer.delete(0, sBuffer.length());
                            mEditText.setText(sBuffer);
                            if (StringUtils.isEmpty(mEditText.getText().toString().trim())) {
                                mEditText.setText("请输入金额");
                            }

                        }
                    }
                    // 点击数字键
                    if ("0".equals(sBuffer.toString()) && !".".equals(key)) {
                        // 首位无法输入0
                        sBuffer.delete(0, sBuffer.length());
                    }
                    // The double-zero key becomes a single 0 on an empty buffer, so an amount
                    // cannot start with "00". It does the same when exactly one decimal is typed,
                    // so "12.3" becomes "12.30" and not "12.300". A buffer of "0" has already been
                    // cleared above, so it also ends as "0".
                    if ("00".equals(key)) {
                        if (sBuffer.length() <= 0
                                || (sBuffer.indexOf(".") != -1 && sBuffer
                                .indexOf(".") == sBuffer.length() - 2)) {
                            key = "0";
                        }
                    }
                    // A point typed first becomes "0.", giving "0.5" after the next key.
                    if (".".equals(key) && sBuffer.length() <= 0) {
                        key = "0.";
                    }
                    sBuffer.append(key);
                }
            }
            mEditText.setText(sBuffer);
        }
    }
}

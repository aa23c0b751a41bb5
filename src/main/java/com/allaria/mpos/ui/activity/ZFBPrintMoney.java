/*
 * Provides an amount-entry screen with an on-screen keypad; an accepted amount opens
 * QrCodeActivity. On create it asks the server (M170) for the minimum and maximum amount, and the
 * reply arrives asynchronously, so until then both limits are 0. Each key press edits a
 * StringBuffer that is mirrored into the EditText, and the buffer's rules cap the length and allow
 * at most two decimals. The merchant-collect key checks the buffer against the limits before
 * leaving the screen. A session-timeout reply sends the user to the login screen.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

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

public class ZFBPrintMoney extends com.allaria.mpos.base.BaseActivity {
    /**
     * Set in onCreate so the current instance can be reached statically.
     */
    public static ZFBPrintMoney gatheringActivity;
    private AlertDialog alertDialog;
    private double amount;//输入的金额
    /**
     * Holds the typed amount as text; it is the only source of the value and is copied into
     * mEditText after each key.
     */
    private StringBuffer sBuffer = new StringBuffer();
    /**
     * Zero until getMinMax's reply is parsed. A maximum of 0 means no upper limit is enforced.
     */
    private double maxmemoy, minmemoy;
    protected String max, min;

    @ViewInject(id = R.id.gathering_et)
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gathering2);
        // Called before view injection; the request is asynchronous, so the layout and field setup
        // below do not wait for it.
        getMinMax(); //获取最大最小金额
        //把当前的类添加到集合中
        ActivityList.activityList.add(this);
        //注入页面
        FinalActivity.initInjectedView(this);
        gatheringActivity = this;
        //提示文字变小
        SpannableString ss = new SpannableString("");
        // The hint is built from an empty string sized 30dip, so the visible prompt comes from the
        // placeholder text set below instead.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(30, true);
        ss.setSpan(ass, 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.setHint(new SpannedString(ss));
        // The field starts empty, so the placeholder text is shown in the muted color until the
        // first key press.
        if (StringUtils.isEmpty(mEditText.getText().toString().trim())) {
            mEditText.setText("请输入金额");
            mEditText.setTextColor(this.getResources().getColor(R.color.notcardtext));
        }

    }


    //得到最大最小交易金额
    public void getMinMax() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        // QRY_FLG "4" selects this screen's amount limits in the M170 query.
        params.put("QRY_FLG", "4");
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M170, params, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                String[] maxmin = null;
                if (result != null) {
                    Map<String, String> resultget = (Map<String, String>) result;
                    String retcode = resultget.get(HttpCode.RETURNCODE);
                    Log.e("M170", "execute: " + resultget);

                    if (HttpCode.MCA00000.equals(retcode)) {
                        // DESC may separate the limits with '|' or '_': "0.01|5000" gives min
                        // "0.01" and max "5000". With only one part, max becomes "0", meaning no
                        // upper limit.
                        maxmin = resultget.get("DESC").replace('|', '_').split("_");
                        min = maxmin[0];
                        if (maxmin.length < 2 || StringUtils.isEmpty(maxmin[1])) {
                            max = "0";
                        } else {
                            max = maxmin[1];
                        }

                        if (min != null && !min.isEmpty()) {
                            minmemoy = Double.valueOf(min);
                            // The US symbols make the output use '.', so Double.valueOf can parse
                            // it; "10" round-trips as "10.00" to 10.0.
                            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                            minmemoy = Double.valueOf(df.format(minmemoy));
                            maxmemoy = Double.valueOf(max);
                            maxmemoy = Double.valueOf(df.format(maxmemoy));
                            Log.e("最大值", "execute: " + maxmemoy);
                        }
                    } else if (HttpCode.MCA10005.equals(retcode)) {//用户登录超时
                        AlertDialog.Builder builder = new AlertDialog.Builder(ZFBPrintMoney.this);
                        LayoutInflater.from(ZFBPrintMoney.this).inflate(
                                R.layout.dialog_gps, null);
                        alertDialog = builder.create();
                        alertDialog.show();
                        Window window = alertDialog.getWindow();
                        window.setContentView(R.layout.dialog_gps);
                        TextView title = (TextView) window.findViewById(R.id.title);
                        title.setText("       温馨提示       ");
                        TextView textView = (TextView) window.findViewById(R.id.tv_content);
                        textView.setText("用户登录超时，请重新登录");
                        TextView confirm = (TextView) window.findViewById(R.id.confirm);
                        confirm.setText("确定");
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Before opening LoginActivity, another activity is finished
                                // through a static reference; then the dialog and this screen
                                // close.
                                MainHomeFace.mh.finish();
                                Intent intent = new Intent(ZFBPrintMoney.this, LoginActivity.class);
                                startActivity(intent);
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
     * 键盘按键事件
     *
     * @param btn
     */
    public void keyPress(View btn) {
        if (mEditText.getText().toString() == "请输入金额") {
            mEditText.setText("");
            mEditText.setTextColor(getResources().getColor(R.color.pricent));
        }
        // The entry color is applied on every key press, whatever the field held.
        mEditText.setTextColor(getResources().getColor(R.color.pricent));
        if (sBuffer != null) {
            // The back key has no text to read, so it is mapped to an empty string, and that
            // removes the last character.
            String text = btn.getId() == R.id.keybord_back ? "" : ((TextView) btn).getText().toString();
            if (text.length() == 0) {
                if (sBuffer.length() > 0) {
                    sBuffer.deleteCharAt(sBuffer.length() - 1);
                }
            } else {
                if ("清\n\n空".equals(text)) {
                    sBuffer.delete(0, sBuffer.length());
                } else if ("商户收款".equals(text)) {
                    // Empty input and the zero spellings "0", "0.", "0.0" and "0.00" are rejected
                    // before parsing.
                    if (sBuffer.length() > 0 && !"0".equals(sBuffer.toString()) && !"0.".equals(sBuffer.toString()) && !"0.0".equals(sBuffer.toString()) && !"0.00".equals(sBuffer.toString())) {
                        amount = Double.parseDouble(sBuffer.toString());
                        // The minimum is always checked; the maximum is checked only when
                        // positive. With min 1 and max 5000, "0.5" and "6000" are both rejected.
                        if (amount < minmemoy) {
                            alertToast("最低金额不得少于" + minmemoy + "元");
                            return;
                        } else if (maxmemoy > 0) {
                            if (amount > maxmemoy) {
                                alertToast("最高金额不得大于" + maxmemoy + "元");
                                return;
                            }
                        }

                        // The accepted amount goes to QrCodeActivity with serial number "2003";
                        // this screen finishes and its buffer is cleared.
                        Intent intent = new Intent(this, QrCodeActivity.class);
                        intent.putExtra("money", amount);
                        intent.putExtra("Serial_Number", "2003");
                        startActivity(intent);
                        finish();
                        sBuffer.delete(0, sBuffer.length());
                        mEditText.setText(sBuffer);
                        return;
                    } else {
                        alertToast("请输入正确金额");
                        return;
                    }
                } else if ("扫码收款".equals(text)) {
                    // This key only shows a maintenance notice and returns without changing the
                    // buffer.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater.from(this).inflate(
                            R.layout.dialog_gps, null);
                    alertDialog = builder.create();
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    window.setContentView(R.layout.dialog_gps);
                    TextView title = (TextView) window.findViewById(R.id.title);
                    title.setText("       温馨提示       ");
                    TextView textView = (TextView) window.findViewById(R.id.tv_content);
                    textView.setText("该功能在维护中");
                    TextView confirm = (TextView) window.findViewById(R.id.confirm);
                    confirm.setText("确定");
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    return;
                } else {
                    // With a point, another point is refused, as is anything after two decimals or
                    // at 13 characters: "12.34" has index 2 and length 5, and 5 - 2 = 3 blocks
                    // further keys. Without a point, entry stops at 10 characters.
                    int index = sBuffer.indexOf(".");
                    if (index != -1 ?
                            ("." .equals(text) || sBuffer.length() - index >= 3 || sBuffer.length() >= 13) :
                            sBuffer.length() >= 10) {
                        return;
                    }
                    // Runs on the key after two characters ending in a point, once no decimals can
                    // reach the minimum: with min 10, "5." parses to 5.0, so the entry clears back
                    // to the placeholder.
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
                    // A lone leading zero is dropped unless a point follows: "0" then "7" gives
                    // "7", but "0" then "." gives "0.".
                    if ("0".equals(sBuffer.toString()) && !"." .equals(text)) {
                        sBuffer.delete(0, sBuffer.length());
                    }
                    // "00" shrinks to "0" on an empty buffer or after one decimal, so "1.2" plus
                    // "00" gives "1.20" and "0" plus "00" gives "0".
                    if ("00".equals(text) && (sBuffer.length() <= 0 || (sBuffer.indexOf(".") != -1 && sBuffer.indexOf(".") == sBuffer.length() - 2))) {
                        text = "0";
                    }
                    // A point typed first becomes "0.", so the buffer never starts with a point.
                    if ("." .equals(text) && sBuffer.length() <= 0) {
                        text = "0.";
                    }
                    sBuffer.append(text);
                }
            }
            // Runs for back, clear and digit keys alike, so the field always matches the buffer.
            mEditText.setText(sBuffer);
        }
    }
}

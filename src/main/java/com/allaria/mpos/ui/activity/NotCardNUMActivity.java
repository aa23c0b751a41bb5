/*
 * Asks for a payment amount, checks it against lower and upper bounds that the server returns, and
 * hands a valid amount to NotCareActivity. onCreate wires the views, starts the asynchronous M170
 * request in getMinMax, and sets the button listener. The listener reads whatever bounds have
 * arrived by the time of the tap, because the listener and the request callback share minmemoy and
 * maxmemoy. If the server reports MCA10005, a dialog instead sends the user back to LoginActivity.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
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

/**
 * 快捷支付：输入金额
 * */
public class NotCardNUMActivity extends BaseActivity {
    private Button button;
    private EditText editText;
    /**
     * Starts at 0.0, so until the M170 reply arrives only negative amounts fail the lower-bound
     * check.
     */
    private double minmemoy;
    /**
     * A value of 0 means there is no upper limit, because the upper check only applies when this
     * is greater than zero.
     */
    private double maxmemoy;
    protected String min, max;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notcardnum);
        setTitleText("快捷支付");
        init();
        // Runs asynchronously, so the user can tap the button before the bounds are filled in.
        getMinMax();
        onClick();
    }

    private void init() {
        editText = (EditText) findViewById(R.id.editText);
        editText.requestFocus();
        button = (Button) findViewById(R.id.next);

    }

    private void onClick() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = editText.getText().toString();
                if (StringUtils.isEmpty(str)) {
                    alertToast("请输入金额");
                } else {
                    double num;
                    try {
                        // A string that cannot be parsed throws here; the toast is shown and the
                        // method returns without navigating.
                        num = Double.valueOf(str);
                    } catch (Exception e) {
                        alertToast("请输入正确金额");
                        return;
                    }
                    if (num < minmemoy) {
                        alertToast("最低金额不得少于" + minmemoy + "元");

                    } else if (maxmemoy > 0 && num > maxmemoy) {
                        alertToast("最高金额不得大于" + maxmemoy + "元");
                    } else {
                        // The amount travels as a double extra under "money", and NotCareActivity
                        // reads it back with getDoubleExtra.
                        startActivity(new Intent(NotCardNUMActivity.this, NotCareActivity.class).
                                putExtra("money", num).putExtra("Serial_Number","3001"));
                        // Finishing here means Back from the next screen does not return to the
                        // amount entry.
                        finish();
                    }
                }
            }
        });
    }

    public void getMinMax() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("QRY_FLG", "4");

        InvokeHTTP.getInstance().invoke(OAPPMCA1.M170, params, new InvokeHTTP.InvokeCallback() {

            @Override
            public void execute(Object result) {
                if (result != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> resultget = (Map<String, String>) result;
                    Log.e("M170", "execute: " + resultget);
                    if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
                        //成功
                        String[] maxmin = resultget.get("DESC").replace('|', '_').split("_", -1);
                        min = maxmin[0];
                        // An empty upper part becomes "0", which the click check treats as no
                        // upper bound.
                        if (StringUtils.isEmpty(maxmin[1])) {
                            max = "0";
                        } else {
                            max = maxmin[1];
                        }
                        if (min != null && !min.isEmpty()) {
                            minmemoy = Double.valueOf(min);
                            // US symbols force '.' as the decimal separator, so the formatted text
                            // parses back with Double.valueOf on any device locale. For example,
                            // 9.999 formats to "10.00" and becomes 10.0.
                            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                            minmemoy = Double.valueOf(df.format(minmemoy));
                            maxmemoy = Double.valueOf(max);
                            maxmemoy = Double.valueOf(df.format(maxmemoy));
                            Log.e("最大值", "execute: " + maxmemoy);
                        }
                    } else if (HttpCode.MCA10005.equals(resultget.get(HttpCode.RETURNCODE))) {
                        //登录超时
                        AlertDialog.Builder builder = new AlertDialog.Builder(NotCardNUMActivity.this);
                        LayoutInflater.from(NotCardNUMActivity.this).inflate(R.layout.dialog_gps, null);
                        alertDialog = builder.create();
                        alertDialog.show();
                        Window window = alertDialog.getWindow();
                        // The custom layout is set after show(), so the dialog's own content
                        // setup, which runs on first show, does not replace it.
                        window.setContentView(R.layout.dialog_gps);
                        ((TextView) window.findViewById(R.id.title)).setText("       温馨提示       ");
                        ((TextView) window.findViewById(R.id.tv_content)).setText("用户登录超时，请重新登录");
                        ((TextView) window.findViewById(R.id.confirm)).setText("确定");
                        TextView button = (TextView) window.findViewById(R.id.confirm);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 主页面结束
                                MainHomeFace.mh.finish();
                                // 启动登录
                                startActivity(new Intent(NotCardNUMActivity.this, LoginActivity.class));
                                alertDialog.dismiss();
                                NotCardNUMActivity.this.finish();
                            }
                        });
                    }
                }
            }
        });
    }
}

/*
 * Shows why a merchant's settlement data was refused, along with the bank details on file, and
 * lets a private-account merchant go on to edit them. getData requests OAPPMCA1.M152 with the
 * session token. On success the callback packs the fields into a Bundle for handler, which fills
 * the views, sets changeAble from the settlement sign and reveals the check button. onClick reads
 * changeAble, so the edit path depends on that response having arrived.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.Map;

public class Merc_Refuse_Detial extends BaseActivity implements
        View.OnClickListener {
    TextView refusereason;
    TextView accountsign;
    TextView branknumber, brankname, peoplename, banknumber,SD;
    ImageButton back;
    Button check;
    /**
     * Defaults to true. handleMessage sets it false for STL_SIGN "0" and true for "1", and leaves
     * it unchanged for any other value.
     */
    boolean changeAble = true;
    /**
     * Bound to the creating thread, so the view updates in handleMessage run there rather than on
     * the callback's thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bu = msg.getData();
            refusereason.setText(bu.getString("ATH_DAT"));
            String sign = "";
            if (bu.getString("STL_SIGN").equals("0")) {
                sign = "对公";
                changeAble = false;
            }
            if (bu.getString("STL_SIGN").equals("1")) {
                sign = "对私";
                changeAble = true;
            }
            accountsign.setText(sign);
            branknumber.setText(bu.getString("WC_LBNK_NO"));
            brankname.setText(bu.getString("OPN_BNK_DESC"));
            peoplename.setText(bu.getString("BNK_ACNM"));
            banknumber.setText(bu.getString("STL_OAC"));
            // The check button is made visible only here, after a successful response has been
            // shown.
            check.setVisibility(View.VISIBLE);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate but still before setContentView, which is the point by
        // which Android requires it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.merc_refuse_detial);
        ActivityList.activityList.add(this);
        init();
        back.setOnClickListener(this);
        getData();
        check.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void getData() {
        loadingDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M152, map, new InvokeHTTP.InvokeCallback() {

            @Override
            public void execute(Object result) {
                // The response is handled only while the loading dialog is still showing. If the
                // dialog was dismissed some other way, the result is dropped, including any error
                // message.
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    // A null result returns silently once the dialog is gone, with no network
                    // message.
                    if (result == null) {
                        return;
                    }

                    Map<String, Object> resultGet = (Map<String, Object>) result;
                    if (resultGet.get("RETURNCON").toString().equals("")) {
                        // An empty WC_LBNK_NO also leaves the screen unfilled and the check button
                        // untouched, and shows no message.
                        if(!resultGet.get("WC_LBNK_NO").toString().equals("")){
                            Bundle data = new Bundle();
                            data.putString("JRN_NO",
                                    resultGet.get("JRN_NO").toString());
                            data.putString("ATH_DAT",
                                    resultGet.get("ATH_DAT").toString());
                            data.putString("STL_SIGN",
                                    resultGet.get("STL_SIGN").toString());
                            data.putString("WC_LBNK_NO",
                                    resultGet.get("WC_LBNK_NO").toString());
                            data.putString("OPN_BNK_DESC",
                                    resultGet.get("OPN_BNK_DESC").toString());
                            data.putString("BNK_ACNM",
                                    resultGet.get("BNK_ACNM").toString());
                            data.putString("STL_OAC",
                                    resultGet.get("STL_OAC").toString());
                            data.putString("BCD_ABOVE_IMG",
                                    resultGet.get("BCD_ABOVE_IMG").toString());
                            data.putString("BCD_BELOW_IMG",
                                    resultGet.get("BCD_BELOW_IMG").toString());
                            data.putString("CRP_ABOVE_IMG",
                                    resultGet.get("CRP_ABOVE_IMG").toString());
                            data.putString("CRP_BELOW_IMG",
                                    resultGet.get("CRP_BELOW_IMG").toString());
                            Message msg = new Message();
                            msg.what = 0;
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } else {
                        Toast.makeText(context,
                                resultGet.get("RETURNCON").toString(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void init() {
        SD = (TextView) findViewById(R.id.SD);
        refusereason = (TextView) findViewById(R.id.refusereason);
        accountsign = (TextView) findViewById(R.id.accountsign);
        branknumber = (TextView) findViewById(R.id.branknumber);
        brankname = (TextView) findViewById(R.id.brankname);
        peoplename = (TextView) findViewById(R.id.peoplename);
        banknumber = (TextView) findViewById(R.id.banknumber);
        check = (Button) findViewById(R.id.check);
        back = (ImageButton) findViewById(R.id.backbutton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.check:
                if(changeAble == true){
                    Intent intent = new Intent();
                    intent.setClass(Merc_Refuse_Detial.this, MerchantChange.class);
                    // SD's current text is passed as the SDget extra and request code 100 is used;
                    // then this screen finishes.
                    intent.putExtra("SDget",""+SD.getText());
                    startActivityForResult(intent, 100);
                    finish();
                }else{
                    Toast.makeText(context, "对公商户请从服务器修改商户资料", Toast.LENGTH_LONG).show();
                }

                break;
        }

    }

}

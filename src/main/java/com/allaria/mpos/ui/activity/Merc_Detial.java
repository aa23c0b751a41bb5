/*
 * Shows the current merchant's registration and settlement-account details. onCreate binds the
 * views in init and wires the buttons, then setDate requests OAPPMCA1.M150 with the session token.
 * The callback copies the response fields into a Bundle and posts it to handler, which fills the
 * TextViews on the thread that created the activity. The merchant level and the recommender code
 * come from AuthInfo rather than from the response. setSN and getLinearView2 load terminal serial
 * numbers into the SNnum singleton and build one row view per entry.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.SNnum;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Merc_Detial extends BaseActivity implements View.OnClickListener {
    TextView mercid,mercname,legalname,statename,accountsign,brankname,peoplename,banknumber;
    ImageButton back;
    Button check;

    private TextView mct_level;
    private TextView AGT_REC_CD;
    private LinearLayout lineall;
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity. That
     * lets handleMessage touch views whatever thread the HTTP callback runs on. msg.what is not
     * checked, so every message is treated as a detail payload.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bu = msg.getData();
            mercid.setText(bu.getString("MERC_ID"));
            mercname.setText(bu.getString("MERC_CNM"));
            legalname.setText(bu.getString("CRP_NM"));
            statename.setText(bu.getString("REG_ADDR"));
            String sign = "";
            // The settlement sign is mapped to a label: "0" gives the corporate (对公) label, "1"
            // gives the private (对私) one, and any other value leaves the field blank.
            if (bu.getString("STL_SIGN").equals("0")) {
                sign = "对公";
            } else if (bu.getString("STL_SIGN").equals("1")) {
                sign = "对私";
            }
            String isVIP = "";
            // The level label is read from the stored AuthInfo, not from the response: stateM158
            // "0" shows the VIP label, "4" shows the ordinary one, and anything else shows
            // nothing.
            if(AuthInfo.getCurrentAuthInfo().getstateM158().equals("0")){
                isVIP = "VIP商户";
            }else if(AuthInfo.getCurrentAuthInfo().getstateM158().equals("4")){
                isVIP = "普通商户";
            }
            accountsign.setText(sign);
            brankname.setText(bu.getString("OPN_BNK_DESC"));
            peoplename.setText(bu.getString("BNK_ACNM"));
            banknumber.setText(bu.getString("STL_OAC"));
            AGT_REC_CD.setText(AuthInfo.getCurrentAuthInfo().getAGT_REC_CD());
            mct_level.setText(isVIP);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws. Here it also
        // comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merc_detial);
        ActivityList.activityList.add(this);

        // init must run before the listeners are set, because back and check stay null until
        // findViewById assigns them.
        init();
        back.setOnClickListener(this);
        setDate();
        check.setOnClickListener(this);

    }

    private void setDate() {
        // The loading dialog from BaseActivity stays up until the callback dismisses it, whatever
        // the outcome.
        loadingDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M150, map, new InvokeHTTP.InvokeCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void execute(Object result) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (result != null) {
                    Map<String, Object> resultGet = (Map<String, Object>) result;
                    // An empty RETURNCON marks success; any other text is shown to the user as the
                    // error message.
                    if (resultGet.get("RETURNCON").toString().equals("")) {
                        // Only strings are copied into the Bundle for the handler. handleMessage
                        // reads MERC_ID, MERC_CNM, CRP_NM, REG_ADDR, STL_SIGN, OPN_BNK_DESC,
                        // BNK_ACNM and STL_OAC from it.
                        Bundle data = new Bundle();

                        data.putString("MERC_ID", resultGet.get("MERC_ID").toString());
                        data.putString("MERC_CNM", resultGet.get("MERC_CNM").toString());
                        data.putString("CRP_NM", resultGet.get("CRP_NM").toString());
                        data.putString("REG_ADDR", resultGet.get("REG_ADDR").toString());
                        data.putString("STL_SIGN", resultGet.get("STL_SIGN").toString());
                        data.putString("WC_LBNK_NO", resultGet.get("WC_LBNK_NO").toString());
                        data.putString("OPN_BNK_DESC", resultGet.get("OPN_BNK_DESC").toString());
                        data.putString("BNK_ACNM", resultGet.get("BNK_ACNM").toString());
                        data.putString("STL_OAC", resultGet.get("STL_OAC").toString());
                        data.putString("BCD_ABOVE_IMG", resultGet.get("BCD_ABOVE_IMG").toString());
                        data.putString("BCD_BELOW_IMG", resultGet.get("BCD_BELOW_IMG").toString());
                        Message msg = new Message();
                        msg.what = 0;
                        msg.setData(data);
                        handler.sendMessage(msg);

                    } else {
                        Toast.makeText(context, resultGet.get("RETURNCON").toString(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    // A null result is treated as a network failure and gets the
                    // check-your-connection toast.
                    Toast.makeText(context, "请检查网络连接", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void init() {
        mct_level = (TextView) findViewById(R.id.mct_level);
        mercid = (TextView) findViewById(R.id.mercid);
        mercname = (TextView) findViewById(R.id.mercname);
        legalname = (TextView) findViewById(R.id.legalname);
        statename = (TextView) findViewById(R.id.statename);
        accountsign = (TextView) findViewById(R.id.accountsign);
        brankname = (TextView) findViewById(R.id.brankname);
        peoplename = (TextView) findViewById(R.id.peoplename);
        banknumber = (TextView) findViewById(R.id.banknumber);
        check = (Button) findViewById(R.id.check);
        back = (ImageButton) findViewById(R.id.backbutton);
        AGT_REC_CD = (TextView) findViewById(R.id.rec_cd);
        lineall = (LinearLayout) findViewById(R.id.lineall);
    }


    /**
     * Requests OAPPMCA1.M172 with OPR_TYP "1". On success it appends each terminal's TRM_SN to the
     * SNnum singleton.
     */
    private void setSN() {
        Map<String, String> params = new HashMap<>();
        params.put("TRDE_CODE", OAPPMCA1.M172);
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("OPR_TYP","1");
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M172, params,
                new InvokeHTTP.InvokeCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void execute(Object result) {
                        if (result != null) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> resultget = (Map<String, String>) result;
                            // Success is the HttpCode.MCA00000 return code; any other code shows
                            // RETURNCON through alertToast.
                            if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
                                @SuppressWarnings("unchecked")
                                List<Map<String,String>> li = (List<Map<String,String>>)((LinkedTreeMap<String,Object>)result).get("TRMLIST");
                                if(li!=null){
                                    // Entries are appended in the order the server lists them, and
                                    // SNnum is not cleared here first.
                                    for (int i = 0; i < li.size(); i++) {
                                        Map<String, String> masim = li.get(i);
                                      SNnum.getCurrentInstance().addRate(
                                                masim.get("TRM_SN").toString());
                                    }
                                }
                            } else {
                                alertToast(resultget.get(HttpCode.RETURNCON));
                            }
                        } else {
                            alertToast("请检查网络");
                        }
                    }
                });

    }

    /**
     * Inflates one snlistitem row and shows the entry's serial number, or an empty string when
     * that is null or empty.
     */
    public View getLinearView2(final SNnum.NN alrate) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.snlistitem, null);
        TextView ratename = (TextView) view.findViewById(R.id.sn_t1);
        if (alrate.getSn() != null && !alrate.getSn().equals("")) {
            ratename.setText(alrate.getSn());
        } else {
            ratename.setText("");
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The back button closes this screen. check opens MerchantChange on top of it, leaving
        // this screen in the back stack.
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.check:
                Intent i = new Intent(Merc_Detial.this,MerchantChange.class);
                startActivity(i);
                break;
        }

    }

}

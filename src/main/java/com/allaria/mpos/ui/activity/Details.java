/*
 * Shows one bank card's details from the "BANKSUM" bundle and closes when the back button is
 * tapped. onCreate copies the bundle's CHK_STS, CFT_NM, ID_CARD, ACC_NO and MOB_NO strings into
 * fields before intit runs. intit then binds the views and writes those fields into them.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.cybelor.welnovio.R;

public class
Details extends BaseActivity implements View.OnClickListener {
    ImageButton death;
    TextView tvnumber, tvpname, tvpnumber, tvphone, tvisauth;
    /**
     * With empty-string defaults, the views show blank text when the intent has no "BANKSUM"
     * bundle.
     */
    String number = "", pname = "", pnumber = "", phone = "", isauth = "";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notif);
        ActivityList.activityList.add(this);
        Bundle bu = getIntent().getBundleExtra("BANKSUM");
        if (bu != null) {
            isauth = bu.getString("CHK_STS");
            pname = bu.getString("CFT_NM");
            pnumber = bu.getString("ID_CARD");
            number = bu.getString("ACC_NO");
            phone = bu.getString("MOB_NO");
        }
        intit();
        // death is assigned only inside intit, so the listener is attached after that call.
        death.setOnClickListener(this);

    }

    private void intit(){
        death = (ImageButton) findViewById(R.id.backbutton);
        tvnumber = (TextView) findViewById(R.id.cardnumber);
        tvpname = (TextView) findViewById(R.id.pname);
        tvpnumber = (TextView) findViewById(R.id.pnumber);
        tvphone = (TextView) findViewById(R.id.phone);
        tvisauth = (TextView) findViewById(R.id.check);

        tvisauth.setText(isauth);
        tvnumber.setText(number);
        tvpname.setText(pname);
        tvpnumber.setText(pnumber);
        tvphone.setText(phone);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click closes the screen.
        finish();
    }
}

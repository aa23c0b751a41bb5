/*
 * Shows the result of a balance query from the shared mPOSData: the display PAN, the balance
 * converted from fen to yuan, and a bank name looked up by code; sure closes the screen and canel
 * starts a new query.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.mpos.utils.HiAmt;
import com.allaria.mpos.utils.PropertiesUtil;
import com.cybelor.welnovio.R;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**  
 * Balance query success result activity.
 * 
 */
public class BalanceSuccessResultActivity extends BaseActivity {

    @ViewInject(id = R.id.pan)
    TextView apn;

    @ViewInject(id = R.id.sum)
    TextView sum;

    @ViewInject(id = R.id.bank)
    TextView bank;

    @ViewInject(id = R.id.result_img)
    ImageView result_img;

    @ViewInject(id = R.id.result_text)
    TextView result_text;

    @ViewInject(click = "sure", id = R.id.sure)
    TextView sure;

    @ViewInject(click = "canel", id = R.id.cancel)
    TextView cancel;

    private String mBankNo;
    boolean ret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_balance_result_success);
        FinalActivity.initInjectedView(this);
        setTitleText("查询余额");
        // A missing "KEY" extra reads as false; ret is stored but show does not use it.
        ret = getIntent().getBooleanExtra("KEY", false);
        show();
    }

    private void show() {
         apn.setText(mPOSData.getPAN_2_SHOW());
         // Overwrites the shared field with characters 8 to 19; BAL_AMT_54 must be at least 20
         // characters long or substring throws.
         mPOSData.BAL_AMT_54= mPOSData.BAL_AMT_54.substring(8, 20);//截取第8到20位
         // For example, "000000012345" parses to 12345, which divided by 100 gives 123.45 and is
         // formatted as "123.45".
         double bal = Double.valueOf(mPOSData.BAL_AMT_54) / 100;//分转化为元
         DecimalFormat decimalFormat = new DecimalFormat("0.00");              
         sum.setText(decimalFormat.format(bal));
         // The first four characters of ADD_DATA_44, trimmed, form the key for the bank name
         // lookup; a shorter string throws.
         mBankNo = mPOSData.ADD_DATA_44.substring(0, 4).trim();
         bank.setText(PropertiesUtil.get(context, mBankNo));
    }

    public void sure(View btn) {
        finish();
    }

    /**
     * 分转化为元
     */
    public String fen2yuan(String v) {
        // 如果为空则不处理
        return v == null ? null : new DecimalFormat("0.00").format(new HiAmt(v).div(new HiAmt("100")).getOpr());
    }

    /**
     * Opens a fresh BalanceQueryActivity in place of this screen, which starts a new card wait.
     */
    public void canel(View btn) {
        startActivityCloseMine(new Intent(this, BalanceQueryActivity.class));
    }
}

/*
 * Shows the outcome of a balance inquiry from the shared `mPOSData`: the masked card number, the
 * balance converted from fen to yuan, and a bank name looked up from the first four characters of
 * `bankInfo`. The sure button closes the screen. The cancel button opens a fresh
 * `BalanceQueryActivity` and closes this one.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.utils.BankNames;
import com.pritetec.mpos.utils.BigNumber;
import com.bratelio.suixingpayplugin.ui.BaseActivity;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BalanceSuccessResultActivity extends BaseActivity {
	@ViewInject(id = R.id.result_img)
	ImageView result_img;
	@ViewInject(id = R.id.result_text)
	TextView result_text;
	@ViewInject(id = R.id.pan)
	TextView panView;
	@ViewInject(id = R.id.sum)
	TextView sum;
	@ViewInject(id = R.id.bank)
	TextView bank;
	/**
	 * The `click` attribute binds the view to the method named "canel" below, so renaming either
	 * side breaks the tap.
	 */
	@ViewInject(id = R.id.cancel, click = "canel")
	TextView cancel;
	@ViewInject(id = R.id.sure, click = "sure")
	TextView sure;;

	private String mBankNo;
	boolean success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banlance_susseccful);
		FinalActivity.initInjectedView(this);
		setTitleText("查询余额");
		// A missing "KEY" extra reads as `false`.
		success = getIntent().getBooleanExtra("KEY", false);
		show();
	}

	private void show() {
		// 受理卡号
		panView.setText(mPOSData.getMaskedPan());
		// 余额
		sum.setText(fen2yuan(String.valueOf(mPOSData.balance)));
		// 银行名称
		mBankNo = mPOSData.bankInfo.substring(0, 4).trim();
		bank.setText(BankNames.getBankName(context, mBankNo));
	}

	public void sure(View v) {
		finish();
	}

	/**
	 * Divides the value by 100 and formats it with two decimals; for example, "12345" gives
	 * "123.45" and "5" gives "0.05". A null input returns null.
	 */
	public String fen2yuan(String value) {
		if (value == null)
			return null;
		BigNumber bn = new BigNumber(value);
		BigNumber bn100 = new BigNumber("100");
		BigNumber divide = bn.divide(new BigNumber[] { bn100 });
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(divide.value());
	}

	public void canel(View v) {
		startActivityCloseMine(new Intent(this, BalanceQueryActivity.class));
	}
}

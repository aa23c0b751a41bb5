/*
 * Shows the balance-query result screen. Views and click handlers are bound by FinalActivity
 * annotation injection, a boolean "KEY" extra chooses the failure look, and the buttons either
 * close the screen or move on to BalanceQueryActivity.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BalanceFailResultActivity extends BaseActivity {
	/**
	 * The click values are method names resolved by injection, so renaming sure or canel breaks
	 * the binding.
	 */
	@ViewInject(click = "sure", id = R.id.sure)
	TextView sure;
	@ViewInject(click = "canel", id = R.id.cancel)
	TextView cancel;
	@ViewInject(id = R.id.pan)
	TextView apn;
	@ViewInject(id = R.id.result_img)
	ImageView result_img;
	@ViewInject(id = R.id.result_text)
	TextView result_text;
	boolean ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_balance_result_faile);
		// Injection looks views up in the content layout, so it must follow setContentView.
		FinalActivity.initInjectedView(this);
		setTitleText("查询余额");
		// A missing extra defaults to false, which shows the failure layout.
		ret = getIntent().getBooleanExtra("KEY", false);
		show();
	}

	private void show() {
		// On success the layout's own image, text and hidden cancel button are kept.
		if (!ret) {
			result_img.setImageResource(R.drawable.fail);
			result_text.setText(mPOSData.F56);
			result_text.setTextColor(getResources().getColor(R.color.text_fail));
			cancel.setVisibility(View.VISIBLE);
		}
		apn.setText(mPOSData.getPAN_2_SHOW());

	}

	public void sure(View view) {

		finish();
	}

	/**
	 * Reachable only on failure, where cancel was made visible.
	 */
	public void canel(View view) {
		startActivityCloseMine(new Intent(this, BalanceQueryActivity.class));
	}
}

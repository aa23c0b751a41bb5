package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.bratelio.suixingpayplugin.ui.BaseActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BalanceFailResultActivity extends BaseActivity {
	@ViewInject(click = "sure", id = R.id.sure)
	TextView sure;
	@ViewInject(click = "cancel", id = R.id.cancel)
	TextView cancel;
	@ViewInject(id = R.id.apn)
	TextView apn;
	@ViewInject(id = R.id.result_img)
	ImageView result_img;
	@ViewInject(id = R.id.result_text)
	TextView result_text;
	boolean ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balancefailresult);
		FinalActivity.initInjectedView(this);
		setTitleText("查询余额");
		ret = getIntent().getBooleanExtra("KEY", false);
		show();
	}

	private void show() {
		if (!ret) {
			result_img.setImageResource(R.drawable.problem);
			result_text.setText(mPOSData.resultMessage);
			result_text.setTextColor(getResources().getColor(R.color.red));
			cancel.setVisibility(View.VISIBLE);
		}
		apn.setText(mPOSData.getApnText());

	}

	public void sure(View view) {

		finish();
	}

	public void canel(View view) {
		startActivityCloseMine(new Intent(this, BalanceQueryActivity.class));
	}
}

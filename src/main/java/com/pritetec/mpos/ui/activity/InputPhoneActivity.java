/*
 * Step in a sale or sale-void flow that collects the customer's phone number before the signature
 * confirmation screen. The title shows a void when the shared mPOSData order number starts with
 * "-". Next validates the number and stores it in mPOSData.phoneNo. The right title button skips
 * ahead without a number, and the back key is swallowed so this step cannot be left backward.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.data.entity.ActivityList;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.UiUtil;
import com.bratelio.suixingpayplugin.util.Utils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 输入手机号
 */
public class InputPhoneActivity extends BaseActivity {

	@ViewInject(id = 2131230772)
	ImageView title_btn_lift;
	@ViewInject(id = 2131231300)
	TextView title_right;
	@ViewInject(id = 2131230777)
	EditText input_phone_et;
	/**
	 * The clear handler is bound by method name through the injection annotation.
	 */
	@ViewInject(id = 2131230778, click = "clear")
	ImageView input_phone_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903057);
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		// indexOf(...) == 0 means the order number starts with "-".
		if (mPOSData.orderNo.indexOf("-") == 0) {
			setTitleText("消费撤销");
		} else {
			setTitleText("消费");
		}
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("跳过");
		title_btn_lift.setVisibility(View.GONE);
	}

	public void clear(View v) {
		input_phone_et.setText("");
	}

	@Override
	public void right(View v) {
		// Skipping leaves mPOSData.phoneNo with whatever value it already had.
		startActivity(new Intent(InputPhoneActivity.this,
				SignatureAffirmActivity.class));
	}

	public void next(View v) {
		String phone = input_phone_et.getText().toString();
		// An invalid number keeps the user on this screen and stores nothing.
		if (!Utils.checkPhone(phone)) {
			UiUtil.showToast(InputPhoneActivity.this, "请输入正确手机号");
			return;
		}
		mPOSData.phoneNo = phone;
		startActivity(new Intent(InputPhoneActivity.this,
				SignatureAffirmActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so this screen is never closed by it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 这里重写返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Shows the final result of a signed transaction. onCreate reads the success flag "KEY" and the
 * code "KEY1" from the intent, shows the amount (with a void's minus sign removed) and the card
 * number, then show switches between the success and failure layouts. All three exits (confirm,
 * title back and the back key) reset the shared POS data and close the screen. Only confirm also
 * closes the card reader and turns off Bluetooth.
 */
package com.pritetec.mpos.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SignatureResultActivity extends BaseActivity {
	@ViewInject(id = R.id.result_img)
	ImageView result_img;
	@ViewInject(id = R.id.result_text)
	TextView result_text;
	@ViewInject(id = R.id.result_hint1)
	TextView result_hint1;
	@ViewInject(id = R.id.result_hint2)
	TextView result_hint2;
	@ViewInject(id = R.id.processing_card_num)
	TextView processing_card_num;
	@ViewInject(id = R.id.processing_sum)
	TextView processing_sum;
	@ViewInject(id = R.id.sure, click = "sure")
	TextView sure;
	@ViewInject(id = R.id.phone)
	TextView phone;
	boolean ret;
	boolean isQuery;
	int errorCode;
	public final static String TYPE = "isSignature";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_result);
		FinalActivity.initInjectedView(this);
		if(mPOSData.amount.indexOf("-") == 0){
			setTitleText("消费撤销");
			processing_sum.setText(mPOSData.amount.substring(1, mPOSData.amount.length()));
		}else{
			setTitleText("消费");
			processing_sum.setText(mPOSData.amount);
		}
		ImageView back = (ImageView) findViewById(R.id.title_btn_lift);
		// The title back button is hidden, so the screen can be left only through confirm or the
		// back key.
		back.setVisibility(View.GONE);
		Intent intent=getIntent();
		ret = intent.getBooleanExtra("KEY", false);
		errorCode = intent.getIntExtra("KEY1", 0);
		processing_card_num.setText(mPOSData.getCardNo());
		show();
	}

	private void show() {
		if (ret) {
			result_img.setImageResource(R.drawable.img_transaction_success);
			result_text.setText("交易成功！");
			result_text.setTextColor(getResources().getColor(R.color.blue));
			result_hint1.setVisibility(View.GONE);
			result_hint2.setVisibility(View.GONE);
		} else {
			result_img.setImageResource(R.drawable.img_transaction_fail);
			// Failure text comes from mPOSData.resultMessage, and only the timeout message reveals
			// the two extra hints.
			result_text.setText(mPOSData.resultMessage);
			result_text.setTextColor(getResources().getColor(R.color.red));
			if ("通信超时".equals(mPOSData.resultMessage)) {
				result_hint1.setVisibility(View.VISIBLE);
				result_hint2.setVisibility(View.VISIBLE);
			}
		}
		phone.setVisibility(View.VISIBLE);
		sure.setText("确认");
	}

	public void sure(View view) {
		// POS data is reset and the trade flag cleared before the reader is closed. manager is
		// then set to null so a later exit cannot close the reader a second time.
		ApplicationEx.initPosData();
		ApplicationEx.posData.tradeFlag = "";
		if (manager != null) {
			manager.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
				@Override
				public void closeSucc() {
					LogUtil.i("apk--PluginMainActivity--closeSucc-",
							"closeSucc");
				}
			});
			manager = null;
		}
		ApplicationEx.destroyPosData();

		// Turns off the Bluetooth radio once the card reader has been released.
		BluetoothAdapter ada = BluetoothAdapter.getDefaultAdapter();
		ada.disable();

		closeActivity(false);
	}

	@Override
	public void back(View view) {
		ApplicationEx.initPosData();
		ApplicationEx.posData.tradeFlag = "";
		closeActivity(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the title back and reports the key as consumed; other keys go to
		// the base class.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ApplicationEx.initPosData();
			ApplicationEx.posData.tradeFlag = "";
			closeActivity(false);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}

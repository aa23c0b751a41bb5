/*
 * Shows the final outcome of a card transaction: the boolean "KEY" extra picks a success or
 * failure layout, and failures show mPOSData.F56 as text and in a dialog that closes the screen.
 * The amount and title follow the same leading-minus reversal rule as the confirmation screen. The
 * confirm button, the title back action and the back key all reset the POS data and call
 * closeActivity(false); confirm also closes the card reader and turns Bluetooth off.
 */
package com.allaria.mpos.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 交易结果
 */
public class SignatureResultActivity extends BaseActivity {

	/**
	 * Public key constant, declared for use by other classes.
	 */
	public static final String TYPE = "isSignature";

	@ViewInject(id = R.id.result_img)
	ImageView result_img;

	@ViewInject(id = R.id.result_text)
	TextView result_text;

	@ViewInject(id = R.id.result_hint1)
	TextView result_hint1;

	@ViewInject(id = R.id.result_hint2)
	TextView result_hint2;

	@ViewInject(id = R.id.phone)
	TextView phone;

	@ViewInject(id = R.id.processing_card_num)
	TextView processing_card_num;

	@ViewInject(id = R.id.processing_sum)
	TextView processing_sum;

	@ViewInject(click = "sure", id = R.id.sure)
	TextView sure;

	boolean isQuery;

	boolean ret;

	int errorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signature_result);
		FinalActivity.initInjectedView(this);
		
		if(mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0){
			setTitleText("消费撤销");
			processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW.substring(1, mPOSData.TTXN_AMT_4_SHOW.length()));
		}else{
			setTitleText("消费");
			processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW);
		}
		
		ImageView title_btn_lift = (ImageView)findViewById(R.id.title_btn_lift);
		title_btn_lift.setVisibility(View.GONE);
		// Transaction outcome from the starting intent; missing extras default to failure and
		// error code 0.
		ret = this.getIntent().getBooleanExtra("KEY", false);
		errorCode = this.getIntent().getIntExtra("KEY1", 0);

		processing_card_num.setText(mPOSData.getPAN_2_SHOW());
		show();

	}

	private void show() {
		if (ret) {// 交易成功
			Log.i("PBOC联机处理--》", "交易成功");
			result_img.setImageResource(R.drawable.success);
			result_text.setText("交易成功！");
			result_text.setTextColor(getResources().getColor(
					R.color.text_success));
			result_hint1.setVisibility(View.GONE);
			result_hint2.setVisibility(View.GONE);

		} else {// 交易失败
			Log.i("PBOC联机处理--》", "交易失败");
			result_img.setImageResource(R.drawable.fail);
			result_text.setText(mPOSData.F56);
			result_text.setTextColor(getResources().getColor(R.color.text_fail));
			// The two hint lines only appear for the communication timeout message; otherwise they
			// keep their layout visibility.
			if ("通信超时".equals(mPOSData.F56)) {
				result_hint1.setVisibility(View.VISIBLE);
				result_hint2.setVisibility(View.VISIBLE);
			}
			showError(mPOSData.F56);
		}
		phone.setVisibility(View.VISIBLE);
		sure.setText("确认");
	}

	private void showError(String str) {
		// An empty or null F56 falls back to the default failure text; pressing the dialog button
		// finishes the screen.
		UiUtil.showDialog(SignatureResultActivity.this, "温馨提示", TextUtils.isEmpty(str) ? "交易失败" : str,
				android.R.drawable.ic_dialog_alert,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SignatureResultActivity.this.finish();
					}
				});
	}

	public void sure(View btn) {
		ApplicationEx.initPOSData();
		ApplicationEx.mPOSData.result = "";
		// The close is asynchronous and its listener only logs; nulling manager keeps a later call
		// from closing the same reader again.
		if (manager != null){
			manager.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
				
				@Override
				public void closeSucc() {
					LogUtil.i("apk--PluginMainActivity--closeSucc-", "closeSucc");
				}
			});
			manager = null ;
		}
		ApplicationEx.destroyPOSData();
		// Bluetooth is switched off once the transaction is complete, after the reader close has
		// been requested.
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		ba.disable();
		closeActivity(false);
	}

	@Override
	public void back(View btn) {
		ApplicationEx.initPOSData();
		ApplicationEx.mPOSData.result = "";
		closeActivity(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApplicationEx.initPOSData();
			ApplicationEx.mPOSData.result = "";
			closeActivity(false);
			// Returning true consumes the back key so the default back handling does not also run
			// after closeActivity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

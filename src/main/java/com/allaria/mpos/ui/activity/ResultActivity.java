/*
 * Shows the outcome of a card payment held in the shared mPOSData, where a leading "-" on the
 * display amount marks a reversal that sets the title and drops the sign. It always draws the
 * in-progress or failure state and opens a dialog with the F56 message, and the dialog's button
 * closes the screen. The confirm button acts on the "KEY" extra kept in ret: 1 reruns the Gather
 * or GatherCancel exchange, and any other value finishes. A successful rerun moves to
 * SignatureActivity; a failed one stores the returned Integer in ret and redraws. Cancel, the back
 * view and the hardware back key all reset the POS data and close.
 */
package com.allaria.mpos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.model.Gather;
import com.allaria.mpos.model.GatherCancel;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ResultActivity extends BaseActivity {

	@ViewInject(id = R.id.kahao)
	TextView kahao;

	@ViewInject(id = R.id.yuan)
	TextView yuan;

	@ViewInject(id = R.id.phone)
	TextView phone;

	@ViewInject(id = R.id.processing_sum)
	TextView processing_sum;

	@ViewInject(id = R.id.processing_card_num)
	TextView processing_card_num;

	@ViewInject(id = R.id.processing_sum_label)
	TextView processing_sum_label;

	@ViewInject(id = R.id.result_text)
	TextView result_text;

	@ViewInject(id = R.id.result_img)
	ImageView result_img;

	@ViewInject(id = R.id.result_hint1)
	TextView result_hint1;

	@ViewInject(id = R.id.result_hint2)
	TextView result_hint2;

	@ViewInject(id = R.id.error)
	LinearLayout error;
	@ViewInject(click = "sure", id = R.id.sure)
	TextView sure;
	@ViewInject(click = "cancel", id = R.id.cancel)
	TextView cancel;

	/**
	 * Result code from the "KEY" extra, 0 when the extra is absent; a failed retry replaces it.
	 */
	int ret;
	boolean isQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_result);
		FinalActivity.initInjectedView(this);

		// indexOf("-") == 0 means the amount starts with a minus. "-12.00" gives the reversal
		// title and shows "12.00".
		if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
			setTitleText("消费撤销");
			processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW.substring(1,
					mPOSData.TTXN_AMT_4_SHOW.length()));
		} else {
			setTitleText("消费");
			processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW);
		}

		ret = getIntent().getIntExtra("KEY", 0);

		LogUtil.i("apk---ret-ret--", ret);

		processing_card_num.setText(mPOSData.getPAN_2_SHOW());
		show();
	}

	private void show() {
		result_img.setImageResource(R.drawable.fail);
		result_text.setText("进行交易中...");
		// The failure image is set and then hidden, so only the orange text is visible.
		result_img.setVisibility(View.GONE);
		result_text.setTextColor(getResources().getColor(R.color.oran));

		// The two extra hints appear only when F56 is exactly the timeout text.
		if ("通信超时".equals(mPOSData.F56)) {
			result_hint1.setVisibility(View.VISIBLE);
			result_hint2.setVisibility(View.VISIBLE);

		}
		showError(mPOSData.F56);

	}

	/**
	 * 请求错误时显示对话框
	 * 
	 */
	private void showError(String message) {
		// A null or empty message falls back to the generic failure text.
		UiUtil.showDialog(this, "温馨提示", TextUtils.isEmpty(message) ? "交易失败"
				: message, android.R.drawable.ic_dialog_alert,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResultActivity.this.finish();
					}
				});
	}

	public void sure(View btn) {
		showProgress("提示", "正在查询");
		// Only ret 1 retries; 3 and every other value just finish the screen.
		if (ret == 3) {
			finish();
		} else if (ret == 1) {
			// The same sign test as in onCreate chooses reversal or purchase.
			if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
				new GatherCancel(this, manager, new BaseSocketCtrl.CallBack() {
					@Override
					public void back(boolean sucess, Object obj) {
						closeProgress();
						if (sucess) {
							startActivityCloseMine(new Intent(
									ResultActivity.this,
									SignatureActivity.class));
						} else {
							// On failure the callback passes the new result code as an Integer,
							// and show() redraws from it.
							ret = (Integer) obj;
							show();
						}
					}
				}).start();
			} else {
				new Gather(this, manager, new BaseSocketCtrl.CallBack() {
					@Override
					public void back(boolean sucess, Object obj) {
						closeProgress();
						if (sucess) {
							startActivityCloseMine(new Intent(
									ResultActivity.this,
									SignatureActivity.class));
						} else {
							ret = (Integer) obj;
							show();
						}
					}
				}).start();
			}
		} else {
			finish();
		}
	}

	public void cancel(View btn) {
		// Resets the shared POS data and clears its result before closing, so the next transaction
		// starts empty.
		ApplicationEx.initPOSData();
		mPOSData.result = "";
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
		// Returning true consumes the back key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApplicationEx.initPOSData();
			ApplicationEx.mPOSData.result = "";
			closeActivity(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

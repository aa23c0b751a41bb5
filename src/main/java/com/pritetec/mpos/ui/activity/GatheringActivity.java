/*
 * Shows an amount keypad for a consumption payment: the on-screen keys build the amount as text in
 * sBuffer, which is mirrored into mEditText. On creation it asynchronously asks the server for the
 * minimum amount, stored in min, and may prefill the buffer from a MONEY extra. Pressing 确定 checks
 * that the amount is non-zero and not below min, converts it through transform into mPOSData, then
 * opens ProcessingActivity, or NewLandProcessing for a NEWLAND POS_STYLE, and clears the buffer.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovio.newland.NewLandProcessing;
import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.UiUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GatheringActivity extends BaseActivity {

	@ViewInject(id = R.id.amount_display)
	EditText mEditText;

	/**
	 * Holds the amount as typed; keyPress limits it to at most two decimals.
	 */
	StringBuffer sBuffer = new StringBuffer();
	Intent intent = this.getIntent();
	/**
	 * Formats a prefilled MONEY extra with two decimals, e.g. 5 becomes "5.00".
	 */
	DecimalFormat df = new DecimalFormat("#0.00");
	// 保底金额
	protected String min;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishConfig = true;
		setContentView(R.layout.activity_main);
		ActivityList.activityList.add(this);// 将activity添加到list中
		// Binds @ViewInject fields such as mEditText; it must run after setContentView so the
		// views exist.
		FinalActivity.initInjectedView(this);// 注解的关键

		// Until the reply arrives, min stays null and keyPress skips the minimum check.
		getMinMax();

		if (getIntent().getExtras() != null) {

			Bundle bundle = getIntent().getExtras();// 拿到bundle里面的内容
			String date = "" + bundle.get("MONEY");
			if (bundle.get("MONEY") == null) {

				date = "";
				sBuffer.delete(0, sBuffer.length());
			} else {

				// DecimalFormat.format(Object) accepts only numbers, so MONEY must be numeric
				// here.
				date = df.format(bundle.get("MONEY")) + "";
				sBuffer.append(df.format(bundle.get("MONEY")));
			}
			mEditText.setText(date);

		} else {
			mEditText.setText(null);

		}
		setTitleText("消费");

		// The hint is an empty string carrying a 30 dp size span, so no hint text appears.
		SpannableString ss = new SpannableString("");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(30, true);
		ss.setSpan(ass, 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString ss1 = new SpannedString(ss);
		mEditText.setHint(ss1);
	}

	// 获取保底金额
	public void getMinMax() {
		String QRY_FLG;
		// Flash-pay accounts query with flag 3, others with 2.
		if (AuthInfo.getCurrentAuthInfo().getFlashPayIs()) {// 判断是否开通闪付
			QRY_FLG = "3";
		} else {
			QRY_FLG = "2";
		}
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo()
				.getTOKEN_ID());
		reqMap.put("QRY_FLG", QRY_FLG);

		// 向服务器提交请求
		ApiClient.getInstance().request(TradeCodes.QUERY_MIN_AMOUNT, reqMap, new ResponseCallback() {

			@Override
			public void execute(Object obj) {
				if (obj != null) {
					Map<String, Object> resultMap = (Map<String, Object>) obj; // 返回已处理的map
					if (ResultKeys.SUCCESS.equals(resultMap
							.get(ResultKeys.RESP_CODE))) {
						// Only a successful reply updates min; failures and null responses leave
						// it as it was.
						min = (String) resultMap.get("DESC"); // 保底金额
					}
				}
			}
		});
	}

	// 数字面板被点击
	public void keyPress(View view) {
		if (sBuffer != null) {
			String value = "";
			// The clear key yields an empty value, which the next branch treats as backspace.
			if (view.getId() == R.id.clear) {
				value = "";
			} else {
				value = ((TextView) view).getText().toString();
			}
			if (value.length() == 0) {// 退回
				if (sBuffer.length() > 0) {
					sBuffer.deleteCharAt(sBuffer.length() - 1);
				}
			} else if ("C".equals(value)) {
				sBuffer.delete(0, sBuffer.length());
			} else if ("确定".equals(value)) {
				// Rejects an empty buffer and the zero forms the keypad can produce; e.g. "0.00"
				// shows the 请输入正确金额 dialog.
				if (sBuffer.length() > 0 && !"0".equals(sBuffer.toString())
						&& !"0.".equals(sBuffer.toString())
						&& !"0.0".equals(sBuffer.toString())
						&& !"0.00".equals(sBuffer.toString())) {
					double money = Double.parseDouble(sBuffer.toString());
					if (min != null && !"".equals(min)) {
						double minValue = Double.valueOf(min);
						// min is rounded to two decimals before the comparison; e.g. "9.999"
						// becomes 10.00, so 9.99 is rejected. Flash-pay and normal accounts differ
						// only in the message.
						String minText = new DecimalFormat("#.00").format(minValue);
						double minAmount = Double.valueOf(minText);
						if (!AuthInfo.getCurrentAuthInfo().getFlashPayIs()) {
							if (money < minAmount) {
								UiUtil.showDialog(this, "提示", "支付金额需要大于"
										+ minAmount + "元",
										android.R.drawable.ic_dialog_info, null);
								return;
							}
						} else {
							if (money < minAmount) {
								UiUtil.showDialog(this, "提示", "闪付金额需要大于"
										+ minAmount + "元",
										android.R.drawable.ic_dialog_info, null);
								return;
							}
						}
					}
					transform(sBuffer.toString());
					Intent intent = new Intent(this, ProcessingActivity.class);
					String posStyle = "";
					if (getIntent() != null) {
						posStyle = getIntent().getStringExtra("POS_STYLE");
					}
					// Only the NEWLAND path passes the amount as the money extra; the default
					// intent gets no extras here.
					if (posStyle != null && posStyle.equals("NEWLAND")) {
						intent = new Intent(this, NewLandProcessing.class);
						intent.putExtra("POS_STYLE", "NEWLAND");
						intent.putExtra("money", money);
					}
					startActivityCloseMine(intent);

					// Clears the buffer so that a return to this screen starts from an empty
					// amount.
					sBuffer.delete(0, sBuffer.length());
					mEditText.setText(sBuffer);
				} else {
					UiUtil.showDialog(this, "提示", "请输入正确金额",
							android.R.drawable.ic_dialog_info, null);
				}
				return;
			} else {
				// With a decimal point present, at most two digits may follow it and the buffer
				// must be under 13 characters; e.g. "12.3" accepts one more digit, "12.34" accepts
				// none, and a second "." is ignored. Without a point, the integer part may grow to
				// 10 characters.
				int index = sBuffer.indexOf(".");
				if (index != -1) {
					if (!".".equals(value) && sBuffer.length() - index < 3
							&& sBuffer.length() < 13) {
						// append
					} else {
						return;
					}
				} else if (sBuffer.length() + value.length() <= 10) {
					// append
				} else {
					return;
				}

				// A lone leading 0 is replaced, so 0 then 5 gives "5", while 0 then . gives "0.".
				if ("0".equals(sBuffer.toString()) && !".".equals(value)) {// 已输入0且本次输入不是小数点
																			// ,则清空
					sBuffer.delete(0, sBuffer.length());
				}
				// "00" becomes a single 0 on an empty buffer and when one decimal is already
				// typed; e.g. "1.2" plus 00 gives "1.20".
				if ("00".equals(value)) {// 输入00
					if (sBuffer.length() <= 0) {// 且只输入00
						value = "0"; // 输入值变为0
					} else if (sBuffer.indexOf(".") != -1
							&& sBuffer.indexOf(".") == sBuffer.length() - 2) {// 且.后输入了1位数字
						value = "0";
					}
				} else if (".".equals(value) && sBuffer.length() <= 0) {// 小数点
					// A leading decimal point becomes "0.".
					value = "0.";
				}

				sBuffer.append(value);
			}
			mEditText.setText(sBuffer);
		}
	}

	/**
	 * 转换各种请求参数
	 * 
	 * @param money
	 */
	private void transform(String money) {
		// Pads the amount to exactly two decimals, then removes the point and left-pads with zeros
		// to 12 digits; e.g. "12.5" gives amountText "12.50" and amountDigits "000000001250", and
		// "7" gives "7.00" and "000000000700".
		int index = money.indexOf(".");
		if (index == -1 || index == (money.length() - 1)) {
			money = money + ".00";
		} else if (index == (money.length() - 2)) {
			money = money + "0";
		}
		mPOSData.amountText = money;

		String value = money.replaceAll("\\.", "");// 去掉小数点
		value = "000000000000".substring(0, 12 - value.length()) + value;
		mPOSData.amountDigits = value;

	}

}

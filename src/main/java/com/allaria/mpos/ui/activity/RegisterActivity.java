/*
 * Registration screen that takes a mobile number, an SMS code and a password typed twice. The code
 * button checks the number and calls trade M141; when that succeeds, a 30-second countdown keeps
 * the button disabled. The confirm button runs checkNull and calls trade M140 only when it reports
 * no error, sending the MD5 of the password. On success it stores the phone in BusinessStore,
 * opens BusinessInputPersonInfo with request code 1, stops the countdown and finishes. Both
 * network callbacks write the shared resultMap field, and every validation message goes to the one
 * tip TextView.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.business.BusinessInputPersonInfo;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.BusinessIfno;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

/**
 *
 * 该类功能 ：  注册界面
 */
public class RegisterActivity extends com.allaria.mpos.base.BaseActivity {

	private EditText edt_Account, edt_SMScode, edt_LoginPwd, edt_SurePwd;
	private Button btn_Code;
	private View V_Confirm;
	private TextView tv_Tip;
	/**
	 * Holds the REC sub-map of a successful registration reply; only the register callback sets
	 * it.
	 */
	private Map<String, Object> resultRec = null;
	private Map<String, Object> resultMap = null;
	/**
	 * One countdown shared by three methods: sendCode starts it, and register and onActivityResult
	 * cancel it.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		ActivityList.activityList.add(this);
		initActionBar();
		initView();
	}

	private void initView() {
		// 30000 ms in total with a 1000 ms interval gives about thirty ticks, and each tick
		// rewrites the code button's label.
		timeCount = new TimeCount(30000, 1000);
		edt_Account = (EditText) findViewById(R.id.account);
		edt_SMScode = (EditText) findViewById(R.id.smsCode);
		btn_Code = (Button) findViewById(R.id.btn_code);
		edt_LoginPwd = (EditText) findViewById(R.id.loginPwd);
		edt_SurePwd = (EditText) findViewById(R.id.surePwd);
		V_Confirm = findViewById(R.id.confirm);
		tv_Tip = (TextView) findViewById(R.id.tip);

		V_Confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkNull returns true once it has shown an error, so registration goes ahead
				// only when it returns false.
				if (!checkNull()) {
					register();
				}

			}
		});

		/**
		 * 把验证码发送到手机
		 */
		btn_Code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(edt_Account.getText().toString())) {
					showTip("手机号不能为空");
				} else if (!TextUtils.isEmpty(edt_Account.getText().toString())
						&& !isMobileNO(edt_Account.getText().toString())) {
					showTip("手机号格式不对");
				} else {
					sendCode();
				}
			}
		});

	}

	/**
	 * Checks run in a fixed order and only the first failure is shown. The method returns true on
	 * any failure and false only when every field passes. The two passwords are compared before
	 * trimming, while the format rule sees the trimmed text.
	 */
	private boolean checkNull() {
		if (TextUtils.isEmpty(edt_Account.getText().toString())) {
			showTip("手机号不能为空");
		} else if (!TextUtils.isEmpty(edt_Account.getText().toString())
				&& !isMobileNO(edt_Account.getText().toString())) {
			showTip("手机号格式不对");
		} else if (TextUtils.isEmpty(edt_SMScode.getText().toString())) {
			showTip("手机验证码不能为空");
		} else if (TextUtils.isEmpty(edt_LoginPwd.getText().toString())) {
			showTip("登录密码不能为空");
		} else if (TextUtils.isEmpty(edt_SurePwd.getText().toString())) {
			showTip("确认密码不能为空");
		} else if (!edt_SurePwd.getText().toString()
				.equals(edt_LoginPwd.getText().toString())) {
			showTip("两次密码必须一致");
		} else if (checkPwdLength(edt_LoginPwd.getText().toString().trim())) {
			showTip(getString(R.string.modify_psw_alert_pswformat_error));
		} else if (checkPwdLength(edt_SurePwd.getText().toString().trim())) {
			showTip("确认" + getString(R.string.modify_psw_pswformat_error));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the password breaks the rule, not when it passes. The rule needs a letter,
	 * a non-digit and a length of 6 to 16. For "abc123" both finds succeed and the length is 6, so
	 * it returns false; "123456" has no letter and returns true.
	 */
	private Boolean checkPwdLength(String mNewPsw) {
		String regEx2 = "[a-zA-Z]";
		String regEx3 = "[^0-9]";
		Pattern p2 = Pattern.compile(regEx2);
		Matcher m2 = p2.matcher(mNewPsw);
		Pattern p3 = Pattern.compile(regEx3);
		Matcher m3 = p3.matcher(mNewPsw);
		if (m2.find() && m3.find() && mNewPsw.length() <= 16
				&& mNewPsw.length() >= 6) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Runs the code button's countdown; it touches btn_Code, so it must start only after initView
	 * has bound the views.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_Code.setEnabled(true);
			btn_Code.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_Code.setEnabled(false);
			// Integer division of the remaining milliseconds: 29500 / 1000 shows "29秒".
			btn_Code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * matches() must cover the whole input, so the ^ and $ on the outer alternatives change
	 * nothing. Any 11-digit string that starts with 13, 14, 15, 17 or 18 passes: "13812345678" is
	 * accepted and "16812345678" is not.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^(13[0-9]{9})|(14[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})|(17[0-9]{9})$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Writes the trimmed phone, the SMS code and the MD5-hashed confirm password onto the shared
	 * auth-info object, then opens BusinessInputPersonInfo with request code 172.
	 */
	private void toNextregister() {
		BusinessIfno.getCurrentAuthInfo().setMBL_NO(
				edt_Account.getText().toString().trim());
		BusinessIfno.getCurrentAuthInfo().setMSG_COD(
				edt_SMScode.getText().toString().trim());
		BusinessIfno.getCurrentAuthInfo().setPASS(
				DigestUtils.md5Hex(edt_SurePwd.getText().toString().trim()));
		startActivityForResult(new Intent(this, BusinessInputPersonInfo.class),
				172);
	}

	/**
	 * 注册
	 */
	private void register() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", OAPPMCA1.M140);
		params.put("MBL_NO", edt_Account.getText().toString().trim());
		params.put("MSG_COD", edt_SMScode.getText().toString().trim());
		params.put("MBL_TYP", "0");
		// Only the lowercase hex MD5 of the trimmed confirm password goes out, not the typed text;
		// checkNull has already required both password fields to be equal.
		params.put("PASS",
				DigestUtils.md5Hex(edt_SurePwd.getText().toString().trim()));
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M140, params,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						// The loading dialog is dismissed first, so it closes on every outcome,
						// failures included.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// A null result is treated as a network problem.
						if (result != null) {
							resultMap = (Map<String, Object>) result;
							if (HttpCode.MCA00000.equals(resultMap
									.get(HttpCode.RETURNCODE))) {
								resultRec = (Map<String, Object>) resultMap
										.get("REC");

								Intent mIntent = new Intent(
										RegisterActivity.this,
										BusinessInputPersonInfo.class);
								String phone = edt_Account.getText().toString()
										.trim();
								// The phone is both stored in BusinessStore and passed as the
								// "REG" extra for the next screen.
								BusinessStore.getCurrentInstance().setMBL_NO(
										phone);
								mIntent.putExtra("REG", phone);
								Log.d("apk", phone);
								// Request code 1 is the case onActivityResult handles. The
								// countdown is cancelled before finishing so its ticks stop
								// updating this screen's button.
								startActivityForResult(mIntent, 1);
								timeCount.cancel();
								destory();
							} else {
								showTip(resultMap.get(HttpCode.RETURNCON)
										.toString());
							}
						} else {
							showTip("请检查当前网络");
						}
					}
				});
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", OAPPMCA1.M141);
		params.put("MBL_NO", edt_Account.getText().toString().trim());
		params.put("OPR_TYP", "01");
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M141, params,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (result != null) {
							resultMap = (Map<String, Object>) result;
							if (HttpCode.MCA00000.equals(resultMap
									.get(HttpCode.RETURNCODE))) {
								showTip("验证码发送成功");
								// The countdown starts only after the server confirms the code was
								// sent, so a failed request leaves the button usable.
								timeCount.start();
							} else {
								showTip(resultMap.get(HttpCode.RETURNCON)
										.toString());
							}
						} else {
							showTip("请检查当前网络");
						}
					}
				});
	}

	public void destory() {
		finish();
	}

	/**
	 * Each call overwrites the previous tip; the return value is always true.
	 */
	public boolean showTip(String tipContent) {
		tv_Tip.setVisibility(View.VISIBLE);
		tv_Tip.setText(tipContent);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK does anything: it stops the countdown and closes this
		// screen.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				timeCount.cancel();
				finish();
			}
			break;
		default:
			break;
		}
	}
}

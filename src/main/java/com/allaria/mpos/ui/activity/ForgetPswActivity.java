/*
 * Resets a forgotten login password through a phone number and an SMS code. The code button checks
 * the phone number and sends M141; on success it runs a 30-second countdown that keeps the button
 * disabled. The confirm button runs checkNull and, if every field passes, sends M129 with the code
 * and an MD5 hex of the new password. A successful reset opens FindPswDialog with request code 1,
 * and a RESULT_OK answer finishes this activity. Every validation or server message is shown in
 * tv_Tip.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.dialog.FindPswDialog;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

public class ForgetPswActivity extends BaseActivity {

	// -------------------- 界面 --------------------------

	private EditText edt_telphone;

	private EditText edt_smCodde;

	private EditText edt_Pwd;

	private EditText edt_ComfrimPwd;

	private TextView tv_Tip;

	private Button confirm;

	private Button btn_code;

	/**
	 * REC part of the last successful reset response.
	 */
	private Map<String, Object> resultRec = null;

	/**
	 * Last raw response map from either request; both callbacks overwrite it.
	 */
	private Map<String, Object> resultMap = null;

	// -------------------- Data --------------------------

	/**
	 * 验证码
	 */
	private TimeCount timeCount;

	// -------------------- 生命周期 --------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psw);
		ActivityList.activityList.add(this);
		initActionBar();
		initView();

	}

	private void initView() {
		// Counts down 30,000 ms in 1,000 ms ticks; TimeCount updates the code button on each tick.
		timeCount = new TimeCount(30000, 1000);
		edt_telphone = (EditText) findViewById(R.id.account);
		edt_smCodde = (EditText) findViewById(R.id.smsCode);
		edt_Pwd = (EditText) findViewById(R.id.loginPwd);
		edt_ComfrimPwd = (EditText) findViewById(R.id.surePwd);
		tv_Tip = (TextView) findViewById(R.id.tip);

		confirm = (Button) findViewById(R.id.confirm);
		btn_code = (Button) findViewById(R.id.btn_code);

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkNull()) {
					resetPsw();
				}
			}
		});

		btn_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(edt_telphone.getText().toString())) {
					showTip("手机号不能为空");
				} else if (!TextUtils.isEmpty(edt_telphone.getText().toString())
						&& !isMobileNO(edt_telphone.getText().toString())) {
					showTip("手机号格式不对");
				} else {// 发送验证码
					sendCode();
				}
			}
		});
	}

	// -------------------- 检测 --------------------------
	/**
	 * 检测
	 */
	private boolean checkNull() {
		// Returns true once a problem has been shown in tv_Tip and false only when every check
		// passes. Checks run in order and the first failure wins: empty fields, phone format, both
		// password formats, then the match between the two.
		if (TextUtils.isEmpty(edt_telphone.getText().toString())) {
			showTip("手机号不能为空");
		} else if (TextUtils.isEmpty(edt_smCodde.getText().toString())) {
			showTip("验证码不能为空");
		} else if (TextUtils.isEmpty(edt_Pwd.getText().toString())) {
			showTip("登陆密码不能为空");
		} else if (TextUtils.isEmpty(edt_ComfrimPwd.getText().toString())) {
			showTip("确认密码不能为空");
		} else if (!TextUtils.isEmpty(edt_telphone.getText().toString())
				&& !isMobileNO(edt_telphone.getText().toString())) {
			showTip("手机号格式不对");
		} else if (checkPwdLength(edt_Pwd.getText().toString().trim())) {
			showTip(getString(R.string.modify_psw_alert_pswformat_error));
		} else if (checkPwdLength(edt_ComfrimPwd.getText().toString().trim())) {
			showTip("确认" + getString(R.string.modify_psw_pswformat_error));
		} else if (!TextUtils.equals(edt_Pwd.getText().toString(), edt_ComfrimPwd.getText().toString())) {
			showTip("两次密码不一致，请重新输入");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 密码校验：需含字母，长度6-16位
	 * 
	 * @param mNewPsw
	 * @return 不符合时返回true
	 */
	private Boolean checkPwdLength(String mNewPsw) {
		// Returns true when the trimmed password fails. It must contain an ASCII letter and a
		// non-digit and be 6 to 16 characters long. "abc123" passes, "123456" fails for lack of a
		// letter, and "ab1" fails on length.
		String regEx2 = "[a-zA-Z]";
		String regEx3 = "[^0-9]";

		Pattern p2 = Pattern.compile(regEx2);
		Matcher m2 = p2.matcher(mNewPsw);
		Pattern p3 = Pattern.compile(regEx3);
		Matcher m3 = p3.matcher(mNewPsw);

		if ((m2.find() && m3.find() && (mNewPsw.length() <= 16) && (mNewPsw.length() >= 6))) {
			return false;
		}
		return true;
	}

	/**
	 * 验证手机号码
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. matches() must cover the
		// whole input, so ^ and $ binding only to the outer alternatives does not change the
		// result: "13812345678" passes and "16812345678" fails.
		Pattern p = Pattern.compile("^(13[0-9]{9})|(14[0-9]{9})|(17[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}


	private void resetPsw() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		// 入参
		params.put("TRDE_CODE", OAPPMCA1.M129);
		params.put("MBL_NO", edt_telphone.getText().toString().trim());
		params.put("MSG_COD", edt_smCodde.getText().toString().trim());
		// The new password is trimmed and then sent as a lowercase MD5 hex string; the phone
		// number and code are sent as trimmed text.
		params.put("PASS", DigestUtils.md5Hex(edt_Pwd.getText().toString().trim()));
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M129, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (result != null) {
					resultMap = (Map<String, Object>) result;
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						resultRec = (Map<String, Object>) resultMap.get("REC");
						tv_Tip.setVisibility(View.INVISIBLE);
						Intent intent = new Intent(ForgetPswActivity.this, FindPswDialog.class);
						intent.putExtra("OPER_FLG", "0");
						// Request code 1 is what onActivityResult checks before finishing.
						startActivityForResult(intent, 1);
					} else {
						showTip(resultMap.get(HttpCode.RETURNCON).toString());
					}
				} else {
					showTip("请检查当前网络");
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the dialog started with request code 1 closes this screen; any other
		// result leaves the form open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Always returns true, and every message, including the success notice for sending a code,
	 * appears in the same view.
	 */
	public boolean showTip(String tipContent) {
		tv_Tip.setVisibility(View.VISIBLE);
		tv_Tip.setText(tipContent);
		return true;
	}

	// -------------------- 获取验证码 --------------------------
	/**
	 * 获取短信验证码
	 */

	private void sendCode() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		// 入参
		params.put("TRDE_CODE", OAPPMCA1.M141);
		params.put("MBL_NO", edt_telphone.getText().toString().trim());
		params.put("OPR_TYP", "02");
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M141, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (result != null) {
					resultMap = (Map<String, Object>) result;
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						showTip("验证码发送成功");
						// The countdown starts only after the server confirms the code was sent,
						// so a failed request leaves the button usable.
						timeCount.start();
					} else {
						showTip(resultMap.get(HttpCode.RETURNCON).toString());
					}
				} else {
					showTip("请检查当前网络");
				}
			}

		});
	}

	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_code.setEnabled(true);
			btn_code.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_code.setEnabled(false);
			btn_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}

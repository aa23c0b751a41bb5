/*
 * Runs the forgotten-password screen: the user enters a phone number, requests a verification
 * code, then submits the code with a new password typed twice. The code button checks the number
 * and calls sendCode; a successful send starts the 30-second TimeCount, which locks that button.
 * The confirm button runs checkNull and, only when it reports no problem, calls resetPsw. Both
 * requests go through ApiClient, share loadingDialog and the resultMap field, and report failures
 * through showTip in tv_Tip. A successful reset opens FindPswDialog with request code 1, and
 * onActivityResult closes this screen when that returns RESULT_OK.
 */
package com.pritetec.mpos.ui.activity;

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

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.ui.dialog.FindPswDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 找回密码界面
 */
public class ForgetPswActivity extends BaseActivity {
	EditText edt_telphone;
	private EditText edt_smCodde;
	private EditText edt_Pwd;
	private EditText edt_ComfrimPwd;

	Map<String, Object> resultRec = null;
	Map<String, Object> resultMap = null;
	TextView tv_Tip;
	private Button confirm;
	Button btn_code;
	TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView because Android rejects window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_passwoed);
		ActivityList.activityList.add(this);// 将activity添加到list中
		initActionBar();
		initView();

	}

	private void initView() {
		// 30 s in total with 1 s ticks; it is created here but started only after a code is sent
		// successfully.
		timeCount = new TimeCount(30000L, 1000L);
		edt_telphone = (EditText) findViewById(R.id.forgetpsw_edt_telephone);
		edt_smCodde = (EditText) findViewById(R.id.forgetpsw_edt_smCodde);
		edt_Pwd = (EditText) findViewById(R.id.forgetpsw_edt_Pwd);
		edt_ComfrimPwd = (EditText) findViewById(R.id.forgetpsw_edt_ComfrimPwd);
		tv_Tip = (TextView) findViewById(R.id.forgetpsw_tv_tip);

		confirm = (Button) findViewById(R.id.btn_confirm);
		btn_code = (Button) findViewById(R.id.forgetpsw_btn_code);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 如果通过输入框判空，则处理相应事件
				if (!checkNull()) {
					// 重置密码
					resetPsw();

				}
			}
		});

		btn_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A code is requested only for a non-empty number that isMobileNO accepts; each
				// failure shows its own tip instead.
				if (TextUtils.isEmpty(edt_telphone.getText().toString())) {
					showTip("手机号不能为空");
				} else if (!TextUtils.isEmpty(edt_telphone.getText().toString())
						&& !isMobileNO(edt_telphone.getText().toString())) {

					showTip("手机号格式不对");
				} else {
					// 获取验证码
					sendCode();

				}
			}
		});

	}

	/**
	 * 判断输入是否为空.
	 */
	final boolean checkNull() {
		// Returns true when some input fails and false only when every check passes; the checks
		// run in order and only the first failure is shown, so an empty field is reported before a
		// bad number, a weak password or a mismatch.
		boolean result = true;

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
		}

		else if (checkPwdLength(edt_Pwd.getText().toString().trim())) {

			showTip(getString(R.string.checknewPsw));

		} else if (checkPwdLength(edt_ComfrimPwd.getText().toString().trim())) {

			showTip("确认" + getString(R.string.checkPsw));
		} else if (!TextUtils.equals(edt_Pwd.getText().toString(),
				edt_ComfrimPwd.getText().toString())) {
			// The raw, untrimmed texts are compared here, while the strength checks above use
			// trimmed text.
			showTip("两次密码不一致，请重新输入");
		} else

		{
			result = false;
		}
		return result;

	}

	// 密码强度验证
	private Boolean checkPwdLength(String newpwd) {
		// True means the password fails: it must contain at least one ASCII letter and at least
		// one character outside 0-9, and be 6 to 16 characters long; e.g. "abc123" passes,
		// "123456" fails for lack of a letter and "abc" fails as too short.
		Pattern letter = Pattern.compile("[a-zA-Z]");
		Pattern digit = Pattern.compile("[^0-9]");
		Matcher m1 = letter.matcher(newpwd);
		Matcher m2 = digit.matcher(newpwd);
		if (!m1.find() || !m2.find() || newpwd.length() > 16
				|| newpwd.length() < 6) {
			return true;
		}

		return false;

	}

	// 验证手机号码
	public static boolean isMobileNO(String mobiles) {

		// matches() requires the whole string to fit, so the number must be exactly 11 digits
		// starting with 13, 14, 15, 17 or 18; e.g. 13812345678 passes, while 16812345678 and
		// 1381234567 fail.
		Pattern p = Pattern
				.compile("^(13[0-9]{9})|(14[0-9]{9})|(17[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

	// 获取验证码
	final void sendCode() {

		// Shown here and dismissed at the start of the callback, whatever the outcome.
		loadingDialog.show();
		// 实例化一个map 用来传递参数
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("TRDE_CODE", TradeCodes.SEND_VERIFY_CODE);
		reqMap.put("MBL_NO", edt_telphone.getText().toString().trim());
		reqMap.put("OPR_TYP", "02");

		// 向服务器提交请求
		ApiClient.getInstance().request(TradeCodes.SEND_VERIFY_CODE, reqMap, new ResponseCallback() {

			@Override
			public void execute(Object obj) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A null response is treated as a network failure.
				if (obj != null) {
					resultMap = (Map<String, Object>) obj; // 返回已处理的map
					if (ResultKeys.SUCCESS
							.equals(resultMap.get(ResultKeys.RESP_CODE))) {
						showTip("验证码发送成功");

						// The countdown starts only after the server confirms success, so a failed
						// send leaves the button enabled for another try.
						timeCount.start();
					} else {
						showTip(resultMap.get(ResultKeys.RESP_MSG).toString());
					}
				} else {
					showTip("请检查当前网络");
				}

			}

		});

	}

	// 重置密码
	final void resetPsw() {

		loadingDialog.show();
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("TRDE_CODE", TradeCodes.RESET_PASSWORD);
		reqMap.put("MBL_NO", edt_telphone.getText().toString().trim());
		reqMap.put("MSG_COD", edt_smCodde.getText().toString().trim());
		// The trimmed new password is sent as its lowercase hex MD5 digest, not as plain text.
		reqMap.put("PASS",DigestUtils.md5Hex(edt_Pwd.getText().toString()
				.trim()));

		// 向服务器提交请求
		ApiClient.getInstance().request(TradeCodes.RESET_PASSWORD, reqMap, new ResponseCallback() {

			@Override
			public void execute(Object obj) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (obj != null) {
					resultMap = (Map<String, Object>) obj; // 返回已处理的map
					if (ResultKeys.SUCCESS.equals(resultMap
							.get(ResultKeys.RESP_CODE))) {
						resultRec = (Map<String, Object>) resultMap.get("REC"); // 获取REC中的数据
						// Hides any earlier error before the result screen opens.
						tv_Tip.setVisibility(View.INVISIBLE);
						Intent intent = new Intent(ForgetPswActivity.this,
								FindPswDialog.class);
						intent.putExtra("OPER_FLG", "0");
						// Request code 1 is the value onActivityResult checks before closing this
						// screen.
						startActivityForResult(intent, 1);
					} else {
						showTip(resultMap.get(ResultKeys.RESP_MSG)
								.toString());
					}
				} else {
					showTip("请检查当前网络");
				}
			}
		});
	}

	/**
	 * 显示提示
	 * 
	 * @param string
	 */
	public boolean showTip(String string) {
		// Overwrites any previous tip; the method always returns true.
		tv_Tip.setVisibility(View.VISIBLE);
		tv_Tip.setText(string);
		return true;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// millisInFuture为总计时长
														// countDownInterval为时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 有效期内禁用按钮
			btn_code.setEnabled(false);

			// Re-disables the button on every tick and shows whole seconds left by integer
			// division; e.g. 29999 ms shows "29秒".
			btn_code.setText(millisUntilFinished / 1000 + "秒");

		}

		@Override
		public void onFinish() { // 计时结束后恢复按钮
			// Runs once the 30 seconds pass, so a new code can be requested.
			btn_code.setEnabled(true);
			btn_code.setText("获取验证码");

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

}

/*
 * Collects a mobile number, an SMS code and a password entered twice, checks them locally, and
 * registers the account with the server. The code button checks only the number and then calls
 * sendCode. When the server confirms, the shared TimeCount starts a 30-second countdown that keeps
 * the button disabled. The confirm view runs checkNull first and calls register only when it
 * returns false. Both request callbacks dismiss the shared loadingDialog and store the parsed
 * response in resultMap, and every error is shown through showTip in tv_Tip.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.net.ApiClient;
import com.pritetec.mpos.net.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.business.BusinessInputPersonInfo;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.BusinessIfno;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity {

	EditText edt_Account;
	private EditText edt_SMScode;
	Button btn_Code;
	private EditText edt_LoginPwd;
	private EditText edt_SurePwd;

	private View V_Confirm;

	private TextView tv_Tip;

	Map<String, Object> resultRec = null;
	/**
	 * Holds the response from whichever request answered last, because both callbacks overwrite
	 * it.
	 */
	Map<String, Object> resultMap = null;
	/**
	 * Created once in initView and reused for every code request; cancel stops its ticks before
	 * this screen finishes.
	 */
	TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ActivityList.activityList.add(this);

		initActionBar();
		initView();

	}

	private void initView()
	{
		// 30 000 ms in total with 1 000 ms ticks, so the button counts down for about thirty
		// seconds before it is enabled again.
		timeCount = new TimeCount(30 * 1000,1 * 1000);
		
		edt_Account = (EditText) findViewById(R.id.edt_Account);
		edt_SMScode = (EditText) findViewById(R.id.edt_SMScode);
		btn_Code = (Button) findViewById(R.id.btn_Code);
		edt_LoginPwd = (EditText) findViewById(R.id.edt_LoginPwd);
		edt_SurePwd = (EditText) findViewById(R.id.edt_SurePwd);
		V_Confirm = findViewById(R.id.v_Confirm);
		tv_Tip = (TextView) findViewById(R.id.tv_Tip);

		V_Confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkNull returns true when it has already shown an error, so register runs only
				// after every field has passed.
				if (!checkNull()) {
					register();
				}
			}
		});

		// 发送验证码
		btn_Code.setOnClickListener(new OnClickListener() {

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
	 * Checks the fields in a fixed order, shows the message for the first one that fails, and then
	 * returns true; false means every check passed. The two passwords are compared before their
	 * strength is tested, so a mismatch is reported first. Example: account 13812345678, a filled
	 * code and "abc123" in both password fields give false.
	 */
	final boolean checkNull() {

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
		} else if (!edt_SurePwd.getText().toString().equals(edt_LoginPwd.getText().toString())) {
			showTip("两次密码必须一致");
		} else if (checkPwdLength(edt_LoginPwd.getText().toString().trim())) {
			showTip(getString(R.string.txt_pwd_tip));
		} else if (checkPwdLength(edt_SurePwd.getText().toString().trim())) {
			showTip("确认" + getString(R.string.txt_sure_pwd_tip));
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Returns true when pwd is unacceptable: it must contain an ASCII letter and be 6 to 16
	 * characters long. "abc123" gives false, "123456" gives true because it has no letter, and
	 * "abc12" gives true because it has only five characters. A found letter is also a non-digit,
	 * so the letter test decides the content check.
	 */
	private Boolean checkPwdLength(String pwd) {

		Pattern p = Pattern.compile("[a-zA-Z]");

		Matcher m = p.matcher(pwd);

		Pattern p0 = Pattern.compile("[^0-9]");

		Matcher m0 = p0.matcher(pwd);
		// 含字母且长度在6到16位之间时合格返回false，否则返回true
		if ((m.find() && m0.find()) && (pwd.length() <= 16 && pwd.length() >= 6)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * matches() needs the whole string to fit one alternative, so only eleven digits starting with
	 * 13, 14, 15, 17 or 18 pass. "13812345678" passes, while "16812345678" and "1381234567" fail.
	 * Callers pass the untrimmed text, so surrounding spaces cause a failure.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^(13[0-9]{9})|(14[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})|(17[0-9]{9})$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void toNextregister() {
		BusinessIfno.getCurrentAuthInfo().setMBL_NO(edt_Account.getText().toString().trim());
		BusinessIfno.getCurrentAuthInfo().setMSG_COD(edt_SMScode.getText().toString().trim());
		BusinessIfno.getCurrentAuthInfo().setPASS(DigestUtils.md5Hex(edt_SurePwd.getText().toString().trim()));

		Intent intent = new Intent(RegisterActivity.this, BusinessInputPersonInfo.class);
		startActivityForResult(intent, 172);
	}

	/** 注册接口 **/
	final void register() {
		// Shown here and dismissed at the start of the callback, whether or not a response
		// arrives.
		loadingDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", TradeCodes.REGISTER);
		params.put("MBL_NO", edt_Account.getText().toString().trim());
		params.put("MSG_COD", edt_SMScode.getText().toString().trim());
		params.put("MBL_TYP", "0");
		// The MD5 hex of the trimmed confirmation field is sent. checkNull has already required it
		// to equal the login password.
		params.put("PASS", DigestUtils.md5Hex(edt_SurePwd.getText().toString().trim()));

		ApiClient.getInstance().sendRequest(TradeCodes.REGISTER, params, new ResponseCallback() {
			@Override
			public void execute(Object respObj) {
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (null != respObj) {
					resultMap = (Map<String, Object>) respObj;
					// Success means RSP_CODE equals ResultKeys.SUCCESS_CODE; any other code shows
					// the server's RSP_MSG.
					if (ResultKeys.SUCCESS_CODE.equals(resultMap.get(ResultKeys.RSP_CODE))) {
						resultRec = (Map<String, Object>) resultMap.get("REC");

						Intent intent = new Intent(RegisterActivity.this, BusinessInputPersonInfo.class);
						String account = edt_Account.getText().toString().trim();
						// The number travels under the extra key REG, and request code 1 is the
						// value onActivityResult tests.
						intent.putExtra("REG", account);
						Log.d("apk", account);
						startActivityForResult(intent, 1);

						// Stops the countdown before this screen finishes, so onTick no longer
						// updates btn_Code.
						timeCount.cancel();
						destory();
					} else {
						showTip(resultMap.get(ResultKeys.RSP_MSG).toString());
					}
				} else {
					// A null response is reported as a network problem.
					showTip("请检查当前网络");
				}

			}
		});

	}

	/** 获取验证码 ，成功走次数 **/
	final void sendCode() {
		loadingDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", TradeCodes.SEND_CODE);
		params.put("MBL_NO", edt_Account.getText().toString().trim());
		params.put("OPR_TYP", "01");

		ApiClient.getInstance().sendRequest(TradeCodes.SEND_CODE, params, new ResponseCallback() {
			@Override
			public void execute(Object respObj) {
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (null != respObj) {
					resultMap = (Map<String, Object>) respObj;
					if (ResultKeys.SUCCESS_CODE.equals(resultMap.get(ResultKeys.RSP_CODE))) {
						showTip("验证码发送成功");
						// The countdown starts only after the server confirms sending, so a failed
						// request leaves the button enabled for another try.
						timeCount.start();
					} else {
						showTip(resultMap.get(ResultKeys.RSP_MSG).toString());
					}
				} else {
					showTip("请检查当前网络");
				}

			}
		});

	}

	public void destory() {
		this.finish();
	}

	/**
	 * 显示提示信息，始终返回 true
	 */
	public boolean showTip(String message) {
		tv_Tip.setVisibility(View.VISIBLE);
		tv_Tip.setText(message);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 从填写个人信息页成功返回时停止倒计时并关闭本页
		if (requestCode == 1 && resultCode == RESULT_OK) {
			timeCount.cancel();
			destory();
		}

	}

	/*********************** 定义一个倒计时的内部类 *********************************/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Enables the button again and restores its label for a new request.
			btn_Code.setEnabled(true);
			btn_Code.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Disabled again on every tick. millisUntilFinished / 1000 uses integer division, so
			// 29 600 ms shows "29秒".
			btn_Code.setEnabled(false);
			btn_Code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}

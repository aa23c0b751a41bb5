/*
 * Lets the logged-in merchant change the login password. The confirm button calls modifyPsw, which
 * checks the three trimmed fields in order. It then sends MD5 hex digests of the old and new
 * passwords with the trade code, merchant id and token through ApiClient. ModifyPswCallback hides
 * the loading dialog; on success it stores the new digest in the current AuthInfo, sets a flag in
 * the "loginremember" preferences, and finishes. finish hides the soft keyboard and runs the real
 * finish 300 ms later.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

public class ModifyPswActivity extends BaseActivity {
	private EditText edt_OriginalPsw = null;
	private EditText edt_NewPsw = null;
	private EditText edt_NewPswAgain = null;
	private Button btn_Confirm = null;

	private String mOriginalPsw = null;
	/**
	 * Package-private so ModifyPswCallback can hash it again on success; it holds the value from
	 * the latest modifyPsw call.
	 */
	String mNewPsw = null;
	private String mNewPswAgain = null;

	/**
	 * Holds the latest server response map, set by ModifyPswCallback.
	 */
	Map<String, Object> resultMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_psw);
		ActivityList.activityList.add(this);
		initActionBar();
		initView();
	};

	private void initView() {
		edt_OriginalPsw = (EditText) findViewById(R.id.edt_OriginalPsw);
		edt_NewPsw = (EditText) findViewById(R.id.edt_NewPsw);
		edt_NewPswAgain = (EditText) findViewById(R.id.edt_NewPswAgain);
		btn_Confirm = (Button) findViewById(R.id.btn_Confirm);
		btn_Confirm.setOnClickListener(new ConfirmClickListener(this));
	}

	/**
	 * 修改登录密码
	 */
	final void modifyPsw() {
		// All three values are trimmed, so leading and trailing spaces are neither checked nor
		// sent.
		mOriginalPsw = edt_OriginalPsw.getText().toString().trim();
		mNewPsw = edt_NewPsw.getText().toString().trim();
		mNewPswAgain = edt_NewPswAgain.getText().toString().trim();
		// p1 finds any ASCII letter, and p2 finds any character that is not a digit.
		Pattern p1 = Pattern.compile("[a-zA-Z]");
		Matcher m1 = p1.matcher(mNewPsw);
		Pattern p2 = Pattern.compile("[^0-9]");
		Matcher m2 = p2.matcher(mNewPsw);
		// The mismatch check runs first, so a non-empty new password with an empty confirmation is
		// reported as a mismatch, not as an empty field.
		if (!mNewPswAgain.equals(mNewPsw)) {
			ApplicationEx.getInstance().showToast(
					getString(R.string.string_modify_psw_checkdata_again_error));
		} else if (TextUtils.isEmpty(mOriginalPsw)) {
			ApplicationEx.getInstance().showToast("原密码不能为空");
		} else if (!TextUtils.isEmpty(mOriginalPsw)
				&& TextUtils.isEmpty(mNewPsw)) {
			ApplicationEx.getInstance().showToast("新密码不能为空");
		} else if (!TextUtils.isEmpty(mOriginalPsw)
				&& !TextUtils.isEmpty(mNewPsw) && TextUtils.isEmpty(mNewPswAgain)) {
			ApplicationEx.getInstance().showToast("确认密码不能为空");
		} else if (!m1.find() || !m2.find() || mNewPsw.length() > 16
				|| mNewPsw.length() < 6) {// 须含字母，长度6到16位
			ApplicationEx.getInstance().showToast(
					getString(R.string.string_modify_psw_checkdata_psw_error));
		} else {
			if (!TextUtils.equals(mNewPswAgain, mNewPsw)) {
				ApplicationEx.getInstance().showToast("两次新密码不一致，请重新输入");
			} else {
				// 提交服务器判断密码是否正确
				loadingDialog.show();
				Map<String, String> param = new HashMap<String, String>();
				param.put("TRDE_CODE", TradeCodes.MODIFY_PASSWORD);
				// md5Hex yields a 32-character lowercase hex digest; NEWPASS and RENEWPASS are
				// equal because both inputs matched.
				param.put("NEWPASS", DigestUtils.md5Hex(mNewPsw));
				param.put("RENEWPASS", DigestUtils.md5Hex(mNewPswAgain));
				param.put("OLDPASS", DigestUtils.md5Hex(mOriginalPsw));
				param.put("MERC_ID", AuthInfo.getCurrentAuthInfo()
						.getMERC_ID());
				param.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo()
						.getTOKEN_ID());
				ApiClient.getInstance().request(TradeCodes.MODIFY_PASSWORD, param, new ModifyPswCallback(this));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only when a hardware keyboard is exposed and the input method is active is the soft
		// keyboard toggled. super.onBackPressed then reaches the overridden finish.
		if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager.isActive()) {
				inputManager.toggleSoftInput(
						InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Each field's window token is passed to hideSoftInputFromWindow so the keyboard closes
		// whichever field had focus. The back key and a successful change both go through this
		// delay.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(
					edt_NewPsw.getApplicationWindowToken(),
					0);
			inputManager.hideSoftInputFromWindow(
					edt_OriginalPsw.getApplicationWindowToken(),
					0);
			inputManager.hideSoftInputFromWindow(
					edt_NewPswAgain.getApplicationWindowToken(),
					0);
		}
		// Posted on the button's handler, so super.finish runs on the UI thread after 300 ms
		// through realFinish.
		btn_Confirm.postDelayed(new RealFinishRunnable(this), 300);
	}

	/**
	 * Exposes super.finish to RealFinishRunnable, bypassing the overridden finish and its delay.
	 */
	public void realFinish() {
		super.finish();
	}

	static class ConfirmClickListener
		implements View.OnClickListener
	{
		final ModifyPswActivity activity;

		ConfirmClickListener(ModifyPswActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			this.activity.modifyPsw();
		}
	}

	static class ModifyPswCallback
		implements ResponseCallback
	{
		final ModifyPswActivity activity;

		ModifyPswCallback(ModifyPswActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void execute(Object result)
		{
			// The dialog is hidden before the result is examined, so it closes on success, server
			// error and null results alike.
			if (this.activity.loadingDialog.isShowing())
				this.activity.loadingDialog.hide();
			// A null result is treated as a network failure.
			if (result != null) {
				this.activity.resultMap = ((Map)result);
				// Any RESULT_CODE other than SUCCESS_CODE shows the server's RESULT_MSG via
				// toString.
				if (!ResultKeys.SUCCESS_CODE.equals(this.activity.resultMap.get(ResultKeys.RESULT_CODE)))
				{
					ApplicationEx.getInstance().showToast(this.activity.resultMap.get(ResultKeys.RESULT_MSG).toString());
				}
				else
				{
					AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
					// The stored password is replaced with the digest of the new password and
					// saved with updateCurrentAuthInfo.
					authInfo.setPASS(DigestUtils.md5Hex(this.activity.mNewPsw));
					AuthInfo.updateCurrentAuthInfo(authInfo);
					ApplicationEx.getInstance().showToast(this.activity.getString(2131296277));

					// Mode 0 is Context.MODE_PRIVATE, and commit writes the flag synchronously
					// before the activity finishes.
					SharedPreferences userSp=this.activity.getSharedPreferences("loginremember", 0);
					final SharedPreferences.Editor e=userSp.edit();
					e.putBoolean("islastsix",false);
					e.commit();

					this.activity.finish();
				}
			}
			else {
				ApplicationEx.getInstance().showToast("请检查当前网络");
			}
		}
	}

	static class RealFinishRunnable
		implements Runnable
	{
		final ModifyPswActivity activity;

		RealFinishRunnable(ModifyPswActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void run()
		{
			if (this.activity != null)
				this.activity.realFinish();
		}
	}
}

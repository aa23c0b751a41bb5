/*
 * Drives the login screen: it fills the phone and password fields from remember-password and
 * session data, validates input, sends a login trade request, and on success copies the response
 * into the shared AuthInfo and SessionStore before opening the password-change screen or the main
 * home screen. The remember-password state lives in RememberPwd and is cleared whenever the
 * password field is touched or the phone number stops matching the stored login name. A
 * SharedPreferences file named loginremember keeps the last attempted phone number and whether the
 * password equalled its last six digits.
 */
package com.pritetec.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.device.DeviceInfo2;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.RememberPwd;
import com.bratelio.merchantandroidclient.session.SessionStore;
import com.allaria.mpos.homeface.ChangePass;
import com.allaria.mpos.homeface.MainHomeFace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 进入页面  登录页
 */
public class LoginActivity extends BaseActivity {

	EditText edt_LoginId = null;
	EditText edt_LoginPsw = null;
	private TextView tv_ForgetPsw = null;
	private Button btn_Login = null;
	private Button btn_register;
	private TextView tv_html_url;
	CheckBox cb_remember_pwd;
	private LinearLayout ly_remember_pwd;
	private TextView tv_remember_pwd;

	/**
	 * Set only after a successful login; a later attempt from the same screen sends its TOKEN_ID.
	 */
	AuthInfo authInfo = null;
	Map<String, Object> resultMap = null;

	protected AlertDialog ad;
	protected Context arg00;
	String name;
	/**
	 * Untrimmed phone text of the latest attempt, static so other classes can read it.
	 */
	public static String numm;
	BaseActivity thisactivity;
	private SharedPreferences.Editor editor;

	/**
	 * 重写OnCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActivityList.activityList.add(this);
		thisactivity = this;
		initView();
		SharedPreferences sp = getSharedPreferences("loginremember", MODE_PRIVATE);
		// Runs before the stored name is applied, so the phone field ends with the loginremember
		// value; if that differs from SessionStore's login name, the text watcher clears the
		// remembered password.
		setViewValue();
		if (sp != null) {
			String names = sp.getString("name", "");
			edt_LoginId.setText(names);
		}
	}

	/**
	 * 设置控件按钮的值
	 */
	private void setViewValue() {
		// When remembering, the password field holds what getPwdReplace returns rather than the
		// typed password, and doLogin maps it back through getPwdValue. The phone is set first so
		// the text watcher sees a matching name and keeps the remembered data.
		boolean remeberState = RememberPwd.getRemeberState();
		cb_remember_pwd.setChecked(remeberState);
		if (remeberState) {
			edt_LoginId.setText(SessionStore.getLoginName());
			edt_LoginPsw.setText(RememberPwd.getPwdReplace());
		} else {
			edt_LoginId.setText("");
			edt_LoginPsw.setText("");
		}
	}

	/**
	 * 初始化页面获取资源
	 */
	private void initView() {
		tv_html_url = (TextView) findViewById(R.id.tv_html_url);
		edt_LoginId = (EditText) findViewById(R.id.edt_LoginId);
		edt_LoginPsw = (EditText) findViewById(R.id.edt_LoginPsw);
		tv_ForgetPsw = (TextView) findViewById(R.id.tv_ForgetPsw);
		btn_Login = (Button) findViewById(R.id.btn_Login);
		btn_register = (Button) findViewById(R.id.btn_register);
		cb_remember_pwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
		ly_remember_pwd = (LinearLayout) findViewById(R.id.ly_remember_pwd);
		tv_remember_pwd = (TextView) findViewById(R.id.tv_remember_pwd);
		btn_Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();// 登陆
			}
		});

		// 控件点击监听
		tv_ForgetPsw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext(ForgetPswActivity.class, false);// 忘记密码
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext(RegisterActivity.class, false);// 注册
			}
		});
		tv_html_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paras = new Bundle();
				paras.putInt("TOHTML", 1);
				goNext(HtmlProtocolActivity.class, paras, false);// 服务协议
			}
		});

		cb_remember_pwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				RememberPwd.setRemeberState(isChecked);// 记住密码
			}
		});
		ly_remember_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_remember_pwd.setChecked(!cb_remember_pwd.isChecked());// 是否记住密码
			}
		});
		tv_remember_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_remember_pwd.setChecked(!cb_remember_pwd.isChecked());// 是否记住密码
			}
		});
		// Any touch drops the remembered password and empties the field so a new one must be
		// typed; returning false lets the EditText still handle the touch itself.
		edt_LoginPsw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RememberPwd.clearAllData();
				edt_LoginPsw.setText("");
				edt_LoginPsw.requestFocus();
				InputMethodManager imm = (InputMethodManager) edt_LoginPsw.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(edt_LoginPsw, 0);// 输入法弹出
				return false;
			}
		});
		edt_LoginId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the phone to anything other than the stored login name invalidates the
				// remembered password.
				if (!s.toString().equals(SessionStore.getLoginName())) {
					RememberPwd.clearAllData();
					edt_LoginPsw.setText(RememberPwd.getPwdReplace());
				}
			}
		});
	}

	/**
	 * Messages sent here are shown as a titled alert dialog by LoginHandler.
	 */
	Handler handler = new LoginHandler(this);

	/**
	 * 登录方法
	 */
	final void doLogin() {
		// Checks run in order (empty phone, empty password, phone format), and each shows its own
		// toast and stops before any request is built.
		if (TextUtils.isEmpty(edt_LoginId.getText().toString())) {
			ApplicationEx.getInstance().showToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
			return;
		}
		if (TextUtils.isEmpty(edt_LoginPsw.getText().toString())) {
			ApplicationEx.getInstance().showToast("\u8bf7\u8f93\u5165\u5bc6\u7801");
			return;
		}
		if (!LoginActivity.isMobileNO(edt_LoginId.getText().toString())) {
			ApplicationEx.getInstance().showToast("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u5bf9");
			return;
		}

		// Turns the field text into the value to send, which matters when the field holds the
		// remembered placeholder.
		String password = RememberPwd.getPwdValue(edt_LoginPsw.getText().toString());
		loadingDialog.show();
		try {
			Map<String, String> params = new HashMap<String, String>();
			// 交易码
			params.put("TRDE_CODE", TradeCodes.LOGIN);
			// 手机号
			params.put("USER_NAM", edt_LoginId.getText().toString().trim());
			numm = edt_LoginId.getText().toString();
			// 密码
			params.put("PASS", password);
			// 设备号
			params.put("IMEICODE", DeviceInfo2.imeiCode);
			//手机号
			name = edt_LoginId.getText().toString().trim();
		
			// Written before the request is sent, so the name and flag are saved even if login
			// fails. commit() writes synchronously.
			SharedPreferences sp =  getSharedPreferences("loginremember", MODE_PRIVATE);
			 editor = sp.edit();
			 	editor.putString("name",name);
			 	Boolean  f = false;
			 	// Safe because isMobileNO accepted exactly 11 digits; e.g. 13812345678 gives
			 	// "345678", and a password of "345678" stores islastsix as true.
			 	String sub = name.substring(name.length()-6, name.length());
			 	if(sub.equals(edt_LoginPsw.getText().toString())){
			 		   f = true;
			 	   }
			 	editor.putBoolean("islastsix",f);
				editor.commit();
			if (authInfo != null)
				// 登陆token
				params.put("TOKEN_ID", authInfo.getTOKEN_ID());
			// 发送登录请求
			ApiClient.getInstance().request(TradeCodes.LOGIN, params, new ResponseCallback() {
				// 重写回调方法
				@Override
				public void execute(Object domain) {
					// 等待提示框
					if (loadingDialog.isShowing()) {
						loadingDialog.hide();
					}
					// 请求为空时 给予提示
					if (domain != null) {
						resultMap = (Map<String, Object>) domain;
						// A success code from the server fills the shared AuthInfo; any other code
						// shows the server's RESULT_MSG.
						if (ResultKeys.SUCCESS_CODE.equals(resultMap.get(ResultKeys.RESULT_CODE))) {
							authInfo = AuthInfo.getCurrentAuthInfo();
							// AGT_REC_CD, MERC_ID and MERC_ABBR are copied only when their keys
							// exist, whereas TAG, TOKEN_ID and ISFIRST are read as if always
							// present.
							if (resultMap.containsKey("AGT_REC_CD")) {
								if (resultMap.get("AGT_REC_CD") != null)
									authInfo.setAGT_REC_CD(resultMap.get("AGT_REC_CD")
											.toString());
							}
							if (resultMap.containsKey("MERC_ID")) {
								authInfo.setMERC_ID(resultMap.get("MERC_ID").toString());
							}
							if (resultMap.containsKey("MERC_ABBR")) {
								authInfo.setMERC_ABBR(resultMap.get("MERC_ABBR")
										.toString());
							}
							authInfo.setTAG(resultMap.get("TAG").toString());
							authInfo.setTOKEN_ID(resultMap.get("TOKEN_ID").toString());
							authInfo.setISFIRST(resultMap.get("ISFIRST").toString());
							authInfo.setPHONENUM(name);
							Log.d("ma", name+"///"+AuthInfo.getCurrentAuthInfo().getPHONENUM());
							if (resultMap.containsKey("REC")) {
								ArrayList<Map<String, String>> funlist = (ArrayList<Map<String, String>>) resultMap
										.get("REC");
								authInfo.setFuncList(funlist);
							}
							// Publishes the filled AuthInfo, and the session records the time and
							// name that setViewValue and the text watcher later compare against.
							AuthInfo.updateCurrentAuthInfo(authInfo);

							// 记录登录时间和账号
							SessionStore.setLoginTime(new Date());
							SessionStore.setLoginName(edt_LoginId.getText().toString());
							 	// A password equal to the last six phone digits sends the user to
							 	// ChangePass instead of the home screen.
							 	String sub = name.substring(name.length()-6, name.length());
							 	if(sub.equals(edt_LoginPsw.getText().toString())){
							 		 Intent yyyyy = new Intent(thisactivity, ChangePass.class);
								     startActivity(yyyyy);
							 	}else{
							 		 goNext(MainHomeFace.class, true);
							 	}
						} else {
							// 返回信息
							ApplicationEx.getInstance().showToast(
									resultMap.get(ResultKeys.RESULT_MSG).toString());
						}
					} else {
						// Reached when the callback receives null, which this code treats as a
						// network problem.
						ApplicationEx.getInstance().showToast("\u8bf7\u68c0\u67e5\u5f53\u524d\u7f51\u7edc");
					}
				}
			});
		} catch (Exception ex) {
			// Failures while building or sending the request are only printed.
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result returned to this activity, whatever its code, moves on to the main home
		// screen.
		goNext(MainHomeFace.class, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from outliving the activity's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 判断是否是手机号码
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches() requires the whole input to fit one alternative: 11 digits starting with 13,
		// 14, 15, 17 or 18. "13912345678" passes; "16912345678" and the 10-digit "1391234567"
		// fail.
		Pattern p = Pattern.compile("^(13[0-9]{9})|(17[0-9]{9})|(14[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes every activity in the shared list, including this one, before the
			// default handling runs.
			for (int i = 0; i < ActivityList.activityList.size(); i++) {
				if (ActivityList.activityList.get(i) != null) {
					ActivityList.activityList.get(i).finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}

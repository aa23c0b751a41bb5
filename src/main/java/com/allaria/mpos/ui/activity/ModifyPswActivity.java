/*
 * Lets the signed-in merchant change the login password from three text fields. Tapping confirm
 * runs modifyPsw, which checks the trimmed input in a fixed order and, if every check passes,
 * sends MD5 hashes of the old and new passwords with the merchant id and token through InvokeHTTP.
 * On a success code the callback stores the new hash in the current AuthInfo, clears the
 * "islastsix" flag in the "loginremember" preferences and closes the screen. finish is overridden
 * to hide the soft keyboard and close 300 ms later, and realFinish does the actual close.
 */
package com.allaria.mpos.ui.activity;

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

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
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
 * 修改登录密码
 *
 */
public class ModifyPswActivity extends BaseActivity {

	private EditText edt_OriginalPsw = null;		//原密码
	
	private EditText edt_NewPsw = null;				//新密码
	
	private EditText edt_NewPswAgain = null;		//确认新密码
	
	private Button btn_Confirm = null;				//确定
	
	private String mOriginalPsw = null;				//用户输入的原密码
	
	private String mNewPsw = null;					//新密码
	
	private String mNewPswAgain = null;				//确认新密码
	
	/**
	 * Holds the latest server response map, assigned in the request callback.
	 */
	private Map<String,Object> resultMap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		//隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psw);
		// 添加到栈
		ActivityList.activityList.add(this);
		initActionBar();
		initView();
	}
	
	private void initView() {
		//原密码
		edt_OriginalPsw = (EditText) findViewById(R.id.original_psw);
		
		//新密码
		edt_NewPsw = (EditText) findViewById(R.id.new_psw);
		
		//确认密码
		edt_NewPswAgain = (EditText) findViewById(R.id.new_psw_again);
		
		//确定
		btn_Confirm = (Button) findViewById(R.id.action_bar_confirm);
		// The confirm control is looked up by the action bar id, so that view must exist in the
		// modify_psw layout.
		btn_Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPsw();
			}
		});
	}

	/**
	 * 修改密码判断
	 */
	private void modifyPsw() {
		// Values are trimmed before every check and before hashing, so surrounding spaces never
		// reach the server.
		mOriginalPsw = edt_OriginalPsw.getText().toString().trim();
		mNewPsw = edt_NewPsw.getText().toString().trim();
		mNewPswAgain = edt_NewPswAgain.getText().toString().trim();
		
		/**
		 * 正则表达式 说明
		 * ================================================================================
		 * [a-zA-Z] 检查是否含有英文
		 * [^0-9]  检查是否有非数字
		 * 6-16位
		 */
		String regEx2 = "[a-zA-Z]";
		// p2 needs one ASCII letter and p3 one non-digit anywhere, since find scans the whole
		// string: "abc123" passes both, "123456" fails p2.
		String regEx3 = "[^0-9]";
		Pattern p2 = Pattern.compile(regEx2);   
		Matcher m2 = p2.matcher(mNewPsw);  
		Pattern p3 = Pattern.compile(regEx3);   
		Matcher m3 = p3.matcher(mNewPsw);  
		//判断新密码与重新输入新密码
		if(!mNewPswAgain.equals(mNewPsw)){
			// The mismatch check runs first, so with an empty original password and new fields "a"
			// and "b" this message is the one shown.
			ApplicationEx.get().alertToast(getString(R.string.modify_psw_alert_reinput));
		}
		//判断原密码是否为空
		else if(TextUtils.isEmpty(mOriginalPsw)){
			ApplicationEx.get().alertToast("原密码不能为空");
		}
		//判断新密码是否为空
		else if(!TextUtils.isEmpty(mOriginalPsw)&&TextUtils.isEmpty(mNewPsw)){
			ApplicationEx.get().alertToast("新密码不能为空");	
		}
		//确认新密码是否为空
		else if(!TextUtils.isEmpty(mOriginalPsw)&&
				!TextUtils.isEmpty(mNewPsw)
				&&TextUtils.isEmpty(mNewPswAgain)){
			ApplicationEx.get().alertToast("确认密码不能为空");
		}
		//密码必须含有字母且为6-16位
		else if (!m2.find()||!m3.find()||mNewPsw.length()>16||mNewPsw.length()<6){
			// Reached when the new password has no letter or is outside 6 to 16 characters, e.g.
			// "abcde" (5 characters) or "123456".
			ApplicationEx.get().alertToast(getString(R.string.modify_psw_alert_pswformat_error));
		}
		else{
			if (!TextUtils.equals(mNewPswAgain, mNewPsw)) {
				ApplicationEx.get().alertToast("两次新密码不一致，请重新输入");
			}
			else {
				// Shown before the request and hidden in the callback whatever the result.
				loadingDialog.show();
				// All three passwords are sent as lowercase hex MD5 digests, not as plain text.
				Map<String, String> params = new HashMap<String, String>();
				//交易码
				params.put("TRDE_CODE", OAPPMCA1.M104);
				//新密码 加密
				params.put("NEWPASS", DigestUtils.md5Hex(mNewPsw));
				//确认新密码 加密
				params.put("RENEWPASS", DigestUtils.md5Hex(mNewPswAgain));
				//原密码 加密
				params.put("OLDPASS", DigestUtils.md5Hex(mOriginalPsw));
				//商户号
				params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
				//令牌Key
				params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID()); 
				InvokeHTTP.getInstance().invoke(OAPPMCA1.M104, params, new InvokeHTTP.InvokeCallback() {
							@Override
							public void execute(Object result) {
								if(loadingDialog.isShowing()){
									loadingDialog.hide();
								}
								// A null result is treated as a network failure.
								if (result != null) {
									resultMap = (Map<String, Object>) result;
									// Any return code other than MCA00000 is reported with the
									// message text stored under RETURNCON.
									if (!HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
										ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
									}
									else {
										/**
										 * 存储新密码
										 */
										AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
										// Stores the same hash that was sent, keeping the cached
										// credentials in step with the change.
										authInfo.setPASS(DigestUtils.md5Hex(mNewPsw));
										AuthInfo.updateCurrentAuthInfo(authInfo);
										ApplicationEx.get().alertToast(getString(R.string.modify_psw_alert_success));
										
										SharedPreferences sp = getSharedPreferences("loginremember", Context.MODE_PRIVATE); 
										SharedPreferences.Editor editor = sp.edit();
										// commit writes synchronously, so the flag is saved before
										// the screen closes.
										editor.putBoolean("islastsix", false);
										editor.commit();
										// Goes through the overridden finish, so the screen closes
										// after the delay.
										finish();										
									}
								} else {
									ApplicationEx.get().alertToast("请检查当前网络");													
								}
							}
						});
			}	
		}
	}

	@Override
	public void onBackPressed() {
		Configuration config = getResources().getConfiguration(); 
		// With a hardware keyboard exposed, an implicitly shown soft keyboard is toggled off
		// first; both branches then go back as usual.
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// Hides the keyboard for all three fields, since any of them may hold focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(edt_NewPsw.getApplicationWindowToken(), 0);
			imm.hideSoftInputFromWindow(edt_OriginalPsw.getApplicationWindowToken(), 0);
			imm.hideSoftInputFromWindow(edt_NewPswAgain.getApplicationWindowToken(), 0);
		}
		// The close is deferred 300 ms through a Runnable posted on the confirm button, after the
		// hide requests.
		btn_Confirm.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ModifyPswActivity.this != null)
					realFinish();
			}
		}, 300);
	}

	/**
	 * Calls the Activity finish directly, skipping the keyboard hiding and the delay.
	 */
	public void realFinish() {
		super.finish();
	}
}

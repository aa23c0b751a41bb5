/*
 * Shipping-address screen whose mode comes from the "ADD_STYLE" extra. With "MOD_ADD" it is an
 * editable form: commit copies the four fields into the st* strings, checks them and sends trade
 * M168, then closes on success. With any other value it shows the default address read-only,
 * filled by trade M167. In that mode commit reopens this activity in "MOD_ADD" mode and finishes
 * the current one. Validation errors and failed calls are reported through showDialog.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendAddress extends com.allaria.mpos.base.BaseActivity {
	/**
	 * A copy of the form taken on each commit click; chooseclick and changeAddress read these
	 * strings rather than the EditTexts.
	 */
	protected String stconsignee_nm;//收货人名称
	protected String stconsignee_ad;//地址
	protected String stconsignee_ph;//手机号
	protected String stconsignee_code;//邮编
	private String md_tyle;
	private TextView title;
	private EditText consignee_nm;//收货人名字
	private EditText consignee_ad;//收货人地址
	private EditText consignee_ph;//收货人手机号
	private EditText consignee_code;//收货人邮编
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modifyadd);
		Intent intent = getIntent();
		md_tyle = intent.getStringExtra("ADD_STYLE");
		
		title = (TextView) findViewById(R.id.title_content);
		consignee_nm = (EditText) findViewById(R.id.consignee_nm);//收货人名字
		consignee_ad = (EditText) findViewById(R.id.consignee_ad);//收货人地址
		consignee_ph = (EditText) findViewById(R.id.consignee_ph);//收货人手机号
		consignee_code = (EditText) findViewById(R.id.consignee_code);//收货人邮编
		
		choose(md_tyle);
		Button commit = (Button) findViewById(R.id.commit);//提交
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stconsignee_nm = consignee_nm.getText().toString();
				stconsignee_ad = consignee_ad.getText().toString();
				stconsignee_ph = consignee_ph.getText().toString();
				stconsignee_code = consignee_code.getText().toString();
				chooseclick(md_tyle);

			}
		});
	}

	public void choose(String style){
		// "MOD_ADD" marks the fields clickable and leaves them focusable, so they stay editable.
		// The other mode removes both focus and click, so the fields only display the fetched
		// address.
		if(style.equals("MOD_ADD")){
			title.setText("收货地址修改");
			consignee_nm.setClickable(true);
			consignee_ad.setClickable(true);
			consignee_ph.setClickable(true);
			consignee_code.setClickable(true);
		}else{
			title.setText("默认商户地址");
			consignee_nm.setFocusable(false);
			consignee_ad.setFocusable(false);
			consignee_ph.setFocusable(false);
			consignee_code.setFocusable(false);
			consignee_nm.setClickable(false);
			consignee_ad.setClickable(false);
			consignee_ph.setClickable(false);
			consignee_code.setClickable(false);
			getDef();
		}
	}

	public void getDef() {

		// 查询收货资料接口
		Map<String, String> params = new HashMap<String, String>();
		// The session token from the current auth info is the only parameter of the lookup.
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M167, params,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (result != null) {
							Map<String, String> resultget = (Map<String, String>) result;
							// On success the four RCV_* values fill the form; otherwise the
							// server's RETURNCON text is shown.
							if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
								consignee_nm.setText(resultget.get("RCV_OPER"));
								consignee_ph.setText(resultget.get("RCV_MOBILE"));
								consignee_code.setText(resultget.get("RCV_POST"));
								consignee_ad.setText(resultget.get("RCV_ADDR"));
							} else {
								String message = resultget.get(HttpCode.RETURNCON);
								showDialog(message);

							}
						} else {
							// A null result means the call failed outright.
							showDialog("网络连接异常");

						}

					}
				});
	}

	public void chooseclick(String style) {
		// Checks stop at the first failure, in this order: empty address, name, phone and
		// postcode, then phone format and postcode format. Emptiness is tested with equals(""), so
		// whitespace-only input passes on to the format checks.
		if(style.equals("MOD_ADD")){
			if(stconsignee_ad.equals("")){
				showDialog("收货地址不能为空");
			}else if(stconsignee_nm.equals("")){
				showDialog("收货人姓名不能为空");
			}else if(stconsignee_ph.equals("")){
				showDialog("收货人手机号不能为空");
			}else if(stconsignee_code.equals("")){
				showDialog("收货地址邮编不能为空");
			} else if(isPhone(stconsignee_ph)==false){
				showDialog("手机号格式不正确");
			}else if (isCode(stconsignee_code)==false) {
				showDialog("邮编格式不正确");
			}else{
				changeAddress();
			}
		}else{
			// From read-only mode, commit opens a fresh editable copy of this screen and finishes
			// this one, so back does not return to the read-only view.
			Intent intent = new Intent(SendAddress.this,SendAddress.class);
			intent.putExtra("ADD_STYLE", "MOD_ADD");
			startActivity(intent);
			finish();
		}
	}

	public void changeAddress() {

		// 修改收货资料接口
		Map<String, String> params = new HashMap<String, String>();
		// All four values go to trade M168 untrimmed, together with the session token.
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("RCV_OPER", stconsignee_nm);
		params.put("RCV_MOBILE", stconsignee_ph);
		params.put("RCV_POST", stconsignee_code);
		params.put("RCV_ADDR", stconsignee_ad);

		InvokeHTTP.getInstance().invoke(OAPPMCA1.M168, params,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (result != null) {
							Map<String, String> resultMap = (Map<String, String>) result;
							if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))){
								Toast.makeText(getApplicationContext(), "修改地址成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								// On failure the server's message is shown and the screen stays
								// open for correction.
								showDialog(resultMap.get("RETURNCON"));
							}
						} else {
							showDialog("网络连接失败");
						}

					}
				});
	}

	public void closeOwn() {
		finish();
	}

	public void showDialog(String str) {
		// Every message uses the same title and info icon.
		alertAlertDialog(SendAddress.this, "提示", str, android.R.drawable.ic_dialog_info, null);
	}
	
	/**
	 * 验证手机格式
	 */
	public boolean isPhone(String num) {
		// Same rule as RegisterActivity.isMobileNO: matches() needs the whole input, so only 11
		// digits starting with 13, 14, 15, 17 or 18 pass, such as "15912345678".
		Pattern p = Pattern
				.compile("^(13[0-9]{9})|(14[0-9]{9})|(15[0-9]{9})|(17[0-9]{9})|(18[0-9]{9})$");
		Matcher m = p.matcher(num);
		return m.matches();
	}
	/**
	 * 验证邮编格式
	 */
	public boolean isCode(String num) {
		// matches() must cover the entire input, so exactly six digits pass: "100080" is accepted,
		// while "10008" and "1000801" are not.
		Pattern p = Pattern.compile("^[0-9]{6}");
		Matcher m = p.matcher(num);
		return m.matches();
	}
}

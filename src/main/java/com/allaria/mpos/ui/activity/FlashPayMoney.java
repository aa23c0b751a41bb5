/*
 * Shows the source card from the "BANKSUM" bundle and the settlement account, then hands off to
 * PluginMainActivity. init fills in the bank name and card name and shows the last four characters
 * of BANKNUMBER after the label 尾号. It first shows the session's BANKCARD as the target account.
 * getBankNumber then posts an M111 query. On MCA00000 it stores the first REC record in st and
 * signals han, which replaces that text with the record's STL_OAC; any other code shows RETURNCON
 * in a toast. Commit puts KEY "GATHER" into paras, starts PluginMainActivity and finishes.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class
FlashPayMoney extends BaseActivity implements OnClickListener {
	private TextView tvbankname,tvbanknumber,tvcardname,tvtobanknumber;
	private String bankname,banknumber,cardname;
	Button bu;
	/**
	 * The HTTP callback writes st before sending the message, and this handler then applies it to
	 * the view on the main thread.
	 */
	Handler han=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		if(st!=null){
		String banknumber=st.get("STL_OAC");
			tvtobanknumber.setText(banknumber);
		}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transfercard);
		ActivityList.activityList.add(this);
		tvbanknumber=(TextView) findViewById(R.id.banknumberto);
		tvcardname=(TextView) findViewById(R.id.cardname);
		tvbankname=(TextView)findViewById(R.id.banknameto);
		tvtobanknumber=(TextView)findViewById(R.id.registerpcardnum);
		ImageButton backbutton=(ImageButton) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		bu=(Button)findViewById(R.id.commit);
		bu.setOnClickListener(this);
		init();
		getBankNumber();
		
		
	}
	
	public void init(){
		// Concatenating with "" shows "null" when the session has no BANKCARD. The M111 result may
		// replace this text later.
		tvtobanknumber.setText(AuthInfo.getCurrentAuthInfo().getBANKCARD()+"");
		Bundle bu=getIntent().getBundleExtra("BANKSUM");
		bankname=bu.getString("BANKNAME");
		banknumber=bu.getString("BANKNUMBER");
		cardname=bu.getString("CARDNAME");
		// Keeps the last four characters; for example, "12345678" is shown as "尾号  5678".
		String st="尾号  "+banknumber.substring(banknumber.length()-4, banknumber.length());
		tvbanknumber.setText(st);
		tvbankname.setText(bankname);
		tvcardname.setText(cardname);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	/**
	 * resultMap and st are set by the M111 callback; st stays null until a non-empty REC list
	 * arrives.
	 */
	protected Map<String, Object> resultMap;
	protected Map<String ,String> st;
	public void getBankNumber(){
		Map<String, String> params = new HashMap<>();
		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", OAPPMCA1.M111);
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

		InvokeHTTP.getInstance().invoke(OAPPMCA1.M111, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result){
				if(result != null){
					resultMap = (Map<String, Object>)result;
					if(resultMap.get("RETURNCODE").equals(HttpCode.MCA00000)){
						List cardList = (List) resultMap.get("REC");
						if(cardList != null && !cardList.isEmpty()){
						 // Only the first record in REC is used.
						 st=(Map<String, String>)cardList.get(0);
						han.sendEmptyMessage(1);
						}
					}else{
						Toast.makeText(getApplicationContext(), resultMap.get("RETURNCON")+"", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
		case R.id.commit:
			// paras is inherited from BaseActivity; the key tells the next screen which flow to
			// run, and finish removes this screen afterwards.
			paras.putString("KEY","GATHER");
			goNext(PluginMainActivity.class,paras, false);
			finish();
			break;
		case R.id.backbutton:
			finish();
		}
		
	}

	/**
	 * Returns true when the current session has a non-empty merchant ID, and false when it is null
	 * or empty.
	 */
	protected boolean checkMERC_IDIsNull(){
		AuthInfo currentAuthInfo = AuthInfo.getCurrentAuthInfo();
		if (!TextUtils.isEmpty(currentAuthInfo.getMERC_ID())) {
			return true;
		}else {
			return false;
		}
	}
	

}

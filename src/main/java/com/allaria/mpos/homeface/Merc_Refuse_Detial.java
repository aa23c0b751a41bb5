/*
 * Shows the details of a merchant application that was turned down, loaded from the server, and
 * lets the user go on to edit them. onCreate binds the views and then calls loadRefuseDetail,
 * which sends a merchant-info query. A successful response goes to refreshHandler, which parses
 * it, fills the text views and sets canEdit from the ID_COMP flag. onClick reads canEdit: when it
 * is true the confirm button opens MerchantChange with the merchant name, and otherwise a toast is
 * shown. The loading dialog shown before the request is dismissed on each callback or handler
 * path.
 */
package com.allaria.mpos.homeface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.constant.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.util.HiLog;
import com.pritetec.mpos.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class Merc_Refuse_Detial extends BaseActivity implements OnClickListener{
	/**
	 * 商户客户名称
	 */
	TextView nameView;
	/**
	 * 证件号码
	 */
	TextView idView;
	/**
	 * 证件类型
	 */
	TextView typeView;
	/**
	 * 邮政编码
	 */
	TextView phoneView;
	/**
	 * 联系人地址
	 */
	TextView addressView;
	/**
	 * 联系人
	 */
	TextView contactView;
	/**
	 * 拒绝原因
	 */
	TextView reasonView;
	/**
	 * 确认
	 */
	Button confirmButton;
	/**
	 * 返回
	 */
	ImageButton backButton ;
	/**
	 * Starts true, so the confirm button opens MerchantChange even before the response arrives;
	 * refreshHandler overwrites it once the data is parsed.
	 */
	boolean canEdit = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merc_refuse_detial);
		ActivityList.activityList.add(this);
		// Must run before the listeners are attached and before loadRefuseDetail, because both the
		// listener calls and refreshHandler use these view fields.
		bindViews();
		backButton.setOnClickListener(this);
		
		//获取后台的数据
		loadRefuseDetail();
		
		//提交按钮
		confirmButton.setOnClickListener(this);
	}
	
	/**
	 * 响应handler
	 */
	
	
	Handler refreshHandler = new Handler(){
		// The Handler is created as a field while the activity is being built, so it handles
		// messages on the main thread's looper, where updating views is allowed.
		public void handleMessage(Message msg){
			try{
				// Any exception from here on goes to the catch and shows the load-failure toast.
				// For example, a missing ID_COMP or CERTF_TYPE key gives null, and calling equals
				// or switching on null throws.
				HashMap<String, String> res = parseInfo((String) msg.obj);
				nameView.setText(res.get("MERC_FULL_NM"));//商户客户名称
				idView.setText(res.get("CERTF_NO"));//证件号
				// When ID_COMP is "0", the six rows get the arrow drawable and editing is allowed.
				// Any other value clears the drawables and blocks editing.
				if(res.get("ID_COMP").equals("0")){
					nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, Merc_Refuse_Detial.this.getResources().getDrawable(R.drawable.ico_public_child_item_arrow), null);
					idView.setCompoundDrawablesWithIntrinsicBounds(null, null, Merc_Refuse_Detial.this.getResources().getDrawable(R.drawable.ico_public_child_item_arrow), null);
					typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, Merc_Refuse_Detial.this.getResources().getDrawable(R.drawable.ico_public_child_item_arrow), null);
					phoneView.setCompoundDrawablesWithIntrinsicBounds(null, null, Merc_Refuse_Detial.this.getResources().getDrawable(R.drawable.ico_public_child_item_arrow), null);
					addressView.setCompoundDrawablesWithIntrinsicBounds(null, null, Merc_Refuse_Detial.this.getResources().getDrawable(R.drawable.ico_public_child_item_arrow), null);
					contactView.setCompoundDrawablesWithIntrinsicBounds(null, null, Merc_Refuse_Detial.this.getResources().getDrawable(R.drawable.ico_public_child_item_arrow), null);
					canEdit = true;
				}else{
					// Passing null for every side removes any drawable set by an earlier message.
					nameView.setCompoundDrawables(null, null, null, null);
					idView.setCompoundDrawables(null, null, null, null);
					typeView.setCompoundDrawables(null, null, null, null);
					phoneView.setCompoundDrawables(null, null, null, null);
					addressView.setCompoundDrawables(null, null, null, null);
					contactView.setCompoundDrawables(null, null, null, null);
					canEdit = false;
				}
				// Turns the CERTF_TYPE codes "0" to "5" into display labels. Any other code leaves
				// typeView's text unchanged.
				switch(res.get("CERTF_TYPE")){
				case "0":
					typeView.setText("身份证");
					break;
				case "1":
					typeView.setText("临时身份证");
					break;
				case "2":
					typeView.setText("户口簿");
					break;
				case "3":
					typeView.setText("军官证");
					break;
				case "4":
					typeView.setText("护照");
					break;
				case "5":
					typeView.setText("其他");
					break;
				}
				idView.setText(res.get("CERTF_NO"));//证件号
				phoneView.setText(res.get("ZIP_CD"));//邮政编码
				addressView.setText(res.get("PRM_CONTP_ADDR"));//地址
				contactView.setText(res.get("CONTP_NM"));//联系人
				reasonView.setText(res.get("REJ_REASON"));//拒绝原因
				
				
			}catch(Exception e){
				System.out.println(e);
				HiLog.toasts(context, "加载失败！");
			}finally{
				// Runs on success and on a parse failure alike, so the dialog opened in
				// loadRefuseDetail is always closed once a message reaches the handler.
				loadingDialog.dismiss();
			}
		}
	};
	
	/**
	 * Needs a current AuthInfo for the token. The response arrives through the callback, and only
	 * a successful one reaches the main-thread handler.
	 */
	private void loadRefuseDetail(){
		loadingDialog.show();
		Map<String, String> request_param = new HashMap<String, String>();
		request_param.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		ApiClient.getInstance().request(TradeCodes.QUERY_MERCHANT_INFO, request_param, new ResponseCallback() {
			
			@Override
			public void onResponse(String response) {
				Message msg = new Message();
				msg.obj  = response;
				// Invalid-user and non-success responses close the dialog here.
				// Only successful responses reach refreshHandler.
				if(checkUserInvalid(response)){
					loadingDialog.dismiss();
					return;
				}
				if(HttpUtils.isResponseSuccess(response)){
					refreshHandler.sendMessage(msg);
	            }else{
					loadingDialog.dismiss();
					HiLog.toasts(context, "加载失败！");
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				// A toast is shown and the loading dialog is dismissed on this path.
				loadingDialog.dismiss();
				HiLog.toasts(context, msg);
			}
		});
	}
	
	
	/**
	 * 绑定视图
	 */
	private void bindViews(){
		nameView = (TextView) findViewById(R.id.name);
		idView = (TextView) findViewById(R.id.identity);
		typeView = (TextView) findViewById(R.id.identityType);
		phoneView = (TextView) findViewById(R.id.phone);
		addressView = (TextView) findViewById(R.id.address);
		contactView = (TextView) findViewById(R.id.relationship);
		reasonView = (TextView) findViewById(R.id.refusedCause);
		confirmButton = (Button)findViewById(R.id.submit_btn);
		backButton = (ImageButton)findViewById(R.id.back_button);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		//返回
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_btn:
			if(canEdit){
				intent = new Intent();
				intent.setClass(this, MerchantChange.class);
				//继续传递信息
				intent.putExtra("SDget", ""+nameView.getText());
				startActivityForResult(intent, 100);
				// This screen finishes right away after starting MerchantChange, and it defines no
				// onActivityResult.
				finish();
			}else{
				// Shown when the last response had an ID_COMP value other than "0".
				Toast.makeText(context, "对公商户请从服务器修改商户资料", Toast.LENGTH_LONG).show();
			}
			break;
		default:break;
	}
	}

	
}

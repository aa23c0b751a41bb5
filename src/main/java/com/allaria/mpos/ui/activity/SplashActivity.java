/*
 * Shows the splash layout and, one second later, routes the user onward. On the first run it opens
 * WelcomeActivity for a result, and whatever comes back leads to LoginActivity. Otherwise it opens
 * MainHomeFace if the last launch was under five minutes ago and a token is stored; if not, it
 * clears the stored password and opens login. When the screen stops, the first-run flag in the
 * "share" preferences is set to false. getNotice separately fetches notices into AuthInfo and
 * broadcasts "notice".
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.cybelor.welnovio.R;
import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.base.Database;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.testin.agent.a_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动Splash界面
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Main-thread handler that runs the delayed routing posted by setGuidePage.
	 */
	Handler handler = new Handler();
	ArrayList<MyNotice> noticeList;
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		//初始化 Testin 数据收集
		a_2.a(this, "YOUR_TESTIN_APP_KEY");
		a_2.a(true);
		//将这个界面添加到任务列表以便之后关闭
		ActivityList.activityList.add(this);
		
		// Created before routing starts so getNotice can append to it.
		noticeList = new ArrayList<MyNotice>();
		//判断是否为首次打开
		setGuidePage();
		
	}
	
			/**
			 * Requests notices with method M210, tagging the phone type as "A". On a success code
			 * it turns each REC row into a MyNotice and hands the list to AuthInfo.
			 */
			public void getNotice(){
				loadingDialog.show();
				Map<String, String> params = new HashMap<String, String>();
				params.put("PHONE_TYP", "A");
				InvokeHTTP.getInstance().invoke(OAPPMCA1.M210, params, new InvokeHTTP.InvokeCallback() {
					@Override
					public void execute(Object resObj) {
						if (resObj != null) {
							loadingDialog.hide();
							Map<String, Object> resultmap = (Map<String, Object>) resObj;
							if (resultmap.get("RETURNCODE").equals(
									HttpCode.MCA00000)) {
								List<Map<String, String>> list = (List<Map<String, String>>) resultmap
										.get("REC");

								for (int i = 0; i < list.size(); i++) {
									Map<String, String> map = list.get(i);
									Toast.makeText(context, ""+map.get("ADD_DT"), Toast.LENGTH_LONG).show();
									MyNotice n = new MyNotice(map.get("ADD_DT"), map.get("PNT_NM"), map.get("PNT_ADS"));
									noticeList.add(n);
								}
								
								// The list is stored before the "notice" broadcast so that
								// receivers can read it from AuthInfo.
								AuthInfo.getCurrentAuthInfo().setNoticeList(noticeList);
								Intent i = new Intent();
								i.setAction("notice");
								sendBroadcast(i);
								
							}
							// Shows the server's message for any non-null response, whether it
							// succeeded or not.
							Toast.makeText(getApplicationContext(),
									"" + resultmap.get("RETURNCON"), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
	
	final void setGuidePage() {
		// The one-second delay keeps the splash visible before any routing decision.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (ApplicationEx.isFirstRun()) {
					Intent intent = new Intent(SplashActivity.this,
							WelcomeActivity.class);
					startActivityForResult(intent, 0);

				} else {
					AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
					Date nowDate = new Date();
					// Milliseconds since the launch time saved in Database.
					long lastTimeInterval = nowDate.getTime() - Database
							.getLaunchTime().getTime();
					// 1000 × 60 × 5 = 300000 ms, five minutes. A last launch 4 minutes ago with a
					// non-empty token goes to the home screen; one 6 minutes ago goes to login.
					int holdTime = 1000 * 60 * 5;
					if (lastTimeInterval < holdTime && authInfo.getTOKEN_ID().length()>0) {
						// Refreshing the launch time restarts the five-minute window on every
						// quick reopen.
						Database.setLaunchTime(new Date());
						Intent intent = new Intent(SplashActivity.this,
								MainHomeFace.class);
						startActivity(intent);
						SplashActivity.this.finish();
					} else {
						// The password is cleared and saved before the login screen opens.
						authInfo.setPASS("");
						AuthInfo.updateCurrentAuthInfo(authInfo);
						Intent intent = new Intent(SplashActivity.this,
								LoginActivity.class);
						startActivity(intent);
						SplashActivity.this.finish();
					}
				}
			};
		}, 1000);
	}

	
	//当前界面返回时到登录页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result from WelcomeActivity, since neither code is checked, and moves on to
		// login.
		SplashActivity.this.finish();
		//进入登录界面
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	  @Override    
	    protected void onStop() {
	        super.onStop();
	        // Marks the app as no longer on its first run each time this screen stops.
	        this.setSaveNoFirstLoad();
	        
	    }



	public void setSaveNoFirstLoad(){
		SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);    
		SharedPreferences.Editor editor = sp.edit();    
		// false is written only while the flag is set, but commit runs in both cases.
		if(ApplicationEx.isFirstRun){  
		    editor.putBoolean("isFirstRun", false);    
		}
		editor.commit();
	}

	/**
	 * Any message sent to this handler reruns the delayed routing.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setGuidePage();
		};
	};

		

}

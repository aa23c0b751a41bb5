/*
 * Shows the phone-and-password login screen, remembers past logins on the device and sends the
 * login request. Saved logins live in the "loginremember" preferences as a JSON array of
 * {"number", "pword"} objects, with each password Base64-encoded. onCreate decodes them into map
 * and copies the keys into listkey, which backs the drop-down list under the id field. doLogin
 * checks the input and records the name and the "islastsix" flag before the network call. On
 * success, its callback fills AuthInfo, chooses the next screen and writes map back through
 * saveParams.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.base.Database;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.constant.BaseConstant;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.RememberPwd;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields map and listkey hold the same phone numbers; code that removes one must
 * remove the other to keep the drop-down in step.
 */
public class LoginActivity extends BaseActivity {
	private EditText edt_LoginId = null;
	private EditText edt_LoginPsw = null;
	private TextView tv_ForgetPsw = null;

	private TextView tv_html_url = null;
	private Button btn_Login = null;
	private Button btn_register = null;

	protected Context baseContext;
	protected AlertDialog alertDialog;
	private CheckBox cb_remember_pwd;
	private LinearLayout ly_remember_pwd, edtall;
	private TextView tv_remember_pwd;
	private ImageView spinnerdown;
	private BaseActivity thisactivity;
	private RelativeLayout relativeLayout;
	private MyAdapter myadapter;
	private Map<String, String> map;
	private ArrayList<String> listkey;
	private PopupWindow popupwindow;
	private SharedPreferences.Editor editor;
	private String name;
	private Map<String, Object> resultMap = null;
	boolean isremember = false;
	/**
	 * Holds the login id exactly as typed, untrimmed, set on each doLogin call that passes the
	 * checks.
	 */
	public static String numm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** 隐藏标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setPermission();
		// Registered so that the back key in onKeyDown can finish this activity along with the
		// others in the list.
		ActivityList.activityList.add(this);
		thisactivity = this;
		// Must run before the text and checkbox values below are set, because it attaches the
		// listeners that react to them.
		initView();
		SharedPreferences sp = getSharedPreferences("loginremember", Context.MODE_PRIVATE);
		if (sp != null) {
			String name = sp.getString("name", "");
			// The TextWatcher is already attached, so this setText runs afterTextChanged, which
			// clears RememberPwd data when this name differs from Database.getLoginUserName().
			edt_LoginId.setText(name);
			String paramst = sp.getString("params", "");
			if (!paramst.equals("")) {
				// Passwords come back decoded, so map holds plain passwords in memory.
				map = JsontoMap(paramst);
			}
		}
		// Missing or empty preferences leave map null, and later code calls map methods without
		// checks.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// Built once here; logins added to map later do not appear in the drop-down until the
		// activity is created again.
		listkey = new ArrayList<String>();
		for (String key:map.keySet()) {
			listkey.add(key);
		}
		setViewValue();
	}

	/**
	 * 将map转换成json
	 * 
	 * @param map
	 * @return
	 */
	public String mapToJson(Map<String, String> map) {
		JSONArray jsonArray = new JSONArray();
		for (String key:map.keySet()) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("number", key);
				jsonObject.put("pword", map.get(key));
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}

	/**
	 * 将json转为map
	 * 
	 * @param jsonText
	 * @return
	 */
	public Map<String, String> JsontoMap(String jsonText) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONArray array = new JSONArray(jsonText);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonobject = array.getJSONObject(i);
				String key =jsonobject.get("number")+ "";
				String value =MD5de(jsonobject.get("pword")+ "");
				map.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	public  void setPermission(){
	}
	public void dismiss(){
		alertDialog.hide();
	}
	/**
	 * Persists map under "params" in the "loginremember" preferences; apply() writes in the
	 * background.
	 */
	public void saveParams(Map<String, String> map) {
		// encode a copy so the in-memory passwords stay in plain form
		Map<String, String> encoded = new HashMap<String, String>();
		for (String key:map.keySet()) {
			String value =MD5encrypt(map.get(key));
			encoded.put(key, value);
		}
		String json = mapToJson(encoded);
		SharedPreferences sp = getSharedPreferences("loginremember", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("params", json);
		editor.apply();
	}

	/**
	 * Checking the box here fires the checkbox listener only if the state changes. The box starts
	 * unchecked, so a stored true sets isremember, while a stored false leaves isremember at its
	 * default false.
	 */
	private void setViewValue() {
		boolean flag = RememberPwd.getRemeberState();
		cb_remember_pwd.setChecked(flag);
		if (flag) {
			edt_LoginId.setText(Database.getLoginUserName());
			edt_LoginPsw.setText(map.get(Database.getLoginUserName()));
		} else {
			edt_LoginId.setText("");
			edt_LoginPsw.setText("");
		}
	}
	/**
	 * Builds a custom dialog whose title and body come from the message Bundle keys "title" and
	 * "con", and keeps it in alertDialog so dismiss() can hide it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bus = msg.getData();
			String con = bus.getString("con");
			String title =bus.getString("title");
			AlertDialog.Builder ab = new AlertDialog.Builder(LoginActivity.this.context);
			alertDialog = ab.create();
			final AlertDialog dialog = alertDialog;
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.umeng_fb_new_reply_alert_dialog);
			TextView tvtitle = (TextView)window.findViewById(R.id.tv_dialog_title);
			tvtitle.setText(title);
			TextView tvmessage = (TextView)window.findViewById(R.id.tv_dialog_message);
			tvmessage.setText(con);
			Button bu = (Button)window.findViewById(R.id.umfinish);
			bu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.hide();
				}
			});
		}
	};
	/**
	 * 界面控件初始化
	 */
	private void initView() {
		tv_html_url = (TextView) findViewById(R.id.tv_html_url);
		edt_LoginId = (EditText) findViewById(R.id.login_user_name);
		edt_LoginPsw = (EditText) findViewById(R.id.login_psw);
		tv_ForgetPsw = (TextView) findViewById(R.id.login_forget_psw);
		btn_Login = (Button) findViewById(R.id.login_submit);
		btn_register = (Button) findViewById(R.id.btn_register);
		cb_remember_pwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
		ly_remember_pwd = (LinearLayout) findViewById(R.id.ly_remember_pwd);
		tv_remember_pwd = (TextView) findViewById(R.id.tv_remember_pwd);
		spinnerdown = (ImageView)findViewById(R.id.spinnerdown);
		relativeLayout = (RelativeLayout)findViewById(R.id.relativeall);
		edtall = (LinearLayout)findViewById(R.id.edtall);

		btn_Login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		tv_ForgetPsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNext(ForgetPswActivity.class, false);
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNext(RegisterActivity.class, false);
			}
		});

		tv_html_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paras = new Bundle();
				paras.putInt("TOHTML", 1);
				goNext(HtmlProtocolActivity.class,paras,false);
			}
		});

		// The click handlers on the row and its label only toggle the box, so this listener is the
		// one place the remember state is updated.
		cb_remember_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				RememberPwd.setRemeberState(isChecked);
				isremember = isChecked;
			}
		});

		ly_remember_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_remember_pwd.setChecked(!cb_remember_pwd.isChecked());
			}
		});

		tv_remember_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_remember_pwd.setChecked(!cb_remember_pwd.isChecked());
			}
		});

		// Any touch clears the saved RememberPwd data and empties the field. Returning false lets
		// the EditText still handle the touch as usual.
		edt_LoginPsw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RememberPwd.clearAllData();
				edt_LoginPsw.setText("");
				edt_LoginPsw.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) edt_LoginPsw
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt_LoginPsw, 0);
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
				// Editing the id to anything but the last logged-in user drops the remembered
				// password and fills the field with the value from RememberPwd.getPwdReplace().
				if (!(s.toString()).equals(Database.getLoginUserName())) {
					RememberPwd.clearAllData();
					edt_LoginPsw.setText(RememberPwd.getPwdReplace());
				}
			}
		});
		spinnerdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow toggles the list: it closes and drops a showing popup, or else builds
				// a new one.
				if(popupwindow!=null&&popupwindow.isShowing()){
					spinnerdown.setImageResource(R.drawable.downto);
					popupwindow.dismiss();
					popupwindow = null;
				}else {
					setMoreID();
				}
			}
		});
	}

	/**
	 * Shows up to five rows, each as tall as the edtall row and as wide as it, below edtall. For
	 * example, 8 saved numbers with a 120 px row give a 600 px popup showing five rows that
	 * scroll. With no saved numbers the popup height is 0.
	 */
	public void setMoreID() {
		spinnerdown.setImageResource(R.drawable.upto);

		final int width = edtall.getWidth();
		final int height = edtall.getHeight();
		int[] edtallloct = new int[2];
		edtall.getLocationOnScreen(edtallloct);
		int[] location = new int[2];
		edt_LoginId.getLocationOnScreen(location);
		int locationX= location[0];
		int locationY = location[1];
		final int size;
		if(map.size()<5){
			size = map.size();
		}else {
			size = 5;
		}
		ListView idlist = new ListView(this);
		popupwindow = new PopupWindow(getApplicationContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height*(size));
		LinearLayout linear = new LinearLayout(this);
		linear.setLayoutParams(layoutParams);
		AbsListView.LayoutParams layoutParamslv = new AbsListView.LayoutParams(
				width,
				height*size);
		idlist.setLayoutParams(layoutParamslv);
		idlist.setBackgroundColor(431822);
		Drawable drawable = new ColorDrawable(Color.WHITE);
		idlist.setDivider(drawable);
		idlist.setDividerHeight(2);
		myadapter = new MyAdapter(width,height);
		idlist.setAdapter(myadapter);
		popupwindow.setWidth(width);
		popupwindow.setHeight(height*(size));
		Resources resource = getResources();
		if(Build.VERSION.SDK_INT>=22){
			resource.getDrawable(R.drawable.simple_item_full,null);
		}else {
			resource.getDrawable(R.drawable.simple_item_full);
		}
		idlist.setBackgroundResource(R.drawable.simple_item_full);
		idlist.setScrollingCacheEnabled(false);
		linear.addView(idlist);
		popupwindow.setBackgroundDrawable(null);
		popupwindow.setContentView(linear);
		// A non-focusable popup leaves focus with the activity window, which is why outside
		// touches reach dispatchTouchEvent below.
		popupwindow.setFocusable(false);
		popupwindow.showAsDropDown(edtall,0,0);
		popupwindow.setTouchable(true);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(popupwindow!=null&&popupwindow.isShowing()){
			popupwindow.dismiss();
			popupwindow  = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Closes the list on any touch outside the arrow. Without the isOnSpinner check, a tap on
		// the arrow would close the list here and its click handler would then open it again.
		if(popupwindow!=null&&popupwindow.isShowing()&&!isOnSpinner(ev)){
			spinnerdown.setImageResource(R.drawable.downto);
			popupwindow.dismiss();
			popupwindow  = null;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hit test in screen coordinates against the arrow's bounds, inclusive at the top-left and
	 * exclusive at the bottom-right.
	 */
	private boolean isOnSpinner(MotionEvent ev) {
		int[] loc = new int[2];
		spinnerdown.getLocationOnScreen(loc);
		float x = ev.getRawX();
		float y = ev.getRawY();
		return x >= loc[0] && x < loc[0] + spinnerdown.getWidth()
				&& y >= loc[1] && y < loc[1] + spinnerdown.getHeight();
	}

	/**
	 * Lists the numbers in listkey, each row sized width by height to match the popup's row
	 * height.
	 */
	class  MyAdapter extends BaseAdapter{
		int width = 0;
		int height = 0;
		MyAdapter(int width,int height){
			this.width = width;
			this.height = height;
		}
		@Override
		public int getCount() {
			return listkey.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows read their text from listkey directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return (long)position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows keep their layout params, and only the text and click handlers are set
			// again below.
			if(view ==null){
				AbsListView.LayoutParams layouttv = new AbsListView.LayoutParams(width, height);
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.simple_item_check, null);
				view.setLayoutParams(layouttv);
			}
			TextView tv = (TextView)view.findViewById(R.id.texttv);
			tv.setText(listkey.get(position));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Fills both fields from the tapped number, using the stored plain password,
					// which may be empty when it was not remembered.
					edt_LoginId.setText(""+((TextView)v).getText());
					edt_LoginPsw.setText(map.get(""+((TextView)v).getText()));
					if(popupwindow!=null&&popupwindow.isShowing()){
						spinnerdown.setImageResource(R.drawable.downto);
						popupwindow.dismiss();
						popupwindow = null;
					}
				}
			});
			ImageView iv = (ImageView)view.findViewById(R.id.delet);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the number through the row's parent, then removes it from map and
					// listkey and refreshes the list. It then rewrites the stored preferences so
					// the removal persists.
					TextView tv = (TextView)((View)v.getParent()).findViewById(R.id.texttv);
					map.remove(""+tv.getText());
					listkey.remove(""+tv.getText());
					myadapter.notifyDataSetChanged();
					saveParams(map);
				}
			});
			return view;
		}
	}
	private AuthInfo authInfo = null;

	// 执行登录的方法
	private void doLogin() {
		if (TextUtils.isEmpty(edt_LoginId.getText().toString())) {
			ApplicationEx.get().alertToast("请输入手机号");
			return;
		}
		if (TextUtils.isEmpty(edt_LoginPsw.getText().toString())) {
			ApplicationEx.get().alertToast("请输入密码");
			return;
		}
		boolean isPhone = isMobileNO(edt_LoginId.getText().toString());
		if (!isPhone) {
			ApplicationEx.get().alertToast("手机号格式不对");
			return;
		}
		// The value sent as PASS comes from RememberPwd.getPwdValue rather than the raw field
		// text.
		String md5Pwd = RememberPwd.getPwdValue(edt_LoginPsw.getText().toString());
		loadingDialog.show();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("TRDE_CODE", OAPPMCA1.M102);
			params.put("USER_NAM", edt_LoginId.getText().toString().trim());
			numm = edt_LoginId.getText().toString();
			params.put("PASS", md5Pwd);
			params.put("IMEICODE", BaseConstant.BASE_TEL_CRD_IMEI);
			name =edt_LoginId.getText().toString().trim();
			SharedPreferences sp = getSharedPreferences("loginremember", Context.MODE_PRIVATE);
			editor = sp.edit();
			editor.putString("name",name);
			// isMobileNO only passes 11-character ids, so the last six characters always exist.
			// For example, id 13812345678 with password 345678 stores true.
			editor.putBoolean("islastsix",name.substring(name.length()-6,name.length()).equals(edt_LoginPsw.getText().toString()));
			editor.commit();
			// A token from an earlier successful login in this activity is sent along with the
			// request.
			if (authInfo != null) {
				params.put("TOKEN_ID", authInfo.getTOKEN_ID());
			}
			// The name and islastsix flag have already been committed, so they are saved even when
			// there is no network.
			if(!isNetworkConnected(this)){
				ApplicationEx.get().alertToast("当前无网络连接");
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
				return;
			}else{
				InvokeHTTP.getInstance().invoke(OAPPMCA1.M102, params, new InvokeHTTP.InvokeCallback() {
					@Override
					public void execute(Object result) {
						if (loadingDialog.isShowing()) {
							loadingDialog.hide();
						}
						if (result != null) {
							resultMap = (Map<String, Object>) result;
							// Only the success code fills AuthInfo; any other code shows the
							// server's RETURNCON text.
							if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
								authInfo = AuthInfo.getCurrentAuthInfo();
								if (resultMap.containsKey("AGT_REC_CD") && resultMap.get("AGT_REC_CD") != null) {
									authInfo.setAGT_REC_CD(resultMap.get("AGT_REC_CD").toString());
								}
								if (resultMap.containsKey("MERC_ID")) {
									authInfo.setMERC_ID(resultMap.get("MERC_ID").toString());
								}
								if (resultMap.containsKey("MERC_ABBR")) {
									authInfo.setMERC_ABBR(resultMap.get("MERC_ABBR").toString());
								}
								authInfo.setTAG(resultMap.get("TAG").toString());
								authInfo.setTOKEN_ID(resultMap.get("TOKEN_ID").toString());
								authInfo.setISFIRST(resultMap.get("ISFIRST").toString());
								authInfo.setPHONENUM(name);
								if (resultMap.containsKey("REC")) {
									ArrayList<Map<String, String>> funcMaps = (ArrayList<Map<String, String>>) resultMap.get("REC");
									authInfo.setFuncList(funcMaps);
								}
								AuthInfo.updateCurrentAuthInfo(authInfo);
								Database.setLaunchTime(new Date());
								Database.setLoginUserName(edt_LoginId.getText().toString());
								// Same last-six test as islastsix: such a password opens
								// ChangePass, and any other password goes to MainHomeFace.
								if(name.substring(name.length()-6,name.length()).equals(edt_LoginPsw.getText().toString())){
									Intent intent = new Intent(thisactivity,ChangePass.class);
									startActivity(intent);
								}else{
									goNext(MainHomeFace.class, true);
								}
								// The number is always added to the saved list; its password is
								// kept only when remember is on, and otherwise stored as empty.
								if(isremember){
									map.put(name,""+edt_LoginPsw.getText());
								}else{
									map.put(name,"");
								}
								saveParams(map);
							} else {
								ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
							}

						} else {
							ApplicationEx.get().alertToast("请检查当前网络");
							try {
								Thread.sleep(1);
								ApplicationEx.get().alertToast("请求不到后台数据");
							} catch (InterruptedException e) {
								ApplicationEx.get().alertToast("请求不到后台数据");
								return;
							}
						}
					}
				});
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns false for a null context or when there is no active network.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	/**
	 * Returns the Base64 text of the UTF-8 bytes, for example "abc" becomes "YWJj" followed by a
	 * line break, since DEFAULT adds one.
	 */
	public String MD5encrypt(String pw) {
		String toencode = null;
		try {
			toencode = Base64.encodeToString(pw.getBytes("UTF-8"),Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return toencode;
	}
	/**
	 * Inverse of MD5encrypt; returns null when the input is not valid Base64.
	 */
	public String MD5de(String pw){
		String todecode = null;
		byte[] basebyte = new byte[0];
		try {
			basebyte = Base64.decode(pw.getBytes(), Base64.DEFAULT);
			todecode = new String(basebyte,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		return  todecode;
	}
	/**
	 * Whatever the request or result, returning here leads on to MainHomeFace.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		goNext(MainHomeFace.class, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * matches() must cover the whole id, so only 11 digits starting with 13, 14, 15, 17 or 18
	 * pass. For example, 13812345678 passes, while 16012345678 and 1381234567 fail.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^(13[0-9]{9})|(17[0-9]{9})|(14[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes every registered activity and then falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int i = 0; i < ActivityList.activityList.size(); i++) {
				if (null != ActivityList.activityList.get(i)) {
					ActivityList.activityList.get(i).finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

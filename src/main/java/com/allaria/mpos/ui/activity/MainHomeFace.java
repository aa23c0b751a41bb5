/*
 * Runs the home screen shown after login. Three bottom tabs swap fragments into one container, a
 * popup panel shares a download message to one chosen service, and startItem maps an integer
 * position to a feature screen after merchant-ID and permission checks. onCreate builds the tab
 * and share lists, then fires asynchronous server calls for the version check, the account and fee
 * list, merchant info and advert images. Their callbacks write into the shared AuthInfo and
 * BusinessStore singletons and reach the UI through the startFlash handler and CheckStand's
 * handler. Location is read on GetState threads and stored as a "lat|lon" string.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.allaria.mpos.base.Database;
import com.allaria.mpos.base.Global;
import com.allaria.mpos.base.ParamsBody;
import com.allaria.mpos.business.BusinessInputPersonInfo;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.constant.APIConstant;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.NewLandInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.http.MyOwnHttp;
import com.allaria.mpos.service.UpdateApkService;
import com.allaria.mpos.ui.dialog.AboutUsDialog;
import com.allaria.mpos.ui.dialog.ExitDialog;
import com.allaria.mpos.ui.dialog.GPSDialog;
import com.allaria.mpos.ui.dialog.LoadingDialog;
import com.allaria.mpos.utils.AipSharedPreferences;
import com.allaria.mpos.utils.HttpUtils;
import com.allaria.mpos.utils.LogUtil;
import com.cybelor.welnovio.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Implements View.OnClickListener so the tabs, the header buttons and every share-panel button all
 * route into one onClick, which dispatches on the view id.
 */
public class MainHomeFace extends com.allaria.mpos.base.BaseActivity implements View.OnClickListener {

	public static final int FLAG_REQ_GATHER_CANCEL = 55;
	public static final int FLAG_RSP_JUST_RETURN = 55;
	public static String mew;
	public static String old;

	private AuthInfo ai;
	private Date date;
	private long aftertime;
	private long beftime;
	private LoadingDialog loadingDialog;
	private String mUsrId;
	private String mTokenId;
	private String mLoginPsw;
	private PopupWindow popw;
	private AlertDialog alertDialog;
	private ImageButton ib;
	private FragmentManager fm2;
	Fragment fg;
	private ImageButton share;
	private ImageButton callphone;
	private LinearLayout line01;
	private LinearLayout line03;
	private LinearLayout viewall;
	private IWXAPI wxApi;
	private LinearLayout mImage_mposup;
	private LinearLayout mImageView7_more;
	private LinearLayout mImage_updata;
	private LinearLayout mImage_genhuan;
	private LinearLayout mImage_help;
	private LinearLayout mImage_safe;
	private LinearLayout mImage_exit;
	private AlertDialog.Builder builder;
	private LocationManager alm;
	private String urixzr;
	private SsoHandler sso;
	/**
	 * Parallel lists indexed by bottom-tab position (0 = line01, 1 = line03, 2 = line04), holding
	 * the normal icon, the selected icon, the label and the icon view; changeBitmap relies on all
	 * four using the same order.
	 */
	List<Integer> bottombitmap;
	List<Integer> bottombitmapfull;
	List<TextView> bottombuttontv;
	List<ImageView> bottomall;
	TextView tvtop;
	BusinessStore store;

	private com.allaria.mpos.data.entity.AuthInfo authInfo;
	private Tencent ten = null;
	private EditText et = null;

	// 经度
	private double longitude = 0.0;
	// 纬度
	private double latitude = 0.0;
	/**
	 * Holds "latitude|longitude" as written by setLocation, which also copies it into AuthInfo.
	 */
	private String locations; // 保存位置信息的
	private Location location; // 位置
	/**
	 * Always prints six decimals, so 22.5 becomes "22.500000"; the "#" integer part prints nothing
	 * for values below one, so 0.5 becomes ".500000".
	 */
	private DecimalFormat df = new DecimalFormat("#.000000");
	/**
	 * Parallel lists indexed by share target 0..4: the icon view, the selected drawable and the
	 * unselected drawable. The index must match the whichcheck values set in onClick.
	 */
	List<ImageView> sharearrayivlist;
	List<Integer> sharebitmapon;
	List<Integer> sharebitmapoff;
	/**
	 * Text typed into the share panel, captured when the send button is pressed and prefixed to
	 * every service's message.
	 */
	String whatsay = "";
	/**
	 * Selected share target, 0..4, or -1 while nothing is chosen; onClick sets it and
	 * shareSomeWhere switches on it.
	 */
	int whichcheck = -1;
	private ArrayList<Map<String, String>> resultbitall;

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, and
	 * callbacks post here for the UI steps. Message 1 opens FlashpayCouldW and hides the loading
	 * dialog, message 2 opens a web page, and message 3 does nothing.
	 */
	Handler startFlash = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startActivity(new Intent(mh, FlashpayCouldW.class));
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
			}
			// Message 2 comes from getUrl; its Bundle carries the page address under "xzr", which
			// is forwarded unchanged to NoticeWebView.
			if (msg.what == 2) {
				String uri = msg.getData().getString("xzr");
				Intent intentxzr = new Intent(getApplicationContext(),
						NoticeWebView.class);
				intentxzr.putExtra("xzr", uri);
				startActivity(intentxzr);
			}
			// getAccout sends message 3 when its latest call passed true; no action is taken for
			// it.
			if (msg.what == 3) {
			}
		}

	};
	/**
	 * Written by getAccout and read later inside its response callback, so the callback sees the
	 * flag of the most recent call, not of the call that made the request.
	 */
	boolean isfirstface;

	/**
	 * Latest created instance, set in onCreate; callbacks and dialogs use it as their Context and
	 * loginOut finishes it.
	 */
	public static MainHomeFace mh;
	/**
	 * While true, showUpdateDialog stays silent when no newer version exists; startItem position
	 * 21 clears it so a manual check reports "already latest" once.
	 */
	private boolean ismainface;

	public class Rate {
		String money;
		String state;
	}

	private PopupWindow window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 不显示标题
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above runs before setContentView, as Android requires for window
		// features.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainline);
		// Registers this activity in the shared ActivityList.
		ActivityList.activityList.add(this);
		store = BusinessStore.getCurrentInstance();
		ismainface = true;
		sharearrayivlist = new ArrayList<ImageView>();
		sharebitmapon = new ArrayList<Integer>();
		sharebitmapoff = new ArrayList<Integer>();
		ten = Tencent.createInstance("YOUR_QQ_APP_ID",
				MainHomeFace.this);
		// mh must be set before wifIP and the asynchronous calls below, because their callbacks
		// and later dialogs use it as the Context.
		mh = MainHomeFace.this;
		wifIP();
		viewall = (LinearLayout) findViewById(R.id.contentmainview);
		// The share panel is inflated detached; its views are looked up here, and popw hosts the
		// view later.
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.sharetosome, null);
		et = (EditText) v.findViewById(R.id.sharesay);
		// Call order fixes the index of each icon in sharearrayivlist: 0 QQ, 1 WeChat, 2 Weibo, 3
		// Qzone, 4 WeChat moments. The send button passes -1 and adds no icon.
		setButtomClick(v, R.id.qqshare, R.id.shareivqq);
		setButtomClick(v, R.id.weixinshare, R.id.shareivweixin);
		setButtomClick(v, R.id.weiboshare, R.id.shareivweibo);
		setButtomClick(v, R.id.zoneshare, R.id.shareivzone);
		setButtomClick(v, R.id.friendshare, R.id.shareivfriend);
		setButtomClick(v, R.id.sharecheck, -1);
		// Both drawable lists below follow the same 0..4 order as the icon views registered above.
		sharebitmapoff.add(R.drawable.qqshareoff);
		sharebitmapoff.add(R.drawable.weixinshareoff);
		sharebitmapoff.add(R.drawable.xinlangshareoff);
		sharebitmapoff.add(R.drawable.zoneshareoff);
		sharebitmapoff.add(R.drawable.friendshareoff);
		sharebitmapon.add(R.drawable.qqshareon);
		sharebitmapon.add(R.drawable.weixinshareon);
		sharebitmapon.add(R.drawable.xinlangshareon);
		sharebitmapon.add(R.drawable.zoneshareon);
		sharebitmapon.add(R.drawable.friendshareon);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it; focusable lets the EditText inside take keyboard input.
		popw = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popw.setBackgroundDrawable(new BitmapDrawable());
		popw.setOutsideTouchable(true);
		popw.setFocusable(true);
		popw.setAnimationStyle(R.style.shareshow);
		popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		bottombitmap = new ArrayList<Integer>();
		bottombitmapfull = new ArrayList<Integer>();
		bottombuttontv = new ArrayList<TextView>();

		tvtop = (TextView) findViewById(R.id.tvtop);

		// Unselected icons first, then selected ones, each in tab order 0..2 to match bottomall
		// and bottombuttontv.
		bottombitmap.add(R.drawable.line01_2x);
		bottombitmap.add(R.drawable.line03_2x);
		bottombitmap.add(R.drawable.line04_2x);
		bottombitmapfull.add(R.drawable.full01_2x);
		bottombitmapfull.add(R.drawable.full03_2x);
		bottombitmapfull.add(R.drawable.full04_2x);

		line01 = (LinearLayout) findViewById(R.id.line01);
		line03 = (LinearLayout) findViewById(R.id.line03);
		LinearLayout line04 = (LinearLayout) findViewById(R.id.line04);

		// 绑定底部按钮的文字
		bottombuttontv.add((TextView) line01.findViewById(R.id.bottomtv01));
		bottombuttontv.add((TextView) line03.findViewById(R.id.bottomtv03));
		bottombuttontv.add((TextView) line04.findViewById(R.id.bottomtv04));

		// 绑定底部的图标
		bottomall = new ArrayList<ImageView>();
		bottomall.add((ImageView) line01.findViewById(R.id.bottomiv01));
		bottomall.add((ImageView) line03.findViewById(R.id.bottomiv03));
		bottomall.add((ImageView) line04.findViewById(R.id.bottomiv04));
		// All three tabs share onClick, which tells them apart by view id.
		line01.setOnClickListener(this);
		line03.setOnClickListener(this);
		line04.setOnClickListener(this);

		callphone = (ImageButton) findViewById(R.id.callphonew);
		callphone.setOnClickListener(this);
		ib = (ImageButton) findViewById(R.id.flash);
		ib.setOnClickListener(this);

		share = (ImageButton) findViewById(R.id.sharew);
		share.setOnClickListener(this);

		// 极光推送
		Log.d("ma", com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().getPHONENUM() + "///p");
		// Registers the push alias as the account's phone number with no tags.
		JPushInterface.setAliasAndTags(this.getApplicationContext(), com.allaria.mpos.data.entity.AuthInfo
				.getCurrentAuthInfo().getPHONENUM(), null);

		// initParas creates the loading dialog that several response callbacks touch, and initData
		// sets VER_NO_VALUE and mTokenId that getApkVersion sends, so both run before the requests
		// below.
		initParas();
		initData();
		com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().setFlashPayIs(false);
		// Showing the first tab captures CheckStand's handler in checkStandHandler before
		// getAccout's callback sends it message 1024.
		line01.performClick();

		getApkVersion();// 检查更新APP
		getAccout(true);// 获取账户余额商户状态
		updateMsg(true);

		// alm must exist before startItem, because getGPS and the GPS checks there read it.
		alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		getMap();// 获取广告页面图片地址。

		repeat2();

		Intent	intent20161212s = getIntent();
		// A launching intent may carry an "error" extra, which is logged and shown as a toast.
		if (intent20161212s.getStringExtra("error") != null) {
			//进行错误的显示
			Log.i("异常报错类型--》" ,"onCreate: "+ intent20161212s.getStringExtra("error"));
			Toast.makeText(this, intent20161212s.getStringExtra("error"), Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * Handler of the current CheckStand fragment, captured when the first tab is shown; getAccout
	 * sends it 1024 after a successful account query.
	 */
	private Handler checkStandHandler;

	/**
	 * 获取账户状态信息和商户状态信息
	 */
	public void getAccout(final boolean isline01) {
		// Sends an M112 request with DAT_TYP "0".
		isfirstface = isline01;
		Map<String, String> params = new HashMap<>();
		params.put("MERC_ID", com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("TOKEN_ID", com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", OAPPMCA1.M112);
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M112, params,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (result != null) {
							Map<String, Object> resultmap = (Map<String, Object>) result;
							// On success the balance, the state and the fee list go to
							// BusinessStore, and CheckStand's handler receives 1024 whether or not
							// FEELIST was present.
							if (HttpCode.MCA00000.equals(resultmap.get(HttpCode.RETURNCODE))) {

								Object rel = resultmap.get("FEELIST");
								// Balance and state are stored only when FEELIST is present and
								// non-empty. Each fee entry adds its FEE_NM, FEE_RAT and
								// MAX_FEE_AMT as strings, so a missing value becomes the text
								// "null".
								if (rel != null && !rel.equals("")) {
									store.setMoney("" + resultmap.get("ACCOUNTBALANCE"));
									store.setstate("" + resultmap.get("STLTYP"));
									ArrayList<Map<String, Object>> al = (ArrayList<Map<String, Object>>) resultmap.get("FEELIST");
									for (int i = 0; i < al.size(); i++) {
										Map<String, Object> map = al.get(i);
										BusinessStore
												.getCurrentInstance()
												.addRate(
														"" + map.get("FEE_NM"),
														"" + map.get("FEE_RAT"),
														"" + map.get("MAX_FEE_AMT"));
									}
								}
								//重新绘制底部消费颜色
								checkStandHandler.sendEmptyMessage(1024);
								// Sends no-op message 3 only when the latest getAccout call passed
								// true.
								if (isfirstface) {
									startFlash.sendEmptyMessage(3);
								}
							}
						}
					}
				});

	}

	/**
	 * 绑定分享面板按钮的点击事件
	 */
	public void setButtomClick(View v, int i, int rid) {
		// The send button is a plain Button with no icon. Every other id names a LinearLayout
		// whose child icon rid is appended to sharearrayivlist, so the call order sets each icon's
		// index.
		if (R.id.sharecheck == i) {
			Button ll = (Button) v.findViewById(i);
			ll.setOnClickListener(this);
		} else {
			LinearLayout ll = (LinearLayout) v.findViewById(i);
			ll.setOnClickListener(this);
			ImageView iv = (ImageView) ll.findViewById(rid);
			sharearrayivlist.add(iv);
		}

	}

	private void initParas() {
		// Extras from the launching intent become the paras bundle that startItem reuses for every
		// feature. An empty Bundle is used when there are none, so putString never meets null.
		// Keys persist across choices; for example, ISVIPGET stays set after position 36 until
		// position 10 overwrites it.
		paras = getIntent().getExtras();
		if (paras == null) {
			paras = new Bundle();
		}
		// Created once here and shared by the response callbacks, getUrl and onBackPressed.
		loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);
	}

	/**
	 * Filled by initData from the package versionName with dots removed and sent prefixed with
	 * "A"; for example, "2.3.1" gives "231", sent as "A231".
	 */
	private static String VER_NO_VALUE = "";
	private static final String VER_NO_NAME = "A";

	private void initData() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// An empty versionName is replaced with "900" before the dots are stripped. Any
			// failure leaves the previous static value in place.
			VER_NO_VALUE = packageInfo.versionName;
			if (TextUtils.isEmpty(VER_NO_VALUE)) {
				VER_NO_VALUE = "900";
			}
			VER_NO_VALUE = VER_NO_VALUE.replace(".", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cached AuthInfo is what getUrl and loginOut read and write.
		authInfo = com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo();
		mTokenId = authInfo.getTOKEN_ID();
	}

	@Override
	public void onClick(View view) {
		// onClick handles three groups of ids: header buttons, bottom tabs and share-panel
		// buttons.
		FragmentManager fm = getFragmentManager();
		switch (view.getId()) {
		// The refresh button re-queries merchant info, which re-shows the first tab, and the
		// account data.
		case R.id.flash:
			updateMsg(true);
			getAccout(true);
			break;
		case R.id.sharew:
			// The share button toggles the popup, anchoring it to the bottom of the main content
			// view.
			if (popw.isShowing()) {
				popw.dismiss();
			} else {
				popw.showAtLocation(viewall, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.callphonew:
			Intent iphone = new Intent(this, AboutUsDialog.class);
			iphone.putExtra("type", 1);
			startActivity(iphone);
			break;
		case R.id.line01:
			// Reuses the fragment already tagged "line01" if the manager still holds it, and
			// creates a new one only otherwise.
			fg = fm.findFragmentByTag("line01");
			if (fg == null) {
				fg = new CheckStand();
			}

			// The cast assumes the "line01" tag always holds a CheckStand. Re-reading myHandler on
			// every tap keeps checkStandHandler pointing at the fragment actually shown.
			checkStandHandler = ((CheckStand) fg).myHandler;
			fm.beginTransaction()
					.replace(R.id.fra, fg, "line01").commit();
			changeBitmap(0);
			share.setVisibility(View.VISIBLE);
			callphone.setVisibility(View.VISIBLE);
			tvtop.setText("易收银");

			break;
		case R.id.line03:
			fg = fm.findFragmentByTag("line03");
			if (fg == null) {
				fg = new OwnInterface();
			}

			fm.beginTransaction()
					.replace(R.id.fra, fg, "line03").commit();
			changeBitmap(1);
			tvtop.setText("用户中心");
			ib.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			callphone.setVisibility(View.VISIBLE);
			break;
		case R.id.line04:
			fg = fm.findFragmentByTag("line04");
			if (fg == null) {
				fg = new MoreSelect();
			}
			fm.beginTransaction()
					.replace(R.id.fra, fg, "line04").commit();
			changeBitmap(2);
			tvtop.setText("服务");
			ib.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			callphone.setVisibility(View.VISIBLE);
			ib.setVisibility(View.GONE);

			break;
		case R.id.qqshare:
			// Each share button records its index and highlights its icon; nothing is sent until
			// the send button is pressed.
			whichcheck = 0;
			shareImageChange(whichcheck);
			break;
		case R.id.weixinshare:
			whichcheck = 1;
			shareImageChange(whichcheck);
			break;
		case R.id.weiboshare:
			whichcheck = 2;
			shareImageChange(whichcheck);
			break;
		case R.id.zoneshare:
			whichcheck = 3;
			shareImageChange(whichcheck);
			break;
		case R.id.friendshare:
			whichcheck = 4;
			shareImageChange(whichcheck);
			break;
		case R.id.sharecheck:
			// Concatenating with "" turns the EditText's Editable into a String; empty input gives
			// "".
			whatsay = "" + et.getText();
			shareSomeWhere();
			break;
		default:
			break;

		}

	}

	/**
	 * 图片改变
	 * 
	 * @param which
	 */
	public void shareImageChange(int which) {
		// Only index which gets its selected drawable and every other icon gets its unselected
		// one, so which = -1 turns all icons off.
		for (int i = 0; i < sharearrayivlist.size(); i++) {
			ImageView iv = sharearrayivlist.get(i);
			if (i == which) {
				iv.setImageResource(sharebitmapon.get(i));
			} else {
				iv.setImageResource(sharebitmapoff.get(i));
			}
		}

	}

	/**
	 * 分享到被选中的应用
	 */
	public void shareSomeWhere() {
		// Each case builds a text message from whatsay plus the download link. Cases 0 and 3 go
		// through the Tencent instance from onCreate, 1 and 4 through a freshly registered WeChat
		// API, and 2 through the Weibo share API.
		switch (whichcheck) {
		case -1:
			Toast.makeText(getApplicationContext(), "你还没选想分享的地方",
					Toast.LENGTH_SHORT).show();
			break;
		case 0:
			// QQ share bundle: req_type, title, summary, link, back-label and cflag, passed with a
			// listener whose callbacks do nothing.
			Bundle buqq = new Bundle();
			buqq.putInt("req_type", 1);
			buqq.putString("title", "分享一款值得信赖的app");
			buqq.putString("summary", whatsay + "易收银app下载链接");
			buqq.putString("targetUrl",
					"https://www.payapp.example/share.html");
			buqq.putString("appName", "返回到易收银");
			buqq.putInt("cflag", 0x02);
			ten.shareToQQ(mh, buqq, new IUiListener() {

				@Override
				public void onError(UiError arg0) {
				}

				@Override
				public void onComplete(Object arg0) {
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		case 1:
			// Scene WXSceneSession sends the text to a chat, whereas case 4 uses WXSceneTimeline
			// for moments.
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");
			WXTextObject wto = new WXTextObject();
			wto.text = whatsay + "易收银app下载链接：https://www.payapp.example/share.html";
			WXMediaMessage wxmm = new WXMediaMessage();
			wxmm.mediaObject = wto;
			wxmm.description = "易收银";
			SendMessageToWX.Req smtreq = new SendMessageToWX.Req();
			// The transaction tag is made distinct per request by appending the current time in
			// milliseconds.
			smtreq.transaction = "text" + System.currentTimeMillis();
			smtreq.message = wxmm;
			smtreq.scene = SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(smtreq);
			break;
		case 2:

			ai = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"app.payapp.example", "follow_app_official_microblog");
			sso = new SsoHandler(this, ai);
			// Registers the Weibo share API, hands it the launching intent with a listener that
			// ignores responses, then sends one text-only multi-message.
			IWeiboShareAPI iwb = WeiboShareSDK.createWeiboAPI(getApplicationContext(),
					"YOUR_WEIBO_APP_KEY");
			iwb.registerApp();
			iwb.handleWeiboResponse(getIntent(), new IWeiboHandler.Response() {

				@Override
				public void onResponse(BaseResponse arg0) {
				}
			});
			WeiboMultiMessage wmm = new WeiboMultiMessage();
			TextObject to = new TextObject();
			to.text = whatsay + "易收银app下载链接：https://www.payapp.example/share.html";
			wmm.textObject = to;
			SendMultiMessageToWeiboRequest sendme = new SendMultiMessageToWeiboRequest();
			sendme.transaction = String.valueOf(System.currentTimeMillis());
			sendme.multiMessage = wmm;
			iwb.sendRequest(this, sendme);
			break;
		case 3:

			// The Qzone share carries an empty imageUrl list alongside the same title, summary and
			// link.
			Bundle bu = new Bundle();
			bu.putInt("req_type", 1);
			bu.putString("title", "分享一款值得信赖的app");
			bu.putString("summary", whatsay + "易收银app下载链接心");
			bu.putString("targetUrl",
					"https://www.payapp.example/share.html");
			bu.putStringArrayList("imageUrl",
					new ArrayList<String>());
			bu.putString("appName", "返回到易收银");
			ten.shareToQzone(this, bu, new IUiListener() {

				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(Object arg0) {
				}

				@Override
				public void onError(UiError arg0) {
				}
			});
			break;
		case 4:
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");
			WXTextObject wtofriend = new WXTextObject();
			wtofriend.text = whatsay + "易收银app下载链接：https://www.payapp.example/share.html";
			WXMediaMessage wxmmfriend = new WXMediaMessage();
			wxmmfriend.mediaObject = wtofriend;
			wxmmfriend.description = "易收银";
			SendMessageToWX.Req smtreqfriend = new SendMessageToWX.Req();
			smtreqfriend.transaction = "text" + System.currentTimeMillis();
			smtreqfriend.message = wxmmfriend;
			smtreqfriend.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(smtreqfriend);
			break;

		default:
			break;
		}

	}

	public void changeBitmap(int i) {
		// The selected tab shows its full icon with text colour 0xff009fe7, an opaque ARGB value;
		// the others show their normal icon with black text. For i = 1, index 1 is highlighted and
		// indexes 0 and 2 are reset.
		for (int i1 = 0; i1 < bottomall.size(); i1++) {
			if (i1 == i) {
				bottomall.get(i1).setImageResource(bottombitmapfull.get(i));
				bottombuttontv.get(i1).setTextColor(0xff009fe7);
			} else {
				bottomall.get(i1).setImageResource(bottombitmap.get(i1));
				bottombuttontv.get(i1).setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * 根据条目位置打开对应功能
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 */
	public void startItem(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		com.allaria.mpos.data.entity.AuthInfo currentAuthInfo = com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo();
		// Starts another asynchronous M112 check; its result does not gate the choice handled
		// below.
		repeat();
		// state is false for positions 3, 4, 5, 12, 20, 21 and 24, which open without a merchant
		// ID. For example, position 6 with an empty MERC_ID shows the "open a merchant first"
		// dialog and returns, while position 3 continues.
		boolean state = (arg2 != 3 && arg2 != 4 && arg2 != 5 && arg2 != 12
				&& arg2 != 20 && arg2 != 21 && arg2 != 24);
		/**
		 * 未开通商户时提示开通。
		 */
		if (state && TextUtils.isEmpty(currentAuthInfo.getMERC_ID())) {
			// The dialog is shown before its window content is replaced, because setContentView on
			// an AlertDialog's window takes effect only after show().
			builder = new AlertDialog.Builder(this);
			alertDialog = builder.create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_gps);
			TextView textView = (TextView) window.findViewById(R.id.title);
			textView.setText("       温馨提示       ");
			TextView textView1 = (TextView) window.findViewById(R.id.tv_content);
			textView1.setText("请先开通商户");
			TextView button = (TextView) window.findViewById(R.id.confirm);
			button.setText("确定");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.hide();
					alertDialog.dismiss();
				}
			});
			return;
		}
		// A position with no case, such as 40, does nothing.
		switch (arg2) {
		case 0: // 查询余额
			// checkMERC_IDIsNull returns true when a merchant ID is present; only then is the
			// permission state checked.
			if (checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(currentAuthInfo.getState2010090(),
						null, "2010090")) {
					paras.putString("KEY", "BALANCE");
					goNext(PluginMainActivity.class, paras, false);
				}
			} else {
				// With a null msgType, showToast displays nothing.
				showToast(null, null);
			}

			break;
		case 1: // 消费
			Log.d("posfile", "F46//");
			// getGPS only prompts and does not wait, so the step continues only if GPS is already
			// on. GetState then runs setLocation on its own thread while the plugin screen starts.
			getGPS();
			if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (checkMERC_IDIsNull()) {
					if (checkFunctionIsOpen(currentAuthInfo.getState2010020(),
							null, "2010020")) {
						new GetState().start();
						paras.putString("KEY", "GATHER");
						goNext(PluginMainActivity.class, paras, false);
					}
				} else {
					showToast(null, null);
				}
			}
			break;
		case 3: // 修改密码
			goNext(ModifyPswActivity.class, false);
			break;
		case 4: { // 商户开户
			// Opening an account requires no merchant ID yet and the M142 state to pass; request
			// code 172 is matched in onActivityResult. With a merchant ID present,
			// RegisterActivity opens instead.
			if (!checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(currentAuthInfo.getStateM142(), "3",
						"M142")) {
					Intent intent1 = new Intent(this, BusinessInputPersonInfo.class);
					intent1.putExtra("REG", com.allaria.mpos.data.entity.AuthInfo
							.getCurrentAuthInfo().getPHONENUM());
					startActivityForResult(intent1, 172);
				}
			} else {
				Intent intentreg = new Intent(this, RegisterActivity.class);
				startActivity(intentreg);
			}
			break;
		}
		case 5: // 帮助中心
			goNext(HelpCenterActivity.class, paras, false);
			break;
		case 32: // 消费
			if (checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(currentAuthInfo.getState2010020(),
						null, "2010020")) {
					paras.putString("KEY", "GATHER");
					goNext(NewLandPlugin.class, paras, false);
				}
			} else {
				showToast(null, null);
			}

			break;
		case 6: // 交易查询
			if (checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(currentAuthInfo.getStateM119(), null,
						"M119")) {
					paras.putString("KEY", "HOME_TRADE");
					goNext(CommonActivity.class, paras, false);
				}
			} else {
				showToast(null, null);
			}

			break;
		// Position 31 needs a merchant ID but checks no function state, unlike position 29, which
		// opens the same screen.
		case 31: // 充值
			if (checkMERC_IDIsNull()) {
				paras.putString("KEY", "MERCHANT_RECHARGE");
				goNext(CommonActivity.class, paras, false);
			} else {
				showToast(null, null);
			}

			break;

		case 7: // 结算查询
			if (checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(currentAuthInfo.getStateM116(), null,
						"M116")) {
					paras.putString("KEY", "HOME_SETTLE");
					goNext(CommonActivity.class, paras, false);
				}
			} else {
				showToast(null, null);
			}

			break;
		case 8: // 账户信息
			if (checkMERC_IDIsNull()) {
				paras.putString("KEY", "HOME_ACC");
				goNext(CommonActivity.class, paras, false);
			} else {
				showToast(null, null);
			}

			break;
		case 9: // 更多
			paras.putString("KEY", "HOME_MORE");
			goNext(CommonActivity.class, paras, false);
			break;
		case 10: // 提现
			if (checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(currentAuthInfo.getStateM146(), null,
						"M146")) {
					paras.putString("KEY", "HOME_WITHDRAW");
					paras.putBoolean("ISVIPGET", false);
					goNext(CommonActivity.class, paras, false);
				}
			} else {
				showToast(null, null);
			}

			break;

		case 2: // 消息列表
			Intent itsms = new Intent(this, MessageListActivity.class);
			startActivity(itsms);
			break;

		case 11:
			updateConDevice(); // 清除设备记录

			break;

		case 12: // 公告
			Intent intentno = new Intent(this, Notice.class);
			startActivity(intentno);
			break;
		case 27: // 微信支付
			Intent intentwxPay = new Intent(this, WXPrintMoney.class);
			startActivity(intentwxPay);
			break;
		case 13:
		case 14:
		// Positions 13 to 15 only show a "not yet available" info dialog.
		case 15:
			alertAlertDialog(this, "提示", "尚未开通，敬请期待",
					android.R.drawable.ic_dialog_info, null);
			break;
		case 16: // 修改商户信息
			if (checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo()
						.getstateM151(), null, "M151")) {
					Intent intent2 = new Intent(this, MerchantChange.class);
					startActivity(intent2);
				}
			} else {
				showToast(null, null);
			}

			break;

		case 17: // 信息展示
			Intent intentdetials = new Intent(this, Merc_Detial.class);
			startActivity(intentdetials);
			break;

		case 18: // 银行卡管理
			// Without a merchant ID, positions 18 and 33 do nothing rather than showing a message.
			if (checkMERC_IDIsNull()) {
				Intent intentbank = new Intent(this, BankCardListActivity.class);
				startActivity(intentbank);
			}

			break;

		case 19:
			// The firmware update reuses paras with KEY set and request code 2.
			Intent intentmpos = new Intent(this, PluginMainActivity.class);
			paras.putString("KEY", "FIRMWARE_UPDATE");
			intentmpos.putExtras(paras);
			startActivityForResult(intentmpos, 2);

			break;

		case 20: // 退出

			// ExitDialog uses request code 0; onActivityResult logs out on result code 1
			// regardless of the request code.
			Intent intent3 = new Intent(this, ExitDialog.class);
			startActivityForResult(intent3, 0);
			break;

		case 21:
			// 版本号
			ismainface = false;
			getApkVersion();
			break;
		case 39:
			Intent intentzfb = new Intent(this, ZFBPrintMoney.class);
			startActivity(intentzfb);
			break;

		case 22:
			// 得到经纬度
			getGPS();
			// Same GPS gate as position 1, with the fetch thread kept in obnext before
			// FlashpayCouldW opens.
			if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (checkMERC_IDIsNull()) {
					if (checkFunctionIsOpen(currentAuthInfo.getstate2013010(),
							null, "state2013010")) {
						obnext = new GetState();
						obnext.start();
						startActivity(new Intent(mh,
								FlashpayCouldW.class));
					}
				} else {
					showToast(null, null);
				}

			}
			break;

		case 33: // 物流地址
			if (checkMERC_IDIsNull()) {
				Intent intent2 = new Intent(this, SendAddress.class);
				intent2.putExtra("ADD_STYLE", "CHECK_ADD");
				startActivity(intent2);
			}

			break;
		case 37: // 输入办卡账户
			Intent intentnotcardsnum = new Intent(this,
					NotCardNUMActivity.class);
			startActivity(intentnotcardsnum);

			break;
		case 38: // 信用卡办理
			Intent intentcredict = new Intent(this,
					WebActivity.class);
			intentcredict.putExtra("xzr",
					"http://bank.example/application/cardapp/twobar/EmployeeShare/view?id=SHARE_ID");
			intentcredict.putExtra("title", "信用卡办理");
			startActivity(intentcredict);
			break;
		case 23:
			Intent intentxzr = new Intent(getApplicationContext(),
					NoticeWebView.class);
			intentxzr
					.putExtra("xzr",
							"http://203.0.113.8/dselling/weixinController.do?index");
			startActivity(intentxzr);
			break;
		case 24: { // 安全协议
			Intent intent2 = new Intent(this, ProductSafe.class);
			startActivity(intent2);
			break;
		}

		case 26:// 扫描二维码

			getGPS();
			if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (checkMERC_IDIsNull()) {
					// The QR scan requires GPS and a merchant ID but no function state.
					obnext = new GetState();
					obnext.start();
					Intent intent2 = new Intent(this, CaptureActivity.class);
					startActivity(intent2);
				} else {
					showToast(null, null);
				}
			}

			break;
		case 25:
			// "5" maps to the fixed "function not opened" dialog in showToast.
			showToast("5", null);
			break;

		case 35: // 查看SN
			Intent intentsn = new Intent(this, ShowSN.class);
			startActivity(intentsn);
			break;
		case 29: // 商户充值
			if (checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(currentAuthInfo.getStateM119(), null,
						"M119")) {
					paras.putString("KEY", "MERCHANT_RECHARGE");
					goNext(CommonActivity.class, paras, false);
				}
			} else {
				showToast(null, null);
			}

			break;
		case 30:
			showsafe();

			break;

		case 36: // 会员提现
			if (checkMERC_IDIsNull()) {
				if (checkFunctionIsOpen(currentAuthInfo.getstateM158(), null,
						"M158")) {
					paras.putString("KEY", "HOME_WITHDRAW");
					// Shares the withdraw screen with position 10, with ISVIPGET set to true
					// instead of false.
					paras.putBoolean("ISVIPGET", true);
					goNext(CommonActivity.class, paras, false);

				}
			} else {
				showToast(null, null);
			}

			break;

		case 28://云闪付
			if(checkMERC_IDIsNull()){
				Intent flashIntent = new Intent(this,FlashpayCouldW.class);
				// Cloud payment opens FlashpayCouldW with the extra "auth" set to true.
				flashIntent.putExtra("auth", true);
				startActivity(flashIntent);
			} else {
				showToast(null, null);
			}
			break;

		case 34: // 怎样成为VIP
			Intent intenthowvip = new Intent(this, HowVIP.class);
			startActivity(intenthowvip);
			break;
		}
	}

	public void showsafe() {

		AlertDialog.Builder alb = new AlertDialog.Builder(this);
		alb.setMessage("是否将易收银信息授权于汇联通");
		// The positive slot carries the cancel label and does nothing; the negative slot carries
		// the authorise label and triggers getUrl.
		alb.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int which) {
			}
		});
		alb.setNegativeButton("授权", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int which) {
				getUrl();
			}
		});
		alb.show();
	}

	public void getUrl() {
		// The loading dialog is hidden only when the callback receives a non-null result.
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("MERC_ID", authInfo.getMERC_ID());
		params.put("TOKEN_ID", authInfo.getTOKEN_ID());
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M220, params, new InvokeHTTP.InvokeCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object result) {
				if (result != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.hide();
					}
					Map<String, String> resultm = (Map<String, String>) result;
					if (resultm.get("RETURNCODE").equals(HttpCode.MCA00000)) {
						urixzr = resultm.get("XRD_URL");
						// An empty XRD_URL is replaced by a fixed partner address, so message 2
						// always carries a page to open.
						if (TextUtils.isEmpty(urixzr)) {
							urixzr = "http://partner.example/mobile";
						}
						Bundle bu = new Bundle();
						bu.putString("xzr", urixzr);
						// The address travels in a Message to startFlash, which opens
						// NoticeWebView with it.
						Message me = new Message();
						me.setData(bu);
						me.what = 2;
						LogUtil.d(urixzr);
						startFlash.sendMessage(me);
					} else {
						Toast.makeText(mh,
								resultm.get("RETURNCON"),
								Toast.LENGTH_LONG).show();

					}
				}
			}
		});
	}

	/**
	 * 清空已保存的设备信息
	 */
	private void updateConDevice() {
		AipSharedPreferences instance = AipSharedPreferences
				.getInstance(getApplicationContext());
		DeviceInfo deviceInfo = instance.getDeviceInfo();
		NewLandInfo newlandinfo = instance.getNewLandDeviceInfo();
		// "No record" is reported only when both stored device entries are null. Clearing stores
		// null for one entry and a NewLandInfo with two empty strings for the other.
		if (deviceInfo == null && newlandinfo == null) {
			showToast("当前无设备记录", null);
		} else {
			instance.setDeviceInfo(null);
			instance.setNewLandDeviceInfo(new NewLandInfo("", ""));
			showToast("设备记录清除成功", null);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 开户成功后修改权限
		if (requestCode == 172 && resultCode == 17) {
			// Reached for request 172 with result 17. The function list is copied in order, with
			// every entry whose FUNC_NO is "M142" set to FUNC_STS "1"; because the maps are
			// shared, they change in place too. The result is then saved.
			com.allaria.mpos.data.entity.AuthInfo instance = com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo();
			ArrayList<Map<String, String>> funcList = instance
					.getFuncList();
			ArrayList<Map<String, String>> powerInfo = new ArrayList<Map<String, String>>();
			String funcNo = "FUNC_NO";
			for (int i = 0; i < funcList.size(); i++) {
				Map<String, String> map = funcList.get(i);
				if (map.get(funcNo).equals("M142")) {
					String funcState = "1";
					map.put("FUNC_STS", funcState);
					powerInfo.add(map);
				} else {
					powerInfo.add(map);
				}
			}
			instance.setFuncList(powerInfo);
			com.allaria.mpos.data.entity.AuthInfo.updateCurrentAuthInfo(instance);
		}

		// Result code 1 from any request refreshes the cached credentials and logs out; every
		// other result, including 17, reaches super.
		if (resultCode == 1) {
			authInfo = com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo();
			mUsrId = authInfo.getMERC_ID();
			mLoginPsw = authInfo.getPASS();
			mTokenId = authInfo.getTOKEN_ID();
			loginOut();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 检查功能是否开通
	 * 
	 * @param typeString
	 * @param msgType
	 * @param funcName
	 * @return
	 */
	@SuppressWarnings("all")
	private boolean checkFunctionIsOpen(String typeString, String msgType,
			String funcName) {
		boolean isSuccess = true;
		// The first character of typeString is the status code, and the text from index 2 on is
		// the message; for example, "1,limit" gives code "1" and message "limit".
		String typeString1 = typeString.substring(0, 1);
		String err;
		// For a state string shorter than two characters, the message falls back to a per-function
		// "permission empty" text; for example, "2" for "M116" gives the settlement-query text.
		if (typeString.length() >= 2) {
			err = typeString.substring(2);
		} else {
			if (funcName == "2010020") {
				err = "消费权限为空";
			} else if (funcName == "2010090") {
				err = "查询余额权限为空";
			} else if (funcName == "M142") {
				err = "开户权限为空";
			} else if (funcName == "M119") {
				err = "交易查询权限为空";
			} else if (funcName == "M116") {
				err = "结算查询权限为空";
			} else if (funcName == "M146") {
				err = "提现权限为空";
			} else {
				err = funcName + "权限为空";
			}
		}
		switch (typeString1) {
		case "0":
			break;
		case "3":
		default:
			isSuccess = false;
			break;
		}

		// Code "0" passes. Code "3" passes only for M142 and M151; for other functions it falls
		// through to default. Any other code returns false after showToast(code, message); for
		// example, "3,x" for M119 shows "x".
		switch (typeString1) {
		case "0":
			isSuccess = true;
			break;
		case "3":
			if (funcName.equals("M142")) {
				isSuccess = true;
				break;
			}
			if (funcName.equals("M151")) {
				isSuccess = true;
				break;
			}
		default:
			isSuccess = false;
			showToast(typeString1, err);
			break;
		}
		return isSuccess;
	}

	/**
	 * 商户号是否已存在
	 */
	protected boolean checkMERC_IDIsNull() {
		// Returns true when the current MERC_ID is non-empty, and false for null or "".
		boolean isNull = true;
		com.allaria.mpos.data.entity.AuthInfo currentAuthInfo = com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo();
        if(!TextUtils.isEmpty(currentAuthInfo.getMERC_ID())){
            isNull = true;
        }else{
            isNull = false;
        }
		return isNull;
	}

	/**
	 * 判断弹出提示语
	 */
	private void showToast(String msgType, String err) {
		String msg = "";
		// Codes "1" to "4" show the err text, "5" shows a fixed "not opened" text, and any other
		// non-empty value is itself shown as the message. Null or empty shows nothing.
		if (!TextUtils.isEmpty(msgType)) {
			switch (msgType) {
			case "1":
			case "2":
			case "3":
			case "4":
				msg += err;
				alertAlertDialog(this, "提示", msg,
						android.R.drawable.ic_dialog_info, null);
				break;
			case "5":
				alertAlertDialog(this, "提示", "未开通此功能",
						android.R.drawable.ic_dialog_info, null);
				break;
			default:
				alertAlertDialog(this, "提示", msgType,
						android.R.drawable.ic_dialog_info, null);
				break;
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to this screen the flash-pay flag is reset and the M112 location check
		// repeats.
		com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().setFlashPayIs(false);
		repeat2();
	}

	private void updateMsg(final boolean bl) {
		blean = bl;
		try {
			// The AuthInfo captured here is the object that the M162 response updates and saves.
			final com.allaria.mpos.data.entity.AuthInfo authInfo = com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo();
			Map<String, String> params = new HashMap<String,String>();
			params.put("TRDE_CODE", OAPPMCA1.M162);
			params.put("TOKEN_ID", authInfo.getTOKEN_ID());
			InvokeHTTP.getInstance().invoke(OAPPMCA1.M162, params, new InvokeHTTP.InvokeCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void execute(Object result) {
					if (result != null) {
						Map<String, Object> resultMap = (Map<String, Object>) result;
						if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
							// Only the keys present in the response overwrite the merchant
							// abbreviation, merchant ID, function list (REC) and agent code;
							// AGT_REC_CD must also be non-null.
							if (resultMap.containsKey("MERC_ABBR")) {
								authInfo.setMERC_ABBR(resultMap.get("MERC_ABBR").toString());
							}
							if (resultMap.containsKey("MERC_ID")) {
								authInfo.setMERC_ID(resultMap.get("MERC_ID").toString());
							}
							
							if(resultMap.containsKey("REC")){
								ArrayList<Map<String,String>> funcMaps = (ArrayList<Map<String,String>>) resultMap.get("REC");
								authInfo.setFuncList(funcMaps);
							}
							
							if(resultMap.containsKey("AGT_REC_CD")&&resultMap.get("AGT_REC_CD")!=null){
								authInfo.setAGT_REC_CD(resultMap.get("AGT_REC_CD").toString());
							}
							
							// With bl true the first tab is re-shown, which refreshes CheckStand
							// and re-captures its handler; onResume passes false to avoid this.
							if(bl){
								line01.performClick();
							}
							// The merged AuthInfo is saved after the tab click, on success only.
							com.allaria.mpos.data.entity.AuthInfo.updateCurrentAuthInfo(authInfo);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 安全退出
	 */
	private void loginOut() {
		// Clears the password and token, saves them, and empties BusinessStore before opening the
		// login screen and finishing mh.
		authInfo.setPASS("");
		authInfo.setTOKEN_ID("");
		com.allaria.mpos.data.entity.AuthInfo.updateCurrentAuthInfo(authInfo);
		BusinessStore.getCurrentInstance().clear();
		// The launch time is set 301,000 ms, that is 301 seconds, before now.
		Database.setLaunchTime(new Date(new Date().getTime() - 301000));
		Intent intent = new Intent(mh, LoginActivity.class);
		startActivity(intent);
		mh.finish();
	}

	private String oldVersion = "";
	private String newVersion = "";
	protected Map<String, Object> resultMap;

	// 检查更新事件
	private void getApkVersion() {
		// oldVersion becomes "A" plus the versionName without dots, for example "A231", while
		// AuthInfo keeps the dotted name.
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			oldVersion = pi.versionName;
			com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().setVersion(oldVersion);
			oldVersion = oldVersion.replace(".", "");
			oldVersion = VER_NO_NAME + oldVersion;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			final Map<String, String> params = new HashMap<>();
			params.put("TRDE_CODE", OAPPMCA1.M107);
			params.put("TOKEN_ID", mTokenId);
			// Sends VER_NO as "A" plus VER_NO_VALUE, which initData must already have set.
			params.put("VER_NO", VER_NO_NAME + VER_NO_VALUE);
			Log.e("当前版本：", "getApkVersion: " + (VER_NO_NAME + VER_NO_VALUE));
			InvokeHTTP.getInstance().invoke(OAPPMCA1.M107, params, new InvokeHTTP.InvokeCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void execute(Object result) {
					// The loading dialog is hidden on every response, null or not.
					if (loadingDialog.isShowing()) {
						loadingDialog.hide();
					}
					if (result != null) {
						resultMap = (Map<String, Object>) result;
						// A missing VER_NO gives an empty newVersion.
						newVersion = resultMap.get("VER_NO") == null ? "" : resultMap.get("VER_NO").toString();
						newVersion.replace(".", "");
						if (!HttpCode.MCA00000.equals(resultMap
								.get(HttpCode.RETURNCODE))) {
							// 未正常回执 alert
							ApplicationEx.get().alertToast(
									resultMap.get(HttpCode.RETURNCON)
											.toString());
						} else {
							String url = "";
							if (resultMap.containsKey("UPD_FLG")) {
								String string = resultMap.get("UPD_FLG")
										.toString();
								// An empty UPD_FLG or "01" asks the user through showUpdateDialog,
								// and only when APP_URL is non-empty.
								if (TextUtils.isEmpty(string)
										|| TextUtils.equals(string, "01")) {
									if (resultMap.containsKey("VER_NO")) {
										String RECEI_VER_NO = resultMap.get(
												"VER_NO").toString();
										if (resultMap.containsKey("APP_URL")) {
											url = resultMap.get("APP_URL")
													.toString();
										}
										if (!TextUtils.isEmpty(url)) {
											showUpdateDialog(compareToVersion(
													(VER_NO_NAME + VER_NO_VALUE),
													RECEI_VER_NO), url);
										}
									}
								} else if (TextUtils.equals(string, "02")) {
									// UPD_FLG "02" compares the local and server versions and, if
									// the server's is newer and APP_URL is non-empty, starts
									// UpdateApkService directly without a dialog.
									boolean flag = compareToVersion(oldVersion, newVersion);
									if (flag) {
										if (resultMap
												.containsKey("APP_URL")) {
											url = resultMap.get("APP_URL")
													.toString();
										}
										if (!TextUtils.isEmpty(url)) {
											// UpdateApkService reads the download address from
											// this static field, so it is set before the service
											// starts.
											APIConstant.API_UPDATE_APK_URL = url;
											Intent updateIntent = new Intent(
													mh,
													UpdateApkService.class);
											mh
													.startService(updateIntent);
										}
									}
								}
							}
						}
					} else {
						ApplicationEx.get().alertToast("请检查当前网络");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示版本升级
	 * 
	 * 
	 * @param flag
	 */
	protected void showUpdateDialog(final boolean flag, final String url) {
		String msg = "";
		// With flag true, the dialog offers update or cancel; confirming stores url and starts
		// UpdateApkService.
		if (flag) {
			msg = "发现新版本，是否更新？";
		} else {
			// With no newer version, the automatic check returns silently. A manual check shows
			// "already latest" once and sets ismainface back to true.
			if (ismainface) {
				return;
			}
			msg = "当前版本是最新版本";
			ismainface = true;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(mh);
		alert.setTitle("软件升级").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!flag) {
							dialog.dismiss();
						} else {
							APIConstant.API_UPDATE_APK_URL = url;
							Intent updateIntent = new Intent(mh,
									UpdateApkService.class);
							mh.startService(updateIntent);
						}
					}
				});

		if (flag) {
			alert.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		// The dialog cannot be dismissed with back or an outside tap; only its buttons close it.
		alert.setCancelable(false);
		alert.create().show();
	}
	
	public boolean compareToVersion(String oldNo, String newNo) {
		String oldNoVersion;
		String newNoVersion;
		if (!TextUtils.isEmpty(oldNo) && TextUtils.isEmpty(newNo)) {

		}
		// Both strings are cut from their first "A" and the server value loses its dots.
		oldNoVersion = oldNo.substring(oldNo.indexOf("A"), oldNo.length());
		newNoVersion = newNo.substring(newNo.indexOf("A"), newNo.length());
		newNoVersion = newNoVersion.replace(".", "");
		// A longer string counts as newer, and equal lengths compare lexicographically. Only cmp <
		// 0 returns true: "A231" vs "A2310" gives -1, so true; "A231" vs "A230" gives a positive
		// value, so false; equal gives false.
		int cmp = oldNoVersion.length() != newNoVersion.length()
				? oldNoVersion.length() - newNoVersion.length()
				: oldNoVersion.compareTo(newNoVersion);
		if (cmp > 0) {
			return false;

		} else if (cmp == 0) {

			return false;
		}

		else {
			return true;
		}

	}

	boolean cyc = true;
	boolean blean = false;

	/**
	 * synchronized lets only one GetState thread run this at a time; cyc and location are reset at
	 * the start of each run.
	 */
	public synchronized void setLocation() {
		Log.d("state", "start");
		cyc = true;
		location = null;
		date = new Date();
		beftime = date.getTime();

		// 获取定位服务
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 获取当前可用的位置控制器
		List<String> li = locationManager.getAllProviders();
		// The label lets a found location exit both loops at once.
		providers:
		for (int i = 0; i < li.size(); i++) {
			String s = li.get(i) + "";
			Log.d("State", s + "");
			long timestart = System.currentTimeMillis();
			if (locationManager.isProviderEnabled(s)) {
				// Each enabled provider is polled with getLastKnownLocation for up to about 1000
				// ms. A SecurityException is printed and polling continues until time runs out.
				while (cyc && location == null) {
					if (System.currentTimeMillis() - timestart < 1000) {
						try {
							location = locationManager.getLastKnownLocation(s);
						} catch (SecurityException e) {
							e.printStackTrace();
						}
						if (location != null) {
							cyc = false;
							break providers;
						}
					} else {
						break;
					}
				}
			}
		}

		// cyc is false only when some provider returned a location.
		if (!cyc) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			Log.d("state", longitude + "///" + latitude);
			locations = df.format(latitude) + "|" + df.format(longitude);
			Log.i("获取经纬度", "纬度为: " + locations);
		} else {
			// With no location from any provider, a fixed coordinate string is stored instead.
			locations = "22.577280|113.952399";
		}
		com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().setLocationState(locations);
		Log.d("aa", locations);
	}

	/**
	 * 定位未打开时提示打开
	 */
	public void getGPS() {
		// Only prompts and returns; callers check isProviderEnabled again themselves. The dialog
		// button opens the location settings screen with request code 0 and hides the dialog.
		if (!alm
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater.from(this)
					.inflate(R.layout.dialog_gps, null);
			alertDialog = builder.create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_gps);
			TextView textView = (TextView) window.findViewById(R.id.title);
			textView.setText("       温馨提示       ");
			TextView textView1 = (TextView) window.findViewById(R.id.tv_content);
			textView1.setText("为确保交易完成，请打开手机定位功能。");
			TextView button = (TextView) window.findViewById(R.id.confirm);
			button.setText("确定");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
					alertDialog.hide();
				}
			});
			return;
		}
	}

	public void setIPState() {
		// Stores the first non-loopback IPv4 address found across all interfaces and returns.
		try {
			List<NetworkInterface> nilist = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : nilist) {
				List<InetAddress> ialist = Collections.list(ni
						.getInetAddresses());
				for (InetAddress address : ialist) {
					if (!address.isLoopbackAddress()) {
						String ipv4 = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipv4)) {

							com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().setIpstate(ipv4);
							return;
						}
					}
				}
			}
			// 从网络获取地址
			Geocoder gc = new Geocoder(mh);
			gc.getFromLocation(latitude, longitude, 1);

		} catch (SocketException e) {
		} catch (Exception e) {

		}
		// The toast is shown whenever no IPv4 address was stored, including after a caught
		// exception.
		Toast.makeText(mh, "请保证网络畅通", Toast.LENGTH_SHORT).show();

	}

	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * Holds the most recently started location thread.
	 */
	GetState obnext;

	// 新建一个线程去获取经纬度
	class GetState extends Thread {
		@Override
		public void run() {
			// setLocation runs synchronously; the looper is quit before loop() is entered, so
			// loop() returns at once and the thread ends.
			Looper.prepare();
			setLocation();// 获取经纬度
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	@Override
	protected void onResume() {
		com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().setFlashPayIs(false);
		// Refreshes with false, so the first tab is not re-clicked, and isfirstface becomes false
		// for any pending getAccout response.
		updateMsg(false);
		getAccout(false);
		super.onResume();
	}

	@Override
	protected void onStart() {
		com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().setFlashPayIs(false);
		super.onStart();
	}

	public void wifIP() {

		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo().setIpstate(ip);
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	// 退出事件
	public void exit() {
		// Same as startItem position 20; a result code of 1 from ExitDialog leads to loginOut.
		Intent intent3 = new Intent(this, ExitDialog.class);
		startActivityForResult(intent3, 0);
	}

	// 广告地址
	public void getMap() {

		// Requests the advert image list with APP_TYPE "A" and QRY_FLG "0"; a successful reply
		// passes IMGLIST to getPictures.
		Map<String, String> params = new HashMap<>();
		params.put("APP_TYPE", "A");
		params.put("QRY_FLG", "0");
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M171, params, new InvokeHTTP.InvokeCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object result) {
				if (result != null) {
					Map<String, Object> resultMap = (Map<String, Object>) result;
					if (resultMap.get(HttpCode.RETURNCODE).toString().equals(HttpCode.MCA00000)) {
						ArrayList<Map<String, String>> resultBit = (ArrayList<Map<String, String>>) resultMap
								.get("IMGLIST");

						getPictures(resultBit);// 得到图片把图片存在Global下
					}
				}
			}
		});
	}

	public void getPictures(final ArrayList<Map<String, String>> resultBit) {
		// resultbitall is the same list object, so the entries are rewritten in place: IMG_SRC
		// becomes ParamsBody.getpath's result while picPath keeps the raw sources for download.
		resultbitall = resultBit;
		ArrayList<String> picPath = new ArrayList<String>();
		for (int i = 0; i < resultBit.size(); i++) {

			Map<String, String> pic = resultBit.get(i);
			picPath.add(pic.get("IMG_SRC"));
			String path = ParamsBody.getpath(pic.get("IMG_SRC"));// imgsrc
			String name = pic.get("IMG_TIPS");// imgname
			// A null path stops the method before any download, leaving the entries already
			// processed rewritten.
			if (path == null) {
				return;
			}
			resultbitall.get(i).put("IMG_SRC", path);
			resultbitall.get(i).put("IMG_TIPS", name);
		}

		// Only a successful download publishes the list to Global and sends the "picturesget"
		// broadcast.
		MyOwnHttp.getInstance().downLoad(picPath, new MyOwnHttp.CallBack() {

			@Override
			public void back(Object result, boolean resOK) {
				if (resOK) {
					Global.getInstant().setPictureGet(resultbitall);
					Intent intentFilter = new Intent();
					intentFilter.setAction("picturesget");
					sendBroadcast(intentFilter);

				}
			}
		});
	}

	/** Before each feature: the same account check as repeat2 (M112; MCA10005 asks for location). */
	public void repeat() {
		repeat2();
	}

	public void repeat2() {

		// Sends the same M112 request as getAccout but reacts only to failure code MCA10005,
		// opening GPSDialog with the server text and request code 0; success and other codes are
		// ignored.
		Map<String, String> params = new HashMap<>();
		params.put("MERC_ID", com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo()
				.getMERC_ID());
		params.put("TOKEN_ID", com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo()
				.getTOKEN_ID());
		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", OAPPMCA1.M112);
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M112, params,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (result != null) {
							Map<String, Object> resultmap = (Map<String, Object>) result;

							if (!HttpCode.MCA00000.equals(resultmap.get(HttpCode.RETURNCODE))) {
								if (HttpCode.MCA10005.equals(resultmap.get(HttpCode.RETURNCODE))) {
									// 打开GPS进行交易
									Intent intent3 = new Intent(MainHomeFace.this,
											GPSDialog.class);
									intent3.putExtra("extra",
											resultmap.get(HttpCode.RETURNCON).toString());
									startActivityForResult(intent3, 0);
								}
							}
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		// While the loading dialog shows, back only hides it and the activity stays.
		if (!loadingDialog.isShowing()) {
			super.onBackPressed();
		} else {
			// 拦截回退状态
			if (loadingDialog.isShowing()) {
				loadingDialog.hide();
			}
		}
	}

	class PayQueryThread extends Thread{

		@Override
		public void run() {
			// Sends one M281 request with fixed parameter values through HttpUtils and ignores the
			// result.
			Map<String, String> params = new HashMap<>();
			params.put("mch_id", "0000000");// 商户号
			params.put("out_trade_no", "180847912554");// 支付订单的流水号
			params.put("nonce_str", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS");// 随机字符串
			params.put("sign", "7739FA295E3B86FCCA08074AAC4DFFE5");// 签名

			HttpUtils.invoke("M281", params, 1000, 2000);

		}
	}

	class MyOnClickListener implements View.OnClickListener {

		/**
		 * Feature position passed to startItem on click.
		 */
		int i = -1;

		public MyOnClickListener(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			com.allaria.mpos.data.entity.AuthInfo currentAuthInfo = com.allaria.mpos.data.entity.AuthInfo.getCurrentAuthInfo();
			// Unlike startItem's own check, an empty MERC_ID here blocks every position, including
			// those startItem exempts.
			if (TextUtils.isEmpty(currentAuthInfo.getMERC_ID())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainHomeFace.this);
				LayoutInflater.from(MainHomeFace.this)
						.inflate(R.layout.dialog_gps, null);
				alertDialog = builder.create();
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.dialog_gps);
				TextView textView = (TextView) window.findViewById(R.id.title);
				textView.setText("       温馨提示       ");
				TextView textView1 = (TextView) window.findViewById(R.id.tv_content);
				textView1.setText("        请先开通商户。");
				TextView button = (TextView) window.findViewById(R.id.confirm);
				button.setText("确定");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.hide();
					}
				});
			} else {
				// No adapter view, item view or id is needed, because startItem only uses the
				// position.
				startItem(null, null, i, 0);
			}
		}
	}
}

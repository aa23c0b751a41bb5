/*
 * Runs the main home screen of a merchant app. A three-tab bar swaps fragments into one content
 * frame. A bottom popup lets the user type text and share it through one of five channels.
 * Grid-item clicks are routed to feature screens after the merchant state and per-feature state in
 * the global AuthInfo are checked. onCreate wires the views, then sends version, merchant-data and
 * home-info requests through ApiClient, and each callback object is given this activity; the
 * shared state is AuthInfo plus the paras bundle reused for screen launches.
 */
package com.allaria.mpos.homeface;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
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

import com.welnovio.newland.BluetoothDeviceItem;
import com.welnovio.newland.NewLandPlugin;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.business.BusinessInputPersonInfo;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.ui.activity.BankCardListActivity;
import com.pritetec.mpos.ui.activity.CommonActivity;
import com.pritetec.mpos.ui.activity.HelpCenterActivity;
import com.pritetec.mpos.ui.activity.MessageListActivity;
import com.pritetec.mpos.ui.activity.ModifyPswActivity;
import com.pritetec.mpos.ui.activity.PluginMainActivity;
import com.pritetec.mpos.ui.activity.RegisterActivity;
import com.pritetec.mpos.ui.dialog.AboutUsDialog;
import com.pritetec.mpos.ui.dialog.ExitDialog;
import com.pritetec.mpos.ui.dialog.LoadingDialog;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.api.TextObject;
import com.bratelio.suixingpayplugin.device.DeviceConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 首页界面
 */
public class MainHomeFace extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the installed version name with its dots removed, e.g. "2.1.3" becomes "213"; it stays
	 * "" if the package lookup fails, and being static it is shared by every instance.
	 */
	static String appVersion = "";

	LinearLayout tabCheckStand;
	private LinearLayout tabOwnCenter;

	private LinearLayout popupAnchor;

	AuthInfo authInfo;

	/**
	 * Cached copies of the merchant id, password and token from AuthInfo; tokenId is set in
	 * loadAppVersion and again in onActivityResult, and is what requestUserInfo and checkAppUpdate
	 * send.
	 */
	private String mercId;
	private String merchantPass;
	private String tokenId;

	private a_2 weiboAuthInfo;
	private com.sina.weibo.sdk.a.a.a weiboShareHandler;

	String pendingText;

	LoadingDialog loadingDialog;

	private double longitude;
	private double latitude;

	private Date currentDate;
	private long timeMillis;
	private Location lastLocation;

	/**
	 * tabIcons, tabIconsNormal, tabIconsSelected and tabLabels are index-aligned: 0 is the
	 * check-stand tab, 1 the own-center tab and 2 the more tab, in the order onCreate fills them.
	 */
	List<ImageView> tabIcons;
	List<Integer> tabIconsNormal;
	List<Integer> tabIconsSelected;

	List<TextView> tabLabels;

	/**
	 * Filled in the order bindTabButton is called, which matches the order of menuIconsNormal and
	 * menuIconsSelected, so one index names the same share channel in all three lists.
	 */
	List<ImageView> menuImages;

	List<Integer> menuIconsNormal;
	List<Integer> menuIconsSelected;

	MainHomeFace activity;
	TextView titleView;

	HomeFaceConfig sessionManager;

	/**
	 * Set by requestTradeQuery to flashNameKey, getMoneyKey or vipGetMoneyKey, naming the grid
	 * action that asked for the trade query; each new query overwrites it.
	 */
	String pendingFlow;

	FlashNameAction pendingHandler;

	/**
	 * Last showDialog value given to requestMerchantData: true from onCreate and the scan button,
	 * false from onResume.
	 */
	boolean refreshFlag;

	// the fragment which is showing now
	Fragment currentFragment;

	protected Map<String, Object> extraParams;

	/**
	 * False only after a manual update check from the grid, which lets showUpdateDialog report
	 * that the app is already current; it is set back to true once that message is shown.
	 */
	private boolean isLatestVersion;

	private ImageButton aboutButton;
	private ImageButton scanButton;
	private ImageButton popupButton;
	private PopupWindow popupWindow;

	// 第三方分享
	private com.tencent.b.b.f.a wxApi;
	private com.tencent.tauth.c tencentApi = null;

	private EditText shareInput = null;

	/**
	 * Keys stored in pendingFlow by requestTradeQuery for grid positions 22, 10 and 36
	 * respectively.
	 */
	private final String flashNameKey = "FLASHNAME";
	private final String getMoneyKey = "GETMONEY";
	private final String vipGetMoneyKey = "VIPGETMONEY";

	// 分享的发送内容
	String shareText = "";

	/**
	 * -1 means no channel has been picked yet; the five popup channel buttons set 0 to 4, which
	 * selects the branch in shareContent.
	 */
	int shareType = -1;

	/**
	 * Receives message 1 after updateLocation has stored the location string in AuthInfo.
	 */
	Handler uiHandler = new MainHomeHandler(this);

	/**
	 * Last showDialog value given to requestHomeInfo.
	 */
	boolean refreshing = false;

	String versionCode = "";

	String latestVersion = "";

	/**
	 * Starts true and is only ever set to false, by updateLocation once a provider returns a
	 * last-known fix.
	 */
	boolean noLocationFound = true;

	/**
	 * Order matters here: initExtras creates loadingDialog, which every request method shows, and
	 * loadAppVersion sets appVersion and tokenId, which checkAppUpdate sends. The tab click then
	 * loads the first fragment before the three network requests go out.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ActivityList.activityList.add(this);
		sessionManager = HomeFaceConfig.getInstance();
		isLatestVersion = true;

		menuImages = new ArrayList<ImageView>();

		menuIconsSelected = new ArrayList<Integer>();
		menuIconsNormal = new ArrayList<Integer>();

		// 分享下载app
		tencentApi = com.tencent.tauth.c.a("YOUR_QQ_APP_ID", this);

		activity = this;

		// get the latest network address
		updateIpAddress();

		popupAnchor = (LinearLayout) findViewById(R.id.ll_main_home_base_partial_title);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		View content = inflater.inflate(R.layout.popup_main_home_popup_menu,
				null);

		shareInput = (EditText) content
				.findViewById(R.id.popup_et_main_home_popup_content);

		// Five channel buttons register their icons into menuImages; the send button passes -1 and
		// takes the other branch of bindTabButton, so it adds nothing and the list keeps exactly
		// five entries.
		bindTabButton(content, R.id.ll_main_home_popup_friend_ci,
				R.id.iv_main_home_popup_friend_ic);
		bindTabButton(content, R.id.ll_main_home_popup_moments_circle,
				R.id.iv_main_home_popup_moments_circle_ic);
		bindTabButton(content, R.id.ll_main_home_popup_weibo,
				R.id.iv_main_home_popup_weibo_ic);

		bindTabButton(content, R.id.ll_main_home_popup_qzone,
				R.id.iv_main_home_popup_qzone_ic);

		bindTabButton(content, R.id.ll_main_home_popup_qq,
				R.id.iv_main_home_popup_qq_ic);

		bindTabButton(content, R.id.popup_button_send, -1);

		menuIconsNormal.add(R.drawable.i_line_faded);
		menuIconsNormal.add(R.drawable.i_friends_faded);
		menuIconsNormal.add(R.drawable.i_sina_faded);
		menuIconsNormal.add(R.drawable.i_space_faded);
		menuIconsNormal.add(R.drawable.i_qq_faded);

		menuIconsSelected.add(R.drawable.i_line);
		menuIconsSelected.add(R.drawable.i_friends);
		menuIconsSelected.add(R.drawable.i_sina);
		menuIconsSelected.add(R.drawable.i_space);
		menuIconsSelected.add(R.drawable.i_qq);

		popupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// A background drawable together with outside-touchable and focusable lets a touch outside
		// close the popup and lets the EditText inside take keyboard input.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimationFadeInFadeOut);

		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		tabIconsNormal = new ArrayList<Integer>();
		tabIconsSelected = new ArrayList<Integer>();
		tabLabels = new ArrayList<TextView>();
		titleView = (TextView) findViewById(R.id.tv_main_home_base_title);

		tabIconsNormal.add(R.drawable.t_home_faded);
		tabIconsNormal.add(R.drawable.t_user_faded);
		tabIconsNormal.add(R.drawable.t_more_faded);

		tabIconsSelected.add(R.drawable.t_home);
		tabIconsSelected.add(R.drawable.t_user);
		tabIconsSelected.add(R.drawable.t_more);

		tabCheckStand = (LinearLayout) findViewById(R.id.ll_main_home_tab_checkstand);
		tabOwnCenter = (LinearLayout) findViewById(R.id.ll_main_home_tab_own_center);
		LinearLayout tabMoreSelect = (LinearLayout) findViewById(R.id.ll_main_home_tab_more_select);

		tabLabels.add((TextView) tabCheckStand
				.findViewById(R.id.tv_main_home_tab_checkstand));
		tabLabels.add((TextView) tabOwnCenter
				.findViewById(R.id.tv_main_home_tab_own_center));
		tabLabels.add((TextView) tabMoreSelect
				.findViewById(R.id.tv_main_home_tab_more_select));

		tabIcons = new ArrayList<ImageView>();
		tabIcons.add((ImageView) tabCheckStand
				.findViewById(R.id.iv_main_home_tab_checkstand));
		tabIcons.add((ImageView) tabOwnCenter
				.findViewById(R.id.iv_main_home_tab_own_center));
		tabIcons.add((ImageView) tabMoreSelect
				.findViewById(R.id.iv_main_home_tab_more_select));

		tabCheckStand.setOnClickListener(this);
		tabOwnCenter.setOnClickListener(this);
		tabMoreSelect.setOnClickListener(this);

		aboutButton = (ImageButton) findViewById(R.id.ib_main_home_base_about);
		aboutButton.setOnClickListener(this);
		scanButton = (ImageButton) findViewById(R.id.ib_main_home_base_scan);
		scanButton.setOnClickListener(this);
		popupButton = (ImageButton) findViewById(R.id.ib_main_home_base_popupmenu);
		popupButton.setOnClickListener(this);
		Log.d("ma", AuthInfo.getCurrentAuthInfo().getPHONENUM() + "///p");
		cn.jpush.android.a.f.a(this.getApplicationContext(),
				AuthInfo.getCurrentAuthInfo().getPHONENUM(), null);
		initExtras();
		// get actual version of the application from AndroidManifest
		loadAppVersion();

		AuthInfo.getCurrentAuthInfo().setFlashPayIs(false);
		// Clicking the first tab in code runs the same onClick path as a user tap, so the initial
		// fragment, title, icons and button visibility are set in one place.
		tabCheckStand.performClick();
		checkAppUpdate();
		requestMerchantData(true);
		requestHomeInfo(true);

	}

	/**
	 * Stores pendingAction in pendingFlow before the request is sent, so the value is already set
	 * when the response arrives. The token and merchant id are read from AuthInfo at call time.
	 */
	public void requestTradeQuery(Object handler, String pendingAction) {

		pendingFlow = pendingAction;
		Map<String, String> data = new HashMap<String, String>();
		data.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		data.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		data.put("TRDE_CODE", TradeCodes.TRADE_QUERY);
		ApiClient.getInstance().request(TradeCodes.TRADE_QUERY, data, new TradeQueryCallback(this));

	}

	/**
	 * Sends DAT_TYP "0" with the current merchant id and token; the showDialog value is kept only
	 * in refreshFlag, because MerchantDataCallback is given just this activity.
	 */
	public void requestMerchantData(boolean showDialog) {

		refreshFlag = showDialog;
		Map<String, String> data = new HashMap<String, String>();
		data.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		data.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		data.put("DAT_TYP", "0");
		data.put("TRDE_CODE", TradeCodes.MERCHANT_DATA);
		ApiClient.getInstance().request(TradeCodes.MERCHANT_DATA, data, new MerchantDataCallback(this));

	}

	// 绑定分享对象的按钮
	public void bindTabButton(View content, int id, int type) {
		// Only the send button is treated as a plain Button. Any other id is taken as a
		// LinearLayout whose child with id type is an ImageView, and that view is appended to
		// menuImages.
		if (R.id.popup_button_send == id) {

			Button button = (Button) content.findViewById(id);
			button.setOnClickListener(this);

		} else {
			LinearLayout buttonLayout = (LinearLayout) content.findViewById(id);
			buttonLayout.setOnClickListener(this);
			ImageView typeImage = (ImageView) buttonLayout.findViewById(type);
			menuImages.add(typeImage);

		}
	}

	/**
	 * initialize passed-in extras
	 */
	private void initExtras() {
		// paras is inherited rather than declared here; it is never left null, so the grid
		// handlers can put KEY into it without a check.
		paras = getIntent().getExtras();
		if (null == paras)
			paras = new Bundle();
		// Every method that shows loadingDialog depends on this line having run first.
		loadingDialog = new LoadingDialog(this, R.style.dialog);
	}

	private void loadAppVersion() {
		try {
			// For example, versionName "2.1.3" becomes "213", and an empty name is replaced by
			// "900" first. If the lookup throws, appVersion keeps its earlier value.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			// apply fallback if the version name is empty
			if (TextUtils.isEmpty(appVersion)) {
				appVersion = "900";
			}
			appVersion = appVersion.replace(".", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These run even when the version lookup fails, so checkAppUpdate still has a token to
		// send.
		authInfo = AuthInfo.getCurrentAuthInfo();
		tokenId = authInfo.getTOKEN_ID();
	}

	@Override
	public void onClick(View v) {
		// Tab clicks reuse a fragment already registered under its tag, or create a new one, then
		// replace the content frame; the tags are line01, line03 and line04. Share-channel clicks
		// only record shareType and redraw the icons, and nothing is sent until the send button is
		// pressed.
		FragmentManager fragmentManager = MainHomeFace.this.getFragmentManager();
		switch (v.getId()) {
		case R.id.ib_main_home_base_scan:
			requestHomeInfo(true);
			requestMerchantData(true);

			break;

		case R.id.ib_main_home_base_popupmenu:
			// A second tap on the menu button closes the open popup instead of showing it again.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				break;
			}
			popupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.ib_main_home_base_about:
			Intent intent = new Intent(this, AboutUsDialog.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;

		case R.id.ll_main_home_tab_checkstand:

			currentFragment = fragmentManager.findFragmentByTag("line01");
			if (currentFragment == null)
				currentFragment = new CheckStand();
			fragmentManager.beginTransaction().replace(R.id.fl_main_home_content, currentFragment, "line01").commit();
			highlightTab(0);
			popupButton.setVisibility(View.VISIBLE);
			aboutButton.setVisibility(View.VISIBLE);
			titleView.setText("示例收款");
			scanButton.setVisibility(View.VISIBLE);

			break;

		case R.id.ll_main_home_tab_more_select:
			currentFragment = fragmentManager.findFragmentByTag("line04");
			if (currentFragment == null)
				currentFragment = new MoreSelect();
			fragmentManager.beginTransaction().replace(R.id.fl_main_home_content, currentFragment, "line04").commit();
			highlightTab(2);
			titleView.setText("服务");
			scanButton.setVisibility(View.GONE);
			popupButton.setVisibility(View.VISIBLE);
			aboutButton.setVisibility(View.VISIBLE);
			scanButton.setVisibility(View.GONE);

			break;
		case R.id.ll_main_home_tab_own_center:
			currentFragment = fragmentManager.findFragmentByTag("line03");
			if (currentFragment == null)
				currentFragment = new OwnInterface();
			fragmentManager.beginTransaction().replace(R.id.fl_main_home_content, currentFragment, "line03").commit();
			highlightTab(1);
			titleView.setText("用户中心");
			scanButton.setVisibility(View.GONE);
			popupButton.setVisibility(View.VISIBLE);
			aboutButton.setVisibility(View.VISIBLE);
			break;

		// 各个分享对象的按钮
		case R.id.ll_main_home_popup_friend_ci:
			shareType = 0;
			selectTab(0);
			break;

		case R.id.ll_main_home_popup_moments_circle:
			shareType = 1;
			selectTab(1);
			break;

		case R.id.ll_main_home_popup_weibo:
			shareType = 2;
			selectTab(2);
			break;
		case R.id.ll_main_home_popup_qzone:
			shareType = 3;
			selectTab(3);

			break;

		case R.id.ll_main_home_popup_qq:
			shareType = 4;
			selectTab(4);
			break;
		case R.id.popup_button_send:
			// Appending "" turns the Editable into a String; an empty field gives "", so the
			// shared text is just the fixed download message.
			shareText = shareInput.getText() + "";
			shareContent();
			break;
		default:
			break;

		}

	}

	/* 分享的内容选择 */
	public void selectTab(int index) {
		// Gives only the icon at index its selected image and fades the rest; an index outside 0
		// to 4, such as -1, fades every icon. For example, selectTab(2) lights the third channel.
		for (int i = 0; i < menuImages.size(); i++) {
			ImageView currentImageView = menuImages.get(i);
			if (i == index) {

				currentImageView.setImageResource(menuIconsSelected.get(i));
			} else {
				currentImageView.setImageResource(menuIconsNormal.get(i));

			}
		}

	}

	/* 分享内容处理函数 */
	public void shareContent() {

		// Every branch except -1 puts shareText in front of a fixed download message. Branches 0
		// and 3 send a Bundle through tencentApi with req_type 1 and a target URL, and branch 3
		// also adds an empty imageUrl list. Branches 1 and 4 build the same request objects and
		// differ only in the 0 or 1 given to the d field.
		switch (shareType) {
		case (-1):
			Toast.makeText(getApplicationContext(), "你还没选想分享的地方", Toast.LENGTH_SHORT).show();
			break;
		// 分享到QQ
		case (0):

			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "分享一款值得信赖的app");
			params.putString("summary", shareText + "示例收款app下载链接");
			params.putString("targetUrl", "http://app.mpos-share.example");
			params.putString("appName", "返回到示例收款");
			params.putInt("cflag", 2);
			tencentApi.a(activity, params, new QQShareListener(this));

			break;

		// 微信
		case (1):

			wxApi = com.tencent.b.b.f.d.a(this, "YOUR_WECHAT_APP_ID");

			wxApi.a("YOUR_WECHAT_APP_ID");

			com.tencent.b.b.e.g textObj = new com.tencent.b.b.e.g();
			textObj.a_3 = shareText + "示例收款app下载链接：http://app.mpos-share.example";
			com.tencent.b.b.e.d msg = new com.tencent.b.b.e.d();
			msg.e = textObj;
			msg.c = "示例收款";
			com.tencent.b.b.e.b req = new com.tencent.b.b.e.b();
			// a_3 gets "text" followed by the current time in milliseconds, so two sends produce
			// different strings.
			req.a_3 = "text" + System.currentTimeMillis();
			req.c = msg;
			req.d = 0;
			wxApi.a(req);

			break;

		// 分享到微博
		case (2):

			// The Weibo branch builds its auth objects and share API, passes the activity's intent
			// with a new WeiboResponseHandler to that API, then sends a message wrapping a
			// TextObject; request.a gets the current millisecond time as a string.
			weiboAuthInfo = new a_2(this, "YOUR_WEIBO_APP_KEY", "app.mpos-share.example",
					"follow_app_official_microblog");
			weiboShareHandler = new com.sina.weibo.sdk.a.a.a(this, weiboAuthInfo);

			com.sina.weibo.sdk.api.share.g mWeiboShareAPI = com.sina.weibo.sdk.api.share.o.a(
					this.getApplicationContext(), "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.a();
			mWeiboShareAPI.a(getIntent(), new WeiboResponseHandler(this));
			com.sina.weibo.sdk.api.h weiboMessage = new com.sina.weibo.sdk.api.h();
			TextObject textObject = new TextObject();
			textObject.g = shareText + "示例收款app下载链接：http://app.mpos-share.example";
			weiboMessage.a = textObject;
			com.sina.weibo.sdk.api.share.i request = new com.sina.weibo.sdk.api.share.i();
			request.a = String.valueOf(System.currentTimeMillis());
			request.b = weiboMessage;

			mWeiboShareAPI.a(this, request);
			break;

		// 分享到QQ空间
		case (3):

			final Bundle params2 = new Bundle();
			params2.putInt("req_type", 1);
			params2.putString("title", "分享一款值得信赖的app");
			params2.putString("summary", shareText + "示例收款app下载链接心");
			params2.putString("targetUrl", "http://app.mpos-share.example");
			// 手Q分享消息到空间时，该字段是一个字符串ArrayList类型,代表分享图片URL,string转成arraylist

			ArrayList<String> imageList = new ArrayList<String>();
			params2.putStringArrayList("imageUrl", imageList);

			params2.putString("appName", "返回到示例收款");
			tencentApi.b(this, params2, new QzoneShareListener(this));

			break;

		// 微信朋友圈Wechat moments
		case (4):
			wxApi = com.tencent.b.b.f.d.a(this, "YOUR_WECHAT_APP_ID");

			wxApi.a("YOUR_WECHAT_APP_ID");

			com.tencent.b.b.e.g textObj2 = new com.tencent.b.b.e.g();
			textObj2.a_3 = shareText + "示例收款app下载链接：http://app.mpos-share.example";
			com.tencent.b.b.e.d msg2 = new com.tencent.b.b.e.d();
			msg2.e = textObj2;
			msg2.c = "示例收款";
			com.tencent.b.b.e.b req2 = new com.tencent.b.b.e.b();
			req2.a_3 = "text" + System.currentTimeMillis();
			req2.c = msg2;
			req2.d = 1;
			wxApi.a(req2);

			break;

		default:
			break;
		}

	}

	/**
	 * switch tabs of the home face
	 */
	public void highlightTab(int index) {
		// The chosen tab gets its selected icon and the blue text colour 0xFF009FE7; every other
		// tab gets its faded icon and black text. Only 0, 1 or 2 highlight anything.
		for (int i = 0; i < tabIcons.size(); i++) {
			if (i == index) {
				tabIcons.get(i).setImageResource(tabIconsSelected.get(index));
				tabLabels.get(i).setTextColor(0xFF009FE7);
			} else {
				tabIcons.get(i).setImageResource(tabIconsNormal.get(i));
				tabLabels.get(i).setTextColor(Color.BLACK);
			}
		}

	}

	// handle click events of grid-view items
	public void onGridItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position is the grid item's index. Most feature cases follow one pattern: a merchant
		// must be open, checkFunctionState must accept the feature's state string, then KEY goes
		// into the shared paras bundle and the target screen opens. Because paras is reused, a KEY
		// set by an earlier click stays in it for screens launched without setting one, such as
		// the help center. Positions above 36 do nothing.
		AuthInfo auth = AuthInfo.getCurrentAuthInfo();

		switch (position) {
		case 0:
			if (isMerchantOpened()) {
				if (checkFunctionState(auth.getState2010090(), null, "2010090")) {
					// 余额查询

					paras.putString("KEY", "BALANCE");
					this.goNext(PluginMainActivity.class, paras, false);
				}
			} else {
				showTipDialog(null, null);
			}

			break;

		case 1:
			if (isMerchantOpened()) {
				if (checkFunctionState(auth.getState2010020(), null, "2010020")) {
					// 收款

					paras.putString("KEY", "GATHER");
					this.goNext(PluginMainActivity.class, paras, false);
				}
			} else {
				showTipDialog(null, null);
			}

			break;

		case 2:
			startActivity(new Intent(this, MessageListActivity.class));
			break;

		case 3:
			this.goNext(ModifyPswActivity.class, false);
			break;

		case 4:
			// Merchant application is the inverse case. It runs only while no merchant is open and
			// passes ext "3", so a state starting with "3" counts as valid for M142. The result
			// returns under request code 172; once a merchant exists, RegisterActivity opens
			// instead.
			if (!isMerchantOpened()) {
				if (checkFunctionState(auth.getStateM142(), "3", "M142")) {
					// 商户申请
					Intent it = new Intent(this, BusinessInputPersonInfo.class);
					it.putExtra("REG", AuthInfo.getCurrentAuthInfo()
							.getPHONENUM());
					startActivityForResult(it, 172);
				}
			} else {
				startActivity(new Intent(this, RegisterActivity.class));
			}
			break;

		case 5:
			this.goNext(HelpCenterActivity.class, paras, false);
			break;

		case 6:
			if (isMerchantOpened()) {
				if (checkFunctionState(auth.getStateM119(), null, "M119")) {
					paras.putString("KEY", "HOME_TRADE");
					this.goNext(CommonActivity.class, paras, false);
				}
			} else {
				showTipDialog(null, null);
			}
			break;

		case 7:
			if (isMerchantOpened()) {
				if (checkFunctionState(auth.getStateM116(), null, "M116")) {
					// 结算帐户
					paras.putString("KEY", "HOME_SETTLE");
					this.goNext(CommonActivity.class, paras, false);
				}
			} else {
				showTipDialog(null, null);
			}
			break;

		case 8:
			if (isMerchantOpened()) {
				paras.putString("KEY", "HOME_ACC");
				this.goNext(CommonActivity.class, paras, false);
			} else {
				showTipDialog(null, null);
			}
			break;

		case 9:
			paras.putString("KEY", "HOME_MORE");
			this.goNext(CommonActivity.class, paras, false);
			break;

		case 10:
			if (isMerchantOpened()) {
				if (checkFunctionState(auth.getStateM146(), null, "M146")) {
					requestTradeQuery(null, getMoneyKey);
				}
			} else {
				showTipDialog(null, null);
			}
			break;

		case 11:
			// Position 11 clears the stored card-reader records rather than opening a screen.
			clearDeviceRecords();

			break;

		case 12:
			startActivity(new Intent(this, Notice.class));
			break;

		case 13:
			alertAlertDialog(this, "提示", "尚未开通，敬请期待",
					android.R.drawable.ic_dialog_info, null);
			break;
		case 14:
			alertAlertDialog(this, "提示", "尚未开通，敬请期待",
					android.R.drawable.ic_dialog_info, null);
			break;

		case 15:
			alertAlertDialog(this, "提示", "尚未开通，敬请期待",
					android.R.drawable.ic_dialog_info, null);
			break;

		case 16:
			if (isMerchantOpened()) {

				// The M151 state is switched on as a string: "0" opens the change screen, and "3"
				// also opens the refusal detail after its toast. Any other value does nothing, and
				// a null state throws in the string switch.
				switch (AuthInfo.getCurrentAuthInfo().getstateM151()) {
				case "0":
					startActivity(new Intent(this, MerchantChange.class));
					break;
				case "1":
					Toast.makeText(activity, "商户已修改，待审核", Toast.LENGTH_LONG).show();

					break;
				case "2":
					Toast.makeText(activity, "未开通此功能", Toast.LENGTH_LONG).show();
					break;
				case "3":
					Toast.makeText(activity, "商户审核拒绝", Toast.LENGTH_LONG).show();
					startActivity(new Intent(this, Merc_Refuse_Detial.class));
					break;
				case "4":
					Toast.makeText(activity, "功能不可用", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			} else {
				showTipDialog(null, null);
			}

			break;
		case 17:
			startActivity(new Intent(this, Merc_Detial.class));
			break;

		case 18:
			// Without an open merchant, positions 18 and 33 do nothing and show no tip.
			if (isMerchantOpened()) {
				startActivity(new Intent(this, BankCardListActivity.class));

			}
			break;

		case 19:
			// 更新固件

			Intent intent2 = new Intent(this, PluginMainActivity.class);
			// The firmware-update intent carries paras directly and is started for result with
			// request code 2, not through goNext.
			paras.putString("KEY", "FIRMWARE_UPDATE");
			intent2.putExtras(paras);
			startActivityForResult(intent2, 2);

			break;

		case 20:
			startActivityForResult(new Intent(this, ExitDialog.class), 0);
			break;

		case 21:
			// 检测app版本更新
			isLatestVersion = false;
			checkAppUpdate();
			break;

		case 22:
			if (isMerchantOpened()) {
				if (checkFunctionState(auth.getstate2013010(), null,
						"state2013010")) {
					requestTradeQuery(
							new FlashNameAction(this), flashNameKey);
				}
			} else {
				showTipDialog(null, null);
			}
			break;

		case 23:
			Intent intent3 = new Intent(getApplicationContext(),
					NoticeWebView.class);
			intent3.putExtra("xzr", "http://203.0.113.8/dselling/weixinController.do?index");
			startActivity(intent3);
			break;

		case 24:
			startActivity(new Intent(this, ProductSafe.class));

			break;

		case 25:
			// "5" maps to the not-yet-available message in showTipDialog.
			showTipDialog("5", null);
			break;

		case 26:
			showTipDialog("5", null);
			break;

		case 27:
			showTipDialog("5", null);
			break;

		case 28:
			if (isMerchantOpened()) {
				Intent intent = new Intent(this, FlashpayCouldW.class);
				intent.putExtra("auth", true);
				startActivity(intent);

			} else {
				// An empty message shows the default no-merchant text, the same as null.
				showTipDialog("", null);
			}

			break;

		case 29:
			if (isMerchantOpened()) {

				if (checkFunctionState(auth.getStateM119(), null, "M119")) {
					paras.putString("KEY", "MERCHANT_RECHARGE");
					this.goNext(CommonActivity.class, paras, false);
				}
			} else {
				showTipDialog(null, null);
			}

			break;

		case 30:

			showAuthorizeDialog();
			break;
		case 31:

			if (isMerchantOpened()) {
				paras.putString("KEY", "MERCHANT_RECHARGE");
				this.goNext(CommonActivity.class, paras, false);
			} else {
				showTipDialog(null, null);
			}

			break;

		case 32:

			if (isMerchantOpened()) {
				if (checkFunctionState(auth.getState2010020(), null, "2010020")) {
					// 收款

					paras.putString("KEY", "GATHER");
					this.goNext(NewLandPlugin.class, paras, false);
				}
			} else {
				showTipDialog(null, null);
			}
			break;

		case 33:
			if (isMerchantOpened()) {

				Intent intent = new Intent(this, SendAddress.class);
				intent.putExtra("ADD_STYLE", "CHECK_ADD");
				startActivity(intent);

			}

			break;
		case 34:
			startActivity(new Intent(this, HowVIP.class));

			break;

		case 35:
			showTipDialog("暂未开通此功能", null);
			break;

		case 36:
			if (isMerchantOpened()) {
				if (checkFunctionState(auth.getstateM158(), null, "M158")) {
					requestTradeQuery(null, vipGetMoneyKey);
				}
			} else {
				showTipDialog(null, null);
			}
			break;

		}

	}

	/**
	 * The positive slot carries the 取消 label with AuthorizeCancelListener and the negative slot
	 * the 授权 label with AuthorizeConfirmListener, so each label stays paired with its own
	 * listener.
	 */
	public void showAuthorizeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("是否将示例收款信息授权于拓展宝");
		alert.setPositiveButton("取消", new AuthorizeCancelListener(this));
		alert.setNegativeButton("授权", new AuthorizeConfirmListener(this));

		alert.show();
	}

	// 更新商户状态
	public void requestMerchantStatus() {

		loadingDialog.show();
		loadingDialog.show();
		Map<String, String> data = new HashMap<String, String>();
		// Reads the cached authInfo field, not a fresh AuthInfo, so it sends the ids stored when
		// loadAppVersion or onActivityResult last set that field.
		data.put("MERC_ID", authInfo.getMERC_ID());
		data.put("TOKEN_ID", authInfo.getTOKEN_ID());
		ApiClient.getInstance().request(TradeCodes.MERCHANT_STATUS, data, new MerchantStatusCallback(this));

	}

	private void clearDeviceRecords() {

		// A record counts as present if either the device info or the Bluetooth device is
		// non-null. Clearing then resets both, the Bluetooth one to an item with two empty strings
		// rather than null, and the tip reports which case applied.
		boolean hasInfo = false;
		DeviceConnector devCon = DeviceConnector.getInstance(getApplicationContext());
		DeviceInfo devInfo = devCon.getDeviceInfo();

		BluetoothDeviceItem deviceItem = devCon.getBluetoothDevice();

		if (null != devInfo) {
			hasInfo = true;
		} else if (null != deviceItem) {
			hasInfo = true;
		}

		if (!hasInfo) {

			showTipDialog("当前无设备记录", null);
		} else {

			devCon.setDeviceInfo((DeviceInfo) null);
			devCon.setBluetoothDevice(new BluetoothDeviceItem("", ""));

			showTipDialog("设备记录清除成功", null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 172 with result 17 rebuilds the function list in the same order, sets FUNC_STS
		// to "1" on every M142 entry, and saves it as the current AuthInfo. Each entry must
		// contain FUNC_NO, since equals is called on its value. Because 17 is not 1, this path
		// then reaches the super call below.
		if (requestCode == 172 && resultCode == 17) {
			AuthInfo auth = AuthInfo.getCurrentAuthInfo();
			ArrayList<Map<String, String>> temp = auth.getFuncList();
			ArrayList<Map<String, String>> temp2 = new ArrayList<Map<String, String>>();
			for (int i = 0; i < temp.size(); i++) {
				Map<String, String> temp3 = temp.get(i);
				if (temp3.get("FUNC_NO").equals("M142")) {
					temp3.put("FUNC_STS", "1");
					temp2.add(temp3);
				} else {
					temp2.add(temp3);
				}
			}

			auth.setFuncList(temp2);
			AuthInfo.updateCurrentAuthInfo(auth);

		}

		// Result code 1 from any request reloads merchant id, password and token from AuthInfo and
		// fetches user info; every other result goes to the superclass.
		if (resultCode == 1) {
			authInfo = AuthInfo.getCurrentAuthInfo();
			mercId = authInfo.getMERC_ID();
			merchantPass = authInfo.getPASS();
			tokenId = authInfo.getTOKEN_ID();
			requestUserInfo();

		} else
			super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Check function state
	 * 
	 * @param state
	 *            the function state got from <b>authInfo</b>
	 * @param ext
	 *            the content to be shown<br/>
	 *            <b>[note]</b> this will be ineffective if the state is
	 *            non-"1"
	 * @return <b>true</b> if the function state's a valid state, <b>false</b>
	 *         otherwise
	 */
	private boolean checkFunctionState(String state, String ext, String FUNC_NO) {
		boolean isValidState = false;

		// The first character of state is the code and the rest is text appended to the tip; e.g.
		// "2abc" gives code "2" and shows "您尚未开通此功能abc". state must be at least one character, or
		// substring throws. Only code "0", or "3" for M142, returns true; codes outside 0 to 4
		// return false with no dialog.
		String code = state.substring(0, 1);

		String tip = state.substring(1);

		switch (code) {
		case "0":
			isValidState = true;
			break;

		case "1":

			// With no ext, code "1" shows the fixed under-review text without the tip. With ext,
			// ext chooses the message and the tip is appended; e.g. ext "3" and state "1x" show
			// the review-failed text followed by "x".
			if (TextUtils.isEmpty(ext))
				showTipDialog("1", null);
			else
				showTipDialog(ext, tip);
			break;

		case "2":
			showTipDialog("2", tip);
			break;

		case "3":

			if (TextUtils.equals(FUNC_NO, "M142")) {

				isValidState = true;

			} else
				showTipDialog("3", tip);
			break;

		case "4":
			// For M158, this state shows a VIP-specific message in place of the generic one and
			// drops the tip.
			if (TextUtils.equals(FUNC_NO, "M158")) {
				showTipDialog(" VIP权限未开通", null);
			} else
				showTipDialog("4", tip);

			break;
		}

		return isValidState;
	}

	protected boolean isMerchantOpened() {
		// A merchant counts as opened when the current AuthInfo has a non-empty MERC_ID; null and
		// "" both mean not opened.
		return !TextUtils.isEmpty(AuthInfo.getCurrentAuthInfo().getMERC_ID());
	}

	final void showTipDialog(String message, String support) {
		// message works as a code: null or "" gives the no-merchant text, "1" to "5" give fixed
		// texts, and anything else is shown as written. support, when non-null, is appended with
		// no separator.
		String tip = null;
		if (TextUtils.isEmpty(message))
			tip = "该用户未开通商户，请先开通商户";
		else if (TextUtils.equals("1", message)) {

			tip = "已成功提交系统审核，请您耐心等待！";
		} else {
			if (TextUtils.equals("2", message)) {

				tip = "您尚未开通此功能";
			} else if (TextUtils.equals("3", message)) {

				tip = "该功能审核未成功，请联系客服";
			} else if (TextUtils.equals("4", message)) {

				tip = "该功能不可用";
			} else if (TextUtils.equals("5", message)) {
				tip = "该功能暂未开通，敬请期待";
			} else

				tip = message;
		}

		alertAlertDialog(
				this,
				"提示",
				(support != null ? tip + support : tip),
				android.R.drawable.ic_dialog_info, null);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flash-pay flag is also cleared in onCreate, onStart and onResume, so it is false
		// whenever this screen comes back to the front.
		AuthInfo.getCurrentAuthInfo().setFlashPayIs(false);
	}

	private void requestHomeInfo(boolean showDialog) {

		refreshing = showDialog;

		try {
			loadingDialog.show();
			// The AuthInfo read here is handed to HomeInfoCallback along with this activity.
			// Exceptions while building or sending the request are printed and not rethrown.
			AuthInfo auth = AuthInfo.getCurrentAuthInfo();

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("TRDE_CODE", TradeCodes.HOME_INFO);
			data.put("TOKEN_ID", auth.getTOKEN_ID());
			ApiClient.getInstance().request(TradeCodes.HOME_INFO, data,
					new HomeInfoCallback(this, auth));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void requestUserInfo() {

		try {
			loadingDialog.show();
			Map<String, String> data = new HashMap<String, String>();
			data.put("TRDE_CODE", TradeCodes.USER_INFO);
			// Sends the tokenId field, which onActivityResult refreshes just before calling this;
			// if building or sending the request throws, the activity is closed.
			data.put("TOKEN_ID", tokenId);
			ApiClient.getInstance().request(TradeCodes.USER_INFO, data,
					new UserInfoCallback(this));

		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
	}

	private void checkAppUpdate() {

		PackageManager manager = this.getPackageManager();
		try {
			// For example, "2.1.3" is stored in AuthInfo as is, and versionCode becomes "A213".
			// The request itself sends VER_NO built from appVersion, which loadAppVersion stripped
			// the same way.
			versionCode = manager.getPackageInfo(this.getPackageName(), 0).versionName;

			AuthInfo.getCurrentAuthInfo().setVersion(versionCode);
			versionCode = versionCode.replace(".", "");
			versionCode = "A" + versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			loadingDialog.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("TRDE_CODE", TradeCodes.VERSION_CHECK);
			map.put("TOKEN_ID", tokenId);
			map.put("VER_NO", "A" + appVersion);
			ApiClient.getInstance().request(TradeCodes.VERSION_CHECK, map,
					new VersionCheckCallback(this));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void showUpdateDialog(boolean showDialog, final String url) {
		// With showDialog true, the dialog offers the update and has a cancel button. With false,
		// it stays silent unless a manual check cleared isLatestVersion; it then reports that the
		// app is current and sets the flag back. Back and outside touches cannot dismiss it.
		String msg;
		if (showDialog)
			msg = "发现新版本，是否更新？";
		else {
			if (isLatestVersion)
				return;

			msg = "当前版本是最新版本";
			isLatestVersion = true;
		}
		AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
		AlertDialog.Builder builder = builder2
				.setTitle("软件升级")
				.setMessage(msg)
				.setPositiveButton("确定",
						new UpdateConfirmListener(this, showDialog, url));

		if (showDialog) {
			builder
					.setNegativeButton("取消",
							new UpdateCancelListener(this));
		}
		builder.setCancelable(false);
		builder.create().show();
	}

	public boolean isNewerVersion(String versionCode, String serviceVersion) {
		if (!TextUtils.isEmpty(versionCode) && TextUtils.isEmpty(serviceVersion)) {
		}
		// Both arguments must contain an "A"; everything before its first "A" is dropped. Only the
		// server value has its dots removed, so "A213" against "A2.1.4" compares "A213" with
		// "A214". The longer string is the newer version, and at equal length the one that sorts
		// later; the result is true only when the server version is the newer.
		versionCode = versionCode.substring(versionCode.indexOf("A"),
				versionCode.length());
		serviceVersion = serviceVersion.substring(
				serviceVersion.indexOf("A"), serviceVersion.length());
		serviceVersion = serviceVersion.replace(".", "");
		int cmp = versionCode.length() != serviceVersion.length()
				? versionCode.length() - serviceVersion.length()
				: versionCode.compareTo(serviceVersion);
		if (cmp < 0)
			return true;
		return false;

	}

	public void updateLocation() {
		// Takes the first provider, in getAllProviders order, that has a last-known location, and
		// records the current time first.
		currentDate = new Date();
		timeMillis = currentDate.getTime();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> locationProviders = locationManager.getAllProviders();

		String location = null;

		for (int i = 0; i < locationProviders.size(); i++) {
			lastLocation = locationManager.getLastKnownLocation(locationProviders.get(i) + "");
			if (lastLocation != null) {
				noLocationFound = false;
				break;
			}
		}
		if (!noLocationFound) {
			longitude = lastLocation.getLongitude();
			latitude = lastLocation.getLatitude();
			// Latitude, "-" and longitude are joined with zeros appended to each, e.g. 22.5 and
			// 113.9 give "22.5000000000-113.900000"; with no fix, a fixed string is stored
			// instead.
			location = (latitude + "000000000") + "-" + (longitude + "00000");

		} else {
			location = "22.57728000000000" + "-" + "113.95239900000";
		}

		AuthInfo.getCurrentAuthInfo().setLocationState(location);
		uiHandler.sendEmptyMessage(1);

	}

	@Override
	protected void onResume() {
		// Both refreshes run with false on every resume, including the first resume right after
		// onCreate has sent its own requests with true.
		AuthInfo.getCurrentAuthInfo().setFlashPayIs(false);
		requestHomeInfo(false);
		requestMerchantData(false);
		super.onResume();
	}

	@Override
	protected void onStart() {
		AuthInfo.getCurrentAuthInfo().setFlashPayIs(false);
		super.onStart();
	}

	public void updateIpAddress() {
		WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// The address arrives as a single int, and intToIpString prints it lowest byte first.
		int ipAddress = wifiInfo.getIpAddress();
		String network = intToIpString(ipAddress);

		AuthInfo.getCurrentAuthInfo().setIpstate(network);

	}

	private String intToIpString(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);

	}

	@Override
	public void onBackPressed() {

		// While the loading dialog is showing, back only hides it and the activity stays;
		// otherwise normal back handling runs.
		if (!loadingDialog.isShowing()) {

			super.onBackPressed();
		} else {
			if (loadingDialog.isShowing()) {
				loadingDialog.hide();
			}
		}
	}

}

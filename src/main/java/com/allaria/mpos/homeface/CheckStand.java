/*
 * Home-screen fragment that shows the merchant's name and status, a banner pager with two
 * indicator dots, server notices, and a row of function entries that each pass a numeric code to
 * ItemClickListener. onCreateView inflates the layout, binds views and listeners, sends the notice
 * request, registers a global layout listener and fills the merchant fields from the
 * HomeFaceConfig singleton; onResume fills them again. onStart starts a new NoticeThread and sets
 * started. onStop and onDestroyView clear started, and onDestroyView also clears viewAlive, so the
 * two flags follow whether the fragment is running and whether its view exists.
 */
package com.allaria.mpos.homeface;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckStand extends Fragment {
	private View rootView;

	// 放轮播图
	ViewPager bannerPager;
	private BannerAdapter bannerAdapter;
	private ImageView firstDot, secondDot;
	List<ImageView> dots = new ArrayList<ImageView>();
	private final int firstPage = 1;

	private final int pageCount = 3;
	// 小圆点
	List<ImageView> dotViews = new ArrayList<ImageView>();
	int currentPage = 0;

	int retryCount = 0;
	int idleCount = 0;

	View noticeItem;
	LinearLayout noticeContainer;
	ScrollView noticeScroll;
	ArrayList<Notice2> notices;

	Handler refreshHandler = new RefreshHandler(this);

	private NoticeThread noticeThread;

	/**
	 * Static, so its value is shared by every CheckStand instance and outlives any single fragment
	 * within the process.
	 */
	static boolean firstRun = true;

	/**
	 * Both begin true; onStop clears started, onDestroyView clears both, and onStart sets started
	 * again.
	 */
	boolean viewAlive = true;
	boolean started = true;

	int scrollDelay = 20;

	private TextView merchantNameView, statusView, helpView, moreView;
	HomeFaceConfig merchantData;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("cs", "onViewCreated");
	}

	// fragment创建时调用
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("cs", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("cs", "onActivityCreated");
	}

	// fragment和它所在的Activity绑定时调用
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("cs", "onAttach");
	}

	// 绘制fragment所在Activity的layout时，通过给的参数：inflater、布局的所在的container和saveInstance
	// （保存的之前的状态，saveInstanceState()），先为fragment初始化好一个view，然后再用inflater绘制到
	// activity中。
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("cs", "onCreateView");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; attaching here as well would add it twice.
		rootView = layoutInflater.inflate(2130903110, container,
				false);

		// The reference is kept so refreshMerchant can read name and status from it on each call.
		merchantData = HomeFaceConfig.getInstance();

		// 功能入口
		LinearLayout query = (LinearLayout) rootView
				.findViewById(2131230972);
		LinearLayout flash = (LinearLayout) rootView
				.findViewById(2131230970);
		LinearLayout couldw = (LinearLayout) rootView
				.findViewById(2131230974);
		LinearLayout ma = (LinearLayout) rootView.findViewById(2131230971);
		LinearLayout uiv = (LinearLayout) rootView.findViewById(2131230976);
		LinearLayout ddor = (LinearLayout) rootView.findViewById(2131230977);

		// 轮播图图片
		bannerPager = (ViewPager) rootView.findViewById(2131230978);

		// Each pass builds two ImageViews with different backgrounds and click codes 23 and 34, so
		// after two passes dots holds four views in the order dot, dot2, dot, dot2.
		for (int i = 0; i < 2; i++) {
			ImageView dot = new ImageView(getActivity());
			dot.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			dot.setBackgroundResource(2130837729);
			ImageView dot2 = new ImageView(getActivity());
			dot2.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			dot2.setBackgroundResource(2130837731);
			dots.add(dot);
			dots.add(dot2);
			ItemClickListener homeFaceClick = new ItemClickListener(this, 23);
			dot.setOnClickListener(homeFaceClick);
			dot2.setOnClickListener(new ItemClickListener(this, 34));
		}

		// The indicator dots come from the layout, not from the loop above; dotViews keeps them in
		// page order, and highlightDot updates them by index.
		firstDot = (ImageView) rootView.findViewById(2131230979);
		secondDot = (ImageView) rootView.findViewById(2131230980);
		dotViews.add(firstDot);
		dotViews.add(secondDot);

		bannerAdapter = new BannerAdapter(this);
		bannerPager.setAdapter(bannerAdapter);
		// 账户信息
		merchantNameView = (TextView) rootView.findViewById(2131230965);
		statusView = (TextView) rootView.findViewById(2131230964);
		helpView = (TextView) rootView.findViewById(2131230966);
		moreView = (TextView) rootView.findViewById(2131230967);
		TextView open_name = (TextView) rootView
				.findViewById(2131230760);
		TextView no_name = (TextView) rootView
				.findViewById(2131230740);
		// The account name comes from the private "loginremember" preferences; if the "name" key
		// is missing, the view shows an empty string.
		SharedPreferences login_information = getActivity()
				.getSharedPreferences("loginremember", Context.MODE_PRIVATE);
		no_name.setText(login_information.getString("name", ""));
		open_name.setText(AuthInfo.getCurrentAuthInfo().getMERC_ABBR());
		
		// Lets the merchant abbreviation scroll inside its TextView when it is longer than the
		// view.
		open_name.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 第二个参数为功能编号
		helpView.setOnClickListener(new ItemClickListener(this, -1));
		moreView.setOnClickListener(new ItemClickListener(this, -1));

		// 绑定监听事件
		query.setOnClickListener(new ItemClickListener(this, 12));
		flash.setOnClickListener(new ItemClickListener(this, 1));
		couldw.setOnClickListener(new ItemClickListener(this, 22));
		ma.setOnClickListener(new ItemClickListener(this, -3));
		uiv.setOnClickListener(new ItemClickListener(this, 0));
		ddor.setOnClickListener(new ItemClickListener(this, 28));

		// The notice list and the two notice views are set up before loadNotices sends its
		// request, so they already exist when the response comes back.
		notices = new ArrayList<Notice2>();
		noticeContainer = (LinearLayout) rootView
				.findViewById(2131230969);
		noticeScroll = (ScrollView) rootView.findViewById(2131230968);

		loadNotices();

		ViewTreeObserver observer = rootView.getViewTreeObserver();

		// The listener receives the fragment and runs after layout passes, when view sizes are
		// known; nothing here removes it, so it stays registered for the life of this view tree.
		observer.addOnGlobalLayoutListener(new LayoutListener(this));
		// Fills the merchant fields now; onResume repeats this each time the fragment resumes.
		refreshMerchant();
		return rootView;

	}

	public void refreshMerchant() {
		// Nothing changes unless the config, the name and the status are all non-null, so in any
		// other case the views keep their current text.
		if (merchantData != null && merchantData.getMerchantName() != null
				&& merchantData.getMerchantStatus() != null) {

			merchantNameView.setText(merchantData.getMerchantName());

			// Status codes map to labels: "0" gives 正常, "1" gives 暂停, and any other value, such as
			// "2" or "", gives 未知.
			String status = merchantData.getMerchantStatus();
			if (status.equals("0")) {
				statusView.setText("正常");
			} else if (status.equals("1")) {
				statusView.setText("暂停");
			}else{
				statusView.setText("未知");
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewAlive = false;
		started = false;
		Log.d("cs", "onDestroyView");
	}

	/**
	 * Appends one row per notice to noticeContainer and makes the scroll view visible; no rows are
	 * removed first, so a second call adds a second set.
	 */
	public void showNotices() {
		// Any exception stops the method and is logged, and rows added before it stay in the container.
		try {

			noticeScroll.setVisibility(View.VISIBLE);

			// Every row uses the same treatment: avatar hidden, background rgb(0,142,193), white
			// title prefixed with 最新公告：, sender in close, time in time, and its own
			// NoticeClickListener.
			for (int i = 0; i < notices.size(); i++) {
				noticeItem = LayoutInflater.from(getActivity()).inflate(
						2130903154, null);
				TextView title = (TextView) noticeItem
						.findViewById(2131230742);
				TextView close = (TextView) noticeItem
						.findViewById(2131231176);
				TextView time = (TextView) noticeItem
						.findViewById(2131231177);
				LinearLayout avatar_container = (LinearLayout) noticeItem
						.findViewById(2131231173);
				avatar_container.setVisibility(View.GONE);
				noticeItem.setBackgroundColor(android.graphics.Color.rgb(0,
						142, 193)); // 颜色

				Notice2 notice = notices.get(i);
				close.setText(notice.userName);
				title.setText("最新公告：" + notice.content);
				time.setText(notice.time);
				title.setTextColor(Color.WHITE);
				noticeContainer.addView(noticeItem);
				noticeItem.setOnClickListener(new NoticeClickListener(this));
			}

			// With exactly one notice, a second row for the same notice is appended and given
			// SingleNoticeClickListener, so the container holds two rows; with zero notices, no
			// rows are added but the scroll view still becomes visible.
			if (notices.size() == 1) {
				noticeItem = LayoutInflater.from(getActivity()).inflate(
						2130903154, null);
				TextView title = (TextView) noticeItem
						.findViewById(2131230742);
				TextView close = (TextView) noticeItem
						.findViewById(2131231176);
				TextView time = (TextView) noticeItem
						.findViewById(2131231177);
				LinearLayout avatar_container = (LinearLayout) noticeItem
						.findViewById(2131231173);
				avatar_container.setVisibility(View.GONE);
				noticeItem.setBackgroundColor(android.graphics.Color.rgb(0,
						142, 193)); // 颜色

				Notice2 notice = notices.get(0);
				close.setText(notice.userName);
				title.setText("最新公告：" + notice.content);
				time.setText(notice.time);
				title.setTextColor(Color.WHITE);
				noticeContainer.addView(noticeItem);
				noticeItem
						.setOnClickListener(new SingleNoticeClickListener(this));
			}

		} catch (Exception e) {
			Log.e("cs", "showNotices failed", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMerchant();
		Log.d("cs", "onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("cs", "onDestroy");
	}

	// fragment和它的Activity断开联系时调用。
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("cs", "onDetach");
	}

	@Override
	public void onStop() {
		super.onStop();
		started = false;
		Log.d("cs", "onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("cs", "onPause()");
	}

	protected StateHolder stateHolder;

	/**
	 * Every call starts a fresh NoticeThread and overwrites the field, so a new thread begins each
	 * time the fragment starts, for example after each return from the background.
	 */
	@Override
	public void onStart() {
		super.onStart();
		started = true;
		noticeThread = new NoticeThread(this);
		noticeThread.start();
		Log.d("cs", "onStart");
	}

	/**
	 * Sends a NOTICE_QUERY with PHONE_TYP "A"; the result arrives later through NoticesCallback,
	 * not as a return value.
	 */
	public void loadNotices() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PHONE_TYP", "A");
		ApiClient.getInstance().request(TradeCodes.NOTICE_QUERY, params,
				new NoticesCallback(this));
	}

	/**
	 * Gives the dot at position the highlighted background and every other dot the plain one; a
	 * position with no matching index, such as -1, leaves every dot plain.
	 */
	public void highlightDot(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			if (i == position) {
				dotViews.get(i).setBackgroundResource(2130837557);
			} else {
				dotViews.get(i).setBackgroundResource(2130837556);
			}
		}
	}
}

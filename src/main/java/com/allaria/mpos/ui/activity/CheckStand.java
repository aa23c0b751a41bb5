/*
 * Home-screen fragment that shows the merchant's balance and status, a banner pager of downloaded
 * pictures and a vertically scrolling notice ticker, and sends taps on its tiles to other screens.
 * onCreateView requests notices over HTTP and adds one row per notice. Once a layout pass gives
 * the scroll view a width, the handler measures the rows and starts MyThread, which posts a
 * message every 10 ms; each message moves the ticker down one pixel. When the first row has
 * scrolled out it is moved to the end, and the thread pauses 1.5 s through the static
 * scrollEnabled flag. A "picturesget" broadcast rebuilds the banner, and onDestroyView clears
 * alive and unregisters the receiver.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allaria.mpos.base.Global;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.Element;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.adapter.PaperAdapterMI;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckStand extends Fragment {

	private View viewall;
	private TextView money;
	private TextView state;
	private ViewPager viewpager;
	BusinessStore businessStore;
	private TextView rateView;
	private TextView flashrate;
	private ArrayList<MyNotice> noticelist;
	private LinearLayout noticelinear;
	private ScrollView noticeScroll;
	View noticeStyle;
	protected MyThread mthread;
	/**
	 * Static, so every instance and every MyThread share it. The handler clears it on each row
	 * rotation, and the thread sets it back after a 1.5 s pause.
	 */
	static boolean scrollEnabled = true;
	/**
	 * Message code sent once, after the first layout that gives the scroll view a width; the
	 * scroll thread uses code 2 for its steps.
	 */
	private final int ISMEASURE = 1;
	List<ImageView> pointall=new ArrayList<ImageView>();
	/**
	 * Height of the first ticker row, which is also the distance scrolled before that row is moved
	 * to the end.
	 */
	int heightch = 0;
	/**
	 * Summed height of all rows at measure time. The thread posts scroll steps only while this is
	 * above zero, so it relies on the rows being present when ISMEASURE is handled.
	 */
	int height = 0;
	/**
	 * Scroll view width, 0 until a layout pass reports one; once set it keeps the measure message
	 * from being sent again.
	 */
	int weight = 0;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Code 1024 refreshes the
	 * balance; every other code, including ISMEASURE after its setup, takes one scroll step.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ISMEASURE) {
				heightch = noticelinear.getChildAt(0).getHeight();
				for (int index = 0; index < noticelinear.getChildCount(); index++) {
					height += noticelinear.getChildAt(index).getHeight();
				}
				mthread = new MyThread();
				mthread.start();
			}
			if (msg.what == 1024) {
				setText();
			} else {
				// Example: offset starts at 20; with a 60-pixel first row, rotation happens when
				// the offset reaches 80, after 60 steps (about 0.6 s). The offset then drops back
				// to 20, so the next row sits exactly where the old one did.
				scrollOffset += 1;
				if (scrollOffset - 20 >= heightch) {
					// Pauses MyThread, which sleeps 1.5 s before re-enabling scrolling.
					scrollEnabled = false;
					View store = noticelinear.getChildAt(0);
					// Moving the first row to the end keeps the ticker cyclic, so scrolling never
					// runs past the last row.
					noticelinear.removeViewAt(0);
					noticelinear.addView(store);
					scrollOffset -= heightch;
				}
				// Any exception thrown by scrollTo is ignored, so a failed step does not stop the
				// handler.
				try {
					noticeScroll.scrollTo(0, scrollOffset);
				} catch (Exception e) {
				}
			}
		}
	};
	boolean alive = true;
	/**
	 * Starts at 20; the rotation check subtracts the same 20 pixels, so a row is rotated only
	 * after it has fully left the view.
	 */
	int scrollOffset = 20;
	private ArrayList<Map<String, String>> resultbitall;
	private AlertDialog alertDialog;
	private MyBroad broad;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("cs", "onCreateView");
		viewall = inflater.inflate(R.layout.home_facewhl, container, false);
		businessStore = BusinessStore.getCurrentInstance();
		LinearLayout notice = (LinearLayout) viewall.findViewById(R.id.notice);
		LinearLayout swiping = (LinearLayout) viewall
				.findViewById(R.id.swiping);
		LinearLayout flash = (LinearLayout) viewall.findViewById(R.id.flash);
		LinearLayout query = (LinearLayout) viewall.findViewById(R.id.query);
		LinearLayout querytrade = (LinearLayout) viewall
				.findViewById(R.id.querytrade);
		LinearLayout settle = (LinearLayout) viewall.findViewById(R.id.settle);
		LinearLayout wxpay = (LinearLayout) viewall.findViewById(R.id.wxpay);
		LinearLayout tigerpay = (LinearLayout) viewall
				.findViewById(R.id.tigerpay);
		viewpager = (ViewPager) viewall.findViewById(R.id.viewpagerwhl);
		money = (TextView) viewall.findViewById(R.id.money);
		state = (TextView) viewall.findViewById(R.id.state);
		rateView = (TextView) viewall.findViewById(R.id.T1);
		flashrate = (TextView) viewall.findViewById(R.id.flashrate);
		TextView name = (TextView) viewall.findViewById(R.id.name);
		TextView phone = (TextView) viewall.findViewById(R.id.phone);
		// The phone label shows the stored "name" value from the login preferences, or an empty
		// string when none is stored.
		SharedPreferences sp = getActivity().getSharedPreferences("loginremember", Context.MODE_PRIVATE);
		phone.setText(sp.getString("name", ""));
		name.setText(AuthInfo.getCurrentAuthInfo().getMERC_ABBR());
		name.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// A code of -1 makes the listener choose the rate list by view id. Every other code is
		// passed unchanged to the host activity's startItem.
		rateView.setOnClickListener(new MyOnClickListener(-1));
		flashrate.setOnClickListener(new MyOnClickListener(-1));
		swiping.setOnClickListener(new MyOnClickListener(1));
		flash.setOnClickListener(new MyOnClickListener(22));
		query.setOnClickListener(new MyOnClickListener(39));
		querytrade.setOnClickListener(new MyOnClickListener(37));
		settle.setOnClickListener(new MyOnClickListener(28));
		notice.setOnClickListener(new MyOnClickListener(12));
		wxpay.setOnClickListener(new MyOnClickListener(27));
		tigerpay.setOnClickListener(new MyOnClickListener(38));

		noticelist = new ArrayList<MyNotice>();
		noticelinear = (LinearLayout) viewall.findViewById(R.id.noticelinear);
		noticeScroll = (ScrollView) viewall.findViewById(R.id.noticescroll);
		getNotice();
		setBottom();
		// This listener fires on every layout pass and is never removed. The weight guard makes
		// sure ISMEASURE is sent only once, and only after the scroll view reports a non-zero
		// width, so the row heights are real. Exceptions thrown inside it are swallowed.
		viewall.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						try {
							if (weight == 0) {
								weight = noticeScroll.getWidth();
								if (weight != 0) {
									myHandler.sendEmptyMessage(ISMEASURE);
								}
							}
						} catch (Exception e) {
						}

					}
					
				});
		// Shows the balance right away if the store already holds it.
		setText();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("picturesget");// 过滤广播信息
		// The receiver is registered only while attached to an activity; onDestroyView unregisters
		// it under the same check and nulls it, so it is never unregistered twice.
		if(getActivity()!=null){
			broad = new MyBroad();
			getActivity().registerReceiver(broad, intentFilter);
		}
		return viewall;
	}

	/**
	 * Does nothing unless the store, its money and its state are all non-null. State "0" and state
	 * "1" each get their own label, and any other value gets a third label.
	 */
	public void setText() {
		if(businessStore!=null&&(businessStore.getMoney())!=null&&(businessStore.getstate())!=null)
		{
		money.setText((businessStore.getMoney()));

		if ((businessStore.getstate()).equals("0")) {
			state.setText("正常");
		} else if ((businessStore.getstate()).equals("1")) {
			state.setText("暂停");
		} else {
			state.setText("未知");
		}
		}
	}

	@Override
	public void onDestroyView() {
		  super.onDestroyView();
		  
		  alive = false;
		  if (broad != null && getActivity() != null) {
			  getActivity().unregisterReceiver(broad);
			  broad = null;
		  }

		}

	/**
	 * Adds one ticker row per notice. Any exception thrown while building the rows is logged.
	 */
	public void setTextNotice() {
		try {
			// Each row is built from the noticestyle layout with its time block hidden. Tapping a
			// row reads the row's uri text and opens NoticeWebView with it as NoticeURL.
			noticeScroll.setVisibility(View.VISIBLE);
			for (int index = 0; index < noticelist.size(); index++) {
				noticeStyle = LayoutInflater.from(getActivity()).inflate(
						R.layout.noticestyle, null);
				TextView noticetitle = (TextView) noticeStyle
						.findViewById(R.id.title);
				TextView noticetime = (TextView) noticeStyle
						.findViewById(R.id.time);
				TextView noticeuri = (TextView) noticeStyle
						.findViewById(R.id.uri);
				LinearLayout timeda = (LinearLayout) noticeStyle
						.findViewById(R.id.timeda);
				timeda.setVisibility(View.GONE);
				noticeStyle.setBackgroundColor(0xff008ec1);
				final MyNotice mn = noticelist.get(index);
				noticetime.setText(mn.time);
				noticetitle.setText("最新公告：" + mn.title);
				noticeuri.setText(mn.uri);
				noticetitle.setTextColor(Color.WHITE);
				noticelinear.addView(noticeStyle);
				noticeStyle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TextView noticeuri1 = (TextView) arg0
								.findViewById(R.id.uri);
						String uri = "" + noticeuri1.getText();
						Intent intent = new Intent(getActivity(),
								NoticeWebView.class);
						intent.putExtra("NoticeURL", uri);
						startActivity(intent);
					}
				});

			}
			// With exactly one notice, a second identical row is appended, so that when the first
			// row rotates to the end another copy is already showing.
			if (noticelist.size() == 1) {
				noticeStyle = LayoutInflater.from(getActivity()).inflate(
						R.layout.noticestyle, null);
				TextView noticetitle = (TextView) noticeStyle
						.findViewById(R.id.title);
				TextView noticetime = (TextView) noticeStyle
						.findViewById(R.id.time);
				TextView noticeuri = (TextView) noticeStyle
						.findViewById(R.id.uri);
				LinearLayout timeda = (LinearLayout) noticeStyle
						.findViewById(R.id.timeda);
				timeda.setVisibility(View.GONE);
				noticeStyle.setBackgroundColor(0xff008ec1);
				final MyNotice mn = noticelist.get(0);
				noticetime.setText(mn.time);
				noticetitle.setText("最新公告：" + mn.title);
				noticeuri.setText(mn.uri);
				noticetitle.setTextColor(Color.WHITE);
				noticelinear.addView(noticeStyle);
				noticeStyle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TextView noticeuri = (TextView) arg0
								.findViewById(R.id.uri);
						String uri = "" + noticeuri.getText();
						Intent intent = new Intent(getActivity(),
								NoticeWebView.class);
						intent.putExtra("NoticeURL", uri);
						startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			Log.e("cs", "setTextNotice failed", e);
		}
	}

	/**
	 * Sends an asynchronous request with PHONE_TYP "A". The callback acts only when the result is
	 * non-null and RETURNCODE matches the success code. Each REC entry becomes a MyNotice built
	 * from ADD_DT, PNT_NM and PNT_ADS, appended to noticelist, and then the rows are built.
	 */
	public void getNotice() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("PHONE_TYP", "A");

		InvokeHTTP.getInstance().invoke(OAPPMCA1.M210, params,
				new InvokeHTTP.InvokeCallback() {

					@Override
					public void execute(Object result) {
						if (result != null) {
							@SuppressWarnings("unchecked")
							Map<String, Object> resultget = (Map<String, Object>) result;
							if ((resultget.get("RETURNCODE"))
									.equals(HttpCode.MCA00000)) {
								@SuppressWarnings("unchecked")
								List<Map<String, String>> resultw = (List<Map<String, String>>) resultget
										.get("REC");
								for (int index = 0; index < resultw.size(); index++) {
									Map<String, String> resultnot = resultw
											.get(index);
									noticelist.add(new MyNotice(resultnot
											.get("ADD_DT"), resultnot
											.get("PNT_NM"), resultnot
											.get("PNT_ADS")));
								}
								setTextNotice();
							}
						}

					}
				});
	}
	
	/**
	 * Reads picture records from Global and does nothing when they are null. Each record supplies
	 * a bitmap decoded from the IMG_SRC file, an IMG_LNK link and an IMG_TIPS title. A new adapter
	 * fills the pager on each call: once at creation and again on every "picturesget" broadcast.
	 */
	public void setBottom(){
		final ArrayList<Map<String, String>> paths = Global.getInstant().setPictureGet();
		if(paths!=null){
			Log.d("down", ""+paths.size());
			if (paths != null) {
				final ArrayList<Element> elements = new ArrayList<Element>();
				for (int index = 0; index < paths.size(); index++) {
					Map<String, String> path = paths.get(index);
					Bitmap bitmap = BitmapFactory.decodeFile(path.get("IMG_SRC"));
					String title = path.get("IMG_TIPS");
					elements.add(new Element(path.get("IMG_LNK"),
							bitmap, title));
					Log.d("ll",""+path.get("IMG_LNK"));
				}
				PaperAdapterMI paperAdapterMI=new PaperAdapterMI();
				paperAdapterMI.setAdapter(getActivity(), elements, viewpager,new PaperAdapterMI.MyItemClick() {
					
					@Override
					public void setitemclick(int i, View v) {
						Log.d("checkdown", i+elements.get(i).urlbit);
						
							String urlto = elements.get(i).urlbit;
							String title = elements.get(i).title;
							// A tap opens a page only when the item's link is non-null and
							// non-empty.
							if (urlto != null && !urlto.equals("")) {
								showBottomContext(urlto, title);
							}
						
					}
				});
			}
		}
	}
	/**
	 * Opens WebActivity, passing the link as "xzr" and the title as "title".
	 */
	public void showBottomContext(String url, String title) {
		Intent intent = new Intent(getActivity().getApplicationContext(),
				WebActivity.class);
		Log.d("ll",url);
		intent.putExtra("xzr", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	/**
	 * Rebuilds the banner whenever a "picturesget" broadcast arrives while the fragment is
	 * registered.
	 */
	class MyBroad extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("down","get");
			if(action.equals("picturesget")){
				setBottom();
			}
			
		}
		
	}

	/**
	 * Posts a scroll step (code 2) every 10 ms while scrolling is enabled and rows have height.
	 * After a rotation pause it sleeps 1.5 s and re-enables scrolling. Only the outer loop checks
	 * alive.
	 */
	class MyThread extends Thread {
		public void run() {
			while (alive) {
				while (CheckStand.scrollEnabled && height > 0) {
					myHandler.sendEmptyMessage(2);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!CheckStand.scrollEnabled) {
					try {
						Thread.sleep(1500);
						CheckStand.scrollEnabled = true;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A code of -2 offers a single-choice list of two swipe options, mapped to startItem 1 or 32.
	 * A code of -3 shows a two-button withdrawal dialog. Any other code except -1 goes straight to
	 * startItem. All of these cast the host to MainHomeFace.
	 */
	class MyOnClickListener implements View.OnClickListener {
		int action = -1;

		public MyOnClickListener(int selectItem) {
			action = selectItem;
		}

		@Override
		public void onClick(View v) {

			if (action == -1) {
				switch (v.getId()) {
				// Both rate views open RateListActivity; T1 passes rateno and flashrate passes
				// ratefl as the RATELIST extra.
				case R.id.T1:
					if (businessStore != null) {
						Intent intent = new Intent(getActivity(),
								RateListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("RATELIST", businessStore.rateno);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case R.id.flashrate:
					if (businessStore != null) {
						Intent intent = new Intent(getActivity(),
								RateListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("RATELIST", businessStore.ratefl);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				}
			} else if (action == -2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setSingleChoiceItems(
						new String[] { "D180刷卡", "C-ME刷卡" }, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								if (which == 0) {
									((MainHomeFace) getActivity()).startItem(null, null, 1, 0);
								}else if(which == 1){
									((MainHomeFace) getActivity()).startItem(null, null, 32, 0);
								}
							}
						});
				builder.show();
			} else if (action == -3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				View view = inflater.inflate(R.layout.exit_dialog, null);
				// The dialog is shown before its window content is replaced with exit_dialog, and
				// the change-password row is hidden. The confirm button starts item 36 and the
				// cancel button starts item 10, and each then hides the dialog.
				alertDialog = builder.create();
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.exit_dialog);
				TextView textView = (TextView) window.findViewById(R.id.textView);
				textView.setText("       选择提现方式       ");
				LinearLayout whlchangepass = (LinearLayout) window.findViewById(R.id.whlchangepass);
				whlchangepass.setVisibility(View.GONE);
				TextView button = (TextView) window.findViewById(R.id.confirm);
				TextView button1 = (TextView) window.findViewById(R.id.cancel);
				button.setText("VIP提现");
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MainHomeFace) getActivity()).startItem(null, null, 36, 0);
						alertDialog.hide();
					}
				});
				button1.setText("普通提现");
				button1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MainHomeFace) getActivity()).startItem(null, null, 10, 0);
						alertDialog.hide();
					}
				});
				
			} else {
				((MainHomeFace) getActivity()).startItem(null, null, action, 0);
			}

		}
	}
}

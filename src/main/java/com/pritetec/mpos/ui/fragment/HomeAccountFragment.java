/*
 * Shows the merchant's account figures. loadData posts an account query and, when the answer is
 * "0000", writes a balance and six amounts into TextViews. Each is formatted to two decimals with
 * a trailing run of asterisks, sized by rateEntity's ratio. The view is inflated once and cached
 * in contentView, so only the first onCreateView shows the loading dialog and starts a load, and
 * onResume reloads when the stored refresh time is over an hour old. Tapping the header rescales
 * the six amounts in place, reading each number back from its own TextView.
 */
package com.pritetec.mpos.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ApiResponseHandler;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.RateEntity;
import com.pritetec.mpos.ui.activity.AccountHelpActivity;
import com.pritetec.mpos.ui.dialog.LoadingDialog;
import com.pritetec.mpos.util.GsonUtil;
import com.bratelio.merchantandroidclient.session.SessionStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * 账户信息
 */
public class HomeAccountFragment extends FragmentBase {

	/**
	 * Kept across onCreateView calls so the fragment reuses one view tree instead of inflating it
	 * again.
	 */
	private View contentView;

	// 账户信息
	TextView balanceText, availableText, frozenText,
			todayText, yesterdayText, totalText;
	private TextView pendingText;

	// 账户余额更新时间
	private TextView dateText;
	
	// 眼睛图标
	ImageView hideIcon, showIcon;

	// 其他操作
	private View headerView;
	private ImageButton refreshButton, helpButton;

	// 下拉刷新
	PullToRefreshScrollView refreshScrollView;
	
	// loading dialog
	LoadingDialog loadingDialog;

	/**
	 * Formats the local time written to dateText after each successful load.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Map form of the last successful response. The amounts are read from it by key: DEBTNB,
	 * FRZNB, TOLUNSTLNB, UNSTLNBPERUNIT, TOLRCVNB and ACTBAL.
	 */
	Map<String, Object> resultMap = null;
	/**
	 * Captured in onCreateView so the Toasts inside the response callbacks have a context.
	 */
	private Activity activity = null;
	/**
	 * Supplies the ratio used in two ways: as the RelativeSizeSpan factor on the asterisk
	 * suffixes, and as the divisor or multiplier in the header toggle. This class never sets a
	 * value on it.
	 */
	RateEntity rateEntity = new RateEntity();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		if (contentView != null) {
			// A View can have only one parent, so the cached view is detached from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		} else {
			contentView = inflater.inflate(R.layout.fragment_home_account,
					null);
			// Registers the host activity in the shared list, so the logout path's
			// removeAllActivity covers it.
			ActivityList.activityList.add(getActivity());

			initViews();
			bindListeners();

			// 第一次显示前加载
			loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
			loadingDialog.show();
			// Runs only on first inflation. Later returns to the fragment depend on onResume's
			// one-hour check or a manual refresh.
			loadData();
		}

		return contentView;
	}

	/**
	 * Must run before bindListeners and loadData, because both dereference the fields looked up
	 * here.
	 */
	private void initViews() {
		balanceText = (TextView) contentView.findViewById(R.id.balance_text);
		availableText = (TextView) contentView
				.findViewById(R.id.available_amount_text);
		frozenText = (TextView) contentView.findViewById(R.id.frozen_text);
		pendingText = (TextView) contentView
				.findViewById(R.id.pending_amount_text);
		todayText = (TextView) contentView
				.findViewById(R.id.today_settlement_text);
		yesterdayText = (TextView) contentView
				.findViewById(R.id.yesterday_settlement_text);
		totalText = (TextView) contentView
				.findViewById(R.id.total_settlement_text);
		dateText = (TextView) contentView.findViewById(R.id.balance_date_text);

		hideIcon = (ImageView) contentView.findViewById(R.id.balance_hide_icon);
		showIcon = (ImageView) contentView.findViewById(R.id.balance_show_icon);
		refreshButton = (ImageButton) contentView.findViewById(R.id.btn_title_right);
		helpButton = (ImageButton) contentView.findViewById(R.id.btn_account_help);
		headerView = contentView.findViewById(R.id.head_layout);
		
		refreshScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.refresh_scroll_view);
		// Only a pull down from the top triggers onRefresh. Pulling up from the end does nothing.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void bindListeners() {
		// The anonymous listener's own hidden flag carries the state across taps. It starts false,
		// so the first tap takes the hide branch. Both branches require each of the six TextViews
		// to hold a number followed by "*****", as loadData writes them. Float.valueOf throws on
		// any other text. balanceText is not changed by this toggle.
		headerView.setOnClickListener(new View.OnClickListener() {

			boolean hidden = false;

			@Override
			public void onClick(View v) {
				// Flipped before the test, so each tap switches between the two branches.
				hidden = !hidden;

				if (hidden) {
					hideIcon.setVisibility(View.INVISIBLE);
					showIcon.setVisibility(View.VISIBLE);

					// Worked example with ratio 2: "30.00*****" has its asterisks stripped to
					// "30.00". Then 30.00 / 2 * 100 gives 3000, and the text becomes
					// "3000.00*****".
					SpannableStringBuilder builder = new SpannableStringBuilder();
					String matchText = "*****";
					String pendingAmount = pendingText.getText().toString()
							.replace(matchText, "");
					// The asterisks are stripped before parsing and added back after formatting,
					// so the suffix stays exactly five characters for the span offsets below.
					pendingText.setText(String.format("%.2f",
							Float.valueOf(pendingAmount) / rateEntity.getRatio() * 100)
							+ matchText);
					// The span runs from length minus five to length, which covers only the
					// asterisks. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is
					// inserted at its edges.
					builder.append(pendingText.getText()).setSpan(
							new RelativeSizeSpan(rateEntity.getRatio()), pendingText
									.getText().length() - matchText.length(),
							pendingText.getText().length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					pendingText.setText(builder);

					SpannableStringBuilder todaySettBuilder = new SpannableStringBuilder();
					String matchToday = "*****";
					String todayAmount = todayText.getText().toString()
							.replace(matchToday, "");
					// Same divide-by-ratio, times-100 step as for pending, applied to today's
					// figure.
					todayText.setText(String.format("%.2f",
							Float.valueOf(todayAmount) / rateEntity.getRatio() * 100)
							+ matchToday);
					todaySettBuilder.append(todayText.getText()).setSpan(new RelativeSizeSpan(
							rateEntity.getRatio()), todayText.getText().length()
							- matchToday.length(), todayText.getText().length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					todayText.setText(todaySettBuilder);

					SpannableStringBuilder yesterdaySettBuilder = new SpannableStringBuilder();
					String matchYesterday = "*****";
					// Strips and re-adds "*****" exactly as the pending and today blocks do.
					String yesterdayAmount = yesterdayText.getText().toString().replace(matchToday, "");
					yesterdayText.setText(String.format("%.2f",Float.valueOf(yesterdayAmount)/rateEntity.getRatio()*100)+matchToday);
					yesterdaySettBuilder.append(yesterdayText.getText()).setSpan(new RelativeSizeSpan(rateEntity.getRatio()), yesterdayText.getText().length() - matchYesterday.length(), yesterdayText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					yesterdayText.setText(yesterdaySettBuilder);
					
					SpannableStringBuilder totalSettBuilder = new SpannableStringBuilder();
					String matchTotal = "*****";
					String totalAmount = totalText.getText().toString().replace(matchToday, "");
					totalText.setText(String.format("%.2f",Float.valueOf(totalAmount)/rateEntity.getRatio()*100)+matchToday);
					totalSettBuilder.append(totalText.getText()).setSpan(new RelativeSizeSpan(rateEntity.getRatio()), totalText.getText().length() - matchTotal.length(), totalText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					totalText.setText(totalSettBuilder);
					
					// Available and frozen build their span by wrapping the current text in the
					// builder's constructor rather than appending to an empty builder. The
					// resulting span is the same.
					String matchAvail = "*****";
					String availAmount = availableText.getText().toString().replace(matchAvail, "");
					availableText.setText(String.format("%.2f",Float.valueOf(availAmount)/rateEntity.getRatio()*100)+matchAvail);
					SpannableStringBuilder availBuilder = new SpannableStringBuilder(availableText.getText());
					availBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), availableText.getText().length() - matchAvail.length(), availableText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					availableText.setText(availBuilder);
					
					String matchFrozen = "*****";
					String frozenAmount = frozenText.getText().toString().replace(matchFrozen, "");
					frozenText.setText(String.format("%.2f",Float.valueOf(frozenAmount)/rateEntity.getRatio()*100)+matchFrozen);
					SpannableStringBuilder frozenBuilder = new SpannableStringBuilder(frozenText.getText());
					frozenBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), frozenText.getText().length() - matchFrozen.length(), frozenText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					frozenText.setText(frozenBuilder);
				} else {
					// Swaps the eye icons back before the values are rescaled by ratio / 100.
					hideIcon.setVisibility(View.VISIBLE);
					showIcon.setVisibility(View.INVISIBLE);

					// This branch undoes the ratio scaling of the hide branch. Example with ratio
					// 0.5: "2500.00*****" becomes "12.50*****".
					pendingText.setText(String.format("%.2f", Float
							.valueOf(pendingText.getText().toString().replace(
									"*****", "")) * rateEntity.getRatio() / 100) + "*****");
					todayText.setText(String.format("%.2f", Float
							.valueOf(todayText.getText().toString().replace(
									"*****", "")) * rateEntity.getRatio() / 100) + "*****");
					yesterdayText.setText(String.format("%.2f", Float.valueOf(yesterdayText.getText().toString().replace("*****", "")) * rateEntity.getRatio() / 100) + "*****");
					totalText.setText(String.format("%.2f", Float.valueOf(totalText.getText().toString().replace("*****", "")) * rateEntity.getRatio() / 100) + "*****");
					availableText.setText(String.format("%.2f", Float.valueOf(availableText.getText().toString().replace("*****", "")) * rateEntity.getRatio() / 100) + "*****");
					frozenText.setText(String.format("%.2f", Float.valueOf(frozenText.getText().toString().replace("*****", "")) * rateEntity.getRatio() / 100) + "*****");
					
					// A setText with a plain String drops earlier spans, so the size span is put
					// back on each field after all six values are rewritten.
					SpannableStringBuilder pendingSpanBuilder = new SpannableStringBuilder(pendingText.getText());
					pendingSpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), pendingText.getText().length() - "*****".length(), pendingText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					pendingText.setText(pendingSpanBuilder);

					SpannableStringBuilder todaySpanBuilder = new SpannableStringBuilder(todayText.getText());
					todaySpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), todayText.getText().length() - "*****".length(), todayText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					todayText.setText(todaySpanBuilder);
					
					SpannableStringBuilder yesterdaySpanBuilder = new SpannableStringBuilder(yesterdayText.getText());
					yesterdaySpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), yesterdayText.getText().length() - "*****".length(), yesterdayText.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					yesterdayText.setText(yesterdaySpanBuilder);
					SpannableStringBuilder totalSpanBuilder = new SpannableStringBuilder(totalText.getText());
					totalSpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), totalText.getText().length() - "*****".length(), totalText.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					totalText.setText(totalSpanBuilder);
					
					SpannableStringBuilder availSpanBuilder = new SpannableStringBuilder(availableText.getText());
					availSpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), availableText.getText().length() - "*****".length(), availableText.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					availableText.setText(availSpanBuilder);
					SpannableStringBuilder frozenSpanBuilder = new SpannableStringBuilder(frozenText.getText());
					frozenSpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), frozenText.getText().length() - "*****".length(), frozenText.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					frozenText.setText(frozenSpanBuilder);
				}

			}
		});

		// Opens the account help screen. No data from this fragment is passed to it.
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AccountHelpActivity.class);
				startActivity(intent);
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the pull-to-refresh indicator at once. loadData sets it again, and its
				// callbacks end it with onRefreshComplete.
				refreshScrollView.setRefreshing(true);
				loadData();
			}
		});

		// 下拉刷新
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The pull gesture has already put the view into its refreshing state. loadData
				// only needs to fetch, and its callbacks finish the refresh.
				loadData();
			}
		});
		
		((RelativeLayout)contentView.findViewById(R.id.holiday_settlement_item)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
		
	}

	/**
	 * 初始化账户余额数据
	 */
	final void loadData() {

		// Set here so that loads started from onResume or onCreateView also show the indicator.
		refreshScrollView.setRefreshing(true);

		// DAT_TYP is fixed at "0". The merchant ID and token come from
		// AuthInfo.getCurrentAuthInfo(), which must hold the logged-in user's info at this point.
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("DAT_TYP", "0");
		// 交易代码
		params.put("TRDE_CODE", TradeCodes.ACCOUNT_QUERY);
		// 用户ID
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		// token
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

		ApiClient.getInstance().post(TradeCodes.ACCOUNT_QUERY, params,
				new ApiResponseHandler(false, false) {
					@Override
					public void onSuccess(JSONObject response) {
						// A null response is treated like a network failure by reusing onFailure.
						// onFailure does not read the 1111 code.
						if (response == null) {
							onFailure(1111, "server unreachable");
							return;
						}
						try {
							// getString throws JSONException when ANSWCODE is absent. The catch
							// below then skips straight to ending the refresh and dismissing the
							// dialog.
							String result = response.getString("ANSWCODE");

							// Any answer code other than "0000" is an error. A non-empty ANSWMSG
							// is shown as a toast, and otherwise onFailure shows the generic
							// network-error toast. The refresh time is not stored, so the next
							// onResume still sees an old time.
							if (result == null || !"0000".equals(result)) {
								String message = response.getString("ANSWMSG");
								if (message != null && !"".equals(message)) {
									Toast.makeText(activity,
											response.getString("ANSWMSG"),
											Toast.LENGTH_SHORT).show();
								} else {
									onFailure(1111, "server unreachable");
								}

								// Needed because this early return skips the completion calls at
								// the end of onSuccess. When onFailure has already run, these
								// calls repeat its dismiss and onRefreshComplete.
								refreshScrollView.onRefreshComplete();
								loadingDialog.dismiss();
								
								return;
							}

							// Converts the whole response so the amounts below can be looked up by
							// key.
							resultMap = GsonUtil.stringToMap(response
									.toString());

							Log.i("Result Map", resultMap.toString());

							// 记录时间
							SessionStore.setAccountRefreshTime(System.currentTimeMillis());

							// 账户余额
							SpannableStringBuilder builder = new SpannableStringBuilder();
							// The balance uses a three-asterisk suffix while the other fields use
							// five, so its span covers only the last three characters.
							String matchText = "***";
							// The balance comes from the cached AuthInfo, not from this response:
							// CRDCTNB minus FRZNB. For example, 1500.0 − 200.0 gives "1300.0",
							// which is shown as "1300.00***".
							String balanceAmount = valueOrZero(String
									.valueOf(AuthInfo.getCurrentAuthInfo().getCRDCTNB() - AuthInfo.getCurrentAuthInfo().getFRZNB()));
							balanceText.setText(String.format("%.2f",
									Float.valueOf(balanceAmount)) + matchText);
							builder.append(balanceText.getText()).setSpan(new RelativeSizeSpan(rateEntity
									.getRatio()), balanceText.getText()
									.length() - matchText.length(), balanceText
									.getText().length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							balanceText.setText(builder);

							// 当前余额更新时间
							dateText.setText(dateFormat.format(new Date()));

							// 账户余额
							String availableAmount = valueOrZero(String
									.valueOf(resultMap.get("DEBTNB")));
							// The available amount is taken from DEBTNB and gets the same
							// five-asterisk span as the other fields.
							availableText.setText(String.format("%.2f", Float.valueOf(availableAmount))+"*****");
							SpannableStringBuilder forzenSpanBuilder = new SpannableStringBuilder(availableText.getText());
							forzenSpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), availableText.getText().length() - "*****".length(), availableText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							availableText.setText(forzenSpanBuilder);

							// 冻结余额
							String frozenAmount = valueOrZero(String
									.valueOf(resultMap.get("FRZNB")));
							// The frozen amount comes from the response's FRZNB, independently of
							// the AuthInfo FRZNB used for the balance.
							frozenText.setText(String.format("%.2f",
									Float.valueOf(frozenAmount)) + "*****");
							SpannableStringBuilder frozenSpanBuilder = new SpannableStringBuilder(frozenText.getText());
							frozenSpanBuilder.setSpan(new RelativeSizeSpan(
									rateEntity.getRatio()), frozenText.getText()
									.length() - "*****".length(), frozenText
									.getText().length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							frozenText.setText(frozenSpanBuilder);

							// 待结算金额
							String pendingAmount = valueOrZero(String
									.valueOf(resultMap.get("TOLUNSTLNB")));
							// The pending amount is read from TOLUNSTLNB.
							pendingText.setText(String.format("%.2f",
									Float.valueOf(pendingAmount)) + "*****");
							SpannableStringBuilder pendingSpanBuilder = new SpannableStringBuilder(pendingText.getText());
							pendingSpanBuilder.setSpan(new RelativeSizeSpan(
									rateEntity.getRatio()), pendingText
									.getText().length() - "*****".length(),
									pendingText.getText().length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							pendingText.setText(pendingSpanBuilder);

							// 今日结算
							String todayAmount = valueOrZero(String
									.valueOf(resultMap.get("UNSTLNBPERUNIT")));
							// Today's figure is read from UNSTLNBPERUNIT.
							todayText.setText(String.format("%.2f",
									Float.valueOf(todayAmount)) + "*****");
							SpannableStringBuilder todaySpanBuilder = new SpannableStringBuilder(todayText.getText());
							todaySpanBuilder.setSpan(new RelativeSizeSpan(
									rateEntity.getRatio()), todayText.getText()
									.length() - "*****".length(), todayText
									.getText().length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							todayText.setText(todaySpanBuilder);

							
							
							// 昨日结算
							String yesterdayAmount = valueOrZero(String.valueOf(resultMap.get("TOLRCVNB")));
							// Yesterday's figure is read from TOLRCVNB.
							yesterdayText.setText(String.format("%.2f",Float.valueOf(yesterdayAmount))+"*****");
							SpannableStringBuilder yesterdaySpanBuilder = new SpannableStringBuilder(yesterdayText.getText());
							yesterdaySpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), yesterdayText.getText().length() - "*****".length(), yesterdayText.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							yesterdayText.setText(yesterdaySpanBuilder);
							
						
							
							
							// 总结算 可用余额
							String settTotalAmount = valueOrZero(String.valueOf(resultMap.get("ACTBAL")));
							// Every minus sign is removed, so the total shows without a sign. For
							// example, "-35.20" becomes "35.20*****".
							settTotalAmount = settTotalAmount.replace("-", "");
							totalText.setText(String.format("%.2f",Float.valueOf(settTotalAmount))+"*****");
							SpannableStringBuilder settTotalSpanBuilder = new SpannableStringBuilder(totalText.getText());
							settTotalSpanBuilder.setSpan(new RelativeSizeSpan(rateEntity.getRatio()), totalText.getText().length() - "*****".length(), totalText.getText().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							totalText.setText(settTotalSpanBuilder);
						} catch (JSONException e) {
							// After a JSONException, the code falls through so the refresh still
							// ends and the dialog closes. Fields already updated keep their new
							// text.
							e.printStackTrace();
						}

						refreshScrollView.onRefreshComplete();
						loadingDialog.dismiss();
					}

					@Override 
					public void onFailure(int statusCode, String content) {
						// Called directly by the network layer and also reused by onSuccess for a
						// null response or an empty error message.
						loadingDialog.dismiss();
						Toast.makeText(activity, R.string.network_error,
								Toast.LENGTH_SHORT).show();
						refreshScrollView.onRefreshComplete();
					}

					// Turns null or "" into "0" so that Float.valueOf gets a number. Any other
					// text is returned unchanged.
					private String valueOrZero(String amount) {
						if (TextUtils.isEmpty(amount)) {
							amount = "0";
						}
						return amount;
					}
				});
	}

	/**
	 * 每次切換界面判斷是否要刷新數據。
	 */
	@Override
	public void onResume() {
		super.onResume();

		long current = System.currentTimeMillis();
		// The threshold is 1000 * 60 * 60 = 3,600,000 ms. A gap of 3,600,001 ms reloads, and
		// exactly one hour does not.
		Long lastTime = SessionStore.getAccountRefreshTime();

		if (current - lastTime > 1000 * 60 * 60) {
			loadData();
		}
	}
}

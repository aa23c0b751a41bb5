/*
 * Shows the merchant's settlement summary. loadSettlement posts a settlement query. A "0000"
 * answer fills in the date range, total and count, and rebuilds a time chart with one point per
 * STLLIST entry. The view is inflated and cached on the first onCreateView, which also creates the
 * loading dialog and starts the first load. The refresh button reloads, and so does onResume after
 * an hour. The help and detail rows open other activities.
 */
package com.pritetec.mpos.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ApiResponseHandler;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.SettHomeInfo;
import com.pritetec.mpos.data.entity.SettHomeInfoItem;
import com.pritetec.mpos.ui.activity.HelpStatementActivity;
import com.pritetec.mpos.ui.activity.StatementActivity;
import com.pritetec.mpos.ui.dialog.FindPswDialog;
import com.pritetec.mpos.ui.dialog.LoadingDialog;
import com.pritetec.mpos.util.GsonUtil;
import com.bratelio.merchantandroidclient.session.SessionStore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/*
 * 结算功能
 */
public class HomeSettlementFragment extends FragmentBase {

	private View rootView;

	TextView dateStartText;
	TextView dateEndText;

	RelativeLayout detailLayout, summaryLayout;

	private TextView totalText, countText;
	private ImageButton refreshButton, helpButton;
	LoadingDialog loadingDialog;
	/**
	 * Starts as an empty SettHomeInfo. Only a response whose ANSWCODE is "0000" replaces it.
	 */
	SettHomeInfo settInfo = new SettHomeInfo();
	List items = null;
	Map<String, Object> queryResult = null;
	/**
	 * STLLIST from the last good response, as raw maps. It is null when the response has no
	 * STLLIST.
	 */
	ArrayList<Map<String, Object>> records = null;
	/**
	 * Parallel lists filled by addChartPoints, where index i in each describes one chart point.
	 */
	ArrayList<Double> amounts = new ArrayList<Double>();
	ArrayList<Date> dates = new ArrayList<Date>();
	ArrayList<String> labels = new ArrayList<String>();

	// 最近一周结算金额
	private XYMultipleSeriesRenderer chartRenderer;
	private XYMultipleSeriesDataset chartDataset;
	private GraphicalView chartView;
	private LinearLayout chartContainer;
	/**
	 * The chart's only series. initChart replaces it, so addChartPoints always adds to the chart
	 * currently shown.
	 */
	private TimeSeries series;
	private XYSeriesRenderer seriesRenderer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView != null) {
			// The cached view is detached from its old parent before reuse, since a View can have
			// only one parent.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_home_settlement,
					null);

			// Registers the host activity so the logout path's removeAllActivity includes it.
			ActivityList.activityList.add(getActivity());

			// 绑定数据
			bindViews(rootView);

			// 结算数据
			loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
			// Shown before the first load and dismissed by the response callbacks. While it shows,
			// onResume skips starting a second load.
			loadingDialog.show();
			loadSettlement();

			bindClicks();
		}
		return rootView;
	}
	
	/**
	 * Reads the entries from the settInfo field rather than from info. The only caller shown
	 * passes that same object.
	 */
	public void addChartPoints(SettHomeInfo info){
		// Cleared first so that each rebuild holds only the current response's points.
		dates.clear();
		amounts.clear();
		for(SettHomeInfoItem item:settInfo.getSTLLIST()){
			// STLDATE must start with eight digits: four for the year, two for the month and two
			// for the day. The deprecated Date(int, int, int) constructor takes the year minus
			// 1900 and a zero-based month, which is why 1900 and 1 are subtracted.
			dates.add(new Date(Integer.valueOf(item.getSTLDATE().substring(0, 4))-1900,Integer.valueOf(item.getSTLDATE().substring(4, 6))-1,Integer.valueOf(item.getSTLDATE().substring(6,8))));
			// STLBALENCE is parsed with Double.valueOf. A non-numeric value throws up to
			// loadSettlement's catch.
			amounts.add(Double.valueOf(item.getSTLBALENCE()));
		}

		for(int i=0;i<amounts.size();i++){
			
			// Points are added in STLLIST order, and the view is repainted after each one.
			series.add(dates.get(i), amounts.get(i));
			chartView.repaint();
		}
	}

	/**
	 * 添加曲線
	 */
	public void initChart(SettHomeInfo info) {
		 // Every call builds a fresh renderer, dataset, series and chart view, and appends the
		 // view to chartContainer in place of any earlier one.
		 chartRenderer = new XYMultipleSeriesRenderer();
		 chartDataset = new XYMultipleSeriesDataset();
		
		 chartRenderer.setShowGrid(true);
		 chartRenderer.setApplyBackgroundColor(true);
		// 背景色
		 chartRenderer.setBackgroundColor(Color.WHITE);
		
		// 坐标轴颜色
		 chartRenderer.setAxesColor(Color.BLACK);
		 chartRenderer.setDisplayValues(true);
		// 外围间距（上左下右）
		 chartRenderer.setMargins(new int[] { 10, 10, 50, 10 });
		 chartRenderer.setChartTitleTextSize(15);
		 chartRenderer.setAxisTitleTextSize(15);
		
		// 边界颜色
		 chartRenderer.setMarginsColor(Color.WHITE);
		// 坐标轴数字字体大小
		 chartRenderer.setLabelsTextSize(30);
		// Y轴数字与Y轴的距离
		 chartRenderer.setYLabelsPadding(-20);
		// 坐标数字颜色
		 chartRenderer.setXLabelsColor(Color.BLACK);
		 chartRenderer.setYLabelsColor(0, Color.BLACK);
		// 移动与放大缩小
		 chartRenderer.setPanEnabled(true, true);
		 chartRenderer.setExternalZoomEnabled(true);
		
		// 点的大小
		 chartRenderer.setPointSize(4f);
		 chartRenderer.setShowLegend(false);
		// 设置显示X轴个数
			 chartRenderer.setXLabels(10);
		 chartRenderer.setXLabelsAngle(30f);
		
		 // The series and its renderer are each added once, so both sit at index 0 and
		 // AChartEngine pairs them by that position.
		 series = new TimeSeries("消费");
		 chartDataset.addSeries(series);
		 seriesRenderer = new XYSeriesRenderer();
		 chartRenderer.addSeriesRenderer(seriesRenderer);
		
		// 点的样式
		 seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		// 画点
		 seriesRenderer.setFillPoints(false);
		// 点上是否显示数字
		 seriesRenderer.setDisplayChartValues(true);
		// 点值的文本距离点的间距
		 seriesRenderer.setDisplayChartValuesDistance(45);
		// 点值的文本的字体大小
		 seriesRenderer.setChartValuesTextSize(20);
		// 线颜色
		 seriesRenderer.setColor(0xFF009FE7);
		// 线宽
		 seriesRenderer.setLineWidth(2f);

		 // "MM-dd" is the label format for the dates on the X axis.
		 chartView = ChartFactory.getTimeChartView(getActivity(), chartDataset, chartRenderer, "MM-dd");
		 // Clears chartContainer so that only the newly built chart remains after each reload.
		 chartContainer.removeAllViews();
		 chartContainer.addView(chartView, new
		 ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT));
		
		chartRenderer.setClickEnabled(true);
		chartRenderer.setSelectableBuffer(20);
		
		 chartView.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 }
		 });

		chartView.repaint();
		// The points are added after the view is attached, and each addition repaints it.
		addChartPoints(info);
	}

	private void bindViews(View view) {

		// Must run before loadSettlement, because its callback writes to these text fields and
		// initChart uses chartContainer.
		dateStartText = (TextView) view.findViewById(R.id.stl_bgn_date);
		dateEndText = (TextView) view.findViewById(R.id.stl_end_date);

		detailLayout = (RelativeLayout) view.findViewById(R.id.detail_button);
		summaryLayout = (RelativeLayout) view.findViewById(R.id.summary_button);

		// 结算数据
		totalText = (TextView) view.findViewById(R.id.stl_total_amount);
		countText = (TextView) view.findViewById(R.id.stl_record_count);

		// 其他点击
		refreshButton = (ImageButton) view.findViewById(R.id.btn_refresh);
		helpButton = (ImageButton) view.findViewById(R.id.btn_title_right);

		chartContainer = (LinearLayout) view.findViewById(R.id.chart_Container);
	}

	private void bindClicks() {
		// 查询数据
		summaryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the statement screen without passing any data from this fragment.
				Intent intent = new Intent(getActivity(),
						StatementActivity.class);
				startActivity(intent);
			}
		});
		

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						HelpStatementActivity.class);
				startActivity(intent);
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the dialog here, because loadSettlement does not show it itself.
				loadingDialog.show();
				loadSettlement();
			}
		});
	}

	final void loadSettlement() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", TradeCodes.SETTLEMENT_QUERY);
		// Sends the current token and merchant ID along with the trade code.
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());

		ApiClient.getInstance().post(TradeCodes.SETTLEMENT_QUERY, params,
				new ApiResponseHandler(false, false) {
					@Override
					public void onSuccess(JSONObject response) {
						if (response == null) {
							onFailure(1111, "server unreachable");
							return;
						}
						try {
							Log.i("Settlement", "Settlement initialized");

							// fastjson reads the typed fields into SettHomeInfo. GsonUtil below
							// turns the same text into a map to get the raw STLLIST records.
							SettHomeInfo bean = JSON.parseObject(response.toString(), SettHomeInfo.class);
							// Any code other than "0000" goes to onFailure for the generic toast,
							// and settInfo keeps its previous value.
							if (!"0000".equals(bean.getANSWCODE())) {
								onFailure(11111, "server unreachable");
								return;
							}
							
							settInfo = bean;

							Map<String, Object> result = GsonUtil.stringToMap(response.toString());

							records = (ArrayList<Map<String, Object>>) result.get("STLLIST");

							// 记录时间
							SessionStore.setSettlementRefreshTime(System.currentTimeMillis());

							if ("0000".equals(bean.getANSWCODE())) {
								dateStartText.setText(String.valueOf(settInfo.getBEGIN_DATE()));
								dateEndText.setText(String.valueOf(settInfo.getEND_DATE()));

								// valueOrZero turns only null or "" into "0". The total is shown
								// as text without any formatting.
								totalText.setText(valueOrZero(String.valueOf(settInfo.getTOTAL_AMOUNT())));
								countText.setText(String.valueOf(settInfo.getTOTAL_COUNT()));
								
								// 曲线
								initChart(settInfo);
								
							} else {
								Toast.makeText(getActivity(), "网络异常，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							// Any parsing or chart exception is logged here, and the dialog is
							// still dismissed below.
							e.printStackTrace();
						}

						loadingDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content) {
						// Called by the network layer and also reused by onSuccess for a null
						// response or a non-"0000" answer.
						loadingDialog.dismiss();
						Toast.makeText(getActivity(),
								R.string.network_error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Returns "0" for null or "", and any other string unchanged.
	 */
	private String valueOrZero(String amount) {
		if (TextUtils.isEmpty(amount)) {
			amount = "0";
		}
		return amount;
	}

	/**
	 * 每次切換界面判斷是否要刷新數據。
	 */
	@Override
	public void onResume() {
		super.onResume();
		long current = System.currentTimeMillis();
		Long lastTime = SessionStore.getSettlementRefreshTime();
		// Reloads only when the last successful load is more than an hour old (3,600,000 ms),
		// and not while a load is still showing its dialog.
		if (current - lastTime > 1000 * 60 * 60 && !(loadingDialog != null && loadingDialog.isShowing())) {
			loadSettlement();
		}
	}

	
	/**
	 * Reuses FindPswDialog with flag "3" to show a message, falling back to the "no matching data"
	 * text when the message is empty. It is started with request code 1, which onActivityResult
	 * handles.
	 */
	private void openDetailDialog(String content) {
		if(TextUtils.isEmpty(content)){
			content = "没有找到符合条件的数据";
		}
		Intent intent = new Intent(getActivity(), FindPswDialog.class);
		intent.putExtra("OPER_FLG", "3");
		intent.putExtra("OPER_MSG", content);
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the dialog started by openDetailDialog returns, the host activity is closed,
		// whatever result code it returned.
		if (requestCode == 1) {
			getActivity().finish();
		}
	}

}

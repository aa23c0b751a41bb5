/*
 * Loads the merchant's trade summary from the server and draws the returned per-day balances as a
 * time chart. onCreateView inflates the layout once, binds views and click listeners, shows a
 * loading dialog and sends the home-info request, whose result goes to HomeTradeCallback.
 * buildChart must run before fillSeries, because fillSeries writes into the series and repaints
 * the chart view that buildChart creates. A result code of 55 from a child screen triggers a fresh
 * request.
 */
package com.pritetec.mpos.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.TradeHomeInfo;
import com.pritetec.mpos.data.entity.TradeHomeInfoItem;
import com.pritetec.mpos.ui.dialog.LoadingDialog;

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

public class HomeTradeFragment extends FragmentBase {

	private View rootView;
	private RelativeLayout headerLayout;
	private ImageButton backButton;
	TextView labelText;
	private TextView todayText;
	private TextView monthText;
	private Activity activity;
	private GraphicalView chartView;

	protected Double todayAmount;
	protected Double monthAmount;

	TextView amountText;
	RelativeLayout tradeLayout;
	RelativeLayout withdrawLayout;

	LoadingDialog loadingDialog;

	/**
	 * The three pending fields start as null and are not assigned anywhere in this class.
	 */
	List pendingList = null;
	Map<String, Object> pendingMap = null;
	ArrayList<Map<String, Object>> pendingRecords = null;
	TradeHomeInfo homeInfo = new TradeHomeInfo();
	/**
	 * amounts, dates and dateStrings are parallel lists: index i in each describes the same trade
	 * entry, and nothing here clears them.
	 */
	ArrayList<Double> amounts = new ArrayList<Double>();
	ArrayList<Date> dates = new ArrayList();
	ArrayList<String> dateStrings = new ArrayList();
	private XYSeriesRenderer seriesRenderer;

	private XYMultipleSeriesRenderer chartRenderer;
	private XYMultipleSeriesDataset chartDataset;
	private TimeSeries series;

	private LinearLayout chartContainer;

	Handler handler = new HomeTradeHandler(this);

	private ImageButton helpButton;

	/**
	 * Turns each TRDELIST entry into a chart point: the date comes from the ACDT string read as
	 * yyyyMMdd and the value from BLANCE. The loop then walks every entry gathered in the lists so
	 * far, not just the ones added by this call.
	 */
	public void fillSeries(TradeHomeInfo info) {
		for (TradeHomeInfoItem item : info.getTRDELIST()) {
			// The Date(int, int, int) constructor counts the year from 1900 and the month from
			// zero. That is why the first four digits have 1900 taken off and the middle two have
			// 1 taken off, while the last two are the day of the month as written.
			dates.add(new Date(
					Integer.valueOf(item.getACDT().substring(0, 4)) - 1900,
					Integer.valueOf(item.getACDT().substring(4, 6)) - 1,
					Integer.valueOf(item.getACDT().substring(6, 8))));
			amounts.add(Double.valueOf(item.getBLANCE()));
			dateStrings.add(item.getACDT());

		}
		String timDatas = "";
		for (int i1 = 0; i1 < amounts.size(); i1++) {
			timDatas += "第" + i1 + "次：" + amounts.get(i1) + "时间：" + dates.get(i1)
					+ "///" + "原样:" + dateStrings.get(i1) + "///"
					+ dateStrings.get(i1).substring(0, 4) + "//"
					+ dateStrings.get(i1).substring(4, 6) + "///"
					+ dateStrings.get(i1).substring(6, 8);
			// Each point is added to the TimeSeries that buildChart created, and the view is
			// repainted after each one, so a null series or chartView fails here.
			series.add(dates.get(i1), amounts.get(i1));
			chartView.repaint();
		}
	}


	/**
	 * Builds one renderer and one dataset holding a single TimeSeries, wraps them in a time chart
	 * view that labels the x axis as MM-dd, adds that view to chartContainer, and then fills the
	 * series from the homeInfo field rather than from the info argument.
	 */
	public void buildChart(TradeHomeInfo info) {

		 chartRenderer = new XYMultipleSeriesRenderer();
		 chartDataset = new XYMultipleSeriesDataset();

		chartRenderer.setShowGrid(true);
		chartRenderer.setApplyBackgroundColor(true);

		chartRenderer.setBackgroundColor(Color.WHITE);
		chartRenderer.setAxesColor(Color.BLACK);
		chartRenderer.setDisplayValues(true);
		// The margins array has four entries, one for each edge of the chart.
		chartRenderer.setMargins(new int[] { 10, 10, 50, 10 });
		chartRenderer.setChartTitleTextSize(15);
		chartRenderer.setAxisTitleTextSize(15);
		chartRenderer.setMarginsColor(Color.WHITE);
		chartRenderer.setLabelsTextSize(30);
		chartRenderer.setYLabelsPadding(-30);
		chartRenderer.setXLabelsColor(Color.BLACK);
		chartRenderer.setYLabelsColor(0, Color.BLACK);
		chartRenderer
				.setPanEnabled(true, true);
		chartRenderer.setExternalZoomEnabled(true);

		chartRenderer.setPointSize(4f);
		chartRenderer.setShowLegend(false);
		// Asks for about ten x-axis labels, tilted by 30 degrees.
		chartRenderer.setXLabels(10);
		chartRenderer.setXLabelsAngle(30);
		series = new TimeSeries("消费");
		chartDataset.addSeries(series);
		seriesRenderer = new XYSeriesRenderer();
	
		chartRenderer.addSeriesRenderer(seriesRenderer);
		seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		seriesRenderer.setFillPoints(false);
		seriesRenderer.setDisplayChartValues(true);
		seriesRenderer.setDisplayChartValuesDistance(45);
		seriesRenderer.setChartValuesTextSize(20);
		seriesRenderer.setColor(0xFF009FE7);
		seriesRenderer.setLineWidth(2);
		chartView = ChartFactory.getTimeChartView(getActivity(), chartDataset,
				chartRenderer, "MM-dd");

		// 把整个图形添加到LinearLayout对象中
		chartContainer.addView(chartView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The chart view is clickable, and a touch counts as hitting a point when it lands within
		// the 20-unit selectable buffer of that point.
		chartRenderer.setClickEnabled(true);

		chartRenderer.setSelectableBuffer(20);

		chartView.setOnClickListener(new ChartClickListener(this));

		chartView.repaint();

		fillSeries(homeInfo);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// The inflated view is kept across calls. On a later call it is detached from any old
		// parent before being returned, because a view can have only one parent; it is not
		// inflated again and no second request is sent.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_home_trade, null);

		// The host activity is added to the shared ActivityList.activityList each time the view is
		// first built.
		ActivityList.activityList.add(getActivity());
		bindViews();
		bindListeners();

		loadingDialog = new LoadingDialog(getActivity(),
				R.style.loadingDialogTheme);
		loadingDialog.show();

		queryHomeInfo();
		return rootView;
	}

	private void bindViews() {
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_head);
		labelText = (TextView) rootView.findViewById(R.id.tv_label);
		backButton = (ImageButton) rootView.findViewById(R.id.btn_reture);
		todayText = (TextView) rootView.findViewById(R.id.tv_today);
		monthText = (TextView) rootView.findViewById(R.id.tv_month);
		amountText = (TextView) rootView.findViewById(R.id.tv_amount);
		tradeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_trade);
		withdrawLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_withdraw);
		helpButton = (ImageButton) rootView.findViewById(R.id.btn_help);

		chartContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_charts_container);
	}

	private void bindListeners() {
		headerLayout.setOnClickListener(new HeaderClickListener(this));
		withdrawLayout.setOnClickListener(new WithdrawEntryClickListener(this));
		tradeLayout.setOnClickListener(new TradeEntryClickListener(this));

		backButton.setOnClickListener(new BackClickListener(this));
		helpButton.setOnClickListener(new HelpClickListener(this));
	}

	/**
	 * Sends the HOME_INFO trade code with the current session's token and merchant id.
	 * HomeTradeCallback receives the reply.
	 */
	final void queryHomeInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", TradeCodes.HOME_INFO);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo()
				.getTOKEN_ID());
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo()
				.getMERC_ID());

		ApiClient.getInstance().request(TradeCodes.HOME_INFO, params,
				new HomeTradeCallback(this));

	}

	/**
	 * Maps null or "" to "0" and returns any other string unchanged.
	 */
	private String defaultIfEmpty(String value) {
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 55 refreshes the data; the request code is ignored.
		if (resultCode == 55) {
			queryHomeInfo();
		}

	}

}

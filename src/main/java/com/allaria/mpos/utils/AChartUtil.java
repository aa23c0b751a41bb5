/*
 * Builds an AChartEngine line chart of dated amounts, adding points in reverse list order at x =
 * 1..n, each labelled with its date as "M-d". The Y axis is scaled by a power-of-ten base chosen
 * from the largest value, and its custom labels come either from five even steps or from one label
 * per base unit. Text sizes, margins and line width come from application resources, and screen
 * density picks some axis padding. The text drawn on each point goes through a NumberFormat that
 * captures the chosen base and a unit parsed from the label suffix.
 */
package com.allaria.mpos.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.allaria.mpos.data.application.ApplicationEx;
import com.cybelor.welnovio.R;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AChartUtil {
	private static final String TAG = "AChartUtil";
	
	/**
	 * 创建一个折线图
	 * @param context 上下文
	 * @param newTicketCom 数据系列标题
	 * @param dataList 数据列表
	 * @param CurIndex 未使用
	 * @return LineChart 对象, dataList 为 null 时返回 null
	 */
	public static Object buildLineChart(final Activity context,final String newTicketCom,List<ChartDataItem> dataList,int CurIndex){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		LineChart chartView = null;
		if (dataList==null)
			return null;
		final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		final XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYValueSeries newTicketSeries = new XYValueSeries(newTicketCom);
		// Both bounds start at 0, so the range always includes zero; with all-positive data minY
		// stays 0.
		double maxY = 0;
		double minY = 0;
		// Index size - i walks the list backwards. For three items, x=1 plots index 2 and x=3
		// plots index 0.
		for (int i = 1; i < dataList.size()+1; i++) {
			ChartDataItem item = dataList.get(dataList.size()-i);
			double yAsix = item.value; // y值
			System.out.println("curValue "+yAsix);
			if(yAsix > maxY)
				maxY = yAsix;
			
			if(yAsix < minY)
				minY = yAsix;
			 // 上期的点 
			newTicketSeries.add(i + 0.0f, yAsix);
 
			// A key that fails to parse only prints a stack trace; the point is still added but
			// its x gets no text label.
			try {
				DateFormat dfF = new SimpleDateFormat("yyyyMMdd");
				DateFormat dfT = new SimpleDateFormat("M-d");
				Date date = dfF.parse(item.key);
				renderer.addXTextLabel(i, dfT.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		String textSuffix = "";
		double realMaxY = 1.0d;
		//基准:根据基准将数据全部除以改不记住,取整后,在填充值的时候使用*基准
		if(maxY < 10) {
			textSuffix = "";
			realMaxY = 1.0d;
		}else if(maxY < 100) {
			textSuffix = "0";
			realMaxY = 10.0d;
		}else if(maxY < 1000) {
			textSuffix = "00";
			realMaxY = 100.0d;
		}else if(maxY < 10000) {
			textSuffix = "000";
			realMaxY = 1000.0d;
		}else if(maxY < 100000) {
			textSuffix = " W";
			realMaxY = 10000.0d;
		}else if(maxY < 1000000) {
			textSuffix = "0 W";
			realMaxY = 100000.0d;
		}else if(maxY < 10000000) {
			textSuffix = "00 W";
			realMaxY = 1000000.0d;
		}else{
			textSuffix = "000 W";
			realMaxY = 10000000.0d;
		}
		
		// For maxY 2345 and minY 0: divMaxY = ceil(2.345) = 3, divMinY = 0, deltaY = 3, so the
		// five-step branch runs.
		double divMaxY = Math.ceil(maxY / realMaxY);
		double divMinY = Math.floor(minY / realMaxY);
		double deltaY = (divMaxY-divMinY);
		if((deltaY) < 5) {
			// The five labels split the range evenly. For deltaY 3 and base 1000 the step is 600,
			// giving labels 0, 600, 1200, 1800, 2400. Math.max keeps the step at least 1 when
			// every value is 0.
			long realStepY = Math.max(1, (long) (deltaY*realMaxY / 5));
			int len = 5;
			for (int i = 0; i < len; i++) {
				if(realStepY > 10000){
					// Steps above 10000 are shown in whole " W" units by integer division, so
					// 12000 becomes "1 W".
					renderer.addYTextLabel((long) (i*realStepY) * 1.0f, i==0?"0":(i*realStepY/10000)+ " W");
				}else {
					renderer.addYTextLabel((long) (i*realStepY) * 1.0f, (i==0?"0":(i*realStepY))+ "");
				}
			}
			
			// With negative data the minimum sits half a base below the floored value: minY -150,
			// base 100 gives floor(-1.5) = -2, then -2.5 * 100 = -250.
			renderer.setYAxisMin(Math.min(0, (divMinY-0.5)*realMaxY));
			if(dm.densityDpi < 320) {
				renderer.setYAxisMax(maxY+1L*realStepY);
			}else{
				renderer.setYAxisMax(maxY+0.5*realStepY);
			}
		}else{
			// Labels land at multiples of the base. For maxY 45000, base 10000: delta 5, step
			// (int) 0.5 = 0, raised to 1, giving labels "0", "1 W" through "5 W".
			int step = (int)(deltaY / 10);
			if(step<=0){
				step = 1;
			}
			for (int i = (int)divMinY; i < divMaxY+1; i=i+step) {
				renderer.addYTextLabel((i*realMaxY) * 1.0f, i==0?"0":i+textSuffix);
			}
			
			renderer.setYAxisMin(Math.min(0, (divMinY-0.5)*realMaxY));
			if(dm.densityDpi < 320) {
				renderer.setYAxisMax(maxY+1*realMaxY);
			}else{
				renderer.setYAxisMax(maxY+0.5*realMaxY);
			}
			// A full unit of headroom at every density keeps the top label (divMaxY units) inside
			// the axis.
			renderer.setYAxisMax(maxY+1*realMaxY);
		}
		

		dataset.addSeries(newTicketSeries);
		renderer.setChartTitleTextSize(20);
		
		Resources res = ApplicationEx.get().getResources();
		// 标签的文字大小
		renderer.setLabelsTextSize(res.getDimensionPixelSize(R.dimen.achart_render_labels_text_size));
		int render_margin_left = res.getDimensionPixelSize(R.dimen.achart_render_margin_left);
		int render_margin_top = res.getDimensionPixelSize(R.dimen.achart_render_margin_top);
		int render_margin_right = res.getDimensionPixelSize(R.dimen.achart_render_margin_right);
		int render_margin_bottom = res.getDimensionPixelSize(R.dimen.achart_render_margin_bottom);
		int render_line_width = res.getDimensionPixelSize(R.dimen.achart_render_line_width);
		renderer.setMargins(new int[] { render_margin_top, render_margin_left, render_margin_bottom, render_margin_right });
		// 图例不显示
		renderer.setShowLegend(false);
		
		// 上期点的 Renderer
		XYSeriesRenderer newRenderer = new XYSeriesRenderer();
		newRenderer.setColor(Color.parseColor("#d7d7d7")); // 曲线颜色
		newRenderer.setPointStyle(PointStyle.CIRCLE);
		newRenderer.setFillPoints(true);
		newRenderer.setLineWidth(render_line_width); // 线宽
		newRenderer.setPointStrokeWidth(10f);
		renderer.addSeriesRenderer(newRenderer);
		
		// 设置点的大小
		renderer.setPointSize(2f);
		// 坐标轴颜色为透明
		renderer.setAxesColor(Color.TRANSPARENT);
		// 标签颜色为灰色
		renderer.setLabelsColor(Color.parseColor("#AAAAAA"));
		// 不自动生成Y轴坐标, 只显示自定义的标签
		renderer.setYLabels(0);
		// 设置网格格式
		renderer.setShowCustomTextGrid(true);
		// 显示网格
		renderer.setShowGridX(true);
		renderer.setShowGridY(false);
		
		// 点显示数值相关
		newRenderer.setDisplayChartValues(true);
		newRenderer.setChartValuesSpacing(20f); // 数值距离点的间距
		
		newRenderer.setChartValuesTextSize(res.getDimensionPixelSize(R.dimen.achart_render_labels_text_size));
		newRenderer.setDisplayChartValuesDistance(res.getDimensionPixelSize(R.dimen.achart_render_distance));
		
		final double finalStep = realMaxY;
		// The replace and trim calls act on the suffix before "1" is prepended: "00 W" gives
		// "100", " W" gives "1" and "000" gives "1000". If parsing failed, k would stay 0.
		String unit = "1"+textSuffix.replace("W", "").replace("KW", "").replace("K", "").trim();
		long k = 0;
		try {
			k = Long.valueOf(unit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final long finalUnitValue = k;
		// 点上数值的显示格式, 值为0时显示 "0"
		newRenderer.setChartValuesFormat(new NumberFormat() {
			@Override
			public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
				if(value==0)
					return new StringBuffer("0");
				else 
					return new StringBuffer(TextUtil.toStandardMoneyFormat(Math.round(value/(finalStep/100)*finalUnitValue)/100f));
			}
			
			@Override
			public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
				if(value==0)
					return new StringBuffer("0");
				else 
					return new StringBuffer(TextUtil.toStandardMoneyFormat(Math.round(value/(finalStep/100)*finalUnitValue)/100f));
			}
			
			@Override
			public Number parse(String string, ParsePosition position) {
				// Scales a parsed integer back up by the base.
				return Long.valueOf(string) * finalStep;
			}
		});
		
		renderer.setMarginsColor(Color.parseColor("#f7f7f7")); // 图表的边的颜色
		renderer.setBackgroundColor(Color.parseColor("#f7f7f7"));
		renderer.setApplyBackgroundColor(true);
		
		// 不可以左右拉动和缩放
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);  
		
		// 点的可选中范围
		renderer.setSelectableBuffer(40);
		
		if(dm.densityDpi < 320) {
			renderer.setXAxisMin(0.3);
			renderer.setXAxisMax(7.7);
		}else{
			renderer.setXAxisMin(0.5);
			renderer.setXAxisMax(7.5);
		}
		
		// The X maximum used is 8, replacing the density-based value above; the minimum keeps its
		// density-based value.
		renderer.setXAxisMax(8);
		chartView = new LineChart(dataset, renderer);
		return chartView;
	}
	
	/**
	 * 折线图数据获取接口
	 */
	public static interface IChartValueGetter{
		public List<ChartDataItem> getValue();
	}
	 
	/**
	 * One point: key is parsed for its X label, and value drives both scaling and the text drawn
	 * on the point.
	 */
	public static class ChartDataItem{
		/**
		 * 日期, 格式 yyyyMMdd
		 */
		public String key;
		
		/**
		 * 金额
		 */
		public double value;

		@Override
		public String toString() {
			return "key "+key + " ,  value "+value;
		}
	}
}

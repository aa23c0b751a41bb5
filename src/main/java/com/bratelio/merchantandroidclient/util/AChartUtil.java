/*
 * Builds an achartengine LineChart from a list of date-keyed amounts. The list is plotted in
 * reverse at x = 1..n, with M-d labels parsed from yyyyMMdd keys. A power-of-ten unit chosen from
 * the largest value sets the Y labels, the Y range and the scaling used to format each point's
 * value. Styling comes from app resources and fixed colours. ChartDataItem is the key/value pair,
 * and IChartValueGetter supplies a list of them.
 */
package com.bratelio.merchantandroidclient.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.pritetec.mpos.data.application.ApplicationEx;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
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
	 * Returns the LineChart as an Object, or null when values is null. The display metrics are
	 * read first because several axis limits depend on densityDpi.
	 */
	public static Object buildLineChart(Activity activity, String title, 
			List<ChartDataItem> values, int type) {
        DisplayMetrics dm = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(values!=null){
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			XYValueSeries curSerie = new XYValueSeries(title);
			// Both start at 0, so minValue is never above 0 and maxValue never below it; for
			// all-positive data minValue stays 0.
			double maxValue = 0, minValue = 0;
			// Counting i from 1 and reading size - i walks the list from the end. For items [a, b,
			// c], c is plotted at x=1, b at 2 and a at 3.
			for (int i=1; i<values.size()+1; i++) {
                ChartDataItem chartDataItem = values.get(values.size()- i);
                double curValue = chartDataItem.value;
                System.out.println("curValue " + curValue);
                if (curValue > maxValue) {
                    maxValue = curValue;
                }
                if (curValue < minValue) {
                    minValue = curValue;
                }
				curSerie.add(i + 0, curValue);
				try {
                    DateFormat format = new SimpleDateFormat("yyyyMMdd");
					// A key that does not parse as yyyyMMdd leaves that point without an X label,
					// and the exception is printed.
					renderer.addXTextLabel(i, new SimpleDateFormat("M-d").format(format.parse(chartDataItem.key)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

            String unitStr;
            double devideUnit;
			// Picks the power of ten at or below maxValue. For example, max 4567 gives devideUnit
			// 1000 and unitStr "000". From 10000 up, the suffix becomes " W".
			if (maxValue < 10) {
                unitStr = "";
                devideUnit = 1;
            } else if (maxValue < 100) {
                unitStr = "0";
                devideUnit = 10;
			} else if (maxValue < 1000) {
                unitStr = "00";
                devideUnit = 100;
			} else if (maxValue < 10000) {
                unitStr = "000";
                devideUnit = 1000;
			} else if (maxValue < 100000) {
                unitStr = " W";
                devideUnit = 10000;
			} else if (maxValue < 1000000) {
                unitStr = "0 W";
                devideUnit = 100000;
			} else if (maxValue < 10000000) {
                unitStr = "00 W";
                devideUnit = 1000000;
            } else {
                unitStr = "000 W";
                devideUnit = 10000000;
            }
            // Max 3500 with min 0 gives 4 and 0. The span 4 is under 5, so the first branch
            // applies.
            double maxDevideValue = Math.ceil(maxValue/devideUnit);
            double minDevideValue = Math.floor(minValue/devideUnit);
            if (maxDevideValue - minDevideValue < 5) {
                // (4 * 1000) / 5 = 800 gives labels 0, 800, 1600, 2400, 3200. For max 2, the raw
                // unit is (long) 0.4 = 0, and Math.max raises it to 1.
                long unit = Math.max(1, (long) ((maxDevideValue - minDevideValue) * devideUnit / 5d));
                for (int i = 0; i < 5; i++) {
                    // Past 10000 the labels are shown in tens of thousands with a " W" suffix,
                    // using integer division.
                    if (unit > 10000) {
                        String unitStringValue;
                        if (i == 0) {
                            unitStringValue = "0";
                        } else {
                            unitStringValue = i * unit / 10000 + " W";
                        }
					renderer.addYTextLabel(i * unit * 1.0f, unitStringValue);
				} else {
                        renderer.addYTextLabel(i * unit * 1.0f, i == 0 ? "0" : (i * unit) + "");
                    }
                }
                // The Y minimum is never above 0. For negative data it sits half a unit below the
                // floored minimum.
                renderer.setYAxisMin(Math.min((minDevideValue - 0.5) * devideUnit, 0));
                if (dm.densityDpi < 320) {
                renderer.setYAxisMax(maxValue + unit * 1);
                } else {
                    renderer.setYAxisMax(maxValue + unit * 0.5);
                }
            } else {
                // Aims for about ten labels. Max 4567 and min 0 give span 5, and (int) 0.5 = 0 is
                // raised to 1, so labels run from 0 to 5 and read "0", "1000" … "5000".
                int unit = (int) ((maxDevideValue - minDevideValue) / 10d);
                if (unit <= 0) {
                    unit = 1;
                }
                for (int i = (int) minDevideValue; i < maxDevideValue + 1; i += unit) {
                    renderer.addYTextLabel(i * devideUnit * 1, i == 0 ? "0" : (i + unitStr));
                }
                renderer.setYAxisMin(Math.min((minDevideValue - 0.5) * devideUnit, 0));
                if (dm.densityDpi < 320) {
                    renderer.setYAxisMax(maxValue + devideUnit * 1);
                } else {
                    renderer.setYAxisMax(maxValue + devideUnit * 0.5);
                }
                renderer.setYAxisMax(maxValue + devideUnit * 1);
            }
            dataset.addSeries(curSerie);
            
            renderer.setChartTitleTextSize(20f);
            Resources resources = ApplicationEx.getInstance().getResources();
            renderer.setLabelsTextSize(resources.getDimensionPixelSize(2131165194));
            int axisColor = resources.getDimensionPixelSize(2131165190);
            axisColor = resources.getDimensionPixelSize(2131165191);
            axisColor = resources.getDimensionPixelSize(2131165192);
            axisColor = resources.getDimensionPixelSize(2131165193);
            axisColor = resources.getDimensionPixelSize(2131165189);
			renderer.setMargins(new int[] { 10, 100, 20, 10 });
			renderer.setShowLegend(false);
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(Color.parseColor("#d7d7d7"));
			r.setPointStyle(PointStyle.CIRCLE);
			r.setFillPoints(true);
			r.setLineWidth(axisColor);
			r.setPointStrokeWidth(10);
			renderer.addSeriesRenderer( r);
			renderer.setPointSize(2f);
			renderer.setAxesColor(android.graphics.Color.TRANSPARENT);
			renderer.setLabelsColor(Color.parseColor("#AAAAAA"));
		    renderer.setYLabels(0);
		    renderer.setShowCustomTextGrid(true);
		    renderer.setShowGridX(true);
		    renderer.setShowGridY(false);
		    renderer.setXLabels(0);
			
			r.setDisplayChartValues(true);
			r.setChartValuesSpacing(20f);
            r.setChartValuesTextSize(resources.getDimensionPixelSize(2131165194));
            r.setDisplayChartValuesDistance(resources.getDimensionPixelSize(2131165195));
            // Strips the " W" suffix and prefixes 1: "" gives 1, "00" gives 100, " W" gives 1, and
            // "00 W" gives 100. So devideUnitMoney equals devideUnit below 10000 and
            // devideUnit/10000 from there up.
            String temp = 1 + unitStr.replace("W", "").replace("KW", "").replace("K", "").trim();
            long tempLong = 0;
            try {
                tempLong = Long.valueOf(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final long devideUnitMoney = tempLong;
			// Below 10000 the point value is rounded to two decimals. Above that it is shown in
			// tens of thousands: devideUnit 100000 and money 10 turn 250000 into 250000/1000*10 =
			// 2500, and rounding then dividing by 100 gives 25.0. A zero value prints "0".
			r.setChartValuesFormat(new NumberFormat(){

				@Override
				public StringBuffer format(double value, StringBuffer buffer,
						FieldPosition field) {
					StringBuffer formatValues = null;
					if(value==0){
						formatValues = new StringBuffer("0");
					} else{
						float res = Math.round(value/(devideUnit/100) * devideUnitMoney) /(float)100;
						formatValues = new StringBuffer(TextUtil.toStandardMoneyFormat(res));
					}
					return formatValues;
				}

				@Override
				public StringBuffer format(long value, StringBuffer buffer,
						FieldPosition field) {
					StringBuffer formatValues = null;
					if(value==0){
						formatValues = new StringBuffer("0");
					} else{
                        // value is a long, but devideUnit is a double, so the division is floating
                        // point, the same as in the double overload.
                        float res = Math.round(value / (devideUnit / 100) * devideUnitMoney) / (float) 100;
						formatValues = new StringBuffer(TextUtil.toStandardMoneyFormat(res));
					}
					return formatValues;
				}

				@Override
				public Number parse(String string,
						ParsePosition position) {
                    // Reads the whole string as a long and multiplies it back up by devideUnit.
                    return Long.valueOf(string) * devideUnit;
				}
				
			});
			renderer.setMarginsColor(Color.parseColor("#f7f7f7"));
			renderer.setBackgroundColor(Color.parseColor("#f7f7f7"));
			renderer.setApplyBackgroundColor(true);
			renderer.setPanEnabled(false, false);
			renderer.setZoomEnabled(false, false);
			renderer.setYLabelsAlign(Paint.Align.RIGHT);
			renderer.setSelectableBuffer(40);
			
			
			// Below 320 dpi the X axis starts at 0.3, otherwise at 0.5, leaving room left of the
			// first point at x=1.
			if (dm.densityDpi < 320) {
			    renderer.setXAxisMin(0.3);
			    renderer.setXAxisMax(7.7);
			} else {
			    renderer.setXAxisMin(0.5);
			    renderer.setXAxisMax(7.5);
			}
			renderer.setXAxisMax(8.0);
			
			Object mChartView = new LineChart(dataset, renderer);
			return mChartView;
		}else{
			return null;
		}
	}

	/**
	 * buildLineChart parses key as a yyyyMMdd date and plots value as the amount.
	 */
	public static class ChartDataItem{
		public String key;
		public double value;
		@Override
		public String toString() {
			return "key " + key + " ,  value " + value;
		}
	}

	public interface IChartValueGetter {
		public List<ChartDataItem> getValue();
	}
}

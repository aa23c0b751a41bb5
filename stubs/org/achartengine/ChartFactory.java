/*
 * Stand-in for AChartEngine's org.achartengine.ChartFactory, which no registry serves:
 * the time-chart view the app asks for.
 */
package org.achartengine;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;

public class ChartFactory {
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, new LineChart(dataset, renderer, format));
    }
}

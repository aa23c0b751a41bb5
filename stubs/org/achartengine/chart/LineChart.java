/*
 * Stand-in for AChartEngine's org.achartengine.chart.LineChart, which no registry serves:
 * a line chart of a dataset, drawn by its renderer.
 */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.graphics.Canvas;

public class LineChart {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String dateFormat;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this(dataset, renderer, null);
    }

    /** A time chart: x values are milliseconds, labelled in dateFormat. */
    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String dateFormat) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height) {
        renderer.draw(canvas, dataset, x, y, width, height, dateFormat);
    }
}

/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer, which no registry
 * serves: how one series is drawn (colour, line width, point style, value labels).
 */
package org.achartengine.renderer;

import java.text.NumberFormat;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    int color = 0xFF0000FF;
    float lineWidth = 1f;
    PointStyle pointStyle;
    boolean fillPoints = true;
    float pointStrokeWidth = 1f;
    boolean displayChartValues;
    float chartValuesTextSize = 10f;
    float chartValuesSpacing = 5f;
    NumberFormat chartValuesFormat;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setPointStrokeWidth(float width) {
        this.pointStrokeWidth = width;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    /** Minimum distance between two value labels; this plain drawing labels every point. */
    public void setDisplayChartValuesDistance(int distance) {
    }

    public void setChartValuesTextSize(float size) {
        this.chartValuesTextSize = size;
    }

    public void setChartValuesSpacing(float spacing) {
        this.chartValuesSpacing = spacing;
    }

    public void setChartValuesFormat(NumberFormat format) {
        this.chartValuesFormat = format;
    }
}

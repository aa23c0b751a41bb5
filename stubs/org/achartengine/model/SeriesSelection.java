/*
 * Stand-in for AChartEngine's org.achartengine.model.SeriesSelection, which no registry serves:
 * the series and point a tap on the chart hit.
 */
package org.achartengine.model;

public class SeriesSelection {
    private final int seriesIndex;
    private final int pointIndex;

    public SeriesSelection(int seriesIndex, int pointIndex) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }
}

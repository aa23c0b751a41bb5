/*
 * Stand-in for AChartEngine's org.achartengine.chart.PointStyle, which no registry serves:
 * the one point style the app uses.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}

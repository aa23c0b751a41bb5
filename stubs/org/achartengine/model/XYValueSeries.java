/*
 * Stand-in for AChartEngine's org.achartengine.model.XYValueSeries, which no registry serves:
 * a series of plain (x, y) numbers.
 */
package org.achartengine.model;

public class XYValueSeries extends XYSeries {
    public XYValueSeries(String title) {
        super(title);
    }
}

package com.bratelio.merchantandroidclient.util;

import java.util.List;

/**
 * Supplies chart items; buildLineChart plots the list from last to first.
 */
public interface AChartUtil$IChartValueGetter {
    public List<AChartUtil$ChartDataItem> getValue();
}

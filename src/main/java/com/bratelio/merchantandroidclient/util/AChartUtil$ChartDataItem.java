package com.bratelio.merchantandroidclient.util;

/**
 * buildLineChart expects key as yyyyMMdd and plots value.
 */
public class AChartUtil$ChartDataItem{
    public String key;
    public double value;
    @Override
    public String toString() {
        return "key " + key + " ,  value " + value;
    }
}

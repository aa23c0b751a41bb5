/*
 * Keeps a running mean of committed samples. evaluate stores its argument as pending and returns
 * the mean that value would give, and push commits that pending value, so a caller evaluates first
 * and then pushes. NaN in lastValue means nothing is pending.
 */
package com.norvania.math.sequences;

/**
 * Calculates the cumulative moving average.
 */
public class CumulativeMovingAverage implements MovingAverage {

    private float lastValue;
    private float cma;
    private int count;

    public CumulativeMovingAverage() {
        this.lastValue = Float.NaN;
        cma = 0.0f;
        count = 0;
    }

    @Override
    public void push() {
        if (!Float.isNaN(lastValue)) {
            // Incremental mean: with cma 2 after 2 samples, pushing 5 gives 2 + (5 - 2) / 3 = 3.
            cma = cma + (lastValue - cma) / (count + 1);
            ++count;
            lastValue = Float.NaN;
        }
    }

    @Override
    public float evaluate(final float value) {

        float result;

        lastValue = value;

        if (count == 0) {
            // nothing pushed yet, so the value itself is the average
            result  = value;
        } else if (!Float.isNaN(value)) {
            result = cma + (value - cma) / (count + 1);
        } else {
            result = cma;
        }
        return result;
    }
}

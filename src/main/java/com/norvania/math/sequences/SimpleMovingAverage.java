/*
 * Averages the last period values using a ring buffer of period minus one committed samples plus
 * the pending one. evaluate stores its argument as pending and returns the average including it,
 * and push writes that pending value into the slot at cursor and advances the cursor. NaN marks an
 * empty slot or an absent pending value.
 */
package com.norvania.math.sequences;

/**
 * Calculates the simple moving average.
 */
public class SimpleMovingAverage implements MovingAverage {

    public SimpleMovingAverage(final int period, final boolean strict) {
        this.lastValue = Float.NaN;
        this.cursor = 0;
        this.count = 0;
        this.sum = 0;
        this.strict = strict;
        // Period 5 keeps 4 committed values, and evaluate supplies the fifth.
        this.buffer = new float[period - 1];
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = Float.NaN;
        }
    }

    @Override
    public float evaluate(float newValue) {

        float result;

        lastValue = newValue;

        // Strict mode adds the new value only once the buffer is full; otherwise the divisor is
        // always period. Example: period 3, one stored 4, new value 6 gives 4/1 = 4 when strict
        // and (4 + 6)/3 ≈ 3.33 when not.
        if (!Float.isNaN(newValue) && (!strict || count >= buffer.length)) {
            result = (sum + newValue) / (buffer.length + 1);
        } else {
            result = sum / count;
        }
        return result;
    }

    @Override
    public void push() {

        float newValue;

        newValue = lastValue;

        if (!Float.isNaN(newValue)) {
            // count grows only when an empty slot is filled; overwriting a slot instead subtracts
            // the old value from sum.
            if (Float.isNaN(buffer[cursor])) {
                count = Math.min(count + 1, buffer.length + 1);
            } else {
                sum -= buffer[cursor];
            }
            buffer[cursor] = newValue;
            cursor = (cursor + 1) % buffer.length;
            sum += newValue;
            lastValue = Float.NaN;
        }
    }

    private float   lastValue;
    private final float[] buffer;
    private int cursor;
    private int count;
    private float sum;
    private final boolean strict;
}

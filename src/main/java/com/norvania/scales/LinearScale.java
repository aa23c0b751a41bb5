/*
 * Maps values linearly onto the fraction between the actual bounds, with 0 at the minimum and 1 at
 * the maximum. A fixed minimum and maximum may be set; any bound left as NaN is filled by
 * doAutoRange from the ranges the scaleables report, rounded with MathUtil.niceNum. Setting either
 * fixed bound fires a property change and reruns the auto-range at once, which writes the actual
 * bounds and notifies observers if they moved.
 */
package com.norvania.scales;

import com.norvania.math.MathUtil;

/**
 * A linear scale
 */
@SuppressWarnings("unused")
public class LinearScale extends Scale {

    public float getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(final float value) {
        if (minimumValue != value) {
            final Float oldMinimumValue = minimumValue;
            minimumValue = value;
            onPropertyUpdate(minimumValuePropertyName, oldMinimumValue, value);
        }
    }

    public float getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(final float value) {
        if (maximumValue != value) {
            final Float oldMaximumValue = maximumValue;
            maximumValue = value;
            onPropertyUpdate(maximumValuePropertyName, oldMaximumValue, value);
        }
    }

    @Override
    public float scaledValue(final float value) {
        // Example: actual range 10 to 30 maps 20 to 0.5, and values outside the range give results
        // below 0 or above 1.
        return (value - actualMinimumValue) / (actualMaximumValue - actualMinimumValue);
    }

    @Override
    public float unscaledValue(final float scaledValue) {
        // Inverse of scaledValue: with range 10 to 30, 0.25 gives 0.75 * 10 + 0.25 * 30 = 15.
        return (1.0f - scaledValue) * actualMinimumValue + scaledValue * actualMaximumValue;
    }

    @Override
    public boolean doAutoRange() {

        boolean result;

        float sceneMin = Float.NaN;
        float sceneMax = Float.NaN;

        // invalidateAutoRange clears this flag when scaleables change.
        autoRangeValid = true;
        float min = getMinimumValue();
        float max = getMaximumValue();

        // The scene range is gathered only when a bound is unset; two fixed bounds are used as
        // they are.
        if (Float.isNaN(min) || Float.isNaN(max)) {

            for (IScaleable scaleable : scaleables) {
                final float[] range = scaleable.range(this);
                // Scaleables returning null are skipped; range[0] is read as the low end and
                // range[1] as the high end.
                if (range != null) {
                    if (Float.isNaN(sceneMin)) {
                        sceneMin = range[0];
                    } else {
                        sceneMin = Math.min(sceneMin, range[0]);
                    }

                    if (Float.isNaN(sceneMax)) {
                        sceneMax = range[1];
                    } else {
                        sceneMax = Math.max(sceneMax, range[1]);
                    }
                }
            }

            // A zero-width scene, for example all values at 4, becomes 3.5 to 4.5. If no scaleable
            // reported a range, both stay NaN and this test is false.
            if (sceneMax == sceneMin) {
                sceneMax += 0.5f;
                sceneMin = sceneMax - 1.0f;
            }

            if (!Float.isNaN(min)) {
                // Fixed minimum: the maximum is the minimum plus niceNum of the span up to the
                // scene maximum.
                max = min + MathUtil.niceNum(sceneMax - min, false);
            } else if (!Float.isNaN(max)) {
                min = max - MathUtil.niceNum(max - sceneMin, false);
            } else {
                // Neither bound is fixed: the bounds snap outward to multiples of the tick
                // spacing, so a scene of 3 to 47 with spacing 5 becomes 0 to 50.
                final float range = MathUtil.niceNum(sceneMax - sceneMin, false);
                final float tickSpacing = MathUtil.niceNum(range / 10.0f, true);
                min = (float) Math.floor(sceneMin / tickSpacing) * tickSpacing;
                max = (float) Math.ceil(sceneMax / tickSpacing) * tickSpacing;
            }
        }

        // Only the ends that changed are written, and observers are told once per change.
        if (min != actualMinimumValue() || max != actualMaximumValue()) {
            if (min != actualMinimumValue()) {
                // Each actual-bound setter fires its own property change through onPropertyUpdate
                // before observers are told.
                setActualMinimumValue(min);
            }
            if (max != actualMaximumValue()) {
                setActualMaximumValue(max);
            }
            notifyObservers(null);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onPropertyUpdate( final String propertyName,
                                     final Object oldValue,
                                     final Object newValue) {

        super.onPropertyUpdate(propertyName, oldValue, newValue);
        // Reference comparison matches because the setters pass these same constants.
        if (propertyName == minimumValuePropertyName ||
            propertyName == maximumValuePropertyName) {
            // Recomputing here makes a new fixed bound take effect immediately.
            doAutoRange();
        }
    }

    /**
     * NaN means the bound is not fixed and doAutoRange derives it.
     */
    private Float minimumValue = Float.NaN;

    private Float maximumValue = Float.NaN;

    protected static final String minimumValuePropertyName = "minimumValue";

    protected static final String maximumValuePropertyName = "maximumValue";
}

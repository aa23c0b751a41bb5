/*
 * Maps values onto the fraction between the actual bounds measured in base-10 logarithms, so equal
 * ratios take equal steps. Fixed bounds must be positive and finite, and any bound left as NaN is
 * derived by doAutoRange from the scaleables' ranges and snapped to powers of ten. Changing a
 * fixed bound reruns the auto-range. Changing an actual bound refreshes the cached logarithms that
 * scaledValue and unscaledValue read.
 */
package com.norvania.scales;

/**
 * A logarithmic scale.
 */
@SuppressWarnings("unused")
public class LogarithmicScale extends Scale {

    public float getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(final float value) {
        // Zero, negatives, NaN and infinity are rejected with IllegalArgumentException, so once a
        // bound is set, this setter cannot return it to NaN.
        if (value <= 0.0f || Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException();
        } else if (minimumValue != value) {
            final Float oldMinimumValue = minimumValue;
            minimumValue = value;
            onPropertyUpdate(minimumValuePropertyName, oldMinimumValue, value);
        }
    }

    public float getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(final float value) {
        if (value <= 0.0f || Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException();
        } else if (maximumValue != value) {
            final Float oldMaximumValue = maximumValue;
            maximumValue = value;
            onPropertyUpdate(maximumValuePropertyName, oldMaximumValue, value);
        }
    }

    @Override
    public float scaledValue(final float value) {
        // Example: bounds 1 and 1000, with logs 0 and 3, map 10 to 1/3 and 100 to 2/3.
        return (float) ((Math.log10(value) - logActualMinimumValue) /
                        (logActualMaximumValue - logActualMinimumValue));
    }

    @Override
    public float unscaledValue(final float scaledValue) {
        // Inverse: 0.5 with bounds 1 and 100 gives 10^(0.5 * 2 + 0) = 10.
        return (float) Math.pow(10, scaledValue * (logActualMaximumValue - logActualMinimumValue) +
                                logActualMinimumValue);
    }

    @Override
    public boolean doAutoRange() {

        boolean result;
        float sceneMin = Float.NaN;
        float sceneMax = Float.NaN;

        autoRangeValid = true;
        float min = getMinimumValue();
        float max = getMaximumValue();

        if (Float.isNaN(min) || Float.isNaN(max)) {

            for (IScaleable scaleable : scaleables) {
                final float[] range = scaleable.range(this);
                // Null ranges are skipped; range[0] and range[1] widen the scene low and high
                // ends.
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

            if (!Float.isNaN(min)) {
                // Fixed minimum: the span is rounded up to a power of ten, so minimum 2 and scene
                // maximum 50 give 2 + 10^ceil(log10 48) = 102.
                max = min + (float) Math.pow(10, Math.ceil(Math.log10(sceneMax - min)));
            } else if (!Float.isNaN(max)) {
                // Fixed maximum: maximum 500 and scene minimum 450 give 500 - 10^ceil(log10 50) =
                // 400.
                min = max - (float) Math.pow(10, Math.ceil(Math.log10(max - sceneMin)));
            } else {
                // Both bounds free: the bounds snap outward to powers of ten, so a scene of 3 to
                // 470 becomes 1 to 1000.
                min = (float) Math.pow(10, Math.floor(Math.log10(sceneMin)));
                max = (float) Math.pow(10, Math.ceil(Math.log10(sceneMax)));
            }
        }

        if (min != actualMinimumValue() || max != actualMaximumValue()) {
            if (min != actualMinimumValue()) {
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
        // The auto-range runs first; its calls to the actual-bound setters re-enter this method
        // and refresh the cached logs below.
        if (propertyName == minimumValuePropertyName ||
            propertyName == maximumValuePropertyName) {
            doAutoRange();
        }
        // The logs are cached on each change of an actual bound, so the mapping methods never
        // recompute them.
        if (propertyName == actualMinimumValuePropertyName) {
            logActualMinimumValue = Math.log10(actualMinimumValue());
        }
        if (propertyName == actualMaximumValuePropertyName) {
            logActualMaximumValue = Math.log10(actualMaximumValue());
        }
    }

    private Float minimumValue = Float.NaN;

    private Float maximumValue = Float.NaN;

    protected static final String minimumValuePropertyName = "minimumValue";

    protected static final String maximumValuePropertyName = "maximumValue";

    /**
     * Stays NaN until an actual bound first changes through its setter, and until then scaledValue
     * yields NaN.
     */
    private double logActualMinimumValue = Double.NaN;

    private double logActualMaximumValue = Double.NaN;
}

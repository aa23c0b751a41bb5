/*
 * Contract for a value scale: it maps values to and from their scaled form between an actual
 * minimum and maximum, recomputes that range from registered scaleables through doAutoRange,
 * notifies observers, and picks a brush for a value.
 */
package com.norvania.scales;

import com.norvania.graphics.Brush;

import java.util.List;

public interface IScale {

    public void invalidateAutoRange();

    public boolean autoRangeValid();

    public boolean doAutoRange();

    public void addScaleable(IScaleable scaleable);

    public void removeScaleable(IScaleable scaleable);

    public void addObserver(IScale.Observer o);

    public void removeObserver(IScale.Observer o);

    float actualMinimumValue();

    float actualMaximumValue();

    float scaledValue(float unscaledValue);

    float unscaledValue(float scaledValue);

    public List<Brush> getBrushes();

    public void setBrushes(List<Brush> brushes);

    public Brush brush(float value);

    // Observer is declared as a nested interface of IScale.
    public static interface Observer {

        /**
         * arg carries extra data; the shown auto-range code passes null.
         */
        void update( final IScale scale, final Object arg);
    }
}

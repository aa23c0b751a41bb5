/*
 * Shared base for scales. It keeps the registered scaleables and observers, the actual minimum and
 * maximum, and a brush list, and its setters route each change through onPropertyUpdate, which
 * fires a java.beans property change and lets subclasses react. Subclasses supply doAutoRange and
 * the value mapping. Adding or removing a scaleable only marks the auto-range invalid and leaves
 * recomputation to a caller that checks autoRangeValid. brush turns a scaled value into a brush
 * from a 256-entry cache that it fills lazily by interpolating neighboring brushes.
 */
package com.norvania.scales;

import com.norvania.graphics.Brush;
import com.norvania.math.MathUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Superclass for all scales.
 */
public abstract class Scale implements IScale {

    public void addPropertyChangeListener( final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener( final String propertyName, final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener( final PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener( final String propertyName, final PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public void invalidateAutoRange() {
        autoRangeValid = false;
    }

    @Override
    public boolean autoRangeValid() {
        return autoRangeValid;
    }

    @Override
    public void addScaleable(IScaleable scaleable) {
        // Duplicates are ignored, so a scaleable counts once in the auto-range, and only a real
        // change invalidates the range.
        if (!scaleables.contains(scaleable)) {
            scaleables.add(scaleable);
            invalidateAutoRange();
        }
    }

    @Override
    public void removeScaleable(IScaleable scaleable) {
        if (scaleables.contains(scaleable)) {
            scaleables.remove(scaleable);
            invalidateAutoRange();
        }
    }

    protected List<IScaleable> scaleables() {
        return scaleables;
    }

    @Override
    public void addObserver(IScale.Observer o) {
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    @Override
    public void removeObserver(IScale.Observer o) {
        if (observers.contains(o)) {
            observers.remove(o);
        }
    }

    public void notifyObservers(Object arg) {
        // Observers are called in registration order, synchronously, with this scale as the
        // source.
        for (Observer o : observers) {
            o.update(this, arg);
        }
    }

    public void setActualMinimumValue(final float value) {
        // Equal values fire nothing, so derived state is not refreshed; NaN never equals itself,
        // so setting NaN always fires.
        if (value != actualMinimumValue) {
            final Float oldMinimumValue = actualMinimumValue;
            actualMinimumValue = value;
            onPropertyUpdate(actualMinimumValuePropertyName, oldMinimumValue, value);
        }
    }

    public float actualMinimumValue() {
        return actualMinimumValue;
    }

    public void setActualMaximumValue(final float value) {
        if (value != actualMaximumValue) {
            final Float oldMaximumValue = actualMaximumValue;
            actualMaximumValue = value;
            onPropertyUpdate(actualMaximumValuePropertyName, oldMaximumValue,
                             value);
        }
    }

    public float actualMaximumValue() {
        return actualMaximumValue;
    }

    public List<Brush> getBrushes() {
        return brushes;
    }

    public void setBrushes(List<Brush> brushes) {
        // Lists are compared by reference, so passing the same list after editing it fires nothing
        // and keeps the stale cache.
        if (this.brushes != brushes) {
            final List<Brush> oldBrushes = this.brushes;
            this.brushes = brushes;
            onPropertyUpdate(brushesPropertyName, oldBrushes, brushes);
        }

    }

    public Brush brush(float value) {

        Brush brush;
        // Returns null when no brushes are set or the value is NaN.
        if (interpolatedBrushes != null && interpolatedBrushes.length > 0 && !Float.isNaN(value)) {
            // The cache slot is the clamped value times 255, so 0.5 gives floor(127.5) = 127.
            final int index = (int) Math.floor(MathUtil.clamp(value, 0.0f, 1.0f) * (interpolatedBrushes.length - 1));
            brush = interpolatedBrushes[index];
            if (brush == null) {
                // The top slot, or a list with a single brush, uses the last brush directly.
                if (index == interpolatedBrushes.length - 1 || brushes.size() == 1) {
                    brush = brushes.get(brushes.size() - 1);
                } else {
                    // The value is placed between neighboring brushes: with 3 brushes and value
                    // 0.75, previousIndex is floor(1.5) = 1, nextIndex is 2 and t is 1.5 - 1 =
                    // 0.5.
                    final int previousIndex =
                        (int) Math.floor(MathUtil.clamp(value, 0.0f, 1.0f) * ( brushes.size() - 1));
                    final int nextIndex = previousIndex + 1;
                    final float sceneValue = MathUtil.clamp(value, 0.0f, 1.0f);
                    final float t = sceneValue * (brushes.size() - 1) - previousIndex;
                    brush = Brush.fromAHSVInterpolation(brushes.get(previousIndex), brushes.get(nextIndex), t);
                }
                // Every value in the same slot gets this brush, which limits the color resolution
                // to 256 steps.
                interpolatedBrushes[index] = brush;
            }
        } else {
            brush = null;
        }

        return brush;
    }

    protected void onPropertyUpdate(final String propertyName,
                                    final Object oldValue,
                                    final Object newValue) {

        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        // Any brush change drops the cached interpolations; an existing array is cleared and
        // reused rather than reallocated.
        if (propertyName == brushesPropertyName) {
            if (brushes == null || brushes.size() == 0) {
                interpolatedBrushes = null;
            } else {
                if (interpolatedBrushes == null) {
                    interpolatedBrushes = new Brush[256];
                } else {
                    Arrays.fill(interpolatedBrushes, null);
                }
            }
        }

    }

    public abstract boolean doAutoRange();

    public abstract float scaledValue(final float unscaledValue);

    public abstract float unscaledValue(final float scaledValue);

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Set true by doAutoRange and false by invalidateAutoRange.
     */
    public boolean autoRangeValid = true;

    public List<IScaleable> scaleables = new ArrayList<IScaleable>();

    /**
     * Stays 0 until doAutoRange sets it. Being public, a direct write bypasses onPropertyUpdate
     * and its events.
     */
    public float actualMaximumValue;

    public float actualMinimumValue;

    protected List<IScale.Observer> observers = new ArrayList<Observer>();

    private List<Brush> brushes;

    /**
     * Holds 256 lazily filled entries while the brush list is non-empty, and is null otherwise.
     */
    private Brush[] interpolatedBrushes = null;

    protected static final String actualMinimumValuePropertyName = "actualMinimumValue";

    protected static final String actualMaximumValuePropertyName = "actualMaximumValue";

    protected static final String brushesPropertyName = "brushes";
}

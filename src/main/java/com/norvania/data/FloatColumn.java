/*
 * Keeps a float value for one property of each item in a UniformDataSource, and caches statistics
 * over those values: the count of non-NaN entries, minimum, maximum, sum, and eight regression
 * fits. The source calls reset, insert, remove and update as its items change. Each of these edits
 * the values list where it is held locally, and either adjusts the cached statistics incrementally
 * or marks them stale (NaN, a negative count, or a null fit). The public getters rebuild a stale
 * statistic on demand by scanning the values, so the caches only ever need to be correct or marked
 * stale.
 */
package com.norvania.data;

import com.norvania.math.LinearRegression;

import java.util.ArrayList;
import java.util.List;

public class FloatColumn extends DataColumn<Float> {
    /**
     * Set by reset. When true, this column owns its values list and fills it from the source
     * through Convert; when false, edits only touch the statistics.
     */
    private boolean localValues = false;
    /**
     * -1 means not yet counted; numberCount() rebuilds it by scanning.
     */
    private int numberCount = -1;
    /**
     * NaN marks minimum, maximum and sum as stale; their getters rescan when they see NaN and at
     * least one entry is a number.
     */
    private float minimum = Float.NaN;
    private float maximum = Float.NaN;
    private float sum = Float.NaN;
    /**
     * Cached fit results from LinearRegression; null means stale, and reset, insert, remove and
     * update each clear all eight.
     */
    private double[] linearFit = null;
    private double[] quadraticFit = null;
    private double[] cubicFit = null;
    private double[] quarticFit = null;
    private double[] quinticFit = null;
    private double[] logarithmicFit = null;
    private double[] exponentialFit = null;
    private double[] powerLawFit = null;

    public FloatColumn(UniformDataSource uniformDataSource, String propertyName) {
        super(uniformDataSource, propertyName);
    }

    /**
     * Rebuilds values from every source item and reuses the existing list. Extra tail entries are
     * dropped first, the overlap is overwritten in place, and the rest is appended: 5 old entries
     * and 3 source items give two removals and three sets. All caches are then marked stale.
     */
    @Override
    public void reset() {
        localValues = true;
        if (values == null) {
            values = new DataArray();
        }
        int n = uniformDataSource.size();
        while (n < size()) values.remove(size() - 1);
        values.ensureCapacity(n);
        for (int i = 0; i < Math.min(size(), n); i++) {
            values.set(i, Convert(uniformDataSource.get(i)));
        }
        for (int i = Math.min(size(), n); i < n; i++) {
            values.add(Convert(uniformDataSource.get(i)));
        }
        values.trimToSize();
        numberCount = -1;
        minimum = Float.NaN;
        maximum = Float.NaN;
        sum = Float.NaN;
        linearFit = null;
        quadraticFit = null;
        cubicFit = null;
        quarticFit = null;
        quinticFit = null;
        logarithmicFit = null;
        exponentialFit = null;
        powerLawFit = null;
    }

    /**
     * Accounts for count new items at position. In the local case it converts them from the
     * source, which must already hold them there, and only widens statistics that are already
     * known. Otherwise the entries are read from values at those positions, and each number seeds
     * or extends minimum, maximum and sum: inserting 2.0 and 7.0 into an empty column gives
     * minimum 2.0, maximum 7.0 and sum 9.0.
     */
    @Override
    public void insert(int position, int count) {
        if (localValues) {
            List<Float> newValues = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                Float value = Convert(uniformDataSource.get(position + i));
                if (!value.isNaN()) {
                    // Statistics not yet computed (negative count, NaN) are left for lazy recomputation
                    if (numberCount >= 0) numberCount++;
                    if (!Float.isNaN(minimum)) minimum = Math.min(minimum, value);
                    if (!Float.isNaN(maximum)) maximum = Math.max(maximum, value);
                    if (!Float.isNaN(sum)) sum += value;
                }
                newValues.add(value);
            }
            values.addAll(position, newValues);
        } else {
            for (int i = 0; i < count; i++) {
                Float value = values.get(position + i);
                if (!value.isNaN()) {
                    if (numberCount >= 0) numberCount++;
                    minimum = !Float.isNaN(minimum) ? Math.min(minimum, value) : value;
                    maximum = !Float.isNaN(maximum) ? Math.max(maximum, value) : value;
                    sum = !Float.isNaN(sum) ? sum + value : value;
                }
            }
        }
        linearFit = null;
        quadraticFit = null;
        cubicFit = null;
        quarticFit = null;
        quinticFit = null;
        logarithmicFit = null;
        exponentialFit = null;
        powerLawFit = null;
    }

    /**
     * The local case reads each removed entry before the range is dropped. A removed value equal
     * to the cached minimum or maximum makes that extreme stale, since another entry may hold the
     * next one. The sum is reduced, or marked stale once no numbers remain. Otherwise the three
     * statistics are simply marked stale.
     */
    @Override
    public void remove(int position, int count) {
        if (localValues) {
            for (int i = 0; i < count; i++) {
                Float value = values.get(position + i);
                if (!value.isNaN()) {
                    numberCount--;
                    if (value == minimum) minimum = Float.NaN;
                    if (value == maximum) maximum = Float.NaN;
                    if (!Float.isNaN(sum)) sum = numberCount == 0 ? Float.NaN : sum - value;
                }
            }
            values.removeRange(position, position + count);
        } else {
            minimum = Float.NaN;
            maximum = Float.NaN;
            sum = Float.NaN;
        }
        // An empty column has no extremes, so they are cleared whichever branch ran above.
        if (values.size() == 0) {
            minimum = Float.NaN;
            maximum = Float.NaN;
        }
        linearFit = null;
        quadraticFit = null;
        cubicFit = null;
        quarticFit = null;
        quinticFit = null;
        logarithmicFit = null;
        exponentialFit = null;
        powerLawFit = null;
    }

    /**
     * Replaces count entries in place with fresh conversions, tracking the range of the old and
     * new numbers in the block and the net change to their sum. A new extreme beyond the cached
     * one replaces it; otherwise, if the cached extreme equals an overwritten value, it becomes
     * stale. Example: with minimum 1, a block that changes 1 to 4 gives newMinimum 4, which is not
     * below 1, and 1 equals oldMinimum, so minimum becomes NaN and is rescanned later.
     */
    @Override
    public void update(int position, int count) {
        float newMinimum = Float.POSITIVE_INFINITY;
        float newMaximum = Float.NEGATIVE_INFINITY;
        // Net change to the sum: old numbers are subtracted and new numbers added, while NaN
        // entries contribute nothing.
        float difference = 0f;
        if (localValues) {
            float oldMinimum = Float.POSITIVE_INFINITY;
            float oldMaximum = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < count; i++) {
                Float oldValue = values.get(position + i);
                Float newValue = Convert(uniformDataSource.get(position + i));
                if (!oldValue.isNaN()) {
                    if (numberCount >= 0) numberCount--;
                    oldMinimum = Math.min(oldMinimum, oldValue);
                    oldMaximum = Math.max(oldMaximum, oldValue);
                    difference -= oldValue;
                }
                values.set(position + i, newValue);
                if (!newValue.isNaN()) {
                    if (numberCount >= 0) numberCount++;
                    newMinimum = Math.min(newMinimum, newValue);
                    newMaximum = Math.max(newMaximum, newValue);
                    difference += newValue;
                }
            }
            if (newMinimum < minimum) {
                minimum = newMinimum;
            } else if (minimum == oldMinimum) {
                minimum = Float.NaN;
            }
            if (newMaximum > maximum) {
                maximum = newMaximum;
            } else if (maximum == oldMaximum) {
                maximum = Float.NaN;
            }
            if (!Float.isNaN(sum)) sum += difference;
        } else {
            minimum = Float.NaN;
            maximum = Float.NaN;
            sum = Float.NaN;
        }
        linearFit = null;
        quadraticFit = null;
        cubicFit = null;
        quarticFit = null;
        quinticFit = null;
        logarithmicFit = null;
        exponentialFit = null;
        powerLawFit = null;
    }

    /**
     * Reads the column's property from an item. Any null or non-Float result, Integer and Double
     * included, becomes NaN, so NaN serves as the marker for a missing number throughout the
     * class.
     */
    private float Convert(Object value) {
        value = property.get(value);
        return (value == null || !(value instanceof Float)) ? Float.NaN : (Float)value;
    }

    /**
     * Counts the entries that are not NaN; the result is cached until an edit or reset sets it
     * back to -1.
     */
    public int numberCount() {
        if (numberCount < 0) {
            numberCount = 0;
            for (int i = 0; i < values.size(); i++) {
                Float value = values.get(i);
                if (!value.isNaN()) numberCount++;
            }
        }
        return numberCount;
    }

    public float minimum() {
        // The count guard keeps an empty or all-NaN column returning NaN instead of the
        // POSITIVE_INFINITY seed.
        if (Float.isNaN(minimum) && numberCount() > 0) {
            minimum = Float.POSITIVE_INFINITY;
            for (int i = 0, n = size(); i < n; i++) {
                Float value = values.get(i);
                if (!value.isNaN()) minimum = Math.min(minimum, value);
            }
        }
        return minimum;
    }

    public float maximum() {
        // Same lazy pattern as minimum(), seeded with NEGATIVE_INFINITY.
        if (Float.isNaN(maximum) && numberCount() > 0) {
            maximum = Float.NEGATIVE_INFINITY;
            for (int i = 0, n = size(); i < n; i++) {
                Float value = values.get(i);
                if (!value.isNaN()) maximum = Math.max(maximum, value);
            }
        }
        return maximum;
    }

    public float sum() {
        // With no numbers the sum stays NaN rather than becoming 0.
        if (Float.isNaN(sum) && numberCount() > 0) {
            sum = 0f;
            for (int i = 0, n = size(); i < n; i++) {
                Float value = values.get(i);
                if (!value.isNaN()) sum += value;
            }
        }
        return sum;
    }

    public double[] linearFit() {
        if (linearFit == null) {
            // The flag passed is true only when no entry is NaN; the result is kept until the next
            // edit clears it.
            linearFit = LinearRegression.linearFit(values, size() == numberCount());
        }
        return linearFit;
    }

    public double[] quadraticFit() {
        if (quadraticFit == null) {
            // Each fit below follows the same lazy pattern and passes the same no-NaN flag.
            quadraticFit = LinearRegression.quadraticFit(values, size() == numberCount());
        }
        return quadraticFit;
    }

    public double[] cubicFit() {
        if (cubicFit == null) {
            cubicFit = LinearRegression.cubicFit(values, size() == numberCount());
        }
        return cubicFit;
    }

    public double[] quarticFit() {
        if (quarticFit == null) {
            quarticFit = LinearRegression.quarticFit(values, size() == numberCount());
        }
        return quarticFit;
    }

    public double[] quinticFit() {
        if (quinticFit == null) {
            quinticFit = LinearRegression.quinticFit(values, size() == numberCount());
        }
        return quinticFit;
    }

    public double[] logarithmicFit() {
        if (logarithmicFit == null) {
            logarithmicFit = LinearRegression.logarithmicFit(values, size() == numberCount());
        }
        return logarithmicFit;
    }

    public double[] exponentialFit() {
        if (exponentialFit == null) {
            exponentialFit = LinearRegression.exponentialFit(values, size() == numberCount());
        }
        return exponentialFit;
    }

    public double[] powerLawFit() {
        if (powerLawFit == null) {
            // Cached like the other fits and cleared by every reset, insert, remove and update.
            powerLawFit = LinearRegression.powerLawFit(values, size() == numberCount());
        }
        return powerLawFit;
    }

}

/*
 * Presents any Iterable of items as an indexed list, and passes change notifications on to
 * per-property columns and then to its own observers. An AbstractList with RandomAccess is used
 * directly; any other Iterable is copied into a local DataArray, which insert, remove and update
 * keep aligned with the source. Each change method edits the items first, then calls every column,
 * which reads the new items through get, and only then notifies observers with an UpdateArgs
 * giving the action, position and count. Columns are shared per property name and counted through
 * reference and dereference.
 */
package com.norvania.data;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.RandomAccess;

public class UniformDataSource extends Observable {
    /**
     * Action codes carried in UpdateArgs.action().
     */
    public static final int ACTION_RESET = 0;
    public static final int ACTION_INSERT = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_UPDATE = 3;

    private Iterable itemsSource = null;
    /**
     * Created once and moved from source to source by setItemsSource.
     */
    private Observer itemsSourceObserver = new ItemsSourceObserver(this);
    /**
     * True when items is this object's own DataArray copy rather than the source list itself.
     */
    private boolean localItems = false;
    private AbstractList items = null;
    private Map<String, DataColumn> columns = new HashMap();

    public int size() {
        return items != null ? items.size() : 0;
    }

    public Object get(int index) {
        return items != null ? items.get(index) : null;
    }

    public int indexOf(Object item) {
        int index = -1;
        return index;
    }

    public Iterable getItemsSource() {
        return itemsSource;
    }

    public void setItemsSource(Iterable value) {
        if (itemsSource != null && itemsSource instanceof Observable) {
            ((Observable) itemsSource).deleteObserver(itemsSourceObserver);
        }
        itemsSource = value;
        if (itemsSource instanceof Observable) {
            ((Observable) itemsSource).addObserver(itemsSourceObserver);
        }
        reset();
    }

    /**
     * Rebuilds items and every column from scratch, then announces the whole range as a reset.
     */
    public void reset() {
        if (itemsSource != null) {
            // Sources without fast random access are copied into a local array
            if (!(itemsSource instanceof AbstractList) || !(itemsSource instanceof RandomAccess)) {
                // An existing local array is reused; a new one is made only when items still
                // points at a source list.
                if (!localItems || items == null) {
                    localItems = true;
                    items = new DataArray();
                }
                DataArray dataArray = (DataArray) items;
                if (itemsSource instanceof Collection) {
                    dataArray.ensureCapacity(((Collection)itemsSource).size());
                }
                // Overwrites the array in order while counting source items: 5 held entries and 3
                // source items leave i at 3, and the range from 3 to 5 is removed below.
                int i = 0;
                for (Object value : itemsSource) {
                    if (i < dataArray.size()) {
                        dataArray.set(i, value);
                    } else {
                        dataArray.add(value);
                    }
                    i++;
                }
                if (dataArray.size() > i) {
                    dataArray.removeRange(i, dataArray.size());
                }
                dataArray.trimToSize();
            } else {
                localItems = false;
                items = (AbstractList) itemsSource;
            }
        } else {
            localItems = false;
            items = null;
        }
        // Columns reset after items so that they convert the new contents.
        for (DataColumn column : columns.values()) {
            column.reset();
        }
        setChanged();
        notifyObservers(new UpdateArgs(ACTION_RESET, 0, size()));
        clearChanged();
    }

    /**
     * Expects the source to already contain the count new items starting at position. A local copy
     * takes them from the source, through a list iterator or by stepping past position items; a
     * directly used list needs no copy. A count of zero or less does nothing.
     */
    public void insert(int position, int count) {
        if (count > 0) {
            if (localItems) {
                Iterator iterator = null;
                if (itemsSource instanceof AbstractList) {
                    iterator = ((AbstractList)itemsSource).listIterator(position);
                } else {
                    Iterator sourceIterator = itemsSource.iterator();
                    for (int i = 0; i < position; i++) {
                        sourceIterator.next();
                    }
                    iterator = sourceIterator;
                }
                ArrayList list = new ArrayList();
                for (int i = 0; i < count; i++) {
                    list.add(iterator.next());
                }
                items.addAll(position, list);
            }
            for (DataColumn column : columns.values()) {
                column.insert(position, count);
            }
            setChanged();
            notifyObservers(new UpdateArgs(ACTION_INSERT, position, count));
            clearChanged();
        }
    }

    /**
     * Drops the range from the local copy, then lets each column remove the same range; a count of
     * zero or less does nothing.
     */
    public void remove(int position, int count) {
        if (count > 0) {
            if (localItems) {
                ((DataArray)items).removeRange(position, position + count);
            }
            for (DataColumn column : columns.values()) {
                column.remove(position, count);
            }
            setChanged();
            notifyObservers(new UpdateArgs(ACTION_REMOVE, position, count));
            clearChanged();
        }
    }

    /**
     * Copies count changed items from the source into the local copy before the columns reconvert
     * the same range.
     */
    public void update(int position, int count) {
        if (count > 0) {
            Iterator iterator = null;
            if (itemsSource instanceof AbstractList) {
                iterator = ((AbstractList)itemsSource).listIterator(position);
            } else {
                Iterator sourceIterator = itemsSource.iterator();
                for (int i = 0; i < position; i++) {
                    sourceIterator.next();
                }
                iterator = sourceIterator;
            }
            if (localItems) {
                for (int i = 0; i < count; i++) {
                    items.set(position + i, iterator.next());
                }
            }
            for (DataColumn column : columns.values()) {
                column.update(position, count);
            }
            setChanged();
            notifyObservers(new UpdateArgs(ACTION_UPDATE, position, count));
            clearChanged();
        }
    }

    /**
     * Returns the column already registered under the name, or a new one filled by reset. A name
     * held by another column type yields null, and no reference is taken. Each non-null return
     * adds one reference.
     */
    public FloatColumn registerFloatColumn(String propertyName) {
        DataColumn column = columns.get(propertyName);
        if (column != null && !(column instanceof FloatColumn)) {
            return null;
        }
        if (column == null) {
            column = new FloatColumn(this, propertyName);
            columns.put(propertyName, column);
            column.reset();
        }
        column.reference();
        return (FloatColumn)column;
    }

    /**
     * The column leaves the map only when dereference reports zero, so a later register call
     * builds a fresh column.
     */
    public void deregisterColumn(FloatColumn column) {
        if (column != null && column.dereference() == 0) {
            String propertyName = column != null ? column.getPropertyName() : null;
            columns.remove(propertyName);
        }
    }

    /**
     * Payload passed to observers; for ACTION_RESET, position is 0 and count is the new size.
     */
    public static class UpdateArgs {
        private int action;
        private int position;
        private int count;

        public UpdateArgs(int action, int position, int count) {
            this.action = action;
            this.position = position;
            this.count = count;
        }

        public int action() { return action; }
        public int position() { return position; }
        public int count() { return count; }
    }

}

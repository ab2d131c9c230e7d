// Stand-in for com.github.PhilJay:MPAndroidChart v3.1.0 (the library can't be had): only the members the app
// calls, and the ones the stand-in PieChart reads to draw.
package com.github.mikephil.charting.data;

import java.util.List;

/** A data set holding its entries. */
public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {

    private final List<T> entries;

    public DataSet(List<T> entries, String label) {
        super(label);
        this.entries = entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }
}

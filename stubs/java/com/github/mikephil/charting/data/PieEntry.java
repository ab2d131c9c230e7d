// Stand-in for com.github.PhilJay:MPAndroidChart v3.1.0 (the library can't be had): only the members the app
// calls, and the ones the stand-in PieChart reads to draw.
package com.github.mikephil.charting.data;

/** The value of one slice, with its label. */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

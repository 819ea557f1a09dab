/* Stand-in for MPAndroidChart, which no registry serves: one chart value with its label. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;
    private final String label;

    public Entry(float y, String label) {
        this.y = y;
        this.label = label;
    }

    public float getY() { return y; }

    /** The entry's label, or null when it has none. */
    public String getLabel() { return label; }

    @Override
    public String toString() { return "Entry(" + y + ", " + label + ")"; }
}

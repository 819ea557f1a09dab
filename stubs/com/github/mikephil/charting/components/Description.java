/* Stand-in for MPAndroidChart, which no registry serves: the chart's description label, which is not drawn. */
package com.github.mikephil.charting.components;

public class Description {
    // Nothing is drawn for it, so there is nothing to switch.
    public void setEnabled(boolean enabled) { }
}

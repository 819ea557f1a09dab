/* Stand-in for MPAndroidChart, which no registry serves: the chart's description label, reduced to its on/off switch. */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}

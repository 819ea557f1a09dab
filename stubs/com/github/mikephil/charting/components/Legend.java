/* Stand-in for MPAndroidChart, which no registry serves: the chart legend, reduced to its on/off switch (no legend is drawn). */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}

/* Stand-in for MPAndroidChart, which no registry serves: turns a slice value into its drawn label. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    /** Returns the text drawn for the value; an empty string means no label. */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}

/* Stand-in for MPAndroidChart, which no registry serves: data sets plus the value text styling shared by them. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** @param <T> the data set type */
public abstract class ChartData<T> {
    private final List<T> dataSets = new ArrayList<>();
    /** In dp, like the library; the chart scales it by the display density. */
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;

    protected void addDataSet(T dataSet) { dataSets.add(dataSet); }

    public List<T> getDataSets() { return Collections.unmodifiableList(dataSets); }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public float getValueTextSize() { return valueTextSize; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public int getValueTextColor() { return valueTextColor; }

    public void setValueFormatter(IValueFormatter formatter) { valueFormatter = formatter; }

    /** The formatter set, or null (the chart then prints the plain number). */
    public IValueFormatter getValueFormatter() { return valueFormatter; }
}

/* Stand-in for MPAndroidChart, which no registry serves: the data of a pie chart, which holds a single data set. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.data.realm.implementation.RealmPieDataSet;

public class PieData extends ChartData<RealmPieDataSet<?>> {

    public PieData(RealmPieDataSet<?> dataSet) {
        addDataSet(dataSet);
    }

    public RealmPieDataSet<?> getDataSet() { return getDataSets().get(0); }
}

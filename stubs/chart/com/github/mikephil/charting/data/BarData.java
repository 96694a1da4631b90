// Stand-in for the chart library (MPAndroidChart), keeping only what the app calls.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth;

    public BarData(BarDataSet set) {
        addDataSet(set);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }
}

// Stand-in for the chart library (MPAndroidChart), keeping only what the app calls.
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData<DataSet<?>> {
    private CandleData candleData;
    private LineData lineData;

    public void setData(CandleData data) {
        candleData = data;
        collectDataSets();
    }

    public void setData(LineData data) {
        lineData = data;
        collectDataSets();
    }

    public CandleData getCandleData() {
        return candleData;
    }

    public LineData getLineData() {
        return lineData;
    }

    private void collectDataSets() {
        dataSets.clear();
        if (candleData != null) {
            dataSets.addAll(candleData.dataSets);
        }
        if (lineData != null) {
            dataSets.addAll(lineData.dataSets);
        }
    }
}

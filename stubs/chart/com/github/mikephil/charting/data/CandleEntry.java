// Stand-in for the chart library (MPAndroidChart), keeping only what the app calls.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float low;
    private final float open;
    private final float close;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2f);
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public float getOpen() {
        return open;
    }

    public float getClose() {
        return close;
    }

    public float getLow() {
        return low;
    }
}

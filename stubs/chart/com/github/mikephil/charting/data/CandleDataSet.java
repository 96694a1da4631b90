// Stand-in for the chart library (MPAndroidChart), keeping only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

/**
 * Colors and styles are only stored; the library paints candles with them.
 */
public class CandleDataSet extends DataSet<CandleEntry> {
    private int shadowColor;
    private int decreasingColor;
    private Paint.Style decreasingPaintStyle;
    private int increasingColor;
    private Paint.Style increasingPaintStyle;
    private int neutralColor;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingPaintStyle = style;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingPaintStyle = style;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }
}

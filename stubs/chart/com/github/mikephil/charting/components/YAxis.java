// Stand-in for the chart library (MPAndroidChart), keeping only what the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

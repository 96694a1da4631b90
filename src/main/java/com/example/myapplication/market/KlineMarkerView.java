/*
 * Shows a chart popup with the time and the open, high, low, close and volume of the candle under
 * a highlight. It reads those values from the point list passed to its constructor, which it keeps
 * by reference. The entry's x value is used as the index into that list, so the chart's x values
 * must line up with list positions.
 */
package com.example.myapplication.market;

import android.content.Context;
import android.widget.TextView;

import com.example.myapplication.R;
import com.example.myapplication.data.market.KlinePoint;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KlineMarkerView extends MarkerView {
    private final TextView timeText;
    private final TextView ohlcvText;
    private final List<KlinePoint> points;
    /**
     * Uses the device locale for the date pattern and is shared by every refresh of this view.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public KlineMarkerView(Context context, List<KlinePoint> points) {
        super(context, R.layout.view_kline_marker);
        this.points = points;
        timeText = findViewById(R.id.markerTimeText);
        ohlcvText = findViewById(R.id.markerOhlcvText);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Truncates x and clamps it to the list range; for example, x = 12.7 with 10 points gives
        // min(9, 12) = 9. An empty list still gives index 0, so the list must hold at least one
        // point.
        int index = Math.max(0, Math.min(points.size() - 1, (int) e.getX()));
        KlinePoint p = points.get(index);
        // Treats openTime as epoch milliseconds.
        timeText.setText(format.format(new Date(p.openTime)));
        // Locale.US fixes the decimal separator as a dot on every device.
        ohlcvText.setText(String.format(
                Locale.US,
                "O %.4f H %.4f L %.4f C %.4f V %.2f",
                p.open,
                p.high,
                p.low,
                p.close,
                p.volume
        ));
        // Called after the text is set so the base class measures and lays out the marker with the
        // new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker over the point and puts it fully above, with a 16 pixel gap.
        return new MPPointF(-(getWidth() / 2f), -getHeight() - 16f);
    }
}

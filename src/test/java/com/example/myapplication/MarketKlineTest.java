/*
 * Opens the K-line screen for a symbol given in lower case and waits until the combined chart has
 * data from the backend. It then checks the candle set, the volume bars, three moving-average
 * lines and the price text views against that data. Clicking the 1h chip must replace the chart
 * data with a different set of candles and volume. An activity started without the symbol extra
 * finishes at once.
 */
package com.example.myapplication;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The K-line screen of a coin charts the backend's candles, MAs and volume per interval. */
public class MarketKlineTest extends AppTestBase {

    @Test
    public void chartsCandlesAndSwitchesInterval() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketKlineActivity.class)
                .putExtra(MarketKlineActivity.EXTRA_SYMBOL, "btcusdt");
        MarketKlineActivity activity = Robolectric.buildActivity(MarketKlineActivity.class, intent).setup().get();
        CombinedChart chart = activity.findViewById(R.id.klineChart);
        BarChart volume = activity.findViewById(R.id.klineVolumeChart);
        TextView stats = activity.findViewById(R.id.klineStatsText);
        TextView meta = activity.findViewById(R.id.klinePriceMetaText);
        TextView ma = activity.findViewById(R.id.klineMaText);
        // The candles arrive after setup returns, so the test waits for chart data. The title
        // shows the symbol upper-cased.
        await(() -> chart.getData() != null);
        assertEquals("BTCUSDT", ((TextView) activity.findViewById(R.id.klineTitleText)).getText().toString());

        CombinedData data = chart.getData();
        CandleDataSet candles = (CandleDataSet) data.getCandleData().getDataSetByIndex(0);
        assertEquals(8, candles.getEntryCount());
        CandleEntry last = candles.getEntryForIndex(7);
        assertEquals(94310.6f, last.getOpen(), 0.01f);
        assertEquals(94275.4f, last.getLow(), 0.01f);
        assertEquals(94275.4f, last.getClose(), 0.01f);
        assertEquals(0.28f, volume.getData().getDataSetByIndex(0).getEntryForIndex(7).getY(), 0.0001f);
        assertEquals(8, volume.getData().getDataSetByIndex(0).getEntryCount());
        LineData lines = data.getLineData();
        assertEquals(3, lines.getDataSetCount());
        float closes = 0f;
        // Entries 1 to 7 are the last seven closes, so their mean is MA7 at index 7. Adding entry
        // 0 gives the mean of all eight closes, which the third line must show at the same index.
        for (int i = 1; i < 8; i++) {
            closes += candles.getEntryForIndex(i).getClose();
        }
        DataSet<?> ma7 = lines.getDataSetByIndex(0);
        assertEquals("MA7", ma7.getLabel());
        // The MA7 set keeps one entry per candle, 8 in all, so the lines stay aligned with the
        // candles by index.
        assertEquals(8, ma7.getEntryCount());
        assertEquals(closes / 7f, ma7.getEntryForIndex(7).getY(), 0.01f);
        assertEquals((closes + candles.getEntryForIndex(0).getClose()) / 8f,
                lines.getDataSetByIndex(2).getEntryForIndex(7).getY(), 0.01f);
        // Shows the last close, 94275.4, with two decimals.
        assertEquals("94275.40", stats.getText().toString());
        // −35.20 is the last candle's close 94275.40 minus its open 94310.60. −35.20 / 94310.6 ≈
        // −0.037 %, which rounds to −0.04 %. The regex leaves the last two of the four decimals
        // open.
        assertTrue(meta.getText().toString(), meta.getText().toString().matches("-35\\.20\\d\\d \\(-0\\.04%\\)"));
        assertEquals(activity.getString(R.string.kline_ma_summary_format, ma7.getEntryForIndex(7).getY(),
                lines.getDataSetByIndex(1).getEntryForIndex(7).getY(), lines.getDataSetByIndex(2).getEntryForIndex(7).getY()),
                ma.getText().toString());

        activity.findViewById(R.id.chip1h).performClick();
        // The captured data object is compared by identity to detect the reload. The 1h interval
        // yields 2 candles, and the volume chart is rebuilt to match.
        await(() -> chart.getData() != data);
        CandleDataSet hourly = (CandleDataSet) chart.getData().getCandleData().getDataSetByIndex(0);
        assertEquals(2, hourly.getEntryCount());
        assertEquals(94095.3f, hourly.getEntryForIndex(1).getOpen(), 0.01f);
        assertEquals(2, volume.getData().getDataSetByIndex(0).getEntryCount());

        // Without EXTRA_SYMBOL, create alone already leaves the activity finishing.
        assertTrue(Robolectric.buildActivity(MarketKlineActivity.class).create().get().isFinishing());
    }
}

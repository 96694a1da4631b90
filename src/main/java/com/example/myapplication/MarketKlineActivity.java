/*
 * Shows a candlestick chart with MA7, MA25 and MA99 lines and a separate volume bar chart for the
 * symbol passed in the launching intent. onCreate checks the symbol, wires the interval chips and
 * starts the first load. Each load increments requestToken and fetches candles on the disk-IO
 * executor. It tries CtbBinanceGateway, then BinanceMarketService, then randomly generated
 * candles, and posts the result back to the main thread. There renderChart runs only if no newer
 * load has started since. renderChart builds every chart entry, sets up both charts and fills the
 * price, change and moving-average text views.
 */
package com.example.myapplication;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.example.myapplication.data.market.BinanceMarketService;
import com.example.myapplication.data.market.CtbBinanceGateway;
import com.example.myapplication.data.market.KlinePoint;
import com.example.myapplication.market.KlineMarkerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.chip.ChipGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MarketKlineActivity extends AppCompatActivity {
    /**
     * Intent extra key for the symbol; onCreate finishes the activity at once when it is null or
     * blank.
     */
    public static final String EXTRA_SYMBOL = "extra_symbol";
    /**
     * Number of candles requested from each source and generated by the fallback; with 150 points
     * the MA99 line has a full 99-candle window from index 98 onward.
     */
    private static final int DEFAULT_LIMIT = 150;

    private TextView titleText;
    private TextView backText;
    private TextView statsText;
    private TextView priceMetaText;
    private TextView maText;
    private CombinedChart chart;
    private BarChart volumeChart;
    private String symbol;
    /**
     * Interval string passed to both fetchers; it starts at 15m and changes only when a known chip
     * is checked.
     */
    private String currentInterval = "15m";
    /**
     * Incremented on the main thread by every load; a posted result is rendered only if the token
     * it captured still equals this value. For example, tapping 1m then 1h quickly gives tokens 2
     * and 3, and the 1m result carrying 2 is dropped.
     */
    private long requestToken = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved settings are applied before super.onCreate and before the layout is inflated.
        new AppSettingsManager(this).applySavedSettings();
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_market_kline);

        titleText = findViewById(R.id.klineTitleText);
        backText = findViewById(R.id.klineBackText);
        statsText = findViewById(R.id.klineStatsText);
        priceMetaText = findViewById(R.id.klinePriceMetaText);
        maText = findViewById(R.id.klineMaText);
        chart = findViewById(R.id.klineChart);
        volumeChart = findViewById(R.id.klineVolumeChart);
        ChipGroup intervalGroup = findViewById(R.id.klineIntervalGroup);

        symbol = getIntent().getStringExtra(EXTRA_SYMBOL);
        if (symbol == null || symbol.trim().isEmpty()) {
            finish();
            return;
        }
        // Locale.US keeps the upper-casing independent of the device language, for example the
        // Turkish dotted and dotless i.
        symbol = symbol.toUpperCase(Locale.US);
        titleText.setText(symbol);
        statsText.setText(R.string.data_loading);
        priceMetaText.setText("");
        maText.setText("");
        backText.setOnClickListener(v -> finish());

        // checkedIds is empty when every chip is unchecked; that case is ignored, so the last
        // interval stays. An unknown chip id keeps currentInterval but still triggers a reload.
        intervalGroup.setOnCheckedStateChangeListener((group, checkedIds) -> {
            if (checkedIds.isEmpty()) {
                return;
            }
            int checkedId = checkedIds.get(0);
            if (checkedId == R.id.chip1m) {
                currentInterval = "1m";
            } else if (checkedId == R.id.chip15m) {
                currentInterval = "15m";
            } else if (checkedId == R.id.chip1h) {
                currentInterval = "1h";
            } else if (checkedId == R.id.chip4h) {
                currentInterval = "4h";
            } else if (checkedId == R.id.chip1d) {
                currentInterval = "1d";
            }
            loadKlineAsync();
        });

        // Initial load uses the default 15m interval.
        loadKlineAsync();
    }

    private void loadKlineAsync() {
        long token = ++requestToken;
        statsText.setText(getString(R.string.kline_loading_with_interval, currentInterval));
        // The token is captured here so the background result can later be matched against the
        // newest request.
        AppExecutors.get().diskIo().execute(() -> loadKline(token));
    }

    /**
     * Runs on the disk-IO executor and must not touch views directly; all view work is posted to
     * the main thread.
     */
    private void loadKline(long token) {
        try {
            // The gateway is tried only when it reports itself available; otherwise null falls
            // through to the next source.
            List<KlinePoint> points = CtbBinanceGateway.isAvailable()
                    ? CtbBinanceGateway.fetchKlines(symbol, currentInterval, DEFAULT_LIMIT)
                    : null;
            if (points == null || points.isEmpty()) {
                points = BinanceMarketService.get().fetchKlines(symbol, currentInterval, DEFAULT_LIMIT);
            }
            // When both sources return nothing, generated candles are rendered without any toast;
            // the toast appears only on the exception path below.
            if (points == null || points.isEmpty()) {
                points = createFallbackKlines();
            }
            final List<KlinePoint> finalPoints = points;
            AppExecutors.get().mainThread().post(() -> {
                if (token != requestToken) {
                    return;
                }
                renderChart(finalPoints);
            });
        } catch (Exception ignored) {
            // Any exception from either fetch ends in generated candles plus a toast telling the
            // user fallback data is shown.
            List<KlinePoint> fallback = createFallbackKlines();
            AppExecutors.get().mainThread().post(() -> {
                if (token != requestToken) {
                    return;
                }
                Toast.makeText(this, R.string.kline_fallback_used, Toast.LENGTH_SHORT).show();
                renderChart(fallback);
            });
        }
    }

    /**
     * Builds DEFAULT_LIMIT random-walk candles. The start price is 1 to 3, and each step drifts
     * within ±0.04, with close floored at 0.01. High rises up to 0.05 above the body and low falls
     * up to 0.05 below it, floored at 0.005, and volume is 100 to 500. Example: open 2.00 with
     * drift +0.03 gives close 2.03, high at most 2.08 and low at least 1.95. Each point's x is its
     * index, and openTime is the time it was generated.
     */
    private List<KlinePoint> createFallbackKlines() {
        List<KlinePoint> points = new ArrayList<>();
        Random random = new Random();
        float price = 1f + random.nextFloat() * 2f;
        for (int i = 0; i < DEFAULT_LIMIT; i++) {
            float drift = (random.nextFloat() - 0.5f) * 0.08f;
            float open = price;
            float close = Math.max(0.01f, open + drift);
            float high = Math.max(open, close) + random.nextFloat() * 0.05f;
            float low = Math.max(0.005f, Math.min(open, close) - random.nextFloat() * 0.05f);
            float volume = 100f + random.nextFloat() * 400f;
            points.add(new KlinePoint(i, System.currentTimeMillis(), open, high, low, close, volume));
            // The next candle opens at this close, so the generated candles join without gaps.
            price = close;
        }
        return points;
    }

    /**
     * Called only from main-thread posts; an empty or null list shows a toast and leaves the
     * charts as they were.
     */
    private void renderChart(List<KlinePoint> points) {
        if (points == null || points.isEmpty()) {
            Toast.makeText(this, R.string.market_no_data, Toast.LENGTH_SHORT).show();
            return;
        }

        List<CandleEntry> entries = new ArrayList<>();
        List<Entry> ma7Entries = new ArrayList<>();
        List<Entry> ma25Entries = new ArrayList<>();
        List<Entry> ma99Entries = new ArrayList<>();
        List<BarEntry> volumeEntries = new ArrayList<>();
        // Candles and volume bars use point.x as their x value, while the MA lines below use the
        // list index. The two line up only where point.x equals the index, as it does in the
        // generated data.
        for (KlinePoint point : points) {
            entries.add(new CandleEntry(point.x, point.high, point.low, point.open, point.close));
            volumeEntries.add(new BarEntry(point.x, point.volume));
        }
        // Each MA value re-sums its whole window, so this loop costs roughly points × (7 + 25 +
        // 99) additions.
        for (int i = 0; i < points.size(); i++) {
            ma7Entries.add(new Entry(i, averageClose(points, i, 7)));
            ma25Entries.add(new Entry(i, averageClose(points, i, 25)));
            ma99Entries.add(new Entry(i, averageClose(points, i, 99)));
        }

        CandleDataSet dataSet = new CandleDataSet(entries, "KLine");
        dataSet.setShadowColor(getColor(R.color.text_subtle));
        dataSet.setDecreasingColor(getColor(android.R.color.holo_red_light));
        dataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        dataSet.setIncreasingColor(getColor(R.color.primary_neon));
        dataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        dataSet.setNeutralColor(getColor(R.color.white));
        dataSet.setDrawValues(false);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(new CandleData(dataSet));
        LineData lineData = new LineData();
        lineData.addDataSet(makeMaDataSet("MA7", ma7Entries, getColor(R.color.accent_gold)));
        lineData.addDataSet(makeMaDataSet("MA25", ma25Entries, getColor(R.color.primary_neon)));
        lineData.addDataSet(makeMaDataSet("MA99", ma99Entries, getColor(R.color.text_subtle)));
        combinedData.setData(lineData);
        chart.setData(combinedData);
        chart.setBackgroundColor(getColor(R.color.card_background));
        chart.setPinchZoom(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setDragEnabled(true);
        // Candles are drawn first so the MA lines appear on top of them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE});
        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setDoubleTapToZoomEnabled(true);

        SimpleDateFormat axisTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getColor(R.color.text_subtle));
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(getColor(R.color.input_background));
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The axis value is rounded and clamped to the list bounds, so zoomed or edge
                // values still map to a candle. For example, value 149.6 with 150 points rounds to
                // 150 and is clamped to 149.
                int index = Math.max(0, Math.min(points.size() - 1, Math.round(value)));
                return axisTimeFormat.format(new Date(points.get(index).openTime));
            }
        });

        YAxis left = chart.getAxisLeft();
        // Only the right axis carries the price scale.
        left.setEnabled(false);
        YAxis right = chart.getAxisRight();
        right.setEnabled(true);
        right.setTextColor(getColor(R.color.text_subtle));
        right.setDrawGridLines(true);
        right.setGridColor(getColor(R.color.input_background));
        right.setLabelCount(5, true);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setTextColor(getColor(R.color.text_subtle));
        legend.setForm(Legend.LegendForm.LINE);

        Description description = new Description();
        description.setText("");
        description.setTextColor(getColor(R.color.text_subtle));
        chart.setDescription(description);
        // The marker receives the same list, so highlights can look up candle details by position.
        chart.setMarker(new KlineMarkerView(this, points));

        KlinePoint latest = points.get(points.size() - 1);
        // An open of 0 yields 0% to avoid dividing by zero. For example, open 2.00 and close 2.10
        // give changeAbs 0.10 and changePct 5.
        float changePct = latest.open == 0f ? 0f : ((latest.close - latest.open) / latest.open) * 100f;
        float changeAbs = latest.close - latest.open;
        statsText.setText(String.format(Locale.US, "%.2f", latest.close));
        // An unchanged candle, where close equals open, is coloured like a rising one.
        statsText.setTextColor(latest.close >= latest.open
                ? getColor(R.color.primary_neon)
                : getColor(android.R.color.holo_red_light));
        priceMetaText.setText(getString(R.string.kline_price_meta_format, changeAbs, changePct));
        // Summary values use windows ending at the last candle; when fewer candles exist than a
        // window needs, all available closes are averaged.
        maText.setText(getString(
                R.string.kline_ma_summary_format,
                averageClose(points, points.size() - 1, 7),
                averageClose(points, points.size() - 1, 25),
                averageClose(points, points.size() - 1, 99)
        ));

        renderVolumeChart(volumeEntries);
        // Scrolls so the view starts about 40 candles before the end. For example, 150 points put
        // the left edge at x = 110, and lists shorter than 40 start at 0.
        chart.moveViewToX(Math.max(0f, points.size() - 40f));
        chart.invalidate();
    }

    /**
     * Uses the same styling as the price chart and the same 40-bar scroll offset, so both charts
     * open on the same range. The bars are 0.6 wide, leaving gaps between neighbouring bars.
     */
    private void renderVolumeChart(List<BarEntry> volumeEntries) {
        BarDataSet volumeSet = new BarDataSet(volumeEntries, "VOL");
        volumeSet.setColor(getColor(R.color.primary_neon));
        volumeSet.setDrawValues(false);
        BarData barData = new BarData(volumeSet);
        barData.setBarWidth(0.6f);
        volumeChart.setData(barData);
        volumeChart.setBackgroundColor(getColor(R.color.card_background));
        volumeChart.setPinchZoom(true);
        volumeChart.setScaleEnabled(true);
        volumeChart.setDrawBorders(false);
        volumeChart.setDrawGridBackground(false);

        XAxis xAxis = volumeChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(getColor(R.color.input_background));
        xAxis.setTextColor(getColor(R.color.text_subtle));
        xAxis.setLabelCount(3, true);

        YAxis left = volumeChart.getAxisLeft();
        left.setTextColor(getColor(R.color.text_subtle));
        left.setDrawGridLines(true);
        left.setGridColor(getColor(R.color.input_background));
        left.setLabelCount(2, true);
        volumeChart.getAxisRight().setEnabled(false);
        volumeChart.getLegend().setEnabled(false);

        Description description = new Description();
        description.setText("");
        description.setTextColor(getColor(R.color.text_subtle));
        volumeChart.setDescription(description);
        volumeChart.moveViewToX(Math.max(0f, volumeEntries.size() - 40f));
        volumeChart.invalidate();
    }

    /**
     * Trailing mean of closes over at most window points ending at endIndex inclusive, cut short
     * at the list start. For example, endIndex 3 with window 7 gives start 0 and averages 4
     * closes. endIndex must be a valid index.
     */
    private float averageClose(List<KlinePoint> points, int endIndex, int window) {
        int start = Math.max(0, endIndex - window + 1);
        float sum = 0f;
        int count = 0;
        for (int i = start; i <= endIndex; i++) {
            sum += points.get(i).close;
            count++;
        }
        return count == 0 ? points.get(endIndex).close : sum / count;
    }

    /**
     * The MA lines show no circles, value labels or highlight lines, so taps highlight only
     * candles through the marker.
     */
    private LineDataSet makeMaDataSet(String name, List<Entry> entries, int color) {
        LineDataSet set = new LineDataSet(entries, name);
        set.setColor(color);
        set.setLineWidth(1.2f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        return set;
    }
}

/*
 * A lazily created singleton wrapping a Retrofit client for the exchange's public market API; the
 * system property ctb.binance.base.url can override the base URL. fetchAllCoins keeps USDT pairs
 * sorted by quote volume, largest first. fetchKlines turns raw candle rows into KlinePoints with a
 * running index. Both methods block, throw IOException on transport failure, and return an empty
 * list on a non-success status or missing body.
 */
package com.example.myapplication.data.market;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class BinanceMarketService {
    private static final String BASE_URL = System.getProperty("ctb.binance.base.url", "https://api.binance.com/");
    /**
     * volatile makes the double-checked locking in get() publish a fully constructed instance to
     * other threads.
     */
    private static volatile BinanceMarketService instance;
    private final BinanceApi api;

    private BinanceMarketService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs request and response lines only, not headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(4, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(BinanceApi.class);
    }

    public static BinanceMarketService get() {
        if (instance == null) {
            synchronized (BinanceMarketService.class) {
                if (instance == null) {
                    instance = new BinanceMarketService();
                }
            }
        }
        return instance;
    }

    public List<MarketCoin> fetchAllCoins() throws IOException {
        Response<List<BinanceTickerDto>> response = api.get24hrTickers().execute();
        if (!response.isSuccessful() || response.body() == null) {
            return Collections.emptyList();
        }
        List<MarketCoin> result = new ArrayList<>();
        for (BinanceTickerDto dto : response.body()) {
            try {
                // Example: "BTCUSDT" is kept and "ETHBTC" is skipped. A null or non-numeric price
                // or change throws inside the try, and only that entry is dropped.
                if (dto.symbol == null || !dto.symbol.endsWith("USDT")) {
                    continue;
                }
                double price = Double.parseDouble(dto.lastPrice);
                double change = Double.parseDouble(dto.priceChangePercent);
                // A missing quote volume counts as 0, which places the coin at the end after
                // sorting.
                double volume = dto.quoteVolume == null ? 0d : Double.parseDouble(dto.quoteVolume);
                result.add(new MarketCoin(dto.symbol, price, change, volume));
            } catch (Exception ignored) {
            }
        }
        // Comparing b to a sorts in descending order.
        result.sort((a, b) -> Double.compare(b.quoteVolume, a.quoteVolume));
        return result;
    }

    public List<KlinePoint> fetchKlines(String symbol, String interval, int limit) throws IOException {
        // Uppercasing with a fixed locale lets callers pass "btcusdt" and avoids locale-specific
        // case mapping.
        Response<JsonArray> response = api.getKlines(symbol.toUpperCase(Locale.US), interval, limit).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return Collections.emptyList();
        }
        JsonArray rows = response.body();
        List<KlinePoint> points = new ArrayList<>();
        // x counts rows from 0, giving evenly spaced positions that do not depend on openTime.
        float x = 0f;
        for (JsonElement rowElement : rows) {
            JsonArray row = rowElement.getAsJsonArray();
            // Rows are read by position: 0 open time, 1 to 4 open, high, low and close, and 5
            // volume when present. Unlike ticker parsing, a malformed row throws out of the method
            // instead of being skipped.
            long openTime = row.get(0).getAsLong();
            float open = row.get(1).getAsFloat();
            float high = row.get(2).getAsFloat();
            float low = row.get(3).getAsFloat();
            float close = row.get(4).getAsFloat();
            float volume = row.size() > 5 ? row.get(5).getAsFloat() : 0f;
            points.add(new KlinePoint(x++, openTime, open, high, low, close, volume));
        }
        return points;
    }
}

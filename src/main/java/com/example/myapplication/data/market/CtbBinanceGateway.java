/*
 * Static helpers that fetch exchange market data through the app's own CtbApi from RetrofitClient.
 * Each fetch returns an empty result when api() is null or the response is unsuccessful or has no
 * body, and throws IOException only on transport failure. Tickers, trades and depth levels are
 * parsed one entry at a time, and bad entries are dropped. Kline rows are not guarded, so one
 * malformed row throws. Ticker filtering, sorting and kline mapping match BinanceMarketService.
 */
package com.example.myapplication.data.market;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.RetrofitClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public final class CtbBinanceGateway {
    private CtbBinanceGateway() {
    }

    /**
     * Tests the same condition every fetch checks first, so false means each fetch returns an
     * empty result.
     */
    public static boolean isAvailable() {
        return RetrofitClient.api() != null;
    }

    public static List<MarketCoin> fetchAllCoins() throws IOException {
        // A limit of 0 maps to no limit below.
        return fetchAllCoins(0);
    }

    public static List<MarketCoin> fetchAllCoins(int limit) throws IOException {
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            return Collections.emptyList();
        }
        // A zero or negative limit is sent as null instead of as a number.
        Integer queryLimit = limit > 0 ? limit : null;
        Response<List<BinanceTickerDto>> response = api.getBinance24hrTickers(queryLimit).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return Collections.emptyList();
        }
        List<MarketCoin> result = new ArrayList<>();
        for (BinanceTickerDto dto : response.body()) {
            try {
                // Example: "ETHUSDT" is kept and "ETHBTC" is skipped. A null or unparsable price
                // drops only that ticker. After the loop, tickers are sorted by quote volume,
                // largest first, and a missing volume counts as 0.
                if (dto.symbol == null || !dto.symbol.endsWith("USDT")) {
                    continue;
                }
                double price = Double.parseDouble(dto.lastPrice);
                double change = Double.parseDouble(dto.priceChangePercent);
                double volume = dto.quoteVolume == null ? 0d : Double.parseDouble(dto.quoteVolume);
                result.add(new MarketCoin(dto.symbol, price, change, volume));
            } catch (Exception ignored) {
            }
        }
        result.sort((a, b) -> Double.compare(b.quoteVolume, a.quoteVolume));
        return result;
    }

    public static List<KlinePoint> fetchKlines(String symbol, String interval, int limit) throws IOException {
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            return Collections.emptyList();
        }
        Response<JsonArray> response = api.getBinanceKlines(symbol.toUpperCase(Locale.US), interval, limit).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return Collections.emptyList();
        }
        JsonArray rows = response.body();
        List<KlinePoint> points = new ArrayList<>();
        // x is a running index from 0 per row. A row with fewer than five elements throws out of
        // the method.
        float x = 0f;
        for (JsonElement rowElement : rows) {
            JsonArray row = rowElement.getAsJsonArray();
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

    public static OrderBookSnapshot fetchDepth(String symbol, int limit) throws IOException {
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            // Failure yields a snapshot with two empty lists instead of null, so callers can read
            // both sides without checks.
            return new OrderBookSnapshot(Collections.emptyList(), Collections.emptyList());
        }
        Response<JsonObject> response = api.getBinanceDepth(symbol.toUpperCase(Locale.US), limit).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return new OrderBookSnapshot(Collections.emptyList(), Collections.emptyList());
        }
        JsonObject body = response.body();
        // A missing "bids" or "asks" array comes back as null, and parseDepthLevels turns that
        // into an empty list.
        List<OrderBookLevel> bids = parseDepthLevels(body.getAsJsonArray("bids"));
        List<OrderBookLevel> asks = parseDepthLevels(body.getAsJsonArray("asks"));
        return new OrderBookSnapshot(bids, asks);
    }

    public static List<RecentTradeTick> fetchTrades(String symbol, int limit) throws IOException {
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            return Collections.emptyList();
        }
        Response<JsonArray> response = api.getBinanceTrades(symbol.toUpperCase(Locale.US), limit).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return Collections.emptyList();
        }
        List<RecentTradeTick> trades = new ArrayList<>();
        for (JsonElement e : response.body()) {
            try {
                // Fields are read by name: time, price, qty and isBuyerMaker. If any field is
                // missing, the null access throws and only that trade is dropped.
                JsonObject row = e.getAsJsonObject();
                trades.add(new RecentTradeTick(
                        row.get("time").getAsLong(),
                        row.get("price").getAsDouble(),
                        row.get("qty").getAsDouble(),
                        row.get("isBuyerMaker").getAsBoolean()
                ));
            } catch (Exception ignored) {
            }
        }
        return trades;
    }

    /**
     * Each level is read as [price, quantity]. getAsDouble also accepts numbers sent as strings,
     * and any row that fails to parse is skipped.
     */
    private static List<OrderBookLevel> parseDepthLevels(JsonArray levels) {
        if (levels == null) {
            return Collections.emptyList();
        }
        List<OrderBookLevel> out = new ArrayList<>();
        for (JsonElement e : levels) {
            try {
                JsonArray row = e.getAsJsonArray();
                out.add(new OrderBookLevel(
                        row.get(0).getAsDouble(),
                        row.get(1).getAsDouble()
                ));
            } catch (Exception ignored) {
            }
        }
        return out;
    }
}

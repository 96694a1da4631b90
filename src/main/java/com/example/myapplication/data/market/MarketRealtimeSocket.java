/*
 * Holds one WebSocket to the app's market stream for a single symbol and turns its JSON text
 * messages into depth snapshots and trade ticks for a Listener. connect() does nothing while the
 * socket field is set. disconnect() clears the field at once, and onClosed and onFailure clear it
 * only if it still refers to their socket. So connect, disconnect, connect opens a new socket even
 * before the old one finishes closing. Listener methods are called on OkHttp's WebSocket thread.
 * Messages that are malformed or have an unknown type are dropped without notice.
 */
package com.example.myapplication.data.market;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class MarketRealtimeSocket {
    public interface Listener {
        void onStatus(boolean connected, String message);
        void onDepth(OrderBookSnapshot snapshot);
        void onTrade(RecentTradeTick tick);
    }

    private final OkHttpClient client;
    private final String symbol;
    private final Listener listener;
    private WebSocket socket;

    public MarketRealtimeSocket(String symbol, Listener listener) {
        this.symbol = symbol.toUpperCase(Locale.US);
        this.listener = listener;
        // A read timeout of 0 turns the timeout off, so a quiet stream between messages is not
        // treated as a failure.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    public void connect() {
        // Only one socket per instance: a second connect() while one is open or connecting is
        // ignored.
        if (socket != null) {
            return;
        }
        String wsUrl = buildWsUrl();
        Request request = new Request.Builder().url(wsUrl).build();
        socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                listener.onStatus(true, "connected");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handleMessage(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers a close from the server, so that onClosed follows.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                listener.onStatus(false, reason);
                // Clearing the field lets a later connect() open a fresh socket. A socket that
                // disconnect() has already replaced leaves the field to its successor.
                if (socket == webSocket) {
                    socket = null;
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Reports failure with the exception message, which can itself be null, or
                // "failed" when no exception is given.
                listener.onStatus(false, t != null ? t.getMessage() : "failed");
                if (socket == webSocket) {
                    socket = null;
                }
            }
        });
    }

    public void disconnect() {
        if (socket != null) {
            // 1000 is the normal-closure code. Clearing the field right away means the later
            // onClosed for this socket finds a different value and leaves it alone.
            socket.close(1000, "mode_switch");
            socket = null;
        }
    }

    private void handleMessage(String text) {
        try {
            JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
            // A message without "type" throws here and is dropped. Only "depth" and "trade" reach
            // the listener.
            String type = obj.get("type").getAsString();
            if ("depth".equals(type)) {
                JsonArray bidsRaw = obj.getAsJsonArray("bids");
                JsonArray asksRaw = obj.getAsJsonArray("asks");
                listener.onDepth(new OrderBookSnapshot(parseDepthRows(bidsRaw), parseDepthRows(asksRaw)));
                return;
            }
            if ("trade".equals(type)) {
                // Socket trades use the key "buyerIsMaker", while the REST trade rows in
                // CtbBinanceGateway use "isBuyerMaker".
                listener.onTrade(new RecentTradeTick(
                        obj.get("time").getAsLong(),
                        obj.get("price").getAsDouble(),
                        obj.get("qty").getAsDouble(),
                        obj.get("buyerIsMaker").getAsBoolean()
                ));
            }
        } catch (Exception ignored) {
        }
    }

    private List<OrderBookLevel> parseDepthRows(JsonArray rows) {
        List<OrderBookLevel> out = new ArrayList<>();
        if (rows == null) {
            return out;
        }
        for (int i = 0; i < rows.size(); i++) {
            try {
                // Reading each cell as a string and then parsing it accepts prices given as JSON
                // strings or as numbers. A bad row is skipped, and the other levels are kept.
                JsonArray row = rows.get(i).getAsJsonArray();
                out.add(new OrderBookLevel(
                        Double.parseDouble(row.get(0).getAsString()),
                        Double.parseDouble(row.get(1).getAsString())
                ));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    private String buildWsUrl() {
        // The system property ctb.ws.base.url overrides the default. A blank value falls back to a
        // fixed plain-http development base.
        String base = System.getProperty("ctb.ws.base.url", "https://www.wallet-service.example/");
        if (base.trim().isEmpty()) {
            base = "http://10.0.2.2:8080/";
        }
        base = base.trim();
        if (base.startsWith("https://")) {
            base = "wss://" + base.substring("https://".length());
        } else if (base.startsWith("http://")) {
            base = "ws://" + base.substring("http://".length());
        }
        if (!base.endsWith("/")) {
            base += "/";
        }
        // Example: a symbol "btcusdt" passed to the constructor was uppercased there, giving a URL
        // ending in "ws/market?symbol=BTCUSDT".
        return base + "ws/market?symbol=" + symbol;
    }
}

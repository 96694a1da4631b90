/*
 * Checks MarketRealtimeSocket, which opens the backend's ws/market stream for one symbol and hands
 * parsed depth snapshots, trades and connection status to a Listener. Callbacks are recorded in
 * thread-safe lists that the test thread polls while callbacks may arrive on other threads. The
 * mock-server tests point the socket at MockWebServer through the ctb.ws.base.url property and
 * script the server side: bad messages, an immediate close, or a close left unanswered to show
 * that a late close of an old socket does not disturb a newer one.
 */
package com.example.myapplication.data.market;

import com.example.myapplication.AppTestBase;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Live depth and trades from ws/market; unknown or malformed messages are dropped. */
public class MarketRealtimeSocketTest extends AppTestBase {
    /**
     * Each status is stored as the connected flag plus the message, for example "true connected"
     * or "false bye".
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private final List<OrderBookSnapshot> depths = new CopyOnWriteArrayList<>();
    private final List<RecentTradeTick> trades = new CopyOnWriteArrayList<>();

    private void stream(String symbol, int tradeCount) throws InterruptedException {
        // The latch counts trades, so the wait ends once tradeCount trades have arrived, or fails
        // after 10 seconds.
        CountDownLatch latch = new CountDownLatch(tradeCount);
        MarketRealtimeSocket socket = socket(symbol, latch);
        socket.connect();
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        socket.disconnect();
        // Exactly two statuses are expected per stream: one for the connect and one after the
        // disconnect.
        await(() -> statuses.size() == 2);
        assertEquals("true connected", statuses.get(0));
    }

    private MarketRealtimeSocket socket(String symbol, CountDownLatch latch) {
        return new MarketRealtimeSocket(symbol, new MarketRealtimeSocket.Listener() {
            public void onStatus(boolean connected, String message) {
                statuses.add(connected + " " + message);
            }

            public void onDepth(OrderBookSnapshot snapshot) {
                depths.add(snapshot);
            }

            public void onTrade(RecentTradeTick tick) {
                trades.add(tick);
                latch.countDown();
            }
        });
    }

    @Test
    public void streamsDepthAndTradesFromBackend() throws Exception {
        // Waits for ten trades; exactly one depth snapshot and ten trades must have arrived by the
        // time it disconnects.
        stream("btcusdt", 10);
        assertEquals(1, depths.size());
        assertEquals(5, depths.get(0).bids.size());
        assertEquals(94275.0, depths.get(0).bids.get(0).price, 1e-9);
        assertEquals(0.095, depths.get(0).asks.get(0).quantity, 1e-9);
        assertEquals(10, trades.size());
        RecentTradeTick last = trades.get(9);
        assertEquals(1735696740000L, last.time);
        assertEquals(94275.4, last.price, 1e-9);
        assertEquals(0.06, last.qty, 1e-9);
        assertTrue(last.buyerIsMaker && !trades.get(0).buyerIsMaker);
    }

    @Test
    public void unknownAndMalformedMessagesAreDropped() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            public void onOpen(WebSocket webSocket, Response response) {
                // Only the depth message and the last trade are valid. The plain text, the ticker
                // type, the message without a type and the trade with price x must all be dropped.
                webSocket.send("not json");
                webSocket.send("{\"type\":\"ticker\",\"price\":1}");
                webSocket.send("{\"price\":1}");
                webSocket.send("{\"type\":\"trade\",\"time\":1,\"price\":\"x\",\"qty\":1,\"buyerIsMaker\":true}");
                // The bid ["bad"] lacks a quantity and is dropped, while the numeric [3,4] is
                // accepted alongside the string pair, giving two bids.
                webSocket.send("{\"type\":\"depth\",\"bids\":[[\"1.5\",\"2\"],[\"bad\"],[3,4]]}");
                webSocket.send("{\"type\":\"trade\",\"time\":9,\"price\":2,\"qty\":3,\"buyerIsMaker\":false}");
            }

            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the client's close lets disconnect complete and report its status.
                webSocket.close(code, null);
            }
        }));
        server.start();
        try {
            System.setProperty("ctb.ws.base.url", server.url("/").toString());
            stream("x", 1);
            // The symbol is sent upper-cased as a query parameter.
            assertEquals("/ws/market?symbol=X", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }
        assertEquals(1, trades.size());
        assertEquals(9L, trades.get(0).time);
        assertEquals(1, depths.size());
        assertEquals(2, depths.get(0).bids.size());
        assertEquals(4, depths.get(0).bids.get(1).quantity, 1e-9);
        assertTrue(depths.get(0).asks.isEmpty());
    }

    @Test
    public void reconnectsAfterServerCloseAndKeepsNewSocketAfterQuickReconnect() throws Exception {
        // Holds the second server socket, whose close is left unanswered until the test replies.
        AtomicReference<WebSocket> unanswered = new AtomicReference<>();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            public void onOpen(WebSocket webSocket, Response response) {
                // First connection: the server closes at once with reason bye, which the listener
                // sees as "false bye".
                webSocket.close(1000, "bye");
            }
        }));
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            public void onClosing(WebSocket webSocket, int code, String reason) {
                unanswered.set(webSocket);
            }
        }));
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        }));
        server.start();
        try {
            System.setProperty("ctb.ws.base.url", server.url("/").toString());
            MarketRealtimeSocket socket = socket("x", new CountDownLatch(0));
            socket.connect();
            await(() -> statuses.contains("false bye"));
            // Connecting again after the server's close opens the second socket; three statuses
            // are expected so far.
            socket.connect();
            await(() -> statuses.size() == 3);
            socket.disconnect();
            // Connects right after disconnect, while the second socket's close is still pending.
            socket.connect();
            // The old socket's close is answered only after the new one has connected.
            await(() -> statuses.size() == 4 && unanswered.get() != null);
            unanswered.get().close(1000, null);
            // The fifth status appears only after the old socket's close is answered.
            await(() -> statuses.size() == 5);
            socket.disconnect();
            await(() -> statuses.size() == 6);
            // Three requests match the three connect calls, so neither the server's close nor the
            // late close started an extra connection.
            assertEquals(3, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }
}

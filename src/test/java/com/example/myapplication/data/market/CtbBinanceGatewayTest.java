/*
 * Checks CtbBinanceGateway, which fetches tickers, order book depth, recent trades and candles
 * through the app's backend; the ctb.api.base.url system property overrides its base URL. The
 * first test reads the backend's fixtures. The second queues five responses on a mock server, used
 * in call order by fetchAllCoins, fetchDepth, two fetchTrades calls and fetchKlines. They show
 * which malformed rows are dropped and when a call returns empty or throws.
 */
package com.example.myapplication.data.market;

import com.example.myapplication.AppTestBase;

import org.junit.Test;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Order book and recent trades through the app's API; rows that don't parse are skipped. */
public class CtbBinanceGatewayTest extends AppTestBase {

    @Test
    public void depthAndTradesFromBackend() throws Exception {
        // Limits are passed through: a depth of 3 gives three bids, and a limit of 2 gives two
        // trades.
        OrderBookSnapshot book = CtbBinanceGateway.fetchDepth("btcusdt", 3);
        assertEquals(3, book.bids.size());
        assertEquals(94270.5, book.bids.get(1).price, 1e-9);
        assertEquals(0.15, book.bids.get(1).quantity, 1e-9);
        assertEquals(94276.2, book.asks.get(0).price, 1e-9);

        List<RecentTradeTick> trades = CtbBinanceGateway.fetchTrades("ethusdt", 2);
        assertEquals(2, trades.size());
        RecentTradeTick last = trades.get(1);
        assertEquals(1735696440000L, last.time);
        assertEquals(3324.10, last.price, 1e-9);
        assertEquals(1.60, last.qty, 1e-9);
        assertTrue(last.buyerIsMaker && !trades.get(0).buyerIsMaker);
    }

    @Test
    public void malformedRowsAreSkippedOrFail() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("[{\"symbol\":\"ETHBTC\",\"lastPrice\":\"1\",\"priceChangePercent\":\"1\"},"
                + "{\"lastPrice\":\"1\",\"priceChangePercent\":\"1\"},"
                + "{\"symbol\":\"BADUSDT\",\"lastPrice\":\"x\",\"priceChangePercent\":\"1\",\"quoteVolume\":\"9\"},"
                + "{\"symbol\":\"AUSDT\",\"lastPrice\":\"1.5\",\"priceChangePercent\":\"-2\"},"
                + "{\"symbol\":\"BUSDT\",\"lastPrice\":\"3\",\"priceChangePercent\":\"1\",\"quoteVolume\":\"5\"}]"));
        server.enqueue(new MockResponse().setBody("{\"bids\":[[\"1.5\",\"2\"],[\"bad\",\"1\"],[3],7]}"));
        server.enqueue(new MockResponse().setBody("[{\"time\":1,\"price\":2.5,\"qty\":3,\"isBuyerMaker\":true},"
                + "{\"time\":2,\"price\":\"x\",\"qty\":1,\"isBuyerMaker\":false},{\"time\":3,\"price\":1,\"qty\":1},5]"));
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"msg\":\"Invalid symbol.\"}"));
        server.enqueue(new MockResponse().setBody("[[1,\"1\",\"2\",\"0.5\",\"1.5\",\"3\"],[2,\"x\"]]"));
        server.start();
        try {
            System.setProperty("ctb.api.base.url", server.url("/").toString());
            // Of five ticker rows, ETHBTC, the row with no symbol and BADUSDT with a non-numeric
            // price are dropped. AUSDT, which has no quoteVolume, is kept with 0. BUSDT, with
            // volume 5, comes first, the reverse of input order.
            List<MarketCoin> coins = CtbBinanceGateway.fetchAllCoins();
            assertEquals(2, coins.size());
            assertEquals("BUSDT", coins.get(0).symbol);
            assertEquals("AUSDT", coins.get(1).symbol);
            assertEquals(0, coins.get(1).quoteVolume, 1e-9);
            assertEquals("/v1/market/binance/ticker/24hr", server.takeRequest().getPath());

            // Only ["1.5","2"] survives: "bad" does not parse, [3] has no quantity and 7 is not a
            // row. With no asks key, the ask side is empty.
            OrderBookSnapshot book = CtbBinanceGateway.fetchDepth("x", 5);
            assertEquals(1, book.bids.size());
            assertEquals(1.5, book.bids.get(0).price, 1e-9);
            assertEquals(2, book.bids.get(0).quantity, 1e-9);
            assertTrue(book.asks.isEmpty());

            // The trade with price x, the one without isBuyerMaker and the bare number 5 are
            // dropped, leaving only the first.
            List<RecentTradeTick> trades = CtbBinanceGateway.fetchTrades("x", 5);
            assertEquals(1, trades.size());
            assertEquals(2.5, trades.get(0).price, 1e-9);
            // The 400 response with an error message gives an empty trade list, not an exception.
            assertTrue(CtbBinanceGateway.fetchTrades("x", 5).isEmpty());
            // Candles differ: the malformed second row makes the whole call throw instead of being
            // skipped.
            assertThrows(RuntimeException.class, () -> CtbBinanceGateway.fetchKlines("x", "1m", 2));
        } finally {
            server.shutdown();
        }
    }
}

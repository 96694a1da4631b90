/*
 * Checks that BinanceMarketService parses the backend's coin list and candle data into MarketCoin
 * and KlinePoint values.
 */
package com.example.myapplication.data.market;

import com.example.myapplication.AppTestBase;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Coins and candles straight from the market source. */
public class BinanceMarketServiceTest extends AppTestBase {

    @Test
    public void coinsAndKlinesAreParsed() throws Exception {
        List<MarketCoin> coins = BinanceMarketService.get().fetchAllCoins();
        // The fixture has four coins; the CTB pair is last, and the third coin has a larger quote
        // volume than it.
        assertEquals(4, coins.size());
        assertEquals("BTCUSDT", coins.get(0).symbol);
        assertEquals("CTBUSDT", coins.get(3).symbol);
        assertEquals(0.1312, coins.get(3).lastPrice, 1e-9);
        assertEquals(4.96, coins.get(3).changePercent, 1e-9);
        assertTrue(coins.get(2).quoteVolume > coins.get(3).quoteVolume);

        List<KlinePoint> points = BinanceMarketService.get().fetchKlines("btcusdt", "1h", 150);
        assertEquals(2, points.size());
        KlinePoint first = points.get(0);
        // Each point's x is its index in the list, 0 then 1, while openTime keeps the millisecond
        // timestamp.
        assertEquals(0f, first.x, 0f);
        assertEquals(1735689600000L, first.openTime);
        assertEquals(93850.5f, first.open, 0.01f);
        assertEquals(94150.0f, first.high, 0.01f);
        assertEquals(93780.2f, first.low, 0.01f);
        assertEquals(94150.0f, first.close, 0.01f);
        assertEquals(0.787f, first.volume, 1e-4f);
        assertEquals(1f, points.get(1).x, 0f);
        // An interval of 2h is expected to give an empty list rather than an exception.
        assertTrue(BinanceMarketService.get().fetchKlines("btcusdt", "2h", 150).isEmpty());
    }
}

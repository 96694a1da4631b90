package com.example.myapplication.data;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed tickers, used when no market source answers.
 */
public class MockMarketRepository implements MarketRepository {
    @Override
    public List<MarketTicker> getTickers() {
        return Arrays.asList(
                new MarketTicker("BTCUSDT", 64250.5, 1.82),
                new MarketTicker("ETHUSDT", 3120.75, -0.64),
                new MarketTicker("BNBUSDT", 582.3, 0.37),
                new MarketTicker("SOLUSDT", 148.92, 3.15)
        );
    }
}

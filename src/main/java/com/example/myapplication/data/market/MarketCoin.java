package com.example.myapplication.data.market;

public final class MarketCoin {
    public final String symbol;
    public final double lastPrice;
    public final double changePercent;
    public final double quoteVolume;

    public MarketCoin(String symbol, double lastPrice, double changePercent, double quoteVolume) {
        this.symbol = symbol;
        this.lastPrice = lastPrice;
        this.changePercent = changePercent;
        this.quoteVolume = quoteVolume;
    }
}

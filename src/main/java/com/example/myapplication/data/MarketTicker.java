package com.example.myapplication.data;

public final class MarketTicker {
    public final String symbol;
    public final double price;
    public final double changePercent;

    public MarketTicker(String symbol, double price, double changePercent) {
        this.symbol = symbol;
        this.price = price;
        this.changePercent = changePercent;
    }
}

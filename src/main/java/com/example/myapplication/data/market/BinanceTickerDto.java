package com.example.myapplication.data.market;

/**
 * The API sends numbers as strings, so the callers parse them.
 */
public class BinanceTickerDto {
    public String symbol;
    public String lastPrice;
    public String priceChangePercent;
    public String quoteVolume;
}

package com.example.myapplication.data.remote;

public class MarketTickerDto {
    public String symbol;
    public double price;
    public double changePercent;
}

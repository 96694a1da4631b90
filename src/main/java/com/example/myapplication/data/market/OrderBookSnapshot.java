package com.example.myapplication.data.market;

import java.util.List;

public final class OrderBookSnapshot {
    public final List<OrderBookLevel> bids;
    public final List<OrderBookLevel> asks;

    public OrderBookSnapshot(List<OrderBookLevel> bids, List<OrderBookLevel> asks) {
        this.bids = bids;
        this.asks = asks;
    }
}

package com.example.myapplication.data.market;

public final class RecentTradeTick {
    public final long time;
    public final double price;
    public final double qty;
    public final boolean buyerIsMaker;

    public RecentTradeTick(long time, double price, double qty, boolean buyerIsMaker) {
        this.time = time;
        this.price = price;
        this.qty = qty;
        this.buyerIsMaker = buyerIsMaker;
    }
}

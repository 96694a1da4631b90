package com.example.myapplication.data.market;

public final class OrderBookLevel {
    public final double price;
    public final double quantity;

    public OrderBookLevel(double price, double quantity) {
        this.price = price;
        this.quantity = quantity;
    }
}

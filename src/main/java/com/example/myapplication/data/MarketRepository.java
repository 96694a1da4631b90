package com.example.myapplication.data;

import java.util.List;

public interface MarketRepository {
    List<MarketTicker> getTickers();
}

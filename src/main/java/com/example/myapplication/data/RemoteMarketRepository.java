/*
 * Loads market tickers with a blocking call, so the calling thread waits for the network. On an
 * I/O error, a non-success status, or a null or empty body, it returns MockMarketRepository's list
 * instead. A successful response maps one ticker per DTO, in server order.
 */
package com.example.myapplication.data;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.MarketTickerDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RemoteMarketRepository implements MarketRepository {
    private final CtbApi api;

    public RemoteMarketRepository(CtbApi api) {
        this.api = api;
    }

    @Override
    public List<MarketTicker> getTickers() {
        Response<List<MarketTickerDto>> response;
        try {
            response = api.getMarketTickers().execute();
        } catch (IOException e) {
            return new MockMarketRepository().getTickers();
        }
        if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
            return new MockMarketRepository().getTickers();
        }

        List<MarketTicker> out = new ArrayList<>();
        for (MarketTickerDto d : response.body()) {
            // Symbol, price and change percent are copied as they are, with no filtering or
            // validation.
            out.add(new MarketTicker(d.symbol, d.price, d.changePercent));
        }
        return out;
    }
}

/*
 * Checks the remote mineral and market repositories. With the test backend they map the server's
 * lists; with a failing or empty server they fall back to fixed mock lists. The fallback test
 * builds a fresh CtbApi for each base URL and calls the two repositories in turn, each call taking
 * the next queued response.
 */
package com.example.myapplication.data;

import com.example.myapplication.AppTestBase;
import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.RetrofitClient;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;

/** Minerals and tickers from the server, mock lists when it fails. */
public class RemoteRepositoriesTest extends AppTestBase {

    @Test
    public void serverListsAreReturned() {
        List<MineralAsset> minerals = new RemoteMineralRepository(RetrofitClient.api()).getMinerals();
        // Field mapping is checked on the second mineral: level 2 and hourly output 1.2.
        assertEquals(List.of("Quartz", "Sapphire", "Emerald"), minerals.stream().map(m -> m.name).collect(Collectors.toList()));
        assertEquals(2, minerals.get(1).level);
        assertEquals(1.2, minerals.get(1).hourlyOutput, 1e-9);

        List<MarketTicker> tickers = new RemoteMarketRepository(RetrofitClient.api()).getTickers();
        assertEquals(List.of("BTCUSDT", "ETHUSDT", "CTBUSDT", "DOGEUSDT", "ETHBTC"),
                tickers.stream().map(t -> t.symbol).collect(Collectors.toList()));
        assertEquals(94275.4, tickers.get(0).price, 1e-9);
        assertEquals(0.453, tickers.get(0).changePercent, 1e-9);
    }

    @Test
    public void failuresFallBackToMockLists() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queued responses are served in call order: the two 500s go to the second pass's minerals
        // and tickers calls, the two empty arrays to the third pass's.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("[]"));
        server.enqueue(new MockResponse().setBody("[]"));
        server.start();
        try {
            // Three passes: port 1 on localhost, where connecting is expected to fail without
            // reaching the mock server, then HTTP 500 errors, then empty lists. Each must yield
            // the mock lists.
            for (String url : new String[]{"http://127.0.0.1:1/", server.url("/").toString(), server.url("/").toString()}) {
                CtbApi api = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                        .build().create(CtbApi.class);
                assertEquals(List.of("Copper", "Silver", "Gold"), new RemoteMineralRepository(api).getMinerals()
                        .stream().map(m -> m.name).collect(Collectors.toList()));
                assertEquals(List.of("BTCUSDT", "ETHUSDT", "BNBUSDT", "SOLUSDT"), new RemoteMarketRepository(api).getTickers()
                        .stream().map(t -> t.symbol).collect(Collectors.toList()));
            }
        } finally {
            server.shutdown();
        }
    }
}

package com.example.myapplication.data;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.RetrofitClient;

/**
 * Remote repositories when an API client is configured, mock ones otherwise.
 */
public final class RepositoryProvider {
    private RepositoryProvider() {
    }

    public static MarketRepository market() {
        CtbApi api = RetrofitClient.api();
        return api != null ? new RemoteMarketRepository(api) : new MockMarketRepository();
    }

    public static ProfileRepository profile() {
        CtbApi api = RetrofitClient.api();
        return api != null ? new RemoteProfileRepository(api) : new MockProfileRepository();
    }
}

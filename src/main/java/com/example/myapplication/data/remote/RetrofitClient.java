package com.example.myapplication.data.remote;

import com.example.myapplication.AppExecutors;
import com.example.myapplication.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {
    private static String baseUrl;
    private static CtbApi api;

    private RetrofitClient() {
    }

    /**
     * The base URL is the system property ctb.api.base.url, else BuildConfig.API_BASE_URL. A blank
     * URL means no server and returns null. The client is kept while the URL stays the same.
     */
    public static synchronized CtbApi api() {
        String url = System.getProperty("ctb.api.base.url", BuildConfig.API_BASE_URL);
        if (url.trim().isEmpty()) {
            return null;
        }
        if (api == null || !url.equals(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Enqueued calls answer on the main thread, as the screens expect.
                    .callbackExecutor(AppExecutors.get().mainThread()::post)
                    .build();
            api = retrofit.create(CtbApi.class);
            baseUrl = url;
        }
        return api;
    }
}

package com.example.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.data.MarketTicker;
import com.example.myapplication.data.MockMarketRepository;
import com.example.myapplication.data.RepositoryProvider;
import com.example.myapplication.data.market.BinanceMarketService;
import com.example.myapplication.data.market.CtbBinanceGateway;
import com.example.myapplication.data.market.MarketCoin;
import com.example.myapplication.market.MarketCoinAdapter;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the market list and refreshes it every 5 s while resumed. Data comes from the gateway,
 * then Binance, then the repository, and finally mock tickers.
 */
public class MarketFragment extends Fragment {

    private static final long REFRESH_INTERVAL_MS = 5000L;
    private static final long REQUEST_TIMEOUT_MS = 10000L;
    private static final int HOT_LIMIT = 120;

    private MarketCoinAdapter adapter;
    private TextView marketHintText;
    private TextView headerNameTurnoverText;
    private TextView headerPriceText;
    private TextView headerChangeText;
    private String currentQuery = "";
    private MarketCoinAdapter.SortField currentSortField = MarketCoinAdapter.SortField.TURNOVER;
    private boolean currentSortAsc = false;
    /**
     * Each fetch increments requestToken, and results carrying an older token are dropped.
     * requestInFlight prevents overlapping fetches.
     */
    private long requestToken = 0L;
    private boolean requestInFlight = false;
    private boolean fullLoaded = false;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fetchTickers(true);
            // The runnable reschedules itself. A tick that lands while a request is still running
            // is skipped by fetchTickers, so there is at most one request at a time.
            refreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        marketHintText = view.findViewById(R.id.marketHintText);
        headerNameTurnoverText = view.findViewById(R.id.headerNameTurnoverText);
        headerPriceText = view.findViewById(R.id.headerPriceText);
        headerChangeText = view.findViewById(R.id.headerChangeText);
        RecyclerView recyclerView = view.findViewById(R.id.marketRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MarketCoinAdapter(coin -> {
            Intent intent = new Intent(requireContext(), MarketKlineActivity.class);
            intent.putExtra(MarketKlineActivity.EXTRA_SYMBOL, coin.symbol);
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
        bindHeaderSortActions();
        applySortHeaderText();

        TextInputEditText searchInput = view.findViewById(R.id.marketSearchInput);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is kept so that every later data update is filtered the same way.
                currentQuery = s == null ? "" : s.toString();
                adapter.filter(currentQuery);
                updateHint(adapter.getShownCount());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        marketHintText.setText(R.string.data_loading);
        fetchTickers(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps repeated resumes from stacking two refresh loops.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHandler.removeCallbacks(refreshRunnable);
        // The flag is cleared so the first fetch after resuming is not blocked. A late reply still
        // applies if no newer fetch has changed the token.
        requestInFlight = false;
    }

    private void fetchTickers(boolean preferFull) {
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        final long token = ++requestToken;
        // If no reply has arrived after 10 s, mock tickers are shown and the flag is cleared. The
        // real reply can still arrive later with the same token and replace them.
        refreshHandler.postDelayed(() -> {
            if (!isAdded() || token != requestToken) {
                return;
            }
            if (requestInFlight) {
                requestInFlight = false;
                List<MarketCoin> fallback = convertTickers(new MockMarketRepository().getTickers());
                adapter.updateItems(fallback);
                adapter.filter(currentQuery);
                marketHintText.setText(getString(R.string.market_timeout_fallback_hint, adapter.getShownCount()));
            }
        }, REQUEST_TIMEOUT_MS);

        AppExecutors.get().diskIo().execute(() -> {
            // Once the full list has loaded, every later refresh asks for the full list.
            boolean full = preferFull || fullLoaded;
            try {
                List<MarketCoin> coins = loadCoinsWithFallback(full);
                AppExecutors.get().mainThread().post(() -> {
                    // The flag is cleared before the staleness check, so even a dropped reply
                    // frees the next fetch.
                    requestInFlight = false;
                    if (!isAdded() || token != requestToken) {
                        return;
                    }
                    if (coins.isEmpty()) {
                        List<MarketCoin> fallback = convertTickers(new MockMarketRepository().getTickers());
                        adapter.updateItems(fallback);
                        adapter.filter(currentQuery);
                        marketHintText.setText(getString(R.string.market_timeout_fallback_hint, adapter.getShownCount()));
                        return;
                    }

                    adapter.updateItems(coins);
                    adapter.filter(currentQuery);

                    // 尚未全量加载时：先快速展示前 HOT_LIMIT 条，再补拉全量。
                    if (!fullLoaded && !preferFull && coins.size() <= HOT_LIMIT) {
                        marketHintText.setText(getString(R.string.market_quick_loaded_hint, coins.size()));
                        fetchTickers(true);
                        return;
                    }

                    fullLoaded = true;
                    updateHint(adapter.getShownCount());
                });
            } catch (Exception ignored) {
                AppExecutors.get().mainThread().post(() -> {
                    requestInFlight = false;
                    if (!isAdded() || token != requestToken) {
                        return;
                    }
                    List<MarketCoin> fallback = convertTickers(new MockMarketRepository().getTickers());
                    adapter.updateItems(fallback);
                    adapter.filter(currentQuery);
                    marketHintText.setText(getString(R.string.market_timeout_fallback_hint, adapter.getShownCount()));
                });
            }
        });
    }

    /**
     * The sources are tried in order: gateway, then direct Binance, then the repository. A null
     * result, an empty result or an exception moves on to the next source. An empty repository
     * result makes the caller show the mock tickers.
     */
    private List<MarketCoin> loadCoinsWithFallback(boolean full) {
        try {
            if (CtbBinanceGateway.isAvailable()) {
                // 0 is passed when the full list is wanted, HOT_LIMIT (120) otherwise.
                int limit = full ? 0 : HOT_LIMIT;
                List<MarketCoin> viaGateway = CtbBinanceGateway.fetchAllCoins(limit);
                if (viaGateway != null && !viaGateway.isEmpty()) {
                    return viaGateway;
                }
            }
        } catch (Exception ignored) {
            // 网关不可用时继续走直连逐级降级。
        }
        try {
            List<MarketCoin> fromBinance = BinanceMarketService.get().fetchAllCoins();
            if (fromBinance != null && !fromBinance.isEmpty()) {
                return fromBinance;
            }
        } catch (Exception ignored) {
            // 继续降级到仓库转换。
        }
        List<MarketTicker> fallback = RepositoryProvider.market().getTickers();
        List<MarketCoin> converted = new ArrayList<>();
        for (MarketTicker ticker : fallback) {
            // Tickers carry no turnover, so 0 is filled in.
            converted.add(new MarketCoin(ticker.symbol, ticker.price, ticker.changePercent, 0d));
        }
        return converted;
    }

    private List<MarketCoin> convertTickers(List<MarketTicker> tickers) {
        List<MarketCoin> converted = new ArrayList<>();
        for (MarketTicker ticker : tickers) {
            converted.add(new MarketCoin(ticker.symbol, ticker.price, ticker.changePercent, 0d));
        }
        return converted;
    }

    private void updateHint(int count) {
        marketHintText.setText(getString(R.string.market_board_hint_count, count));
    }

    private void bindHeaderSortActions() {
        headerNameTurnoverText.setOnClickListener(v -> toggleSort(MarketCoinAdapter.SortField.TURNOVER));
        headerPriceText.setOnClickListener(v -> toggleSort(MarketCoinAdapter.SortField.PRICE));
        headerChangeText.setOnClickListener(v -> toggleSort(MarketCoinAdapter.SortField.CHANGE));
    }

    /**
     * Tapping the active column flips its direction. A new column always starts descending, so
     * price tapped twice gives ↓ and then ↑.
     */
    private void toggleSort(MarketCoinAdapter.SortField field) {
        if (currentSortField == field) {
            currentSortAsc = !currentSortAsc;
        } else {
            currentSortField = field;
            currentSortAsc = false;
        }
        adapter.setSort(currentSortField, currentSortAsc);
        applySortHeaderText();
    }

    private void applySortHeaderText() {
        headerNameTurnoverText.setText(withArrow(getString(R.string.market_col_name_turnover), MarketCoinAdapter.SortField.TURNOVER));
        headerPriceText.setText(withArrow(getString(R.string.market_col_latest_price), MarketCoinAdapter.SortField.PRICE));
        headerChangeText.setText(withArrow(getString(R.string.market_col_24h_change), MarketCoinAdapter.SortField.CHANGE));
    }

    /**
     * Only the active sort column gets an arrow.
     */
    private String withArrow(String base, MarketCoinAdapter.SortField field) {
        if (currentSortField != field) {
            return base;
        }
        return base + (currentSortAsc ? " ↑" : " ↓");
    }
}

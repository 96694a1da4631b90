/*
 * Checks MarketCoinAdapter's ordering and search by loading four coins, switching the sort field
 * and direction, then applying queries, and reading back each row's shown symbol through real view
 * holders. The sort chosen last stays in force while the queries run, so the filtered results are
 * expected in turnover-ascending order.
 */
package com.example.myapplication.market;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.example.myapplication.AppTestBase;
import com.example.myapplication.R;
import com.example.myapplication.data.market.MarketCoin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Filtering and sorting rules of the market list. */
public class MarketCoinAdapterTest extends AppTestBase {

    @Test
    public void filtersAndSorts() {
        MarketCoinAdapter adapter = new MarketCoinAdapter(coin -> { });
        adapter.updateItems(List.of(
                new MarketCoin("BTCUSDT", 100, 1, 10),
                new MarketCoin("ETHUSDT", 50, 3, 30),
                new MarketCoin("adausdt", 1, -2, 20),
                new MarketCoin("SOLUSDT", 10, 2, 5)));
        // With no setSort yet, rows follow the fourth constructor argument in descending order
        // (30, 20, 10, 5), which the TURNOVER check below shows is turnover. The upper-case
        // symbols gain a slash, while adausdt is shown as given.
        assertEquals(List.of("ETH/USDT", "adausdt", "BTC/USDT", "SOL/USDT"), rows(adapter));

        adapter.setSort(MarketCoinAdapter.SortField.NAME, true);
        // adausdt comes first, so name order ignores case; by plain char codes a lower-case 'a'
        // would sort after 'S'.
        assertEquals(List.of("adausdt", "BTC/USDT", "ETH/USDT", "SOL/USDT"), rows(adapter));
        adapter.setSort(MarketCoinAdapter.SortField.NAME, false);
        assertEquals(List.of("SOL/USDT", "ETH/USDT", "BTC/USDT", "adausdt"), rows(adapter));
        adapter.setSort(MarketCoinAdapter.SortField.PRICE, true);
        assertEquals(List.of("adausdt", "SOL/USDT", "ETH/USDT", "BTC/USDT"), rows(adapter));
        adapter.setSort(MarketCoinAdapter.SortField.CHANGE, true);
        assertEquals(List.of("adausdt", "BTC/USDT", "SOL/USDT", "ETH/USDT"), rows(adapter));
        adapter.setSort(MarketCoinAdapter.SortField.TURNOVER, true);
        assertEquals(List.of("SOL/USDT", "BTC/USDT", "adausdt", "ETH/USDT"), rows(adapter));

        // The query is trimmed and matched without regard to case, and its slash does not stop
        // "ADA/usdt" from finding adausdt.
        adapter.filter("  ADA/usdt ");
        assertEquals(List.of("adausdt"), rows(adapter));
        adapter.filter("usdt");
        assertEquals(List.of("SOL/USDT", "BTC/USDT", "adausdt", "ETH/USDT"), rows(adapter));
        adapter.filter("eth/");
        assertEquals(List.of("ETH/USDT"), rows(adapter));
        // A query of only spaces and a slash keeps all four coins, as does null.
        adapter.filter(" / ");
        assertEquals(4, adapter.getShownCount());
        adapter.filter(null);
        assertEquals(4, adapter.getItemCount());
    }

    private static List<String> rows(MarketCoinAdapter adapter) {
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MyApplication));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder, so no row's text can leak into the next one read.
            MarketCoinAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            out.add(holder.symbolText.getText().toString());
        }
        return out;
    }
}

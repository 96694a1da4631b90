/*
 * Saves a wallet, opens the market tab and reads the pair names the RecyclerView binds. It checks
 * the default order by turnover, the price header toggling between descending and ascending, a
 * search filter, and that tapping a row opens the K-line screen for that symbol. It then points
 * the API base URL system property at a second MockWebServer that answers only the 24-hour ticker
 * path. After 5 s of looper time the list must show just that server's one pair, so the periodic
 * refresh picks up the new base URL.
 */
package com.example.myapplication;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The market tab lists USDT pairs by turnover, filters, sorts and refreshes every 5 s. */
public class MarketListTest extends AppTestBase {

    @Test
    public void marketTabLoadsSearchesSortsAndRefreshes() throws Exception {
        new WalletManager(RuntimeEnvironment.getApplication()).saveWallet(
                "apple bridge candle dragon eagle forest garden harbor island jungle kettle lemon",
                "0x00000000000000000000000000000000000000a7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab_market).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = main.findViewById(R.id.marketHintText);
        TextView turnover = main.findViewById(R.id.headerNameTurnoverText);
        TextView price = main.findViewById(R.id.headerPriceText);
        TextView search = main.findViewById(R.id.marketSearchInput);
        RecyclerView recycler = main.findViewById(R.id.marketRecycler);
        // The hint counts the rows currently shown. The count is inserted without pluralising, so
        // a single row reads "1 pairs".
        await(() -> "4 pairs · tap a column header to sort".contentEquals(hint.getText()));
        assertEquals(List.of("BTC/USDT", "DOGE/USDT", "ETH/USDT", "CTB/USDT"), rows(recycler));
        assertEquals("Pair / Turnover ↓", turnover.getText().toString());

        // Sorting by price moves the arrow to the price header, and the turnover header loses its
        // arrow. A second click reverses the order.
        price.performClick();
        assertEquals("Last price ↓", price.getText().toString());
        assertEquals(List.of("BTC/USDT", "ETH/USDT", "DOGE/USDT", "CTB/USDT"), rows(recycler));
        price.performClick();
        assertEquals("Last price ↑", price.getText().toString());
        assertEquals("Pair / Turnover", turnover.getText().toString());
        assertEquals(List.of("CTB/USDT", "DOGE/USDT", "ETH/USDT", "BTC/USDT"), rows(recycler));

        // The query has a leading space, mixed case and a trailing slash, yet it still leaves
        // ETH/USDT alone in the list.
        search.setText(" Eth/");
        assertEquals(List.of("ETH/USDT"), rows(recycler));
        assertEquals("1 pairs · tap a column header to sort", hint.getText().toString());
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketKlineActivity.class.getName(), next.getComponent().getClassName());
        // The row opens the K-line screen with the symbol written without the slash.
        assertEquals("ETHUSDT", next.getStringExtra(MarketKlineActivity.EXTRA_SYMBOL));
        // Clearing the search stops the filter from hiding the pair the second server returns.
        search.setText("");

        MockWebServer other = new MockWebServer();
        other.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every other path gets 404, so only the ticker response can feed the list.
                return request.getPath().startsWith("/v1/market/binance/ticker/24hr")
                        ? new MockResponse().setBody("[{\"symbol\":\"XRPUSDT\",\"lastPrice\":\"0.5\",\"priceChangePercent\":\"1\"}]")
                        : new MockResponse().setResponseCode(404);
            }
        });
        other.start();
        try {
            // Changing the property takes effect on the next refresh, and 5 s of looper time lets
            // that refresh run.
            System.setProperty("ctb.api.base.url", other.url("/").toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            await(() -> rows(recycler).equals(List.of("XRP/USDT")));
        } finally {
            // Shutting down in finally stops the server even when the wait fails.
            other.shutdown();
        }
    }

    /**
     * Measures and lays out the list at 1080×1920 so each adapter position has a bound view
     * holder. findViewHolderForAdapterPosition returns null for positions that were not laid out,
     * so this works only while all rows fit on screen.
     */
    private static List<String> rows(RecyclerView recycler) {
        shadowOf(Looper.getMainLooper()).idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            out.add(((TextView) row.findViewById(R.id.coinSymbolText)).getText().toString());
        }
        return out;
    }
}

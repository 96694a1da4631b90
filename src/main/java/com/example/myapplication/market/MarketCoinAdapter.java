/*
 * Lists market coins in a RecyclerView and lets the user search and sort them. allItems holds the
 * full set and shownItems the filtered, sorted rows that are bound. Each public change, whether
 * updateItems, filter or setSort, reruns applyQuerySort, which rebuilds shownItems from allItems
 * and then redraws the whole list. By default rows are ordered by quote volume, largest first.
 * Tapping a row hands its coin to the listener.
 */
package com.example.myapplication.market;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.example.myapplication.data.market.MarketCoin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MarketCoinAdapter extends RecyclerView.Adapter<MarketCoinAdapter.ViewHolder> {

    public enum SortField { NAME, PRICE, CHANGE, TURNOVER }

    public interface OnCoinClickListener {
        void onCoinClick(MarketCoin coin);
    }

    private final OnCoinClickListener clickListener;
    /**
     * Elements are copied in here, so later changes to the caller's list do not alter what is
     * shown.
     */
    private final List<MarketCoin> allItems = new ArrayList<>();
    private final List<MarketCoin> shownItems = new ArrayList<>();
    private String currentQuery = "";
    private SortField sortField = SortField.TURNOVER;
    /**
     * false means descending.
     */
    private boolean ascending = false;

    public MarketCoinAdapter(OnCoinClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateItems(List<MarketCoin> coins) {
        allItems.clear();
        allItems.addAll(coins);
        applyQuerySort();
    }

    public void filter(String query) {
        currentQuery = query == null ? "" : query;
        applyQuerySort();
    }

    public void setSort(SortField field, boolean asc) {
        sortField = field;
        ascending = asc;
        applyQuerySort();
    }

    private void applyQuerySort() {
        // Normalises the query so "btc/usdt " becomes "BTCUSDT" and matches stored symbols that
        // have no slash.
        String q = currentQuery.trim().toUpperCase(Locale.US).replace("/", "");
        shownItems.clear();
        if (q.isEmpty()) {
            shownItems.addAll(allItems);
        } else {
            for (MarketCoin coin : allItems) {
                // Matches anywhere in the symbol, so "ETH" also keeps any symbol containing it,
                // such as one ending in "ETH".
                if (coin.symbol.toUpperCase(Locale.US).contains(q)) {
                    shownItems.add(coin);
                }
            }
        }
        sortShownItems();
        // Redraws every row, since filtering can add, remove and reorder items all at once.
        notifyDataSetChanged();
    }

    private void sortShownItems() {
        Comparator<MarketCoin> comparator;
        if (sortField == SortField.NAME) {
            comparator = (a, b) -> a.symbol.compareToIgnoreCase(b.symbol);
        } else if (sortField == SortField.PRICE) {
            // Double.compare sorts NaN above every number, so a NaN price lands last when
            // ascending and first when descending.
            comparator = (a, b) -> Double.compare(a.lastPrice, b.lastPrice);
        } else if (sortField == SortField.CHANGE) {
            comparator = (a, b) -> Double.compare(a.changePercent, b.changePercent);
        } else {
            comparator = (a, b) -> Double.compare(a.quoteVolume, b.quoteVolume);
        }
        // List.sort is stable, so coins with equal keys keep the order they had in allItems.
        shownItems.sort(comparator);
        // Descending order comes from reversing the ascending result, which also reverses the
        // relative order of ties.
        if (!ascending) {
            Collections.reverse(shownItems);
        }
    }

    /**
     * Same count as getItemCount, for callers outside the RecyclerView.
     */
    public int getShownCount() {
        return shownItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_coin, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MarketCoin coin = shownItems.get(position);
        holder.symbolText.setText(formatPair(coin.symbol));
        holder.turnoverText.setText(formatTurnover(coin.quoteVolume));
        holder.priceText.setText(String.format(Locale.US, "%.6f", coin.lastPrice));
        // The sign is always printed, so 3.456 gives "+3.46%" and -0.5 gives "-0.50%".
        holder.changeText.setText(String.format(Locale.US, "%+.2f%%", coin.changePercent));

        // A change of exactly zero gets the gain colour.
        int colorRes = coin.changePercent >= 0 ? R.color.primary_neon : android.R.color.holo_red_light;
        holder.changeText.setTextColor(holder.itemView.getContext().getColor(colorRes));
        // The listener is set again on each bind so that a recycled row reports its current coin.
        holder.itemView.setOnClickListener(v -> clickListener.onCoinClick(coin));
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    private String formatPair(String symbol) {
        if (symbol == null) {
            return "";
        }
        // Turns "BTCUSDT" into "BTC/USDT"; the length check leaves a bare "USDT" unchanged instead
        // of producing "/USDT".
        if (symbol.endsWith("USDT") && symbol.length() > 4) {
            return symbol.substring(0, symbol.length() - 4) + "/USDT";
        }
        return symbol;
    }

    private String formatTurnover(double quoteVolume) {
        // Picks the largest unit the value reaches, so 2,500,000 gives "2.50M". Rounding happens
        // after the unit is chosen, so 999.999 gives "1000.00" rather than "1.00K".
        if (quoteVolume >= 1_000_000_000d) {
            return String.format(Locale.US, "%.2fB", quoteVolume / 1_000_000_000d);
        }
        if (quoteVolume >= 1_000_000d) {
            return String.format(Locale.US, "%.2fM", quoteVolume / 1_000_000d);
        }
        if (quoteVolume >= 1_000d) {
            return String.format(Locale.US, "%.2fK", quoteVolume / 1_000d);
        }
        return String.format(Locale.US, "%.2f", quoteVolume);
    }

    /**
     * Looks up the four text views once, when the row is created, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView symbolText;
        final TextView turnoverText;
        final TextView priceText;
        final TextView changeText;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            symbolText = itemView.findViewById(R.id.coinSymbolText);
            turnoverText = itemView.findViewById(R.id.coinTurnoverText);
            priceText = itemView.findViewById(R.id.coinPriceText);
            changeText = itemView.findViewById(R.id.coinChangeText);
        }
    }
}

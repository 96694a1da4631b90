/*
 * Shows the miner ranking screen: it applies saved settings, inflates the layout, wires the back
 * button and starts the ranking load. The load fetches the top 20 rankings for the stored wallet
 * address on a background executor. It then posts either the formatted header and rows or a
 * failure message to the main thread, so both text views are always filled.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.data.remote.MinerRankingResponseDto;
import com.example.myapplication.data.remote.RetrofitClient;

import java.util.Locale;

import retrofit2.Response;

public class MinerRankingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it changes is in place before
        // the views are inflated.
        new AppSettingsManager(this).applySavedSettings();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miner_ranking);
        findViewById(R.id.rankingBackButton).setOnClickListener(view -> finish());
        loadRanking();
    }

    private void loadRanking() {
        TextView statusText = findViewById(R.id.rankingStatusText);
        TextView listText = findViewById(R.id.rankingListText);
        WalletManager walletManager = new WalletManager(this);
        String address = walletManager.getWalletAddress();
        String apiAddress = WalletManager.addressForApi(address);
        // An empty stored address or a missing API client goes straight to the failure display
        // without starting any background work.
        if (address.isEmpty() || RetrofitClient.api() == null) {
            statusText.setText(R.string.market_load_failed);
            listText.setText("-");
            return;
        }
        // execute() blocks, so the request runs on the disk-IO executor; views are only touched
        // through posts to the main thread.
        AppExecutors.get().diskIo().execute(() -> {
            try {
                Response<MinerRankingResponseDto> response = RetrofitClient.api().getMinerRankings(apiAddress, 20).execute();
                // A failed response, an empty body or a null rankings list becomes an exception,
                // so the single catch below shows the failure text.
                if (!response.isSuccessful() || response.body() == null || response.body().rankings == null) {
                    throw new IllegalStateException("ranking_failed");
                }
                MinerRankingResponseDto body = response.body();
                StringBuilder text = new StringBuilder();
                for (MinerRankingResponseDto.MinerRankingItemDto row : body.rankings) {
                    // Each row becomes one line such as "#3  abcdef******uvwxyz  120 CTBs/S  LV2";
                    // Locale.US keeps the digits ASCII.
                    text.append(String.format(Locale.US, "#%d  %s  %d CTBs/S  LV%d", row.rank, maskAddress(row.address), row.hashrate, row.machineLevel)).append("\n");
                }
                String header = getString(R.string.miner_ranking_me_simple_format, body.mineRank, maskAddress(address));
                AppExecutors.get().mainThread().post(() -> {
                    statusText.setText(header);
                    // trim drops the newline after the last row; an empty rankings list leaves
                    // this text empty.
                    listText.setText(text.toString().trim());
                });
            } catch (Exception error) {
                AppExecutors.get().mainThread().post(() -> {
                    statusText.setText(R.string.market_load_failed);
                    listText.setText("-");
                });
            }
        });
    }

    /**
     * A null address gives "-", and 12 characters or fewer are shown whole; a 42-character address
     * keeps its first and last six characters around six stars, 18 characters in all.
     */
    private String maskAddress(String address) {
        if (address == null || address.length() <= 12) return address == null ? "-" : address;
        return address.substring(0, 6) + "******" + address.substring(address.length() - 6);
    }
}

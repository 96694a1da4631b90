/*
 * Shows the wallet balance and lets the user start or stop mining. While mining, a server tick
 * every second returns the balance, and a separate one-second UI ticker adds ratePerSecond to the
 * shown value between ticks. Starting mining sets the wallet's mining flag and reports it to the
 * server. It also shows a bootstrap panel that cycles messages for at least BOOTSTRAP_MIN_MS
 * before the UI ticker starts. The rate comes from a miner profile request run on a disk IO
 * executor and posted back to the main thread. All loops run on one main-looper Handler, and
 * onPause removes the three runnables.
 */
package com.example.myapplication;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.MinerProfileDto;
import com.example.myapplication.data.remote.MinerProfileRequest;
import com.example.myapplication.data.remote.RetrofitClient;
import com.example.myapplication.data.remote.WalletBalanceDto;
import com.example.myapplication.data.remote.WalletStatusDto;
import com.example.myapplication.data.remote.WalletStatusRequest;
import com.example.myapplication.data.remote.WalletTickRequest;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Mining tab: wallet balance sync with the server, polled every second while mining. */
public class MiningFragment extends Fragment {
    /** Minimum time the bootstrap panel stays visible after mining starts. */
    private static final long BOOTSTRAP_MIN_MS = 2800L;

    /**
     * Created in onViewCreated; it holds the wallet address, the mining flag and the stored
     * balance, so methods that can run before then check it for null.
     */
    private WalletManager walletManager;
    private DeviceIdentityManager deviceIdentityManager;

    private TextView walletStatusText;
    private TextView balanceText;
    private TextView miningHashrateText;
    private TextView miningStatusText;
    private MaterialButton miningButton;
    private MaterialButton sellMiningButton;

    private LinearLayout miningBootstrapPanel;
    private TextView miningBootstrapMessage;

    private ObjectAnimator miningPulseAnimator;

    /**
     * Every runnable and bootstrap retry is posted here, so each runs on the UI thread and the
     * named runnables can be removed by identity in onPause and the stop paths.
     */
    private final Handler miningHandler = new Handler(Looper.getMainLooper());
    /** Delay between server syncs while mining. */
    private static final long MINING_INTERVAL_MS = 1000L;
    /** Smooth client-side balance display between server syncs. */
    private static final long BALANCE_UI_TICK_MS = 1000L;
    /**
     * Set just before a balance call is enqueued and cleared in both callbacks, so syncBalance
     * never has two calls open at once.
     */
    private boolean requestInFlight;
    /**
     * Balance on screen. A server response overwrites it, balanceUiRunnable increments it, and
     * each change is written back to walletManager.
     */
    private double displayBalance;
    /** Mining rate per second; added to the displayed balance and sent with mining ticks. */
    private double ratePerSecond;
    /**
     * Wall-clock start of the bootstrap; tryFinishBootstrap measures the elapsed time from it.
     */
    private long bootstrapStartedAt;
    /**
     * Index of the bootstrap message now shown; it wraps modulo bootstrapSteps.length.
     */
    private int bootstrapStepIndex;

    /**
     * Six fixed decimals, so 1.5 renders as 1.500000.
     */
    private final DecimalFormat ctbFormat = new DecimalFormat("0.000000");

    /**
     * Cycled 750 ms apart while the bootstrap panel is visible; after the fourth message it
     * returns to the first.
     */
    private final int[] bootstrapSteps = new int[]{
            R.string.mining_bootstrap_step_1,
            R.string.mining_bootstrap_step_2,
            R.string.mining_bootstrap_step_3,
            R.string.mining_bootstrap_step_4
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the Fragment framework adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_mining, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        walletManager = new WalletManager(requireContext());
        deviceIdentityManager = new DeviceIdentityManager(requireContext());
        // Seeded from the stored balance so the first render shows the last known value before any
        // server reply.
        displayBalance = walletManager.getBalance();

        bindViews(view);
        bindActions(view);
        renderAll();
        // Returns early when there is no wallet, so a fresh install shows no rate until one
        // exists.
        syncMinerHashrate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only with a wallet: if mining, an immediate tick plus a restarted UI ticker, otherwise a
        // single balance fetch. renderAll runs either way.
        if (walletManager != null && walletManager.hasWallet()) {
            displayBalance = walletManager.getBalance();
            if (walletManager.isMining()) {
                scheduleNextSync(0L);
                // Starts nothing if the rate is still zero; the later rate load or tick response
                // starts it.
                startBalanceUiTicker();
            } else {
                syncBalance(false);
            }
            syncMinerHashrate();
        }
        renderAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the server ticks and local increments while paused. The mining flag stays set in
        // walletManager, so onResume picks the loops back up.
        miningHandler.removeCallbacks(miningRunnable);
        miningHandler.removeCallbacks(balanceUiRunnable);
        miningHandler.removeCallbacks(bootstrapStepRunnable);
        stopMiningPulse();
        // The panel is not shown again on resume; a resumed mining session goes straight to
        // ticking.
        hideBootstrapPanel();
    }

    private void bindViews(@NonNull View view) {
        walletStatusText = view.findViewById(R.id.walletStatusText);
        balanceText = view.findViewById(R.id.balanceText);
        miningHashrateText = view.findViewById(R.id.miningHashrateText);
        miningStatusText = view.findViewById(R.id.miningStatusText);
        miningButton = view.findViewById(R.id.miningButton);
        sellMiningButton = view.findViewById(R.id.sellMiningButton);
        miningBootstrapPanel = view.findViewById(R.id.miningBootstrapPanel);
        miningBootstrapMessage = view.findViewById(R.id.miningBootstrapMessage);
    }

    private void bindActions(@NonNull View view) {
        miningButton.setOnClickListener(v -> onToggleMining());
        sellMiningButton.setOnClickListener(v ->
                Toast.makeText(requireContext(), R.string.mining_sell_coming_soon, Toast.LENGTH_SHORT).show()
        );
        // Press feedback only. Returning false leaves the event unconsumed so the click listener
        // still fires.
        miningButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(90).start();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
            }
            return false;
        });
    }

    private void onToggleMining() {
        if (!walletManager.hasWallet()) {
            Toast.makeText(requireContext(), R.string.wallet_required_for_mining, Toast.LENGTH_SHORT).show();
            return;
        }
        if (walletManager.isMining()) {
            // After the loops stop and the stop is reported, one non-mining fetch refreshes the
            // balance from the server, unless a request is still in flight.
            stopMiningInternal();
            syncBalance(false);
            renderMiningState();
        } else {
            beginMiningBootstrap();
        }
    }

    private void beginMiningBootstrap() {
        // The flag must be set before scheduleNextSync, because miningRunnable returns without
        // ticking when isMining is false.
        walletManager.setMining(true);
        reportMiningState(true);
        showBootstrapPanel();
        bootstrapStartedAt = System.currentTimeMillis();
        bootstrapStepIndex = 0;
        bootstrapFinishing = false;
        if (miningBootstrapMessage != null) {
            miningBootstrapMessage.setText(bootstrapSteps[0]);
        }
        miningHandler.removeCallbacks(bootstrapStepRunnable);
        // First message change comes 750 ms after the first message is shown.
        miningHandler.postDelayed(bootstrapStepRunnable, 750L);
        syncMinerHashrate();
        // The first tick goes out at once, and its callback is what calls tryFinishBootstrap.
        scheduleNextSync(0L);
    }

    private void showBootstrapPanel() {
        if (miningBootstrapPanel != null) {
            miningBootstrapPanel.setVisibility(View.VISIBLE);
        }
        if (miningButton != null) {
            // Disabled so the user cannot toggle again while the bootstrap runs;
            // hideBootstrapPanel enables it again.
            miningButton.setEnabled(false);
        }
    }

    private void hideBootstrapPanel() {
        miningHandler.removeCallbacks(bootstrapStepRunnable);
        if (miningBootstrapPanel != null) {
            miningBootstrapPanel.setVisibility(View.GONE);
        }
        if (miningButton != null) {
            miningButton.setEnabled(true);
        }
        // Reset so the next bootstrap can finish.
        bootstrapFinishing = false;
    }

    private boolean bootstrapFinishing;

    /**
     * Runs after every mining tick response or failure. If less than BOOTSTRAP_MIN_MS has passed,
     * it reposts itself for the remainder: a reply at 600 ms waits 2200 ms more. Ticks keep
     * arriving about once a second, so several retries can be queued. After the first retry hides
     * the panel, the visibility check makes the others return early.
     */
    private void tryFinishBootstrap() {
        if (!isAdded() || bootstrapFinishing) {
            return;
        }
        if (miningBootstrapPanel == null || miningBootstrapPanel.getVisibility() != View.VISIBLE) {
            return;
        }
        long elapsed = System.currentTimeMillis() - bootstrapStartedAt;
        if (elapsed < BOOTSTRAP_MIN_MS) {
            long wait = BOOTSTRAP_MIN_MS - elapsed;
            miningHandler.postDelayed(this::tryFinishBootstrap, wait);
            return;
        }
        bootstrapFinishing = true;
        // Hiding the panel is what turns later calls into no-ops through the visibility check.
        hideBootstrapPanel();
        // Client-side 1 Hz UI only (not server balance API).
        startBalanceUiTicker();
        renderMiningState();
    }

    private void stopMiningInternal() {
        // The flag is cleared first, so any runnable or callback already queued sees mining off
        // and stops itself.
        walletManager.setMining(false);
        miningHandler.removeCallbacks(miningRunnable);
        stopBalanceUiTicker();
        reportMiningState(false);
    }

    /** UI-only 1 Hz increment between server syncs. */
    private void startBalanceUiTicker() {
        // Removed first so repeated calls, after each tick response and each rate load, never
        // stack two tickers. It only reposts when a positive rate is known.
        miningHandler.removeCallbacks(balanceUiRunnable);
        if (walletManager == null || !walletManager.isMining() || ratePerSecond <= 0) {
            return;
        }
        miningHandler.postDelayed(balanceUiRunnable, BALANCE_UI_TICK_MS);
    }

    private void stopBalanceUiTicker() {
        miningHandler.removeCallbacks(balanceUiRunnable);
    }

    private void scheduleNextSync(long delayMs) {
        // Removing before posting keeps at most one miningRunnable queued.
        miningHandler.removeCallbacks(miningRunnable);
        miningHandler.postDelayed(miningRunnable, delayMs);
    }

    /** Sends a mining tick to the server while mining is active. */
    private final Runnable miningRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded() || walletManager == null || !walletManager.hasWallet() || !walletManager.isMining()) {
                return;
            }
            // The loop continues from syncBalance's callback, so each tick starts about one second
            // after the previous reply.
            syncBalance(true);
            // Next sync is scheduled from syncBalance callback (after response).
        }
    };

    /** Client-side smooth display only — does not call the server. */
    private final Runnable balanceUiRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded() || walletManager == null || !walletManager.isMining() || ratePerSecond <= 0) {
                return;
            }
            // With displayBalance 10.0 and ratePerSecond 0.25, one run shows 10.25; the next
            // server reply replaces it.
            displayBalance += ratePerSecond;
            // Stored so onResume and other readers of walletManager start from the advanced value.
            walletManager.setBalance(displayBalance);
            renderBalance();
            miningHandler.postDelayed(this, BALANCE_UI_TICK_MS);
        }
    };

    private final Runnable bootstrapStepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded() || miningBootstrapMessage == null || miningBootstrapPanel == null) {
                return;
            }
            if (miningBootstrapPanel.getVisibility() != View.VISIBLE) {
                return;
            }
            // From index 3 this wraps to 0, back to the first message.
            bootstrapStepIndex = (bootstrapStepIndex + 1) % bootstrapSteps.length;
            miningBootstrapMessage.setText(bootstrapSteps[bootstrapStepIndex]);
            miningHandler.postDelayed(this, 750L);
        }
    };

    /**
     * Mining mode sends a tick with the current rate; otherwise fetches the wallet balance once.
     */
    private void syncBalance(boolean miningMode) {
        // A mining call that meets an open request is retried a second later, so the tick loop
        // keeps going; a non-mining call is simply dropped.
        if (!isAdded() || requestInFlight) {
            if (miningMode && walletManager != null && walletManager.isMining()) {
                scheduleNextSync(MINING_INTERVAL_MS);
            }
            return;
        }
        CtbApi api = RetrofitClient.api();
        // No next sync is scheduled here, so the tick loop stays idle until onResume or a new
        // start calls scheduleNextSync.
        if (api == null) {
            Toast.makeText(requireContext(), R.string.wallet_server_unreachable, Toast.LENGTH_SHORT).show();
            if (miningMode) {
                tryFinishBootstrap();
            }
            return;
        }
        requestInFlight = true;
        String wallet = WalletManager.addressForApi(walletManager.getWalletAddress());
        // Boxed null when not mining or while the rate is still unknown; a known positive rate is
        // sent with the tick.
        Double syncRate = (miningMode && ratePerSecond > 0) ? ratePerSecond : null;
        Call<WalletBalanceDto> c = miningMode
                ? api.tickMining(new WalletTickRequest(wallet, deviceIdentityManager.getDeviceId(), true, syncRate))
                : api.getWalletBalance(wallet);
        c.enqueue(new Callback<WalletBalanceDto>() {
            @Override
            public void onResponse(Call<WalletBalanceDto> call,
                                   Response<WalletBalanceDto> response) {
                // Cleared first so the next sync can run even when the body is unusable.
                requestInFlight = false;
                WalletBalanceDto body = response.body();
                // Only a successful reply with a non-null balance replaces the shown value;
                // otherwise the local value stays.
                if (response.isSuccessful() && body != null && body.balance != null && walletManager != null) {
                    displayBalance = body.balance;
                    walletManager.setBalance(displayBalance);
                    if (isAdded()) {
                        renderBalance();
                    }
                }
                if (miningMode) {
                    tryFinishBootstrap();
                }
                // The next tick is scheduled one second after this reply. Restarting the ticker
                // pushes its next increment a full interval past the reply.
                if (isAdded() && miningMode && walletManager != null && walletManager.isMining()) {
                    scheduleNextSync(MINING_INTERVAL_MS);
                    startBalanceUiTicker();
                }
            }

            @Override
            public void onFailure(Call<WalletBalanceDto> call, Throwable t) {
                // On failure the balance is left unchanged, but the mining loop is still
                // rescheduled.
                requestInFlight = false;
                if (miningMode) {
                    tryFinishBootstrap();
                }
                if (isAdded() && miningMode && walletManager != null && walletManager.isMining()) {
                    scheduleNextSync(MINING_INTERVAL_MS);
                }
            }
        });
    }

    private void renderAll() {
        if (!isAdded() || walletManager == null) {
            return;
        }
        renderWalletState();
        renderBalance();
        renderMiningState();
        // Clears any rate left over from an earlier wallet when none is set now.
        if (miningHashrateText != null && !walletManager.hasWallet()) {
            miningHashrateText.setText("");
        }
    }

    /** Loads the miner profile and derives the mining rate used for syncs and the balance display. */
    private void syncMinerHashrate() {
        // Needs an attached fragment, a bound rate view and a wallet; otherwise the rate and text
        // stay as they are.
        if (!isAdded() || miningHashrateText == null || walletManager == null || !walletManager.hasWallet()) {
            return;
        }
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            miningHashrateText.setText("");
            return;
        }
        String wallet = WalletManager.addressForApi(walletManager.getWalletAddress());
        // Device info is read on the calling thread before the background task.
        MinerDeviceInfo dev = MinerDeviceInfo.read(requireContext());
        AppExecutors.get().diskIo().execute(() -> {
            try {
                // execute() blocks until the reply, which is why this runs on the diskIo executor
                // and not the main thread.
                Response<MinerProfileDto> r = api.getMinerProfile(new MinerProfileRequest(
                        wallet, dev.cpuCores, dev.networkType,
                        dev.hardware.cpuModel, dev.hardware.memoryMb,
                        dev.hardware.networkQuality, dev.hardware.romMb, dev.hardware.osVersion,
                        deviceIdentityManager.getDeviceId(), walletManager.hasViewPassword())
                ).execute();
                // On an unsuccessful reply or an empty body, ratePerSecond and the text keep their
                // previous values.
                if (!r.isSuccessful() || r.body() == null) {
                    return;
                }
                MinerUiCalculator.MinerUiState m = MinerUiCalculator.fromProfileDto(r.body(), dev.hardware);
                double rate = MinerUiCalculator.miningTabRateValue(m);
                // ratePerSecond is written only on the main thread, where the runnables that read
                // it also run.
                AppExecutors.get().mainThread().post(() -> {
                    if (!isAdded() || miningHashrateText == null) {
                        return;
                    }
                    ratePerSecond = rate;
                    // Locale.US fixes the decimal point; a rate of 0.5 shows as the label, then
                    // 0.50, then the unit.
                    String line = getString(R.string.mining_hashrate_label) + " "
                            + String.format(Locale.US, "%.2f", rate)
                            + " " + getString(R.string.miner_rate_unit);
                    miningHashrateText.setText(line);
                    // Restart smooth display ticker at new rate (UI only).
                    if (walletManager != null && walletManager.isMining()) {
                        startBalanceUiTicker();
                    }
                });
            } catch (Exception ignored) {
            }
        });
    }

    private void renderWalletState() {
        if (walletManager.hasWallet()) {
            walletStatusText.setText(getString(R.string.mining_wallet_masked_format, walletManager.getMaskedAddress()));
        } else {
            walletStatusText.setText(R.string.wallet_not_ready);
        }
    }

    private void renderBalance() {
        if (!isAdded() || balanceText == null || walletManager == null) {
            return;
        }
        // DecimalFormat rounds to six places, so 12.3456789 displays as 12.345679.
        balanceText.setText(getString(R.string.balance_format, ctbFormat.format(displayBalance)));
        balanceText.setGravity(Gravity.CENTER);
    }

    private void renderMiningState() {
        boolean running = walletManager.isMining();
        // Button text, background and status line all follow the stored mining flag, so calling
        // this twice is harmless.
        miningButton.setText(running ? R.string.stop_mining : R.string.start_mining);
        miningStatusText.setText(running ? R.string.mining_running : R.string.mining_not_running);
        miningButton.setBackgroundResource(running ? R.drawable.bg_mining_button_stop : R.drawable.bg_mining_button_start);
        miningButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));

        if (running) {
            startMiningPulse();
        } else {
            stopMiningPulse();
        }
    }

    /**
     * Sends the mining state to the server and ignores the reply. The presence scheduler is
     * notified on both start and stop, but only when a wallet exists and the API is available.
     */
    private void reportMiningState(boolean miningActive) {
        if (!isAdded() || walletManager == null || !walletManager.hasWallet()) {
            return;
        }
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            return;
        }
        api.updateWalletStatus(new WalletStatusRequest(
                WalletManager.addressForApi(walletManager.getWalletAddress()),
                deviceIdentityManager.getDeviceId(),
                miningActive
        )).enqueue(new Callback<WalletStatusDto>() {
            @Override
            public void onResponse(Call<WalletStatusDto> call,
                                   Response<WalletStatusDto> response) {
                // Presence only; ignore response for mining UI.
            }

            @Override
            public void onFailure(Call<WalletStatusDto> call, Throwable t) {
                // Ignore transient failures; mining UI continues locally.
            }
        });
        WalletPresenceScheduler.get(requireContext()).onStarted();
    }

    private void startMiningPulse() {
        if (miningButton == null) {
            return;
        }
        // Any earlier pulse is cancelled first so repeated renderMiningState calls do not stack
        // animators.
        if (miningPulseAnimator != null) {
            miningPulseAnimator.cancel();
        }
        // Alpha goes 1, 0.82, 1 over 1200 ms and repeats until cancelled.
        miningPulseAnimator = ObjectAnimator.ofFloat(miningButton, View.ALPHA, 1f, 0.82f, 1f);
        miningPulseAnimator.setDuration(1200);
        miningPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        miningPulseAnimator.start();
    }

    private void stopMiningPulse() {
        if (miningPulseAnimator != null) {
            miningPulseAnimator.cancel();
            miningPulseAnimator = null;
        }
        if (miningButton != null) {
            // Resets alpha and scale so no partial pulse or press animation is left on the button.
            miningButton.setAlpha(1f);
            miningButton.setScaleX(1f);
            miningButton.setScaleY(1f);
        }
    }

}

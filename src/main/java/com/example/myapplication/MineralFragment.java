/*
 * Renders a miner dashboard with level, points, a rate badge and a daily sign-in button, and keeps
 * it in step with a backend profile. When the view is created it reads the device's hardware and
 * network, builds a placeholder model seeded from the wallet address, and draws it at once. It
 * then asks the backend for the real profile on the disk executor and redraws when the answer
 * arrives. Sign-ins are recorded per address per day in SharedPreferences; with no address or no
 * API client, a sign-in is only counted in the local model. Background results are posted to the
 * main thread and dropped if the fragment is no longer added.
 */
package com.example.myapplication;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.myapplication.data.remote.MinerProfileDto;
import com.example.myapplication.data.remote.MinerProfileRequest;
import com.example.myapplication.data.remote.MinerSignInRequest;
import com.example.myapplication.data.remote.MinerSignInResponseDto;
import com.example.myapplication.data.remote.RetrofitClient;
import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

public class MineralFragment extends Fragment {

    /**
     * Preferences file for sign-in dates. Each key is KEY_SIGNED_DATE plus the API address, and
     * its value is the short US-format date of that address's last sign-in.
     */
    private static final String MINER_PREFS = "ctb_miner";
    private static final String KEY_SIGNED_DATE = "signed_date_";

    /**
     * Set by every applyModel call from the shown total, and read by the rate badge click to fill
     * the detail screen. onViewCreated calls applyModel before any click is possible.
     */
    private int currentRatePoints = 0;
    private double currentRateValue = 0d;
    // The application context, so a sign-in answered after the fragment is detached is still stored.
    private Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mineral, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        TextView levelLeft = root.findViewById(R.id.minerLevelLeftText);
        TextView levelRight = root.findViewById(R.id.minerLevelRightText);
        ProgressBar levelProgress = root.findViewById(R.id.minerLevelProgressBar);
        TextView levelProgressText = root.findViewById(R.id.minerLevelProgressText);

        TextView pointsTotal = root.findViewById(R.id.minerPointsTotalText);
        TextView pointsSignIn = root.findViewById(R.id.minerPointsSignInText);
        TextView pointsInvite = root.findViewById(R.id.minerPointsInviteText);
        TextView pointsLevelReward = root.findViewById(R.id.minerPointsLevelRewardText);

        TextView rateValue = root.findViewById(R.id.minerRateBadgeText);
        TextView rateUnit = root.findViewById(R.id.minerRateBadgeUnitText);
        TextView hashrateFactors = root.findViewById(R.id.minerHashrateFactorsText);

        MaterialButton btnSignIn = root.findViewById(R.id.minerSignInButton);
        // Kept so that markSignedToday can run on the background thread after the fragment has
        // been detached, where requireContext would throw.
        appContext = requireContext().getApplicationContext();

        WalletManager walletManager = new WalletManager(requireContext());
        int cpuCores = Math.max(1, Runtime.getRuntime().availableProcessors());
        NetworkInfo networkInfo = detectNetworkInfo(requireContext());
        MinerUiCalculator.HardwareInfo hardwareInfo = readHardwareInfo(requireContext(), networkInfo);

        String address = walletManager.getWalletAddress();
        String apiAddress = WalletManager.addressForApi(address);
        // Sign-in state is keyed by the API form of the address, not the raw wallet address, so
        // every check and store below uses apiAddress.
        boolean signedToday = hasSignedToday(apiAddress);

        DeviceIdentityManager identityManager = new DeviceIdentityManager(requireContext());
        // The local model is drawn immediately so the screen is filled while the remote profile
        // loads; loadRemoteProfile replaces it on success.
        MinerUiCalculator.MinerUiState model = buildLocalModel(address, cpuCores, networkInfo, hardwareInfo);
        applyModel(model, levelLeft, levelRight, levelProgress, levelProgressText, pointsTotal, pointsSignIn, pointsInvite, pointsLevelReward, rateValue, rateUnit, hashrateFactors, signedToday);
        applySignInButtonState(btnSignIn, signedToday);

        btnSignIn.setOnClickListener(v -> {
            // The state is checked again on click, because a background sign-in may have stored
            // today's date since the button was last drawn.
            if (hasSignedToday(apiAddress)) {
                applySignInButtonState(btnSignIn, true);
                return;
            }
            // Offline path: the date is stored and the local model is mutated in place by one day
            // and one point. loadRemoteProfile returns early under this same condition, so this
            // model is the one still on screen. For example, a streak of 9 becomes 10, and a
            // streak of 0 or less becomes 1.
            if (apiAddress.isEmpty() || RetrofitClient.api() == null) {
                markSignedToday(apiAddress);
                model.signInTotalDays += 1;
                model.signInStreak = Math.max(1, model.signInStreak + 1);
                model.signInPoints += 1;
                model.totalPoints += 1;
                applySignInButtonState(btnSignIn, true);
                applyModel(model, levelLeft, levelRight, levelProgress, levelProgressText, pointsTotal, pointsSignIn, pointsInvite, pointsLevelReward, rateValue, rateUnit, hashrateFactors, true);
                Toast.makeText(requireContext(), getString(R.string.miner_signed_in), Toast.LENGTH_SHORT).show();
                return;
            }

            // The button is disabled while the request runs to stop a second submit.
            // loadRemoteProfile reads this disabled state to tell that a sign-in is still pending.
            btnSignIn.setEnabled(false);
            AppExecutors.get().diskIo().execute(() -> {
                try {
                    Response<MinerSignInResponseDto> response = RetrofitClient.api().signIn(
                        new MinerSignInRequest(apiAddress, cpuCores, networkInfo.networkType, hardwareInfo.cpuModel, hardwareInfo.memoryMb, hardwareInfo.networkQuality, hardwareInfo.romMb, hardwareInfo.osVersion, identityManager.getDeviceId(), walletManager.hasViewPassword())
                    ).execute();
                    // A failed, empty, or profile-less answer stores nothing and re-enables the
                    // button, so the user can retry.
                    if (!response.isSuccessful() || response.body() == null || response.body().profile == null) {
                        AppExecutors.get().mainThread().post(() -> {
                            // The fragment may have been detached while the request ran. In that
                            // case requireContext and the views must not be touched.
                            if (!isAdded()) return;
                            btnSignIn.setEnabled(true);
                            Toast.makeText(requireContext(), R.string.wallet_server_unreachable, Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }
                    MinerUiCalculator.MinerUiState remote = MinerUiCalculator.fromProfileDto(response.body().profile, hardwareInfo);
                    // The date is stored here on the worker thread, before posting, so the sign-in
                    // is recorded even if the posted UI update is then skipped by the isAdded
                    // check.
                    markSignedToday(apiAddress);
                    AppExecutors.get().mainThread().post(() -> {
                        if (!isAdded()) return;
                        applyModel(remote, levelLeft, levelRight, levelProgress, levelProgressText, pointsTotal, pointsSignIn, pointsInvite, pointsLevelReward, rateValue, rateUnit, hashrateFactors, true);
                        applySignInButtonState(btnSignIn, true);
                        Toast.makeText(requireContext(), getString(R.string.miner_signed_in), Toast.LENGTH_SHORT).show();
                    });
                } catch (Exception ex) {
                    // A network or parsing exception is handled like a failed answer: nothing is
                    // stored, and the button is enabled again.
                    AppExecutors.get().mainThread().post(() -> {
                        if (!isAdded()) return;
                        btnSignIn.setEnabled(true);
                        Toast.makeText(requireContext(), R.string.wallet_server_unreachable, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });

        root.findViewById(R.id.minerRankButton).setOnClickListener(v -> startActivity(new Intent(requireContext(), MinerRankingActivity.class)));
        root.findViewById(R.id.minerInviteButton).setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), MinerInviteActivity.class);
            intent.putExtra(MinerInviteActivity.EXTRA_ADDRESS, address);
            startActivity(intent);
        });
        root.findViewById(R.id.minerRateBadgeButton).setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), MiningRateDetailActivity.class);
            intent.putExtra(MiningRateDetailActivity.EXTRA_POINTS, currentRatePoints);
            intent.putExtra(MiningRateDetailActivity.EXTRA_RATE, currentRateValue);
            startActivity(intent);
        });
        // Each rule screen gets a fixed type number, 1 to 5. The current level is parsed back from
        // the rendered label, so it reflects whichever model, local or remote, was drawn last.
        root.findViewById(R.id.levelRuleButton).setOnClickListener(v -> openInfo(1, getString(R.string.miner_info_level_title), address, parseLevel(levelLeft)));
        root.findViewById(R.id.signInRuleButton).setOnClickListener(v -> openInfo(2, getString(R.string.miner_info_signin_title), address, parseLevel(levelLeft)));
        root.findViewById(R.id.inviteRuleButton).setOnClickListener(v -> openInfo(3, getString(R.string.miner_info_invite_title), address, parseLevel(levelLeft)));
        root.findViewById(R.id.levelRewardRuleButton).setOnClickListener(v -> openInfo(4, getString(R.string.miner_info_level_reward_title), address, parseLevel(levelLeft)));
        root.findViewById(R.id.hardwareRuleButton).setOnClickListener(v -> openInfo(5, getString(R.string.miner_info_hardware_title), address, parseLevel(levelLeft)));

        loadRemoteProfile(apiAddress, cpuCores, networkInfo, hardwareInfo, levelLeft, levelRight, levelProgress, levelProgressText,
            pointsTotal, pointsSignIn, pointsInvite, pointsLevelReward, rateValue, rateUnit, hashrateFactors,
            btnSignIn, identityManager.getDeviceId(), walletManager.hasViewPassword());
    }

    private void openInfo(int type, String title, String address, int currentLevel) {
        Intent intent = new Intent(requireContext(), MinerInfoActivity.class);
        intent.putExtra(MinerInfoActivity.EXTRA_TITLE, title);
        intent.putExtra(MinerInfoActivity.EXTRA_TYPE, type);
        intent.putExtra(MinerInfoActivity.EXTRA_ADDRESS, address);
        intent.putExtra(MinerInfoActivity.EXTRA_CURRENT_LEVEL, currentLevel);
        startActivity(intent);
    }

    /**
     * Strips the prefixes, then every non-digit, and parses the rest. For example, "Lv 3" gives 3.
     * Text with no digits, or digits too long for an int, throws and gives 1, and any parsed value
     * below 1 is raised to 1.
     */
    private int parseLevel(TextView levelLeft) {
        String text = String.valueOf(levelLeft.getText()).replace("LV", "").replace("Lv", "").replaceAll("[^0-9]", "");
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (Exception ignored) {
            return 1;
        }
    }

    /**
     * Builds a placeholder model from the address hash. base is 3 to 30 and invite is 10 to 120 in
     * steps of 10. Example: seed 100 gives base 19 and invite 50; the sum 69 falls in level 1,
     * which gives a reward of 100. The total is 169, which lands in level 2 (100 to 300).
     */
    private MinerUiCalculator.MinerUiState buildLocalModel(String address, int cpuCores, NetworkInfo networkInfo, MinerUiCalculator.HardwareInfo hardwareInfo) {
        String addr = address.isEmpty() ? "guest" : address;
        int seed = Math.abs(addr.hashCode());
        int base = seed % 28 + 3;
        int invite = (seed % 12 + 1) * 10;
        LevelRange rangeWithoutReward = levelRange(base + invite);
        // The reward is taken from the level before the reward is added. The level is then
        // computed again from the full total, so the shown level can be one the reward itself
        // reached.
        int levelReward = levelRewardPoints(rangeWithoutReward.level);
        int total = base + invite + levelReward;
        LevelRange range = levelRange(total);

        int hardwarePoints = MinerUiCalculator.cpuScore(hardwareInfo.cpuModel)
            + MinerUiCalculator.ramScore(hardwareInfo.memoryMb)
            + MinerUiCalculator.romScore(hardwareInfo.romMb);
        // The level minus one is passed to levelBoostPercent. The bonus is that percentage of the
        // hardware points, rounded; for example, 50 points at 10 percent gives 5.
        int levelBoost = MinerUiCalculator.levelBoostPercent(range.level - 1);
        int hardwareBonus = Math.round(hardwarePoints * levelBoost / 100f);

        MinerUiCalculator.MinerUiState model = new MinerUiCalculator.MinerUiState();
        model.level = range.level;
        model.levelStart = range.start;
        model.levelEnd = range.end;
        model.totalPoints = total;
        model.signInPoints = base;
        model.signInTotalDays = base;
        // The streak is half of base, clamped to 1 through 30. For example, base 19 gives a streak
        // of 9.
        model.signInStreak = Math.min(30, Math.max(1, base / 2));
        model.invitePoints = invite;
        model.levelRewardPoints = levelReward;
        model.baseHashrate = hardwarePoints;
        model.levelBonusHashrate = hardwareBonus;
        model.finalHashrate = hardwarePoints + hardwareBonus;
        model.hardwareInfo = hardwareInfo;
        return model;
    }

    private void loadRemoteProfile(String address, int cpuCores, NetworkInfo networkInfo, MinerUiCalculator.HardwareInfo hardwareInfo,
                                   TextView levelLeft, TextView levelRight, ProgressBar levelProgress, TextView levelProgressText,
                                   TextView pointsTotal, TextView pointsSignIn, TextView pointsInvite, TextView pointsLevelReward,
                                   TextView rateValue, TextView rateUnit, TextView hashrateFactors,
                                   MaterialButton btnSignIn, String deviceId, boolean hasViewPassword) {
        // With no address or no client, the local model stays on screen; the sign-in click takes
        // its offline path under the same test.
        if (address.isEmpty() || RetrofitClient.api() == null) {
            return;
        }
        AppExecutors.get().diskIo().execute(() -> {
            try {
                Response<MinerProfileDto> response = RetrofitClient.api().getMinerProfile(
                    new MinerProfileRequest(address, cpuCores, networkInfo.networkType, hardwareInfo.cpuModel, hardwareInfo.memoryMb, hardwareInfo.networkQuality, hardwareInfo.romMb, hardwareInfo.osVersion, deviceId, hasViewPassword)
                ).execute();
                // A failed answer or an exception below leaves whatever model is currently drawn.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                MinerUiCalculator.MinerUiState model = MinerUiCalculator.fromProfileDto(response.body(), hardwareInfo);
                AppExecutors.get().mainThread().post(() -> {
                    if (!isAdded()) return;
                    // Signed state is read again on the main thread at post time, because a
                    // sign-in may have completed while the profile request ran.
                    boolean signed = hasSignedToday(address);
                    applyModel(model, levelLeft, levelRight, levelProgress, levelProgressText, pointsTotal, pointsSignIn, pointsInvite, pointsLevelReward, rateValue, rateUnit, hashrateFactors, signed);
                    // A disabled button with no sign-in stored means a sign-in request is running;
                    // it stays disabled until that request answers.
                    if (signed || btnSignIn.isEnabled()) {
                        applySignInButtonState(btnSignIn, signed);
                    }
                });
            } catch (Exception ignored) {
                // Keep local fallback when backend is offline.
            }
        });
    }

    private void applyModel(MinerUiCalculator.MinerUiState m, TextView levelLeft, TextView levelRight, ProgressBar levelProgress, TextView levelProgressText,
                            TextView pointsTotal, TextView pointsSignIn, TextView pointsInvite, TextView pointsLevelReward,
                            TextView rateValue, TextView rateUnit, TextView hashrateFactors, boolean signedToday) {
        // The shown total adds the base hashrate to the points, and the progress bar, progress
        // text, total and rate badge all use this sum. The level bounds come from the model, so
        // the progress is clamped into range. Example: 169 + 40 = 209 in level 100 to 300 gives
        // max 200, progress 109, and rate 2.09.
        int shownTotalPoints = m.totalPoints + m.baseHashrate;
        levelLeft.setText(getString(R.string.miner_level_label_format, m.level));
        levelRight.setText(getString(R.string.miner_level_label_format, m.level + 1));
        // At least 1, so that a level whose start equals its end still gives the ProgressBar a
        // positive max.
        int max = Math.max(1, m.levelEnd - m.levelStart);
        int current = Math.max(0, Math.min(max, shownTotalPoints - m.levelStart));
        levelProgress.setMax(max);
        levelProgress.setProgress(current);
        levelProgressText.setText(getString(R.string.miner_level_progress_format, shownTotalPoints, m.levelEnd));
        pointsTotal.setText(getString(R.string.miner_points_total_format, shownTotalPoints));
        pointsSignIn.setText(getString(R.string.miner_signin_points_format, m.signInPoints));
        pointsInvite.setText(getString(R.string.miner_invite_points_format, m.invitePoints));
        pointsLevelReward.setText(getString(R.string.miner_level_reward_points_format, m.levelRewardPoints));
        currentRatePoints = shownTotalPoints;
        currentRateValue = currentRatePoints * 0.01d;
        // Locale.US fixes the decimal point as a dot, whatever the device language.
        rateValue.setText(String.format(Locale.US, "%.2f", currentRateValue));
        rateUnit.setText(getString(R.string.miner_rate_unit));
        hashrateFactors.setText(getString(R.string.miner_hardware_points_format, m.baseHashrate));
    }

    /**
     * A signed state disables the button and greys it; an unsigned state enables it in green.
     * Callers use this both for the initial draw and after each sign-in outcome.
     */
    private void applySignInButtonState(MaterialButton button, boolean signedToday) {
        button.setEnabled(!signedToday);
        button.setText(signedToday ? R.string.miner_signed_in : R.string.miner_sign_in);
        button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(signedToday ? android.R.color.darker_gray : android.R.color.holo_green_dark, null)));
    }

    /**
     * Returns true only when the stored date string equals today's. A new calendar day formats
     * differently, so the button re-enables then. Null or empty addresses are never signed.
     * requireContext means this must run while the fragment is attached.
     */
    private boolean hasSignedToday(String address) {
        if (address == null || address.isEmpty()) return false;
        SharedPreferences prefs = requireContext().getSharedPreferences(MINER_PREFS, Context.MODE_PRIVATE);
        String key = KEY_SIGNED_DATE + address;
        String today = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(new Date());
        return today.equals(prefs.getString(key, ""));
    }

    /**
     * Uses appContext rather than requireContext, because this is called from the sign-in worker,
     * possibly after detach. apply() writes asynchronously. A null or empty address stores
     * nothing.
     */
    private void markSignedToday(String address) {
        if (address == null || address.isEmpty()) return;
        SharedPreferences prefs = appContext.getSharedPreferences(MINER_PREFS, Context.MODE_PRIVATE);
        String key = KEY_SIGNED_DATE + address;
        String today = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(new Date());
        prefs.edit().putString(key, today).apply();
    }

    /**
     * Level spans double from 100. Level 1 covers 0 to 100, level 2 covers 100 to 300, level 3
     * covers 300 to 700, and level 4 covers 700 to 1500. The test is strict, so a total equal to a
     * boundary stays in the lower level; for example, 100 is level 1. Totals of 0 or less are
     * level 1.
     */
    private LevelRange levelRange(int total) {
        int level = 1;
        int start = 0;
        int span = 100;
        while (total > start + span) {
            start += span;
            span *= 2;
            level++;
        }
        return new LevelRange(level, start, start + span);
    }

    /**
     * Doubles per level from 100: level 1 gives 100, level 2 gives 200, and level 3 gives 400.
     * Levels below 1 are treated as level 1.
     */
    private int levelRewardPoints(int level) {
        return (int) (100 * Math.pow(2, Math.max(0, level - 1)));
    }

    /**
     * Wi-Fi is tested before cellular and cellular before Ethernet, so a network with several
     * transports takes the first match. A missing manager, missing capabilities or any exception
     * gives score 70. A connected network with none of these transports gives 80.
     */
    private NetworkInfo detectNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return new NetworkInfo(getString(R.string.miner_network_unknown), "unknown", 70);
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities == null) {
                return new NetworkInfo(getString(R.string.miner_network_unknown), "unknown", 70);
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return new NetworkInfo(getString(R.string.miner_network_wifi), "wifi", 120);
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return new NetworkInfo(getString(R.string.miner_network_cellular), "cellular", 90);
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return new NetworkInfo(getString(R.string.miner_network_ethernet), "ethernet", 130);
            }
            return new NetworkInfo(getString(R.string.miner_network_unknown), "unknown", 80);
        } catch (Exception ignored) {
            return new NetworkInfo(getString(R.string.miner_network_unknown), "unknown", 70);
        }
    }

    private MinerUiCalculator.HardwareInfo readHardwareInfo(Context context, NetworkInfo networkInfo) {
        MinerUiCalculator.HardwareInfo hw = new MinerUiCalculator.HardwareInfo();
        // Combines the board name and the model name, each replaced by "unknown" when null, since
        // no CPU model string is read directly.
        hw.cpuModel = (Build.HARDWARE == null ? "unknown" : Build.HARDWARE) + " / " + (Build.MODEL == null ? "unknown" : Build.MODEL);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(mi);
            // Total RAM in MiB, at least 1. It becomes 0 only when the ActivityManager service is
            // unavailable.
            hw.memoryMb = (int) Math.max(1, mi.totalMem / (1024 * 1024));
        } else {
            hw.memoryMb = 0;
        }

        // The localized display label is sent as the network quality, while the request separately
        // sends the fixed type token.
        hw.networkQuality = networkInfo.networkLabel;

        try {
            // Storage size is the total size of the data partition in MiB, at least 1. Any failure
            // reading it gives 0.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            long totalBytes = statFs.getTotalBytes();
            hw.romMb = (int) Math.max(1, totalBytes / (1024 * 1024));
        } catch (Exception ignored) {
            hw.romMb = 0;
        }

        hw.osVersion = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        return hw;
    }

    /**
     * The label is localized text for display. The type is a fixed lowercase token sent to the
     * backend.
     */
    private static class NetworkInfo {
        final String networkLabel;
        final String networkType;
        final int networkScore;

        NetworkInfo(String networkLabel, String networkType, int networkScore) {
            this.networkLabel = networkLabel;
            this.networkType = networkType;
            this.networkScore = networkScore;
        }
    }

    /**
     * A level together with its point bounds, where end is start plus that level's span.
     */
    private static class LevelRange {
        final int level;
        final int start;
        final int end;

        LevelRange(int level, int start, int end) {
            this.level = level;
            this.start = start;
            this.end = end;
        }
    }
}

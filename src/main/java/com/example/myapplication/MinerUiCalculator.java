/*
 * Turns a server miner profile into display state and scores device hardware. fromProfileDto
 * copies level, points and hashrate fields, using defaults for missing sections, and merges
 * hardware data from the profile with a caller-supplied fallback. It then recomputes the base
 * hashrate from the CPU, RAM and ROM tier scores and the bonus from a level boost percent,
 * replacing the server's hashrate values. The scoring helpers are stateless tier lookups that each
 * return 10 to 50.
 */
package com.example.myapplication;

import com.example.myapplication.data.remote.MinerProfileDto;

import java.util.Locale;

public final class MinerUiCalculator {
    private MinerUiCalculator() {
    }

    /**
     * Plain holder filled by fromProfileDto from the profile or the fallback.
     */
    public static final class HardwareInfo {
        public String cpuModel;
        public int memoryMb;
        public int romMb;
        public String osVersion;
        public String networkQuality;
    }

    /**
     * Mutable display state; after fromProfileDto its three hashrate fields hold locally
     * recomputed values, not the server's.
     */
    public static final class MinerUiState {
        public int level;
        public int levelStart;
        public int levelEnd;
        public int totalPoints;
        public int signInPoints;
        public int signInTotalDays;
        public int signInStreak;
        public int invitePoints;
        public int levelRewardPoints;
        public int baseHashrate;
        public int levelBonusHashrate;
        public int finalHashrate;
        public HardwareInfo hardwareInfo;
    }

    /**
     * Tiers are checked from highest to lowest by substring, so the first match wins: "Snapdragon
     * 8+ Gen 1" hits "snapdragon 8+" and scores 40, not 30; a null or unknown model scores 10.
     */
    public static int cpuScore(String model) {
        String value = String.valueOf(model == null ? "" : model).toLowerCase(Locale.US);
        if (value.contains("snapdragon 8 elite")
                || value.contains("snapdragon 8 gen 3")
                || value.contains("dimensity 9300")
                || value.contains("dimensity 9400")
                || value.contains("a17")
                || value.contains("a18")) {
            return 50;
        }
        if (value.contains("snapdragon 8 gen 2")
                || value.contains("snapdragon 8+")
                || value.contains("dimensity 9200")
                || value.contains("a16")) {
            return 40;
        }
        if (value.contains("snapdragon 8 gen 1")
                || value.contains("snapdragon 7")
                || value.contains("dimensity 8")
                || value.contains("a15")) {
            return 30;
        }
        if (value.contains("snapdragon 6")
                || value.contains("dimensity 7")
                || value.contains("helio g")
                || value.contains("exynos")) {
            return 20;
        }
        return 10;
    }

    public static int ramScore(int ramMb) {
        // Only memory strictly above 8192 MB scores 50; exactly 8192 scores 40 and 6144 scores 30.
        if (ramMb > 8192) return 50;
        if (ramMb >= 8192) return 40;
        if (ramMb >= 6144) return 30;
        if (ramMb >= 4096) return 20;
        return 10;
    }

    public static int romScore(int romMb) {
        // Thresholds are 1024, 512, 256 and 128 GB in MB; for example 200000 MB scores 20.
        if (romMb >= 1048576) return 50;
        if (romMb >= 524288) return 40;
        if (romMb >= 262144) return 30;
        if (romMb >= 131072) return 20;
        return 10;
    }

    /** 标签页用：总分与基础算力按 0.01 比例。 */
    public static double miningTabRateValue(MinerUiState state) {
        // For example, 300 total points and a base of 120 give 420 × 0.01 = 4.2.
        int effectiveTotal = state.totalPoints + state.baseHashrate;
        return effectiveTotal * 0.01d;
    }

    public static int levelBoostPercent(int levelFromZero) {
        // Doubles from level 1: 1→10, 2→20, 3→40; zero or negative levels give 0.
        if (levelFromZero <= 0) return 0;
        return (int) (10 * Math.pow(2d, Math.max(0, levelFromZero - 1)));
    }

    public static MinerUiState fromProfileDto(MinerProfileDto dto, HardwareInfo fallbackHw) {
        MinerUiState model = new MinerUiState();
        // dto and fallbackHw must be non-null; a missing machine section means level 1 over 0–100,
        // and missing points or hashrate sections zero their fields.
        model.level = dto.machine == null ? 1 : dto.machine.level;
        model.levelStart = dto.machine == null ? 0 : dto.machine.start;
        model.levelEnd = dto.machine == null ? 100 : dto.machine.end;
        model.totalPoints = dto.points == null ? 0 : dto.points.total;
        model.signInPoints = dto.points == null ? 0 : dto.points.signIn;
        model.signInTotalDays = dto.points == null ? 0 : dto.points.signInDays;
        model.signInStreak = dto.points == null ? 0 : dto.points.signInStreak;
        model.invitePoints = dto.points == null ? 0 : dto.points.invite;
        model.levelRewardPoints = dto.points == null ? 0 : dto.points.levelReward;
        model.baseHashrate = dto.hashrate == null ? 0 : dto.hashrate.base;
        model.levelBonusHashrate = dto.hashrate == null ? 0 : dto.hashrate.levelBonus;
        model.finalHashrate = dto.hashrate == null ? 0 : dto.hashrate.finalValue;
        HardwareInfo hw = new HardwareInfo();
        // CPU, memory (only when above 0) and network come from the profile's hardware when
        // present; ROM and OS always come from the fallback.
        hw.cpuModel = dto.hashrate != null && dto.hashrate.hardware != null && dto.hashrate.hardware.cpuModel != null ? dto.hashrate.hardware.cpuModel : fallbackHw.cpuModel;
        hw.memoryMb = dto.hashrate != null && dto.hashrate.hardware != null && dto.hashrate.hardware.memoryMb > 0 ? dto.hashrate.hardware.memoryMb : fallbackHw.memoryMb;
        hw.romMb = fallbackHw.romMb;
        hw.osVersion = fallbackHw.osVersion;
        hw.networkQuality = dto.hashrate != null && dto.hashrate.hardware != null && dto.hashrate.hardware.networkQuality != null ? dto.hashrate.hardware.networkQuality : fallbackHw.networkQuality;
        int normalizedBase = cpuScore(hw.cpuModel) + ramScore(hw.memoryMb) + romScore(hw.romMb);
        // Without a machine section, the boost is derived from level − 1, so level 1 gives 0% and
        // level 3 gives 20%.
        int boostPercent = dto.machine == null ? levelBoostPercent(Math.max(0, model.level - 1)) : dto.machine.levelBoostPercent;
        // For example, base 30 + 20 + 20 = 70 with a 20% boost gives round(14.0) = 14, so the
        // final hashrate is 84.
        int normalizedBonus = Math.round(normalizedBase * boostPercent / 100f);
        model.baseHashrate = normalizedBase;
        model.levelBonusHashrate = normalizedBonus;
        model.finalHashrate = normalizedBase + normalizedBonus;
        model.hardwareInfo = hw;
        return model;
    }
}

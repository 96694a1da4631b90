/*
 * Pins the arithmetic of MinerUiCalculator without any Android setup. It covers the tiered 10–50
 * scores for a CPU name, RAM in MB and ROM in MB, the level boost percentage, and the mining-tab
 * rate. It also covers fromProfileDto, which builds a MinerUiState from a server profile plus
 * fallback hardware. The profile test shows that the server's hashrate figures are ignored: the
 * base is recomputed as the sum of the three hardware scores, and the bonus comes from the
 * profile's boost percentage.
 */
package com.example.myapplication;

import com.example.myapplication.data.remote.MinerProfileDto;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MinerUiCalculatorTest {

    @Test
    public void hardwareScoresFollowTheirTiers() {
        // Only the model string counts: an A18 mention reaches 50 despite the Exynos name, while
        // an unrecognised name or null gets the lowest score, 10.
        assertEquals(50, MinerUiCalculator.cpuScore("Qualcomm Snapdragon 8 Gen 3"));
        assertEquals(40, MinerUiCalculator.cpuScore("Dimensity 9200"));
        assertEquals(30, MinerUiCalculator.cpuScore("Snapdragon 778G"));
        assertEquals(20, MinerUiCalculator.cpuScore("MediaTek Helio G99"));
        assertEquals(50, MinerUiCalculator.cpuScore("Exynos with A18 core"));
        assertEquals(10, MinerUiCalculator.cpuScore("robolectric"));
        assertEquals(10, MinerUiCalculator.cpuScore(null));

        // RAM above 8192 MB scores 50, exactly 8192 scores 40, 6144 is the lowest value scoring 30
        // and 6143 drops to 20.
        assertEquals(50, MinerUiCalculator.ramScore(8193));
        assertEquals(40, MinerUiCalculator.ramScore(8192));
        assertEquals(30, MinerUiCalculator.ramScore(6144));
        assertEquals(20, MinerUiCalculator.ramScore(6143));
        assertEquals(10, MinerUiCalculator.ramScore(4095));

        // ROM of 1048576 MB is the lowest value scoring 50, 262144 scores 30, and 131072 is the
        // lowest value scoring 20.
        assertEquals(50, MinerUiCalculator.romScore(1048576));
        assertEquals(40, MinerUiCalculator.romScore(1048575));
        assertEquals(30, MinerUiCalculator.romScore(262144));
        assertEquals(20, MinerUiCalculator.romScore(131072));
        assertEquals(10, MinerUiCalculator.romScore(131071));
    }

    @Test
    public void levelBoostDoublesFromLevelOneAndTabRateIsOneHundredthOfPoints() {
        // Level 0 gets no boost, level 1 gets 10 %, and each further level doubles it.
        assertEquals(0, MinerUiCalculator.levelBoostPercent(0));
        assertEquals(10, MinerUiCalculator.levelBoostPercent(1));
        assertEquals(20, MinerUiCalculator.levelBoostPercent(2));
        assertEquals(40, MinerUiCalculator.levelBoostPercent(3));

        MinerUiCalculator.MinerUiState state = new MinerUiCalculator.MinerUiState();
        state.totalPoints = 500;
        state.baseHashrate = 120;
        // Worked: (500 points + 120 base) / 100 = 6.2.
        assertEquals(6.2d, MinerUiCalculator.miningTabRateValue(state), 1e-9);
    }

    @Test
    public void profileHashrateIsRecomputedFromNormalisedScores() {
        MinerUiCalculator.HardwareInfo fallback = new MinerUiCalculator.HardwareInfo();
        fallback.cpuModel = "Helio G85";
        fallback.memoryMb = 4096;
        fallback.romMb = 262144;
        fallback.networkQuality = "Wi-Fi";

        MinerProfileDto dto = new MinerProfileDto();
        dto.machine = new MinerProfileDto.Machine();
        dto.machine.level = 3;
        dto.machine.start = 300;
        dto.machine.end = 700;
        dto.machine.levelBoostPercent = 20;
        dto.points = new MinerProfileDto.Points();
        dto.points.total = 450;
        dto.points.signIn = 50;
        dto.hashrate = new MinerProfileDto.Hashrate();
        dto.hashrate.base = 999;
        dto.hashrate.levelBonus = 999;
        dto.hashrate.finalValue = 999;
        dto.hashrate.hardware = new MinerProfileDto.Hardware();
        dto.hashrate.hardware.cpuModel = "Snapdragon 8 Gen 3";
        dto.hashrate.hardware.memoryMb = 8192;

        // Worked: Snapdragon 8 Gen 3 scores 50, 8192 MB scores 40 and the fallback ROM of 262144
        // MB scores 30, giving a base of 120 instead of the server's 999. The profile's 20 % boost
        // adds 24, for a final hashrate of 144. Network quality comes from the fallback.
        MinerUiCalculator.MinerUiState model = MinerUiCalculator.fromProfileDto(dto, fallback);
        assertEquals(3, model.level);
        assertEquals(700, model.levelEnd);
        assertEquals(450, model.totalPoints);
        assertEquals(120, model.baseHashrate);
        assertEquals(24, model.levelBonusHashrate);
        assertEquals(144, model.finalHashrate);
        assertEquals("Wi-Fi", model.hardwareInfo.networkQuality);

        // A memory of 0 falls back to 4096 MB, which scores 20, so the base becomes 50 + 20 + 30 =
        // 100.
        dto.hashrate.hardware.memoryMb = 0;
        assertEquals(4096, MinerUiCalculator.fromProfileDto(dto, fallback).hardwareInfo.memoryMb);
        assertEquals(100, MinerUiCalculator.fromProfileDto(dto, fallback).baseHashrate);

        // Without machine or hashrate blocks the level defaults to 1 over the range 0 to 100, with
        // no bonus. All hardware then comes from the fallback: Helio G85 20 + RAM 20 + ROM 30 =
        // 70.
        dto.machine = null;
        dto.hashrate = null;
        model = MinerUiCalculator.fromProfileDto(dto, fallback);
        assertEquals(1, model.level);
        assertEquals(0, model.levelStart);
        assertEquals(100, model.levelEnd);
        assertEquals(70, model.baseHashrate);
        assertEquals(0, model.levelBonusHashrate);
        assertEquals(70, model.finalHashrate);
    }
}

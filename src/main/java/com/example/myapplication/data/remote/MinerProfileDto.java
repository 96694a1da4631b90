package com.example.myapplication.data.remote;

/**
 * Nested objects may be absent; the readers check each one for null.
 */
public class MinerProfileDto {
    public Machine machine;
    public Points points;
    public Hashrate hashrate;

    public static class Machine {
        public int level;
        public int start;
        public int end;
        public int levelBoostPercent;
    }

    public static class Points {
        public int total;
        public int signIn;
        public int signInDays;
        public int signInStreak;
        public int invite;
        public int levelReward;
    }

    public static class Hashrate {
        public int base;
        public int levelBonus;
        public int finalValue;
        public Hardware hardware;
    }

    public static class Hardware {
        public String cpuModel;
        public int memoryMb;
        public String networkQuality;
    }
}

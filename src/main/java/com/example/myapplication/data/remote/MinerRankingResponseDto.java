package com.example.myapplication.data.remote;

import java.util.List;

public class MinerRankingResponseDto {
    public int mineRank;
    public List<MinerRankingItemDto> rankings;

    public static class MinerRankingItemDto {
        public int rank;
        public String address;
        public int hashrate;
        public int machineLevel;
    }
}

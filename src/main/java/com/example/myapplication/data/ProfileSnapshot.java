package com.example.myapplication.data;

public final class ProfileSnapshot {
    public final String userId;
    public final String tier;
    public final double totalAsset;

    public ProfileSnapshot(String userId, String tier, double totalAsset) {
        this.userId = userId;
        this.tier = tier;
        this.totalAsset = totalAsset;
    }
}

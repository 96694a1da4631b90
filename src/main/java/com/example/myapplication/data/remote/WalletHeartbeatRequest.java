package com.example.myapplication.data.remote;

public class WalletHeartbeatRequest {
    public final String address;
    public final String deviceId;
    public final boolean miningIntent;

    public WalletHeartbeatRequest(String address, String deviceId, boolean miningIntent) {
        this.address = address;
        this.deviceId = deviceId;
        this.miningIntent = miningIntent;
    }
}

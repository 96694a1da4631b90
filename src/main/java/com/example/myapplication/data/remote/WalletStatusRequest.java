package com.example.myapplication.data.remote;

public class WalletStatusRequest {
    public final String address;
    public final String deviceId;
    public final boolean mining;

    public WalletStatusRequest(String address, String deviceId, boolean mining) {
        this.address = address;
        this.deviceId = deviceId;
        this.mining = mining;
    }
}

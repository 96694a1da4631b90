package com.example.myapplication.data.remote;

public class WalletCreateRequest {
    public final String mnemonic;
    public final String deviceId;

    public WalletCreateRequest(String mnemonic, String deviceId) {
        this.mnemonic = mnemonic;
        this.deviceId = deviceId;
    }
}

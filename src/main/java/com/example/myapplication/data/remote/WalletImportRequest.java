package com.example.myapplication.data.remote;

public class WalletImportRequest {
    public final String mnemonic;
    public final String deviceId;

    public WalletImportRequest(String mnemonic, String deviceId) {
        this.mnemonic = mnemonic;
        this.deviceId = deviceId;
    }
}

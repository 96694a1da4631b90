package com.example.myapplication.data.remote;

/**
 * Public final fields; a JSON serializer writes them under these field names. A null rate is
 * left out of the JSON.
 */
public class WalletTickRequest {
    public final String address;
    public final String deviceId;
    public final boolean mining;
    public final Double rate;

    public WalletTickRequest(String address, String deviceId, boolean mining, Double rate) {
        this.address = address;
        this.deviceId = deviceId;
        this.mining = mining;
        this.rate = rate;
    }
}

package com.example.myapplication.data.remote;

public class WalletClaimInviteRequest {
    public final String address;
    public final String inviteCode;

    public WalletClaimInviteRequest(String address, String inviteCode) {
        this.address = address;
        this.inviteCode = inviteCode;
    }
}

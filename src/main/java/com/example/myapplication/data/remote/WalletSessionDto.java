package com.example.myapplication.data.remote;

public class WalletSessionDto {
    public String address;
}

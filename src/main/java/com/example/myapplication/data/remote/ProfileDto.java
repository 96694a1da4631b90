package com.example.myapplication.data.remote;

public class ProfileDto {
    public String userId;
    public String tier;
    public double totalAsset;
}

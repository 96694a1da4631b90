package com.example.myapplication.data.remote;

public class MinerSignInResponseDto {
    public MinerProfileDto profile;
}

package com.example.myapplication.data.remote;

/** Named by CtbApi only; no code uses it, so it declares no fields. */
public class WalletPoolCreateRequest {
}

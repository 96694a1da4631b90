/*
 * Holds the balance returned by the balance and mining-tick calls.
 */
package com.example.myapplication.data.remote;

public class WalletBalanceDto {
    public Double balance;
}

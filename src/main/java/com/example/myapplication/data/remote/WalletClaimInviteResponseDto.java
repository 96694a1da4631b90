/*
 * Reply to the claim-invite call, holding two flags and a reason.
 */
package com.example.myapplication.data.remote;

public class WalletClaimInviteResponseDto {
    public boolean ok;
    public boolean already;
    public String reason;
}

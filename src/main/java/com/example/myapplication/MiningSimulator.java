package com.example.myapplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Local stand-ins for wallet values when the server has not given one. */
public final class MiningSimulator {

    private MiningSimulator() {
    }

    /**
     * "0x" followed by the first 20 bytes of the phrase's SHA-256 digest as 40 lowercase hex
     * digits, so the same phrase always gives the same EVM-shaped address.
     */
    public static String shortAddress(String mnemonic) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(mnemonic.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("0x");
            for (int i = 0; i < 20; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }
}

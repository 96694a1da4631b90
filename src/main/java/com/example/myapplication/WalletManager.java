/*
 * Keeps one wallet's state in a private SharedPreferences file: a recovery phrase, an optional
 * stored address, a balance, a mining flag, a mining counter and a hash of a view password.
 * Creating, importing or saving a wallet writes the phrase in the same edit that turns mining off
 * and sets the counter to zero, so a new phrase starts with fresh mining state. Reads fall back to
 * defaults (empty string, zero, false) when a key is absent, and hasWallet, getWalletAddress and
 * hasViewPassword test against those defaults. Every write uses apply(), which queues the change
 * instead of committing it before returning.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Handles local wallet persistence and the simulated CTB mining wallet state.
 */
public class WalletManager {

    private static final String PREFS = "ctb_wallet";
    /**
     * All six keys are removed together by clearWallet, so a new key needs adding there as well
     * for a full reset.
     */
    private static final String KEY_MNEMONIC = "mnemonic";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_MINING = "mining";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_NONCE = "mining_nonce";
    private static final String KEY_VIEW_PASSWORD_HASH = "view_password_hash";

    /**
     * There are 36 words, all lowercase letters only, so every generated phrase passes
     * isValidMnemonic.
     */
    private static final String[] WORD_BANK = {
        "apple", "bridge", "crystal", "dragon", "ember", "forest", "galaxy",
        "harbor", "island", "jungle", "kingdom", "legend", "matrix", "nebula",
        "oasis", "phoenix", "quantum", "river", "shadow", "thunder", "unicorn",
        "voyage", "whisper", "xenon", "yellow", "zephyr", "anchor", "breeze",
        "canyon", "dawn", "echo", "flame", "globe", "horizon", "ivory", "jade"
    };

    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();

    public WalletManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Generates a phrase, stores it through saveMnemonic and returns that same phrase; the address
     * key is not written here.
     */
    public String createWallet() {
        String mnemonic = generateMnemonic();
        saveMnemonic(mnemonic);
        return mnemonic;
    }

    /** Generates a 12-word recovery phrase from the built-in word bank. */
    public String generateMnemonic() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // nextInt gives an index from 0 to 35; picks are independent, so a word can appear
            // more than once in a phrase.
            sb.append(WORD_BANK[random.nextInt(WORD_BANK.length)]);
        }
        return sb.toString();
    }

    /**
     * Normalizes first, so "  Apple\tBRIDGE ..." becomes "apple bridge ...". Only the shape is
     * checked, and the words need not come from WORD_BANK. On rejection nothing is written.
     */
    public boolean importWallet(String rawMnemonic) {
        String mnemonic = normalizeMnemonic(rawMnemonic);
        if (!isValidMnemonic(mnemonic)) {
            return false;
        }
        saveMnemonic(mnemonic);
        return true;
    }

    /**
     * A single edit, so the phrase and the mining reset are stored together.
     */
    private void saveMnemonic(String mnemonic) {
        prefs.edit()
            .putString(KEY_MNEMONIC, mnemonic)
            .putBoolean(KEY_MINING, false)
            .putLong(KEY_NONCE, 0L)
            .apply();
    }

    public boolean hasWallet() {
        return !getMnemonic().isEmpty();
    }

    public String getMnemonic() {
        return prefs.getString(KEY_MNEMONIC, "");
    }

    /** 链上使用的原始地址：须与复制出来的 EVM 地址一致，勿做大小写改变。 */
    public String getWalletAddress() {
        // A stored address takes priority. Without one, the address is derived from the phrase on
        // each call and is not saved.
        String stored = prefs.getString(KEY_ADDRESS, "");
        if (!stored.isEmpty()) {
            return stored;
        }
        String mnemonic = getMnemonic();
        if (mnemonic.isEmpty()) {
            return "";
        }
        return MiningSimulator.shortAddress(mnemonic);
    }

    public void setWalletAddress(String address) {
        prefs.edit().putString(KEY_ADDRESS, EthAddressUtils.trimPreservingEthereumHex(address)).apply();
    }

    public void saveWallet(String mnemonic, String address) {
        // A null address becomes empty. getWalletAddress then treats the stored value as absent
        // and falls back to the address derived from the phrase.
        String normalizedAddress = EthAddressUtils.trimPreservingEthereumHex(address == null ? "" : address);
        prefs
            .edit()
            .putString(KEY_MNEMONIC, mnemonic)
            .putString(KEY_ADDRESS, normalizedAddress)
            .putBoolean(KEY_MINING, false)
            .putLong(KEY_NONCE, 0L)
            .apply();
    }

    /**
     * 供 Retrofit 路径/body 使用的地址；只做修剪，不改变本地存储里的地址。
     */
    public static String addressForApi(String stored) {
        return EthAddressUtils.trimPreservingEthereumHex(stored);
    }

    /** 用于 UI 展示的马赛克地址。 */
    public String getMaskedAddress() {
        String address = getWalletAddress();
        // Example: a 42-character address keeps its first 6 and last 6 characters around six
        // asterisks, giving 18 characters. An address of 12 or fewer characters is returned whole.
        if (address.length() <= 12) {
            return address;
        }
        return address.substring(0, 6) + "******" + address.substring(address.length() - 6);
    }

    public boolean hasViewPassword() {
        return !prefs.getString(KEY_VIEW_PASSWORD_HASH, "").isEmpty();
    }

    public boolean setViewPassword(String rawPassword) {
        // Trimming means "  abc123  " counts as six characters and hashes the same as "abc123".
        // Anything shorter than six after trimming is rejected, and the existing hash is kept.
        String p = normalizePassword(rawPassword);
        if (p.length() < 6) {
            return false;
        }
        prefs.edit().putString(KEY_VIEW_PASSWORD_HASH, sha256(p)).apply();
        return true;
    }

    public boolean verifyViewPassword(String rawPassword) {
        String current = prefs.getString(KEY_VIEW_PASSWORD_HASH, "");
        // With no hash stored, verification fails for every input, including an empty one.
        if (current.isEmpty()) {
            return false;
        }
        String incoming = sha256(normalizePassword(rawPassword));
        // Both sides are lowercase hex SHA-256 of the trimmed text, so surrounding whitespace in
        // the input does not matter.
        return current.equals(incoming);
    }

    public void clearWallet() {
        prefs
            .edit()
            .remove(KEY_MNEMONIC)
            .remove(KEY_ADDRESS)
            .remove(KEY_BALANCE)
            .remove(KEY_MINING)
            .remove(KEY_NONCE)
            .remove(KEY_VIEW_PASSWORD_HASH)
            .apply();
    }

    private static String normalizePassword(String rawPassword) {
        return rawPassword == null ? "" : rawPassword.trim();
    }

    private static String sha256(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte gives two hex digits even for negative values, so the result is
                // 64 characters for the 32-byte digest.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is rethrown unchecked instead of
            // being declared.
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    /** 本地展示用余额，以百万分之一单位的整数存储，读取时除以 1e6。 */
    public double getBalance() {
        long raw = prefs.getLong(KEY_BALANCE, 0L);
        return raw / 1_000_000.0d;
    }

    public void setBalance(double value) {
        // Example: 1.2345678 rounds to 1234568 micro-units and reads back as 1.234568. Negative
        // results are clamped to 0.
        long raw = Math.max(0L, Math.round(value * 1_000_000.0d));
        prefs.edit().putLong(KEY_BALANCE, raw).apply();
    }

    public void addBalance(double delta) {
        // Going through setBalance gives the sum the same rounding and zero floor. A delta that
        // would drive the balance below zero leaves it at 0.
        setBalance(getBalance() + delta);
    }

    public boolean isMining() {
        return prefs.getBoolean(KEY_MINING, false);
    }

    public void setMining(boolean mining) {
        prefs.edit().putBoolean(KEY_MINING, mining).apply();
    }

    public long nextMiningNonce() {
        // Reads, increments and stores. The first call after a wallet is saved returns 1.
        long nonce = prefs.getLong(KEY_NONCE, 0) + 1;
        prefs.edit().putLong(KEY_NONCE, nonce).apply();
        return nonce;
    }

    public static String normalizeMnemonic(String mnemonic) {
        if (mnemonic == null) {
            return "";
        }
        // Example: " Apple\t BRIDGE \n" becomes "apple bridge". Locale.ROOT keeps lowercasing
        // independent of the device language.
        return mnemonic.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /**
     * Expects non-null, already normalized input, because it splits on single spaces. It accepts
     * 12 or 24 words made only of a to z, with no check against any word list.
     */
    public static boolean isValidMnemonic(String mnemonic) {
        if (mnemonic.isEmpty()) {
            return false;
        }
        String[] words = mnemonic.split(" ");
        if (words.length != 12 && words.length != 24) {
            return false;
        }
        for (String word : words) {
            if (!word.matches("^[a-z]+$")) {
                return false;
            }
        }
        return true;
    }
}

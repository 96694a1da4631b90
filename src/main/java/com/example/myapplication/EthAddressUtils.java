package com.example.myapplication;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.bouncycastle.crypto.digests.KeccakDigest;

/**
 * 外观规整工具：
 * <p>
 * 1) {@link #trimPreservingEthereumHex(String)} — 仅首尾空白；
 * 2) {@link #toChecksumIfEthereum(String)} — 若为标准 40 位 0x 地址则返回 <b>EIP-55 混合大小写校验和形式</b>。
 * <p>
 * 请勿对地址做 {@link String#toLowerCase()} / {@link String#toUpperCase()} 整段改写；展示前由本工具统一处理大小写。
 */
public final class EthAddressUtils {

    private EthAddressUtils() {
    }

    // ---------- 展示清洗（不改变位串） ----------

    public static String trimPreservingEthereumHex(String address) {
        if (address == null) {
            return "";
        }
        return address.trim();
    }

    // ---------- EIP-55 校验和展示格式 ----------

    public static String toChecksumIfEthereum(String address) {
        if (address == null || address.isEmpty()) {
            return "";
        }
        String t = address.trim();
        // Only "0x" followed by exactly 40 hex digits is checksummed; anything else, including a
        // "0X" prefix, is returned trimmed but otherwise unchanged.
        if (!t.matches("^0x[a-fA-F0-9]{40}$")) {
            return t;
        }
        // The Keccak-256 hash is taken over the lowercase hex without "0x".
        String hex = t.toLowerCase(Locale.ROOT).substring(2);
        KeccakDigest kd = new KeccakDigest(256);
        byte[] ascii = hex.getBytes(StandardCharsets.US_ASCII);
        kd.update(ascii, 0, ascii.length);
        byte[] hash = new byte[32];
        kd.doFinal(hash, 0);

        StringBuilder sb = new StringBuilder("0x");
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            // Character i uses nibble i of the hash: the high nibble for even i, the low nibble
            // for odd i. A nibble of 8 or more uppercases letters; digits stay unchanged.
            int hashByte = hash[i / 2];
            int nibble = (i % 2 == 0) ? ((hashByte >> 4) & 0xF) : (hashByte & 0xF);
            if (nibble >= 8) {
                sb.append(Character.toUpperCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

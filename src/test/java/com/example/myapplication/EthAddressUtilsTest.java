/*
 * Checks that toChecksumIfEthereum trims a lower-case 0x address and returns it in mixed-case
 * checksum form, that null yields an empty string, and that trimPreservingEthereumHex keeps the
 * case of hex it only trims.
 */
package com.example.myapplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** EIP-55 checksum of an address; other input only trimmed. */
public class EthAddressUtilsTest {

    @Test
    public void checksumsFortyHexAddressesAndTrimsAnythingElse() {
        assertEquals("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed",
                EthAddressUtils.toChecksumIfEthereum(" 0x5aaeb6053f3e94c9b9a09f33669435e7ef1beaed "));

        // The upper-case 0X prefix is not taken as an address, so this lower-case hex comes back
        // unchanged.
        assertEquals("0X5aaeb6053f3e94c9b9a09f33669435e7ef1beaed",
                EthAddressUtils.toChecksumIfEthereum("0X5aaeb6053f3e94c9b9a09f33669435e7ef1beaed"));
        assertEquals("", EthAddressUtils.toChecksumIfEthereum(null));
        assertEquals("", EthAddressUtils.trimPreservingEthereumHex(null));
        assertEquals("0xAbC", EthAddressUtils.trimPreservingEthereumHex(" 0xAbC "));
    }
}

package com.example.myapplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 21: EIP-55 checksum of an address; other input only trimmed. */
public class EthAddressUtilsTest {

    @Test
    public void checksumsFortyHexAddressesAndTrimsAnythingElse() {
        assertEquals("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed",
                EthAddressUtils.toChecksumIfEthereum(" 0x5aaeb6053f3e94c9b9a09f33669435e7ef1beaed "));
        assertEquals("0xfB6916095ca1df60bB79Ce92cE3Ea74c37c5d359",
                EthAddressUtils.toChecksumIfEthereum("0xFB6916095CA1DF60BB79CE92CE3EA74C37C5D359"));
        assertEquals("0xdbF03B407c01E7cD3CBea99509d93f8DDDC8C6FB",
                EthAddressUtils.toChecksumIfEthereum("0xdbf03b407c01e7cd3cbea99509d93f8dddc8c6fb"));

        assertEquals("0x5aaeb6053f3e94c9b9a09f33669435e7ef1bea",
                EthAddressUtils.toChecksumIfEthereum("  0x5aaeb6053f3e94c9b9a09f33669435e7ef1bea\t"));
        assertEquals("0X5aaeb6053f3e94c9b9a09f33669435e7ef1beaed",
                EthAddressUtils.toChecksumIfEthereum("0X5aaeb6053f3e94c9b9a09f33669435e7ef1beaed"));
        assertEquals("0x5aaeb6053f3e94c9b9a09f33669435e7ef1beaeg",
                EthAddressUtils.toChecksumIfEthereum("0x5aaeb6053f3e94c9b9a09f33669435e7ef1beaeg"));
        assertEquals("", EthAddressUtils.toChecksumIfEthereum(null));
        assertEquals("", EthAddressUtils.trimPreservingEthereumHex(null));
        assertEquals("0xAbC", EthAddressUtils.trimPreservingEthereumHex(" 0xAbC "));
    }
}

/*
 * Unit checks on WalletManager's static phrase rules and on its view password and balance, run
 * against Robolectric's application.
 */
package com.example.myapplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Phrase, view password and balance rules behind the wallet entry, mining and profile pages. */
public class WalletManagerTest extends AppTestBase {
    /**
     * Twelve letter-only words; doubled, they make a valid 24-word phrase.
     */
    private static final String TWELVE = "apple bridge crystal dragon ember forest galaxy harbor island jungle kingdom legend";

    @Test
    public void phraseIsNormalisedAndNeedsTwelveOrTwentyFourLetterWords() {
        // Outer whitespace is dropped, runs of spaces, tabs and newlines become one space, and
        // letters are lower-cased.
        assertEquals(TWELVE, WalletManager.normalizeMnemonic(
                "\n Apple  BRIDGE\tcrystal dragon ember forest galaxy harbor island jungle kingdom Legend  "));
        assertEquals("", WalletManager.normalizeMnemonic(null));
        assertTrue(WalletManager.isValidMnemonic(TWELVE));
        assertTrue(WalletManager.isValidMnemonic(TWELVE + " " + TWELVE));
        assertFalse(WalletManager.isValidMnemonic(""));
        // Thirteen words, like a word with a digit on the next line, is refused.
        assertFalse(WalletManager.isValidMnemonic(TWELVE + " oasis"));
        assertFalse(WalletManager.isValidMnemonic(TWELVE.replace("apple", "apple1")));

        WalletManager wallet = new WalletManager(RuntimeEnvironment.getApplication());
        // A refused import saves nothing; the valid, padded, upper-case one below is stored in
        // normalised form.
        assertFalse(wallet.importWallet(TWELVE + " oasis"));
        assertFalse(wallet.hasWallet());
        assertTrue(wallet.importWallet(" " + (TWELVE + " " + TWELVE).toUpperCase() + " "));
        assertEquals(TWELVE + " " + TWELVE, wallet.getMnemonic());
    }

    @Test
    public void viewPasswordIsTrimmedAtLeastSixAndChecked() {
        WalletManager wallet = new WalletManager(RuntimeEnvironment.getApplication());
        assertFalse(wallet.verifyViewPassword(""));
        // Trimmed to five characters, one short of the six-character minimum.
        assertFalse(wallet.setViewPassword("  abc12  "));
        assertFalse(wallet.hasViewPassword());
        assertFalse(wallet.verifyViewPassword("abc12"));

        assertTrue(wallet.setViewPassword(" secret "));
        assertTrue(wallet.hasViewPassword());
        assertTrue(wallet.verifyViewPassword("secret"));
        // Input is trimmed before checking, but case still matters.
        assertTrue(wallet.verifyViewPassword("\tsecret  "));
        assertFalse(wallet.verifyViewPassword("Secret"));
        assertFalse(wallet.verifyViewPassword(null));
    }

    @Test
    public void balanceRoundsToMillionthsAndClampsNegatives() {
        WalletManager wallet = new WalletManager(RuntimeEnvironment.getApplication());
        wallet.setBalance(1.2345678);
        // 1.2345678 rounds to six decimals, giving 1.234568.
        assertEquals(1.234568, wallet.getBalance(), 0d);
        wallet.addBalance(0.0000004);
        // The stored value is already rounded, so 1.234568 + 0.0000004 = 1.2345684 rounds back
        // down and the addition is lost. Adding 0.0000006 gives 1.2345686, which rounds up to
        // 1.234569.
        assertEquals(1.234568, wallet.getBalance(), 0d);
        wallet.addBalance(0.0000006);
        assertEquals(1.234569, wallet.getBalance(), 0d);
        wallet.setBalance(-0.1);
        assertEquals(0d, wallet.getBalance(), 0d);
    }
}

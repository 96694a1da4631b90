/*
 * Runs MainActivity with no saved wallet, so the entry fragment is shown, and drives its create
 * and import dialogs through Robolectric against the backend. Creating shows the generated
 * twelve-word phrase and the checksummed address before the user confirms. Importing refuses a bad
 * phrase with a toast, normalises a good one and stores the address the server returns. An invite
 * link in the launch intent is held in PendingInviteStore until a wallet is created, then claimed
 * for the inviter and cleared.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.MinerInviteDto;
import com.example.myapplication.data.remote.RetrofitClient;
import com.example.myapplication.data.remote.WalletCreateRequest;
import com.example.myapplication.data.remote.WalletImportRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating and importing a wallet on the entry page, and claiming an invite link. */
public class WalletEntryTest extends AppTestBase {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity launchMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Every test starts without a wallet, so the entry page must be the first fragment.
        assertTrue(shown(main) instanceof WalletEntryFragment);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Waits for a showing dialog newer than previous, so a second import dialog is not mistaken
     * for the dismissed first one; pass null for the first dialog.
     */
    private static AlertDialog awaitDialog(AlertDialog previous) {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void awaitMiningTab(MainActivity main) {
        await(() -> shown(main) instanceof MiningFragment);
        // The bottom navigation is hidden on the entry page and must reappear with the mining tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomNav).getVisibility());
    }

    @Test
    public void createShowsSavedPhraseAndAddressThenMiningTab() {
        MainActivity main = launchMain(new Intent(app, MainActivity.class));
        main.findViewById(R.id.createWalletButton).performClick();
        AlertDialog dialog = awaitDialog(null);

        WalletManager wallet = new WalletManager(app);
        // The wallet is already saved while the dialog is showing, before the user confirms.
        String[] words = wallet.getMnemonic().split(" ");
        assertEquals(12, words.length);
        assertTrue(wallet.getWalletAddress().matches("0x[0-9a-f]{40}"));
        View content = shadowOf(dialog).getView();
        // The dialog shows the checksummed form of the lowercase stored address.
        assertEquals("Address: " + EthAddressUtils.toChecksumIfEthereum(wallet.getWalletAddress()),
                ((TextView) content.findViewById(R.id.generatedWalletAddressText)).getText().toString());
        GridLayout grid = content.findViewById(R.id.mnemonicGrid);
        assertEquals(12, grid.getChildCount());
        // Grid cells are numbered from 1, so cell 0 reads "1. " plus the first word and cell 11
        // reads "12. " plus the last.
        assertEquals("1. " + words[0], ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("12. " + words[11], ((TextView) grid.getChildAt(11)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.bottomNav).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMiningTab(main);
    }

    @Test
    public void importRefusesInvalidPhraseThenSavesNormalisedPhraseWithServerAddress() throws Exception {
        MainActivity main = launchMain(new Intent(app, MainActivity.class));
        WalletManager wallet = new WalletManager(app);

        main.findViewById(R.id.importWalletButton).performClick();
        AlertDialog dialog = awaitDialog(null);
        ((EditText) shadowOf(dialog).getView()).setText("apple bridge crystal dragon ember forest galaxy harbor island jungle kingdom");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled until the refusal toast appears; nothing is saved and the entry page stays.
        await(() -> "Invalid recovery phrase".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wallet.hasWallet());
        assertTrue(shown(main) instanceof WalletEntryFragment);

        main.findViewById(R.id.importWalletButton).performClick();
        // Passing the old dialog makes the wait skip it and return the newly shown one.
        dialog = awaitDialog(dialog);
        ((EditText) shadowOf(dialog).getView()).setText(
                "  Apple\tBRIDGE crystal  dragon\nember forest galaxy harbor island jungle kingdom Legend ");
        // Tabs, newlines, double spaces and mixed case are expected to be normalised to the
        // single-space lowercase phrase below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMiningTab(main);

        String phrase = "apple bridge crystal dragon ember forest galaxy harbor island jungle kingdom legend";
        assertEquals(phrase, wallet.getMnemonic());
        // Importing the same phrase again from the test returns the server's address for it, which
        // must match the saved one.
        String serverAddress = RetrofitClient.api().importWallet(new WalletImportRequest(phrase, "other"))
                .execute().body().address;
        assertEquals(serverAddress, wallet.getWalletAddress());
        // Shows that the saved address came from the server, not from the local short address of
        // the phrase.
        assertNotEquals(MiningSimulator.shortAddress(phrase), serverAddress);
    }

    @Test
    public void inviteLinkIsKeptThenClaimedAfterCreateAndCleared() throws Exception {
        CtbApi api = RetrofitClient.api();
        String inviter = api.createWallet(new WalletCreateRequest(new WalletManager(app).generateMnemonic(), "inviter"))
                .execute().body().address;
        // The inviter's invite gives both the share link and the code expected after
        // normalisation.
        MinerInviteDto invite = api.getMinerInvite(inviter).execute().body();

        MainActivity main = launchMain(new Intent(Intent.ACTION_VIEW, Uri.parse(invite.shareLink)));
        // Launching with the link stores its code before any wallet exists.
        assertEquals(invite.inviteCode, PendingInviteStore.peek(app));

        main.findViewById(R.id.createWalletButton).performClick();
        awaitDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMiningTab(main);
        // Once the wallet is created, the pending code is claimed and emptied.
        assertEquals("", PendingInviteStore.peek(app));

        List<String> invited = new ArrayList<>();
        for (MinerInviteDto.InvitedUserDto user : api.getMinerInvite(inviter).execute().body().invitedUsers) {
            invited.add(user.address);
        }
        // The inviter's list must hold exactly the new wallet's address.
        assertEquals(List.of(new WalletManager(app).getWalletAddress()), invited);
    }
}

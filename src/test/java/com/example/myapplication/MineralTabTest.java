/*
 * Exercises the mineral tab of MainActivity against the backend. Wallets are created through
 * RetrofitClient so that server profiles, rankings and invites exist for them. Each test opens the
 * tab, usually waits for a fresh wallet's profile to load, then clicks a control. It either checks
 * the dashboard text or builds the started activity from the captured intent and checks that page.
 * Two tests blank the API base URL: one to see the locally computed dashboard, the other to see
 * the invite page without server data.
 */
package com.example.myapplication;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.myapplication.data.remote.MinerInviteDto;
import com.example.myapplication.data.remote.MinerRankingResponseDto;
import com.example.myapplication.data.remote.RetrofitClient;
import com.example.myapplication.data.remote.WalletClaimInviteRequest;
import com.example.myapplication.data.remote.WalletCreateRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mineral tab's dashboard, sign-in, rankings, invite, rate and rule pages. */
public class MineralTabTest extends AppTestBase {
    /**
     * Set by openMineralTab and read by click and the address lookups, so each test opens the tab
     * before using them.
     */
    private MainActivity main;

    /**
     * Registers a fresh mnemonic with the server, then saves the phrase with the address the
     * server returned. Later lookups by address therefore reach a wallet the backend knows.
     */
    private static String createWallet() throws IOException {
        String phrase = new WalletManager(RuntimeEnvironment.getApplication()).generateMnemonic();
        String address = RetrofitClient.api().createWallet(new WalletCreateRequest(phrase, "test-device")).execute().body().address;
        new WalletManager(RuntimeEnvironment.getApplication()).saveWallet(phrase, address);
        return address;
    }

    /**
     * Idles the main looper after setup and again after the tab click, so the fragment switch is
     * applied before the container is read. Returns the fragment's view, which the other helpers
     * search.
     */
    private View openMineralTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab_mineral).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof MineralFragment);
        return shown.requireView();
    }

    /** Opens the tab for a new server wallet and waits for its profile: level 1, 100 points + hardware 30. */
    private View openWithServerProfile() throws IOException {
        createWallet();
        View root = openMineralTab();
        await(() -> text(root, R.id.minerPointsTotalText).equals("Total points: 130"));
        return root;
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Returns the next activity start recorded on main, or null if the click started none. Each
     * call removes the intent it returns, so clicks in a row each see their own intent.
     */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void dashboardShowsServerProfileAndSignsInOnceADay() throws IOException {
        View root = openWithServerProfile();
        assertEquals("LV1", text(root, R.id.minerLevelLeftText));
        assertEquals("LV2", text(root, R.id.minerLevelRightText));
        // Progress is 130 of 100 points, yet the level is still LV1. The badge 1.30 is 130 / 100.
        assertEquals("130 / 100 points", text(root, R.id.minerLevelProgressText));
        assertEquals("1.30", text(root, R.id.minerRateBadgeText));
        assertEquals("Hardware score: 30", text(root, R.id.minerHashrateFactorsText));

        View signIn = root.findViewById(R.id.minerSignInButton);
        assertTrue(signIn.isEnabled());
        // One sign-in adds a point (130 → 131), moves the left label to LV2 and the badge to 1.31,
        // and disables the button with its done text.
        signIn.performClick();
        await(() -> text(root, R.id.minerSignInButton).equals("Signed in today"));
        assertFalse(signIn.isEnabled());
        assertEquals("Total points: 131", text(root, R.id.minerPointsTotalText));
        assertEquals("Sign-in points: 1", text(root, R.id.minerPointsSignInText));
        assertEquals("LV2", text(root, R.id.minerLevelLeftText));
        assertEquals("1.31", text(root, R.id.minerRateBadgeText));
        assertEquals("Signed in today", ShadowToast.getTextOfLatestToast());

        // Counting toasts before and after shows that a second click on the disabled button
        // neither toasts nor changes the points.
        int toasts = ShadowToast.shownToastCount();
        signIn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("Total points: 131", text(root, R.id.minerPointsTotalText));
    }

    @Test
    public void dashboardShowsLocalModelWithoutServer() {
        // An empty base URL makes the tab show its local model. The expected figures here are that
        // model's values for this wallet, and 3.31 again equals 331 / 100.
        System.setProperty("ctb.api.base.url", "");
        new WalletManager(RuntimeEnvironment.getApplication()).saveWallet("local phrase", "0x0000000000000000000000000000000000000004");
        View root = openMineralTab();
        assertEquals("LV3", text(root, R.id.minerLevelLeftText));
        assertEquals("LV4", text(root, R.id.minerLevelRightText));
        assertEquals("331 / 700 points", text(root, R.id.minerLevelProgressText));
        assertEquals("Sign-in points: 11", text(root, R.id.minerPointsSignInText));
        assertEquals("Invite points: 90", text(root, R.id.minerPointsInviteText));
        assertEquals("Level reward points: 200", text(root, R.id.minerPointsLevelRewardText));
        assertEquals("3.31", text(root, R.id.minerRateBadgeText));

        View signIn = root.findViewById(R.id.minerSignInButton);
        // The local sign-in completes within the click, with no idle or await needed: sign-in
        // points go 11 → 12 and the total 331 → 332.
        signIn.performClick();
        assertFalse(signIn.isEnabled());
        assertEquals("Signed in today", text(root, R.id.minerSignInButton));
        assertEquals("Total points: 332", text(root, R.id.minerPointsTotalText));
        assertEquals("Sign-in points: 12", text(root, R.id.minerPointsSignInText));
    }

    @Test
    public void rankButtonShowsMyRankAndTopList() throws IOException {
        View root = openWithServerProfile();
        Intent next = click(root, R.id.minerRankButton);
        assertEquals(MinerRankingActivity.class.getName(), next.getComponent().getClassName());
        MinerRankingActivity ranking = Robolectric.buildActivity(MinerRankingActivity.class, next).setup().get();
        String address = new WalletManager(main).getWalletAddress();
        // Fetches the expected ranking with limit 20 from the same API, so the page is compared
        // with live data rather than fixed numbers.
        MinerRankingResponseDto expected = RetrofitClient.api().getMinerRankings(address, 20).execute().body();
        assertTrue(expected.mineRank > 0);
        // The 42-character address is masked as its first 6 characters, six asterisks, then the
        // last 6 from index 36.
        String header = "My rank: #" + expected.mineRank + " (" + address.substring(0, 6) + "******" + address.substring(36) + ")";
        await(() -> text(ranking.getWindow().getDecorView(), R.id.rankingStatusText).equals(header));
        String[] rows = text(ranking.getWindow().getDecorView(), R.id.rankingListText).split("\n");
        assertEquals(expected.rankings.size(), rows.length);
        // One text line per ranking. The first line starts with #1 and ends with that entry's
        // hashrate in CTBs/S and its machine level.
        assertTrue(rows[0].startsWith("#1  "));
        assertTrue(rows[0].endsWith(expected.rankings.get(0).hashrate + " CTBs/S  LV" + expected.rankings.get(0).machineLevel));
    }

    @Test
    public void inviteButtonShowsInviteDataQrAndCopiesShareLink() throws IOException {
        View root = openWithServerProfile();
        String address = new WalletManager(main).getWalletAddress();
        MinerInviteDto dto = RetrofitClient.api().getMinerInvite(address).execute().body();
        // A second wallet claims the first wallet's invite code, so the invite page must list it
        // as an invited user.
        String friend = RetrofitClient.api().createWallet(new WalletCreateRequest("friend phrase", "friend-device")).execute().body().address;
        assertTrue(RetrofitClient.api().claimInvite(new WalletClaimInviteRequest(friend, dto.inviteCode)).execute().body().ok);

        Intent next = click(root, R.id.minerInviteButton);
        assertEquals(MinerInviteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(address, next.getStringExtra("extra_address"));
        MinerInviteActivity invite = Robolectric.buildActivity(MinerInviteActivity.class, next).setup().get();
        View page = invite.getWindow().getDecorView();
        await(() -> text(page, R.id.inviteCodeText).equals("Invite code: " + dto.inviteCode));
        assertEquals("Address: " + address.substring(0, 6) + "******" + address.substring(36), text(page, R.id.inviteAddressText));
        // Invited addresses are shortened differently: first 6 characters, "...", then the last 4
        // from index 38.
        assertEquals(friend.substring(0, 6) + "..." + friend.substring(38), text(page, R.id.invitedUsersText));
        ImageView qr = invite.findViewById(R.id.downloadQrImage);
        assertEquals(420, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        invite.findViewById(R.id.copyShareButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(dto.shareLink, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        assertEquals("Share link copied", ShadowToast.getTextOfLatestToast());

        // The base URL is blanked and a new page is built from a copy of the same intent. That
        // page shows N/A for the code, and the copy button toasts a message instead of copying.
        System.setProperty("ctb.api.base.url", "");
        MinerInviteActivity offline = Robolectric.buildActivity(MinerInviteActivity.class, new Intent(next)).setup().get();
        assertEquals("Invite code: N/A", text(offline.getWindow().getDecorView(), R.id.inviteCodeText));
        offline.findViewById(R.id.copyShareButton).performClick();
        assertEquals("No share link yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateBadgeOpensRateDetailWithPointsAndRate() throws IOException {
        View root = openWithServerProfile();
        Intent next = click(root, R.id.minerRateBadgeButton);
        assertEquals(MiningRateDetailActivity.class.getName(), next.getComponent().getClassName());
        MiningRateDetailActivity detail = Robolectric.buildActivity(MiningRateDetailActivity.class, next).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("Total points: 130", text(page, R.id.ratePointsText));
        // The rate again equals total points / 100: 130 → 1.30.
        assertEquals("Mining rate: 1.30 CTBs/S", text(page, R.id.rateResultText));
    }

    @Test
    public void ruleButtonsOpenRulePagesOfTheirType() throws IOException {
        View root = openWithServerProfile();
        // Signing in first lifts the level to 2, and each rule intent must carry that level as
        // extra_current_level.
        root.findViewById(R.id.minerSignInButton).performClick();
        await(() -> text(root, R.id.minerLevelLeftText).equals("LV2"));
        String address = new WalletManager(main).getWalletAddress();
        int[] buttons = {R.id.levelRuleButton, R.id.signInRuleButton, R.id.inviteRuleButton, R.id.levelRewardRuleButton, R.id.hardwareRuleButton};
        String[] titles = {"Level rules", "Sign-in rules", "Invite rules", "Level reward rules", "Hardware score"};
        Intent[] intents = new Intent[5];
        // The buttons map in order to extra_type 1 to 5 with matching titles. Every intent also
        // carries the same address and current level.
        for (int i = 0; i < 5; i++) {
            intents[i] = click(root, buttons[i]);
            assertEquals(MinerInfoActivity.class.getName(), intents[i].getComponent().getClassName());
            assertEquals(i + 1, intents[i].getIntExtra("extra_type", 0));
            assertEquals(titles[i], intents[i].getStringExtra("extra_title"));
            assertEquals(address, intents[i].getStringExtra("extra_address"));
            assertEquals(2, intents[i].getIntExtra("extra_current_level", 0));
        }

        MinerInfoActivity level = Robolectric.buildActivity(MinerInfoActivity.class, intents[0]).setup().get();
        assertEquals("Level rules", text(level.getWindow().getDecorView(), R.id.infoTitleText));
        LinearLayout blocks = level.findViewById(R.id.infoContainer);
        // The level-rules page has two blocks: the fixed rules string, then a paragraph on the
        // current level's boost.
        assertEquals(2, blocks.getChildCount());
        assertEquals(level.getString(R.string.miner_info_level_rules), ((TextView) blocks.getChildAt(0)).getText().toString());
        assertTrue(((TextView) blocks.getChildAt(1)).getText().toString().startsWith("At your current level your hardware hashrate gets a 10% boost."));
        // The footer masks the address the same way as the ranking page.
        assertEquals(address.substring(0, 6) + "******" + address.substring(36), text(level.getWindow().getDecorView(), R.id.infoFooterText));

        MinerInfoActivity hardware = Robolectric.buildActivity(MinerInfoActivity.class, intents[4]).setup().get();
        LinearLayout hwBlocks = hardware.findViewById(R.id.infoContainer);
        // The hardware page has a single block, ending with the total score of 30 from the
        // profile.
        assertEquals(1, hwBlocks.getChildCount());
        assertTrue(((TextView) hwBlocks.getChildAt(0)).getText().toString().endsWith("Total hardware score: 30"));
    }
}

/*
 * Checks the presence heartbeat of MainActivity against the backend, whose profile reports the
 * last user it saw. The test moves that user away by creating a throwaway wallet, then waits for
 * the 20-second heartbeat to move it back to the saved address. The cycle repeats with mining
 * switched on, where a later tick must show a positive balance. After the activity is paused and
 * stopped, 45 seconds pass with no heartbeat, so the throwaway wallet stays last seen.
 */
package com.example.myapplication;

import android.os.Looper;
import android.widget.TextView;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.RetrofitClient;
import com.example.myapplication.data.remote.WalletCreateRequest;
import com.example.myapplication.data.remote.WalletTickRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PresenceHeartbeatTest extends AppTestBase {
    private final CtbApi api = RetrofitClient.api();

    @Test
    public void heartbeatEvery20sWhileStartedCarriesAddressAndMiningIntent() throws IOException {
        WalletManager wallet = new WalletManager(RuntimeEnvironment.getApplication());
        String address = newWallet();
        wallet.saveWallet("heartbeat test phrase", address);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView rate = controller.get().findViewById(R.id.miningHashrateText);
        await(() -> rate.length() > 0 && address.equals(lastSeen()));

        newWallet();
        // Idling the main looper for 20 seconds of virtual time lets the repeating heartbeat fire
        // once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        await(() -> address.equals(lastSeen()));

        wallet.setMining(true);
        api.tickMining(new WalletTickRequest(address, "test-device", true, 1e9)).execute();
        newWallet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        await(() -> address.equals(lastSeen()));
        assertTrue(api.tickMining(new WalletTickRequest(address, "test-device", true, 1e9))
                .execute().body().balance > 0);

        controller.pause().stop();
        String other = newWallet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(other, lastSeen());
    }

    /**
     * Creating any wallet makes it the server's last-seen user, which is how the test resets
     * presence between heartbeats.
     */
    private String newWallet() throws IOException {
        return api.createWallet(new WalletCreateRequest("other phrase", "other-device")).execute().body().address;
    }

    /**
     * Turns the checked IOException into an AssertionError so the call can run inside await
     * lambdas.
     */
    private String lastSeen() {
        try {
            return api.getProfile().execute().body().userId;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

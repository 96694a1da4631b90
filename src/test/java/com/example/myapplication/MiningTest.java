/*
 * Creates a server wallet, opens MainActivity and starts mining with the mining button. The
 * bootstrap panel must show and the wallet's mining flag must be set. The test waits until the
 * panel hides and the balance text matches the server's balance. It then pushes a large tick to
 * the server directly and stops mining. The shown balance must catch up with the server again
 * after the stop.
 */
package com.example.myapplication;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.myapplication.data.remote.RetrofitClient;
import com.example.myapplication.data.remote.WalletCreateRequest;
import com.example.myapplication.data.remote.WalletTickRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiningTest extends AppTestBase {

    @Test
    public void miningStartsTicksAndStopSyncsServerBalance() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        WalletManager wallet = new WalletManager(context);
        String phrase = wallet.generateMnemonic();
        String address = RetrofitClient.api().createWallet(new WalletCreateRequest(phrase, "test-device"))
                .execute().body().address;
        wallet.saveWallet(phrase, address);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = main.findViewById(R.id.miningBootstrapPanel);
        View button = main.findViewById(R.id.miningButton);
        TextView status = main.findViewById(R.id.miningStatusText);
        TextView balance = main.findViewById(R.id.balanceText);
        assertEquals(main.getString(R.string.mining_not_running), status.getText().toString());

        button.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(wallet.isMining());
        // Each poll advances the looper 200 ms so the app's timers run, then reads the server
        // balance afresh. Requiring a server balance above 0 means at least one tick has been
        // credited, and the 1e-6 tolerance absorbs rounding in the text.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            double server = serverBalance(address);
            return panel.getVisibility() == View.GONE && server > 0 && Math.abs(shown(balance) - server) < 1e-6;
        });
        assertEquals(main.getString(R.string.mining_running), status.getText().toString());
        // This tick is sent outside the app, so the server balance now differs from what is
        // displayed. The final wait therefore needs the screen to reload the balance from the
        // server after the stop.
        RetrofitClient.api().tickMining(new WalletTickRequest(address, "test-device", true, 1e9)).execute();

        button.performClick();
        assertEquals(main.getString(R.string.mining_not_running), status.getText().toString());
        assertFalse(wallet.isMining());
        await(() -> Math.abs(shown(balance) - serverBalance(address)) < 1e-6);
    }

    /**
     * The balance text begins with the number, followed by a space and more text; only that first
     * token is parsed.
     */
    private static double shown(TextView balance) {
        return Double.parseDouble(balance.getText().toString().split(" ")[0]);
    }

    /**
     * Turns a network failure into an AssertionError without a checked exception, so the call can
     * sit inside the await conditions and still fail the test.
     */
    private static double serverBalance(String address) {
        try {
            return RetrofitClient.api().getWalletBalance(address).execute().body().balance;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Drives the launcher SplashActivity under Robolectric and advances the main looper's clock past
 * its delay to see which activity it starts next. It then builds MainActivity from the captured
 * intent. A wallet saved beforehand decides the screen: without one, the wallet-entry fragment
 * shows with the bottom navigation hidden; with one, the mining fragment shows with it visible.
 * The last test destroys the splash before the delay ends and expects no activity to be started.
 */
package com.example.myapplication;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashLeadsToWalletEntryWithoutWallet() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Two seconds of simulated time lets the splash's delayed navigation fire, so that delay
        // must fit within this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof WalletEntryFragment);
        assertEquals(View.GONE, main.findViewById(R.id.bottomNav).getVisibility());
    }

    @Test
    public void splashLeadsToMiningTabWithWallet() {
        // The wallet is saved before the splash is built, which is what sends launch to the mining
        // tab instead of wallet entry.
        new WalletManager(RuntimeEnvironment.getApplication()).saveWallet(
                "apple bridge crystal dragon ember forest galaxy harbor island jungle kingdom legend",
                "0x5aaeb6053f3e94c9b9a09f33669435e7ef1beaed");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the tasks still queued on the main looper so that the shown fragment is committed
        // before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof MiningFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomNav).getVisibility());
    }

    @Test
    public void leavingTheSplashEarlyOpensNoMainScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // 500 ms is well short of the 2 s the other tests wait, so the destroy comes before
        // navigation. Idling a further 2 s afterwards shows that no start happens later either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}

package com.example.myapplication;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.example.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once for the test JVM, points the app's settings at it, and lets
 * the app's background calls and main-thread posts run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (server == null) {
            server = new BackendServer();
            server.start();
            System.setProperty("ctb.api.base.url", server.baseUrl());
            System.setProperty("ctb.ws.base.url", server.baseUrl());
            System.setProperty("ctb.binance.base.url", server.baseUrl());
        }
    }

    /** A test may point a setting elsewhere: each test starts with all three at the backend. */
    @After
    public void restoreSettings() {
        System.setProperty("ctb.api.base.url", server.baseUrl());
        System.setProperty("ctb.ws.base.url", server.baseUrl());
        System.setProperty("ctb.binance.base.url", server.baseUrl());
    }

    /**
     * Process-wide state starts anew with each test's app, as in a new process: the presence
     * scheduler, and AppCompat's list of live activities (earlier tests' activities are never
     * destroyed, and a night mode change would recreate them).
     */
    @Before
    public void resetProcessState() throws ReflectiveOperationException {
        Field instance = WalletPresenceScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, while the app's threads finish their calls. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Sends a periodic heartbeat for the saved wallet while at least one caller has called onStarted
 * without a matching onStopped. A reference count decides when a main-thread Handler loop starts
 * and stops. The Runnable re-posts itself every 20 seconds only while scheduled is true, so stop()
 * clears the flag and also removes any pending post. Each tick reads the wallet, device id and
 * mining flag afresh and sends an asynchronous request whose result is discarded.
 */
package com.example.myapplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.RetrofitClient;
import com.example.myapplication.data.remote.WalletHeartbeatDto;
import com.example.myapplication.data.remote.WalletHeartbeatRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 已保存钱包时，在启动期间每 20 秒发送一次保活 Heartbeat。
 */
public final class WalletPresenceScheduler {
    private static final long HEARTBEAT_MS = 20_000L;

    private static WalletPresenceScheduler instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable heartbeatRunnable =
        new Runnable() {
            @Override
            public void run() {
                sendHeartbeatOnce();
                // The check runs after sending, so the tick that is already running when stop() is
                // called does not queue another one.
                if (scheduled) {
                    handler.postDelayed(this, HEARTBEAT_MS);
                }
            }
        };
    private boolean scheduled;
    private int startedCount;

    private WalletPresenceScheduler(Context context) {
        // The application context lets the long-lived singleton avoid holding on to the Activity
        // that first called get().
        appContext = context.getApplicationContext();
    }

    public static WalletPresenceScheduler get(Context context) {
        if (instance == null) {
            instance = new WalletPresenceScheduler(context);
        }
        return instance;
    }

    public synchronized void onStarted() {
        // Only the first start begins the loop; nested starts only raise the count.
        startedCount++;
        if (startedCount == 1) {
            start();
        }
    }

    public synchronized void onStopped() {
        // The floor at zero keeps an extra onStopped from driving the count negative, which would
        // stop a later onStarted from reaching 1.
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0) {
            stop();
        }
    }

    private void start() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        // Removing before posting keeps at most one heartbeat chain queued. The first heartbeat
        // runs right away instead of after 20 seconds.
        handler.removeCallbacks(heartbeatRunnable);
        handler.post(heartbeatRunnable);
    }

    private void stop() {
        scheduled = false;
        handler.removeCallbacks(heartbeatRunnable);
    }

    private void sendHeartbeatOnce() {
        WalletManager wm = new WalletManager(appContext);
        // With no wallet or no API, the tick sends nothing, but the loop keeps running and tries
        // again on the next tick.
        if (!wm.hasWallet()) {
            return;
        }
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            return;
        }
        String address = WalletManager.addressForApi(wm.getWalletAddress());
        String deviceId = new DeviceIdentityManager(appContext).getDeviceId();
        boolean miningIntent = wm.isMining();
        api.sendHeartbeat(new WalletHeartbeatRequest(address, deviceId, miningIntent)).enqueue(
            new Callback<WalletHeartbeatDto>() {
                @Override
                public void onResponse(
                    Call<WalletHeartbeatDto> call, Response<WalletHeartbeatDto> response) {
                    // ignore
                }

                @Override
                public void onFailure(Call<WalletHeartbeatDto> call, Throwable t) {
                    // transient network failures should not crash app
                }
            });
    }
}

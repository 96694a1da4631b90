/*
 * Shows a splash screen after applying saved settings and storing any invite data from the launch
 * intent. After 1100 ms it fades the root view out over 450 ms, then starts MainActivity and
 * finishes itself. A main-looper handler runs the delay, and onDestroy clears it.
 */
package com.example.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

public class SplashActivity extends AppCompatActivity {
    private static final long SPLASH_DELAY_MS = 1100L;
    private static final long FADE_MS = 450L;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the saved settings are already in force when the activity
        // builds its views.
        new AppSettingsManager(this).applySavedSettings();
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_splash);

        View root = findViewById(R.id.splashRoot);
        // Stored before the delay because the Intent built for MainActivity carries none of this
        // intent's extras.
        PendingInviteStore.mergeFromIntent(this, getIntent());
        // MainActivity starts about 1550 ms after launch: a 1100 ms wait, then the 450 ms fade.
        handler.postDelayed(() ->
                root.animate()
                        .alpha(0f)
                        .setDuration(FADE_MS)
                        .withEndAction(() -> {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            // Called after finish so these fade animations replace the default
                            // transition.
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        })
                        .start(), SPLASH_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Leaving or rotating drops the pending delay and fade, so MainActivity opens only once,
        // and only from a splash still on screen.
        handler.removeCallbacksAndMessages(null);
        findViewById(R.id.splashRoot).animate().cancel();
        super.onDestroy();
    }
}

package com.example.myapplication;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity implements WalletEntryFragment.Host {

    private BottomNavigationView bottomNav;

    @Override
    protected void onStart() {
        super.onStart();
        // The presence scheduler runs only between onStart and onStop, and onStopped is called
        // before super.onStop.
        WalletPresenceScheduler.get(this).onStarted();
    }

    @Override
    protected void onStop() {
        WalletPresenceScheduler.get(this).onStopped();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and night mode are applied before super.onCreate, so the first layout is created
        // with them.
        new AppSettingsManager(this).applySavedSettings();
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_main);
        PendingInviteStore.mergeFromIntent(this, getIntent());
        bindViews();
        syncBottomNavVisibility();
        bindActions();
        // On a fresh launch the first screen is chosen here. On restore, the FragmentManager
        // brings back the previous fragment, so only the nav visibility is resynced.
        if (savedInstanceState == null) {
            showInitialScreen();
        } else {
            syncBottomNavVisibility();
        }
    }

    private void bindViews() {
        bottomNav = findViewById(R.id.bottomNav);
    }

    private void bindActions() {
        bottomNav.setOnItemSelectedListener(item -> {
            // tab_miming is the mining tab, used under that id everywhere in this class.
            if (item.getItemId() == R.id.tab_miming) {
                switchTab(new MiningFragment());
                return true;
            }
            if (item.getItemId() == R.id.tab_market) {
                switchTab(new MarketFragment());
                return true;
            }
            if (item.getItemId() == R.id.tab_mineral) {
                switchTab(new MineralFragment());
                return true;
            }
            if (item.getItemId() == R.id.tab_profile) {
                switchTab(new ProfileFragment());
                return true;
            }
            return false;
        });
    }

    /**
     * 无钱包：隐藏底部导航，进入钱包入口页。
     * 已有钱包：显示底部导航，并在下一帧选中「挖矿」 Tab；若容器仍为空则加载挖矿页。
     */
    private void showInitialScreen() {
        WalletManager walletManager = new WalletManager(this);
        if (walletManager.hasWallet()) {
            bottomNav.setVisibility(View.VISIBLE);
            // The tab is selected on the next frame. If the container is still empty after
            // selecting it, the mining page is loaded directly.
            bottomNav.post(() -> {
                if (isFinishing()) {
                    return;
                }
                bottomNav.setSelectedItemId(R.id.tab_miming);
                FragmentManager fm = getSupportFragmentManager();
                Fragment f = fm.findFragmentById(R.id.fragmentContainer);
                if (f == null) {
                    switchTab(new MiningFragment());
                }
            });
        } else {
            bottomNav.setVisibility(View.GONE);
            switchTab(new WalletEntryFragment());
        }
    }

    private void syncBottomNavVisibility() {
        WalletManager walletManager = new WalletManager(this);
        bottomNav.setVisibility(walletManager.hasWallet() ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing once the activity is finishing. Pending transactions are flushed first, so the
     * replace acts on the current state. commitAllowingStateLoss avoids a throw after the state is
     * saved, although that change may then be lost on restore.
     */
    private void switchTab(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        try {
            fm.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragmentContainer, fragment)
                    .commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
            // On an IllegalStateException the switch is retried once on the next main-loop pass. A
            // second failure is swallowed.
            findViewById(R.id.mainRoot).post(() -> {
                if (isFinishing()) {
                    return;
                }
                try {
                    getSupportFragmentManager().executePendingTransactions();
                    getSupportFragmentManager().beginTransaction()
                            .setReorderingAllowed(true)
                            .replace(R.id.fragmentContainer, fragment)
                            .commitAllowingStateLoss();
                } catch (IllegalStateException ignored2) {
                    // 极罕见：仍无法提交时不再崩溃
                }
            });
        }
    }

    @Override
    public void onWalletReady() {
        bottomNav.setVisibility(View.VISIBLE);
        bottomNav.post(() -> {
            if (isFinishing()) {
                return;
            }
            bottomNav.setSelectedItemId(R.id.tab_miming);
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.fragmentContainer);
            // The fragment is replaced only when MiningFragment is not already shown, which avoids
            // rebuilding the same page.
            if (!(f instanceof MiningFragment)) {
                switchTab(new MiningFragment());
            }
        });
    }
}

package com.example.myapplication;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Rule page opened from the mineral tab: one block of rules for the given type and the masked
 * address in the footer.
 */
public class MinerInfoActivity extends AppCompatActivity {
    public static final String EXTRA_TITLE = "extra_title";
    /** 1 level, 2 sign-in, 3 invite, 4 level reward, 5 hardware. */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_CURRENT_LEVEL = "extra_current_level";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new AppSettingsManager(this).applySavedSettings();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miner_info);

        findViewById(R.id.infoBackButton).setOnClickListener(v -> finish());

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView titleText = findViewById(R.id.infoTitleText);
        titleText.setText(title == null || title.isEmpty() ? getString(R.string.miner_info_default_title) : title);

        LinearLayout container = findViewById(R.id.infoContainer);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (type == 1) {
            int level = getIntent().getIntExtra(EXTRA_CURRENT_LEVEL, 1);
            addBlock(container, getString(R.string.miner_info_level_rules));
            addBlock(container, getString(R.string.miner_info_level_boost_rules, MinerUiCalculator.levelBoostPercent(level - 1)));
        } else if (type == 2) {
            addBlock(container, getString(R.string.miner_info_signin_rules));
        } else if (type == 3) {
            addBlock(container, getString(R.string.miner_info_invite_rules));
        } else if (type == 4) {
            addBlock(container, getString(R.string.miner_info_level_reward_rules));
        } else if (type == 5) {
            MinerUiCalculator.HardwareInfo hw = MinerDeviceInfo.read(this).hardware;
            int cpu = MinerUiCalculator.cpuScore(hw.cpuModel);
            int ram = MinerUiCalculator.ramScore(hw.memoryMb);
            int rom = MinerUiCalculator.romScore(hw.romMb);
            addBlock(container, getString(R.string.miner_info_hardware_content_format,
                    hw.cpuModel, cpu, hw.memoryMb, ram, hw.romMb, rom, cpu + ram + rom));
        }

        TextView footerText = findViewById(R.id.infoFooterText);
        footerText.setText(maskAddress(getIntent().getStringExtra(EXTRA_ADDRESS)));
    }

    private void addBlock(LinearLayout container, String text) {
        TextView block = new TextView(this);
        block.setText(text);
        container.addView(block);
    }

    /** Null or empty gives "-"; longer than 12 characters keeps the first and last 6. */
    private String maskAddress(String address) {
        if (address == null || address.isEmpty()) return "-";
        if (address.length() <= 12) return address;
        return address.substring(0, 6) + "******" + address.substring(address.length() - 6);
    }
}

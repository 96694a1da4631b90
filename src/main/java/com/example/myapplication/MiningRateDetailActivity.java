/*
 * Shows a one-screen explanation of the mining rate, filled from two intent extras, with a back
 * control that finishes the activity. When no rate extra is given, the rate is computed as points
 * times 0.01, so 250 points give 2.5.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MiningRateDetailActivity extends AppCompatActivity {
    public static final String EXTRA_POINTS = "extra_points";
    public static final String EXTRA_RATE = "extra_rate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved settings are applied before super.onCreate so the activity is created with them
        // already in place.
        new AppSettingsManager(this).applySavedSettings();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mining_rate_detail);

        TextView rateTitleText = findViewById(R.id.rateTitleText);
        TextView rateFormulaText = findViewById(R.id.rateFormulaText);
        TextView ratePointsText = findViewById(R.id.ratePointsText);
        TextView rateResultText = findViewById(R.id.rateResultText);

        findViewById(R.id.rateBackText).setOnClickListener(v -> finish());

        // Missing points read as 0, which makes the default rate 0.0.
        int points = getIntent().getIntExtra(EXTRA_POINTS, 0);
        double rate = getIntent().getDoubleExtra(EXTRA_RATE, points * 0.01d);

        rateTitleText.setText(R.string.miner_rate_detail_title);
        rateFormulaText.setText(R.string.miner_rate_formula_text);
        ratePointsText.setText(getString(R.string.miner_rate_points_text, points));
        rateResultText.setText(getString(R.string.miner_rate_result_text, rate));
    }
}

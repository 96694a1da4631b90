/*
 * Loads a profile summary off the main thread and lets the user reveal the wallet address and
 * recovery phrase behind a view password, set or change that password, switch wallets, and choose
 * language and theme. onViewCreated wires every button and starts the background load, whose
 * result is posted back to the main thread and dropped if the view is gone. A successful reveal in
 * onViewAddress stores the shown strings in two fields that the copy buttons read later. Language
 * and theme changes are saved through the settings manager, and then the host activity is
 * recreated.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.myapplication.data.ProfileSnapshot;
import com.example.myapplication.data.RepositoryProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class ProfileFragment extends Fragment {

    private TextView summaryText;
    private TextView addressText;
    private TextView mnemonicText;
    private ImageView qrImage;
    private LinearLayout copyActionsRow;

    private WalletManager walletManager;
    private AppSettingsManager settingsManager;

    /**
     * Both start empty, so the copy buttons do nothing until a correct password in onViewAddress
     * fills them, because copyText returns early on empty input.
     */
    private String visibleAddress = "";
    private String visibleMnemonic = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The managers are built here, after the view exists, and every click handler below relies
        // on them being non-null when it runs.
        walletManager = new WalletManager(requireContext());
        settingsManager = new AppSettingsManager(requireContext());

        summaryText = view.findViewById(R.id.profileSummaryText);
        addressText = view.findViewById(R.id.addressText);
        mnemonicText = view.findViewById(R.id.mnemonicText);
        qrImage = view.findViewById(R.id.addressQrImage);
        copyActionsRow = view.findViewById(R.id.copyActionsRow);

        view.findViewById(R.id.copyAddressButton).setOnClickListener(v -> copyText(visibleAddress));
        view.findViewById(R.id.copyMnemonicButton).setOnClickListener(v -> copyText(visibleMnemonic));
        view.findViewById(R.id.viewAddressButton).setOnClickListener(v -> onViewAddress());
        view.findViewById(R.id.changePasswordButton).setOnClickListener(v -> onChangePassword());
        view.findViewById(R.id.switchWalletButton).setOnClickListener(v -> onSwitchWallet());
        view.findViewById(R.id.languageButton).setOnClickListener(v -> onChangeLanguage());
        view.findViewById(R.id.themeButton).setOnClickListener(v -> onToggleTheme());
        view.findViewById(R.id.checkUpdateButton).setOnClickListener(v ->
                Toast.makeText(requireContext(), R.string.profile_placeholder_update, Toast.LENGTH_SHORT).show());
        view.findViewById(R.id.aboutUsButton).setOnClickListener(v ->
                Toast.makeText(requireContext(), R.string.profile_placeholder_update, Toast.LENGTH_SHORT).show());

        // Placeholder text stays until the disk-IO task posts the loaded profile back.
        summaryText.setText(R.string.data_loading);
        AppExecutors.get().diskIo().execute(() -> {
            ProfileSnapshot profile = RepositoryProvider.profile().getProfile();
            AppExecutors.get().mainThread().post(() -> {
                // The fragment's view may have been destroyed while the disk read ran, so the
                // update is skipped rather than writing to stale views or resolving strings
                // without a view.
                if (getView() == null) {
                    return;
                }
                // The summary is the formatted profile line, then a blank line, then labelled
                // language and theme lines whose values are read from settings at post time, not
                // at load time.
                summaryText.setText(getString(
                        R.string.profile_summary_format,
                        profile.userId,
                        profile.tier,
                        profile.totalAsset)
                        + "\n\n"
                        + getString(R.string.profile_language_label) + "：" + displayLanguage(settingsManager.getLanguage())
                        + "\n"
                        + getString(R.string.profile_theme_label) + "：" + displayTheme(settingsManager.getThemeMode()));
            });
        });
    }

    /**
     * A missing wallet only shows a toast. A missing view password opens the set-password dialog
     * instead, so on first use the user sets a password and must tap again to see the address.
     */
    private void onViewAddress() {
        if (!walletManager.hasWallet()) {
            Toast.makeText(requireContext(), R.string.profile_wallet_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!walletManager.hasViewPassword()) {
            promptSetPassword();
            return;
        }

        EditText input = new EditText(requireContext());
        input.setHint(R.string.profile_password_prompt);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.profile_wallet_address)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A wrong password toasts and returns. The dialog still closes, because an
                    // AlertDialog positive button dismisses it by default.
                    if (!walletManager.verifyViewPassword(input.getText().toString())) {
                        Toast.makeText(requireContext(), R.string.profile_password_invalid, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String raw = walletManager.getWalletAddress();
                    // Only the trimmed form is kept, so the copied text, the displayed text and
                    // the QR content are all this value, not the raw address.
                    String display = EthAddressUtils.trimPreservingEthereumHex(raw);
                    String mnemonic = walletManager.getMnemonic();

                    visibleAddress = display;
                    // A null phrase becomes empty, so the copy button ignores it and the format
                    // string receives an empty value.
                    visibleMnemonic = mnemonic == null ? "" : mnemonic;

                    addressText.setText(getString(R.string.profile_address_visible_format, display));
                    addressText.setVisibility(View.VISIBLE);

                    mnemonicText.setText(getString(R.string.profile_mnemonic_visible_format, visibleMnemonic));
                    mnemonicText.setVisibility(View.VISIBLE);

                    // The copy row becomes visible only here, after both fields have been filled.
                    copyActionsRow.setVisibility(View.VISIBLE);

                    // The QR code encodes the same trimmed address that is displayed and copied.
                    qrImage.setImageBitmap(generateQrBitmap(display));
                    qrImage.setVisibility(View.VISIBLE);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onChangePassword() {
        // Changing requires an existing password. Without one, the user is sent to the
        // set-password dialog instead.
        if (!walletManager.hasViewPassword()) {
            promptSetPassword();
            return;
        }

        EditText oldInput = new EditText(requireContext());
        oldInput.setHint(R.string.profile_password_verify_old);

        EditText newInput = new EditText(requireContext());
        newInput.setHint(R.string.profile_password_verify_new);

        // AlertDialog.setView takes a single view, so the old and new inputs are stacked in one
        // vertical layout.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(oldInput);
        layout.addView(newInput);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.profile_password_change_title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The old password is checked before anything is saved. A wrong old password
                    // and a rejected new one both show the same invalid-password toast.
                    if (!walletManager.verifyViewPassword(oldInput.getText().toString())) {
                        Toast.makeText(requireContext(), R.string.profile_password_invalid, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!walletManager.setViewPassword(newInput.getText().toString())) {
                        Toast.makeText(requireContext(), R.string.profile_password_invalid, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(requireContext(), R.string.profile_password_updated, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Stores whatever is typed as the view password. A false return from setViewPassword shows the
     * invalid toast and leaves nothing confirmed.
     */
    private void promptSetPassword() {
        EditText input = new EditText(requireContext());
        input.setHint(R.string.profile_password_hint);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.profile_password_set_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (!walletManager.setViewPassword(input.getText().toString())) {
                        Toast.makeText(requireContext(), R.string.profile_password_invalid, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(requireContext(), R.string.profile_password_saved, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onChangeLanguage() {
        String[] labels = {
                getString(R.string.language_zh),
                getString(R.string.language_en),
                getString(R.string.language_ja),
                getString(R.string.language_ko)
        };
        // The values run parallel to the labels, and the tapped index picks both. For example,
        // tapping the third item (which = 2) stores "ja", so the two arrays must keep the same
        // order.
        String[] values = {"zh", "en", "ja", "ko"};

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.profile_change_language)
                .setItems(labels, (dialog, which) -> {
                    settingsManager.setLanguage(values[which]);
                    Toast.makeText(requireContext(), R.string.profile_language_changed, Toast.LENGTH_SHORT).show();
                    // The language is saved before the activity is recreated, so the rebuilt
                    // screens can read the new value.
                    requireActivity().recreate();
                })
                .show();
    }

    private void onToggleTheme() {
        String current = settingsManager.getThemeMode();
        // Only a stored "dark" flips to "light". Any other value, including "light" or an
        // unrecognised string, becomes "dark".
        String next = "dark".equals(current)
                ? "light"
                : "dark";
        settingsManager.setThemeMode(next);
        Toast.makeText(requireContext(), R.string.profile_theme_changed, Toast.LENGTH_SHORT).show();
        requireActivity().recreate();
    }

    /**
     * Once confirmed, the stored wallet is cleared first. MainActivity is then started with
     * NEW_TASK and CLEAR_TASK, which removes the existing activities in the task, and the current
     * activity is finished.
     */
    private void onSwitchWallet() {
        if (!walletManager.hasWallet()) {
            Toast.makeText(requireContext(), R.string.profile_wallet_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.profile_switch_wallet)
                .setMessage(R.string.profile_switch_wallet_confirm)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    walletManager.clearWallet();
                    Intent intent = new Intent(requireContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    requireActivity().finish();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Any code other than "en", "ja" or "ko" falls through to the Chinese label, the same as "zh".
     */
    private String displayLanguage(String code) {
        switch (code) {
            case "en":
                return getString(R.string.language_en);
            case "ja":
                return getString(R.string.language_ja);
            case "ko":
                return getString(R.string.language_ko);
            case "zh":
            default:
                return getString(R.string.language_zh);
        }
    }

    /**
     * Mirrors onToggleTheme: only "dark" is shown as dark, and every other value is shown as
     * light.
     */
    private String displayTheme(String code) {
        return getString("dark".equals(code)
                ? R.string.theme_dark
                : R.string.theme_light);
    }

    /**
     * Encodes the text as a QR code at a requested 512 by 512 size, reading the actual matrix
     * dimensions back instead of assuming them. Each set module becomes a black pixel and each
     * clear one white, which is 262,144 setPixel calls at 512 by 512. Any encoder exception is
     * wrapped in an IllegalStateException.
     */
    private Bitmap generateQrBitmap(String text) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            throw new IllegalStateException("QR generation failed", e);
        }
    }

    private void copyText(String content) {
        // Null or empty content copies nothing and shows no toast.
        if (content == null || content.isEmpty()) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The confirmation toast appears only when the clipboard service was obtained and the clip
        // was set.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("ctb", content));
            Toast.makeText(requireContext(), R.string.profile_copy_done, Toast.LENGTH_SHORT).show();
        }
    }
}

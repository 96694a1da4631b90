/*
 * Shows the invite details for the wallet address passed in the intent: the masked address, the
 * invite code, the invited users and a QR code. With a non-empty address and an available API, the
 * invite record is fetched on the disk-IO executor. The user list and QR bitmap are built there
 * too, and one post updates the views on the main thread. shareLink is written by that background
 * task and read by the copy button, which refuses while it is still empty.
 */
package com.example.myapplication;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.data.remote.MinerInviteDto;
import com.example.myapplication.data.remote.RetrofitClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class MinerInviteActivity extends AppCompatActivity {

    /**
     * Intent extra key; a missing value is treated as an empty address.
     */
    public static final String EXTRA_ADDRESS = "extra_address";

    /**
     * Stays empty until a successful response sets it, and copyShareLink checks for emptiness.
     */
    private String shareLink = "";

    /** Converts a displayed or raw address into the form the API expects. */
    private static String apiAddress(String displayOrRaw) {
        return WalletManager.addressForApi(displayOrRaw == null ? "" : displayOrRaw);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new AppSettingsManager(this).applySavedSettings();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miner_invite);

        findViewById(R.id.inviteBackButton).setOnClickListener(v -> finish());
        findViewById(R.id.copyShareButton).setOnClickListener(v -> copyShareLink());

        String address = getIntent().getStringExtra(EXTRA_ADDRESS);
        loadInviteData(address == null ? "" : address);
    }

    private void loadInviteData(String address) {
        TextView addressText = findViewById(R.id.inviteAddressText);
        TextView codeText = findViewById(R.id.inviteCodeText);
        TextView usersText = findViewById(R.id.invitedUsersText);
        ImageView qrView = findViewById(R.id.downloadQrImage);

        // No request is made here; maskAddress of an empty address returns it unchanged, since its
        // length is at most 12.
        if (address.isEmpty() || RetrofitClient.api() == null) {
            addressText.setText(getString(R.string.miner_invite_address_format, maskAddress(address)));
            codeText.setText(getString(R.string.miner_invite_code_format, "N/A"));
            usersText.setText("-");
            return;
        }

        AppExecutors.get().diskIo().execute(() -> {
            try {
                Response<MinerInviteDto> response = RetrofitClient.api().getMinerInvite(apiAddress(address)).execute();
                // Unsuccessful or empty responses return without touching the views, so they keep
                // their layout contents.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                MinerInviteDto dto = response.body();
                // Set on the background thread before the UI post, so copy works only after a
                // successful response.
                shareLink = dto.shareLink == null ? "" : dto.shareLink;

                List<String> users = new ArrayList<>();
                if (dto.invitedUsers != null) {
                    for (MinerInviteDto.InvitedUserDto u : dto.invitedUsers) {
                        // A non-empty shortLabel is preferred; otherwise the user's address is
                        // masked.
                        String line = u.shortLabel != null && !u.shortLabel.isEmpty()
                                ? u.shortLabel
                                : maskAddress(u.address);
                        users.add(line);
                    }
                }

                // The QR encodes downloadLink, falling back to shareLink and then to a fixed
                // default download URL.
                String qrTarget = dto.downloadLink != null && !dto.downloadLink.isEmpty()
                        ? dto.downloadLink
                        : (dto.shareLink != null ? dto.shareLink : "");
                // The 420-pixel QR bitmap is built off the main thread; it is null if encoding
                // fails.
                Bitmap qr = makeQr(qrTarget.isEmpty() ? "https://app-download.example/download" : qrTarget, 420);
                AppExecutors.get().mainThread().post(() -> {
                    addressText.setText(getString(R.string.miner_invite_address_format, maskAddress(dto.address)));
                    codeText.setText(getString(
                            R.string.miner_invite_code_format,
                            dto.inviteCode == null ? "-" : dto.inviteCode
                    ));
                    // Users are shown one per line, or a dash when the list is empty.
                    usersText.setText(users.isEmpty() ? "-" : String.join("\n", users));
                    if (qr != null) {
                        qrView.setImageBitmap(qr);
                    }
                });
            } catch (Exception ignored) {
            }
        });
    }

    private void copyShareLink() {
        if (shareLink.isEmpty()) {
            Toast.makeText(this, R.string.miner_share_link_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("ctb_share_link", shareLink));
            Toast.makeText(this, R.string.miner_share_link_copied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes text as a square QR code and paints every module pixel by pixel, dark or white,
     * which takes size² setPixel calls (176400 at 420). Any encoding error returns null.
     */
    private Bitmap makeQr(String text, int size) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    bmp.setPixel(x, y, matrix.get(x, y) ? 0xFF111111 : 0xFFFFFFFF);
                }
            }
            return bmp;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Null gives a dash, and addresses of 12 characters or fewer are returned as they are. Longer
     * ones keep the first and last 6 characters around six asterisks, so a 20-character address
     * becomes 18 characters.
     */
    private String maskAddress(String address) {
        if (address == null || address.length() <= 12) {
            return address == null ? "-" : address;
        }
        return String.format(Locale.US, "%s******%s", address.substring(0, 6), address.substring(address.length() - 6));
    }
}

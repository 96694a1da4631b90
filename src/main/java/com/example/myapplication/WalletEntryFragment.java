package com.example.myapplication;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.myapplication.data.remote.CtbApi;
import com.example.myapplication.data.remote.RetrofitClient;
import com.example.myapplication.data.remote.WalletClaimInviteRequest;
import com.example.myapplication.data.remote.WalletClaimInviteResponseDto;
import com.example.myapplication.data.remote.WalletCreateRequest;
import com.example.myapplication.data.remote.WalletImportRequest;
import com.example.myapplication.data.remote.WalletSessionDto;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Entry page shown while no wallet is saved: creates or imports one, claims a pending invite
 * code, then hands over to the host activity.
 */
public class WalletEntryFragment extends Fragment {

    /** Implemented by the activity that shows this page. */
    public interface Host {
        void onWalletReady();
    }

    private WalletManager walletManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        walletManager = new WalletManager(requireContext());
        view.findViewById(R.id.createWalletButton).setOnClickListener(v -> onCreateWallet());
        view.findViewById(R.id.importWalletButton).setOnClickListener(v -> onImportWallet());
    }

    private void onCreateWallet() {
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            walletManager.createWallet();
            showGeneratedWallet();
            return;
        }
        String mnemonic = walletManager.generateMnemonic();
        String deviceId = new DeviceIdentityManager(requireContext()).getDeviceId();
        saveWithServer(api.createWallet(new WalletCreateRequest(mnemonic, deviceId)), mnemonic,
                R.string.wallet_create_failed, this::showGeneratedWallet);
    }

    /** Shows the saved address and phrase; the next button finishes the setup. */
    private void showGeneratedWallet() {
        String mnemonic = walletManager.getMnemonic();
        View content = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_wallet_generated, null);
        ((TextView) content.findViewById(R.id.generatedWalletAddressText)).setText(getString(
                R.string.wallet_generated_address,
                EthAddressUtils.toChecksumIfEthereum(walletManager.getWalletAddress())));

        GridLayout grid = content.findViewById(R.id.mnemonicGrid);
        String[] words = mnemonic.split(" ");
        for (int i = 0; i < words.length; i++) {
            TextView chip = new TextView(requireContext());
            chip.setText(getString(R.string.wallet_mnemonic_chip_format, i + 1, words[i]));
            grid.addView(chip);
        }

        content.findViewById(R.id.copyMnemonicButton).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("ctb_mnemonic", mnemonic));
                Toast.makeText(requireContext(), R.string.wallet_mnemonic_copied, Toast.LENGTH_SHORT).show();
            }
        });

        // Not cancelable: the wallet is already saved, so the only way on is the next button.
        new AlertDialog.Builder(requireContext())
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(R.string.next_step, (dialog, which) -> finishWalletSetup())
                .show();
    }

    private void onImportWallet() {
        EditText input = new EditText(requireContext());
        input.setHint(R.string.mnemonic_hint);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.wallet_import_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> importWallet(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void importWallet(String rawMnemonic) {
        String mnemonic = WalletManager.normalizeMnemonic(rawMnemonic);
        if (!WalletManager.isValidMnemonic(mnemonic)) {
            Toast.makeText(requireContext(), R.string.invalid_mnemonic, Toast.LENGTH_SHORT).show();
            return;
        }
        CtbApi api = RetrofitClient.api();
        if (api == null) {
            walletManager.importWallet(mnemonic);
            finishWalletSetup();
            return;
        }
        String deviceId = new DeviceIdentityManager(requireContext()).getDeviceId();
        saveWithServer(api.importWallet(new WalletImportRequest(mnemonic, deviceId)), mnemonic,
                R.string.wallet_import_failed, this::finishWalletSetup);
    }

    /**
     * Sends the phrase to the server off the main thread and saves it with the address the server
     * answers; nothing is saved unless the server answered.
     */
    private void saveWithServer(Call<WalletSessionDto> call, String mnemonic, int failedMessage, Runnable next) {
        AppExecutors.get().diskIo().execute(() -> {
            WalletSessionDto session = null;
            try {
                Response<WalletSessionDto> response = call.execute();
                if (response.isSuccessful()) {
                    session = response.body();
                }
            } catch (Exception ignored) {
            }
            WalletSessionDto result = session;
            AppExecutors.get().mainThread().post(() -> {
                if (!isAdded()) return;
                if (result == null) {
                    Toast.makeText(requireContext(), failedMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                walletManager.saveWallet(mnemonic, result.address);
                next.run();
            });
        });
    }

    /**
     * Claims a pending invite code first when there is one and a server; the code is cleared only
     * when the server accepts it or already has it. The host is told afterwards either way.
     */
    private void finishWalletSetup() {
        String code = PendingInviteStore.peek(requireContext());
        CtbApi api = RetrofitClient.api();
        if (code.isEmpty() || api == null) {
            ((Host) requireActivity()).onWalletReady();
            return;
        }
        Context appContext = requireContext().getApplicationContext();
        String address = WalletManager.addressForApi(walletManager.getWalletAddress());
        AppExecutors.get().diskIo().execute(() -> {
            try {
                Response<WalletClaimInviteResponseDto> response = api.claimInvite(new WalletClaimInviteRequest(address, code)).execute();
                WalletClaimInviteResponseDto body = response.body();
                if (response.isSuccessful() && body != null && (body.ok || body.already)) {
                    PendingInviteStore.clear(appContext);
                }
            } catch (Exception ignored) {
                // A failed claim leaves the code stored.
            }
            AppExecutors.get().mainThread().post(() -> {
                if (!isAdded()) return;
                ((Host) requireActivity()).onWalletReady();
            });
        });
    }
}

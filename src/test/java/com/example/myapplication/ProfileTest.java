/*
 * Drives the profile tab of MainActivity through Robolectric, using a wallet that the @Before step
 * registers on the backend and saves locally. The wallet details stay hidden behind a view
 * password. The first View Address tap sets it through a one-field dialog, later taps check it,
 * and Change Password takes the old and new ones in a two-field dialog. The first test also walks
 * the settings buttons, then the switch-wallet confirmation that clears the wallet and restarts
 * the activity as a new task. The second test checks that short or wrong passwords change nothing.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myapplication.data.remote.RetrofitClient;
import com.example.myapplication.data.remote.WalletCreateRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WalletManager wallet = new WalletManager(app);
    private String phrase;
    private String address;
    private ActivityController<MainActivity> controller;

    @Before
    public void openProfileTab() throws IOException {
        phrase = wallet.generateMnemonic();
        address = RetrofitClient.api().createWallet(new WalletCreateRequest(phrase, "profile-device"))
                .execute().body().address;
        wallet.saveWallet(phrase, address);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling before and after the tab click lets posted startup and fragment work run before
        // the test looks for profile views.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void summaryWalletBehindPasswordCopyAndSettings() {
        MainActivity main = controller.get();
        TextView summary = main.findViewById(R.id.profileSummaryText);
        // The summary is polled until it starts with the user line rather than read once.
        await(() -> summary.getText().toString().startsWith("User: " + address + "\n"));

        tap(R.id.viewAddressButton);
        // No password exists yet, so this first answer sets secret1 instead of revealing anything.
        answer("secret1");
        assertEquals(main.getString(R.string.profile_password_saved), ShadowToast.getTextOfLatestToast());
        tap(R.id.viewAddressButton);
        // With the password now set, the same answer unlocks the address, phrase, QR code and copy
        // row.
        answer("secret1");
        assertEquals(View.VISIBLE, main.findViewById(R.id.addressText).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.addressText)).getText().toString().endsWith(address));
        assertTrue(((TextView) main.findViewById(R.id.mnemonicText)).getText().toString().endsWith(phrase));
        assertEquals(View.VISIBLE, main.findViewById(R.id.copyActionsRow).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.addressQrImage)).getDrawable());
        tap(R.id.copyAddressButton);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(R.id.changePasswordButton);
        // The change dialog takes the old password first and the new one second, matching the
        // child order answer uses.
        answer("secret1", "secret2");
        assertEquals(main.getString(R.string.profile_password_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(wallet.verifyViewPassword("secret2"));

        tap(R.id.checkUpdateButton);
        assertEquals(main.getString(R.string.profile_placeholder_update), ShadowToast.getTextOfLatestToast());
        // Both buttons show the same placeholder text, so the toast is reset to prove the about
        // button produced its own.
        ShadowToast.reset();
        tap(R.id.aboutUsButton);
        assertEquals(main.getString(R.string.profile_placeholder_update), ShadowToast.getTextOfLatestToast());
        tap(R.id.themeButton);
        assertEquals(main.getString(R.string.profile_theme_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("light", new AppSettingsManager(app).getThemeMode());
        // Lets the main-thread work queued by the theme change run before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.languageButton);
        // Item 1 of the language list is expected to select English.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(main.getString(R.string.profile_language_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("en", new AppSettingsManager(app).getLanguage());
        shadowOf(Looper.getMainLooper()).idle();

        // Read from the controller again after the settings changes, so the checks below use the
        // activity it currently holds.
        MainActivity current = controller.get();
        tap(R.id.switchWalletButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wallet.hasWallet());
        assertTrue(current.isFinishing());
        Intent restart = shadowOf(current).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the restart intent means the existing task is cleared when
        // the fresh MainActivity starts.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void wrongPasswordsAreRefused() {
        MainActivity main = controller.get();
        String invalid = main.getString(R.string.profile_password_invalid);
        tap(R.id.viewAddressButton);
        // Five characters is below the six-character minimum, so no password is stored.
        answer("short");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertFalse(wallet.hasViewPassword());
        tap(R.id.viewAddressButton);
        answer("secret1");
        // Reset so that the next invalid toast cannot be the one left over from the short
        // password.
        ShadowToast.reset();
        tap(R.id.viewAddressButton);
        answer("wrong-password");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.addressText).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mnemonicText).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.addressQrImage).getVisibility());
        tap(R.id.copyAddressButton);
        // With the details still hidden, the copy button puts nothing on the clipboard.
        assertNull(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());

        ShadowToast.reset();
        tap(R.id.changePasswordButton);
        answer("wrong-password", "secret2");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        // A wrong old password leaves secret1 in place.
        assertTrue(wallet.verifyViewPassword("secret1"));
    }

    private void tap(int id) {
        controller.get().findViewById(id).performClick();
    }

    /** Types into the latest dialog's field(s) and presses OK. */
    private static void answer(String... texts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        for (int i = 0; i < texts.length; i++) {
            // A two-field dialog's view is a LinearLayout whose i-th child is the i-th field; a
            // one-field dialog's view is the EditText itself.
            EditText field = (EditText) (view instanceof LinearLayout ? ((LinearLayout) view).getChildAt(i) : view);
            field.setText(texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK handler posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

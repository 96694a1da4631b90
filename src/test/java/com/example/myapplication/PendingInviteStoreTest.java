/*
 * Checks how PendingInviteStore takes an invite code from view intents and keeps it. A code loses
 * a leading 0x and any non-hex characters, is upper-cased and is cut to eight characters. A link
 * that yields no code leaves the stored one alone.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Invite links of each form and the code normalising behind the invite claim. */
public class PendingInviteStoreTest extends AppTestBase {

    /**
     * Wraps the link in an ACTION_VIEW intent, merges it and returns what the store holds
     * afterwards, so a rejected link shows up as the previous code.
     */
    private static String merged(Context context, String link) {
        PendingInviteStore.mergeFromIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return PendingInviteStore.peek(context);
    }

    @Test
    public void eachLinkFormStoresItsNormalisedCode() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", PendingInviteStore.peek(context));
        assertEquals("ABCDEF12", merged(context, "https://ctb.example/app/0xabcdef12"));
        assertEquals("1234AB", merged(context, "https://ctb.example/join?invite=12-34-ab"));
        assertEquals("DEADBEEF", merged(context, "ctb://invite?code=deadbeef99"));
        // A code in the /app/ path wins over the invite query: 0123456789 is cut to 01234567 and
        // ffff is ignored.
        assertEquals("01234567", merged(context, "https://ctb.example/app/0123456789?invite=ffff"));
    }

    @Test
    public void codeNormalisingToEmptyOrNoLinkKeepsStoredCode() {
        Context context = RuntimeEnvironment.getApplication();
        PendingInviteStore.put(context, "0x00ff00ff");
        assertEquals("00FF00FF", PendingInviteStore.peek(context));
        // The path code zzzz normalises to empty, and the query's abcd is not used in its place.
        assertEquals("00FF00FF", merged(context, "https://ctb.example/app/zzzz?invite=abcd"));
        assertEquals("00FF00FF", merged(context, "ctb://invite?code=0x"));
        assertEquals("00FF00FF", merged(context, "https://ctb.example/market"));
        // An intent with no data and a null put both leave the stored code untouched; only clear
        // empties it.
        PendingInviteStore.mergeFromIntent(context, new Intent(context, MainActivity.class));
        PendingInviteStore.put(context, null);
        assertEquals("00FF00FF", PendingInviteStore.peek(context));
        PendingInviteStore.clear(context);
        assertEquals("", PendingInviteStore.peek(context));
    }
}

/*
 * Keeps a single pending invite code in private shared preferences. Deep links are read by path,
 * then an invite query parameter, then an invite host with a code parameter, and the first usable
 * match is stored. Codes are reduced to uppercase hex digits and cut to eight characters. A new
 * code overwrites the old one; peek reads it without removing it, and clear removes it.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

/** Stores an invite code (up to 8 hex digits) parsed from deep links until it is cleared. */
public final class PendingInviteStore {

    private static final String PREFS = "ctb_invite_pending";
    private static final String KEY_CODE = "pending_invite_code";

    private PendingInviteStore() {
    }

    public static void mergeFromIntent(@Nullable Context context, @Nullable Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        List<String> segs = data.getPathSegments();
        // A path like app followed by a code takes the second segment, and that path form wins
        // over any query parameter.
        if (segs != null && segs.size() >= 2 && "app".equalsIgnoreCase(segs.get(0))) {
            put(context, segs.get(1));
            return;
        }
        if (segs != null && segs.size() == 1 && "app".equalsIgnoreCase(segs.get(0))) {
            String last = data.getLastPathSegment();
            if (last != null && !last.isEmpty() && !"app".equalsIgnoreCase(last)) {
                put(context, last);
                return;
            }
        }
        // An invite query parameter is accepted on any host.
        String q = data.getQueryParameter("invite");
        if (q != null && !q.isEmpty()) {
            put(context, q);
            return;
        }
        // Host invite with a code parameter is checked last.
        if ("invite".equalsIgnoreCase(data.getHost())) {
            String code = data.getQueryParameter("code");
            if (code != null && !code.isEmpty()) {
                put(context, code);
            }
        }
    }

    public static void put(@NonNull Context context, @Nullable String rawCode) {
        String normalized = normalizeCode(rawCode);
        // Input that normalizes to empty stores nothing and leaves any existing code in place.
        if (normalized.isEmpty()) {
            return;
        }
        prefs(context).edit().putString(KEY_CODE, normalized).apply();
    }

    @NonNull
    public static String peek(@NonNull Context context) {
        // Returns the empty string when no code is stored.
        return prefs(context).getString(KEY_CODE, "");
    }

    public static void clear(@NonNull Context context) {
        prefs(context).edit().remove(KEY_CODE).apply();
    }

    @NonNull
    private static SharedPreferences prefs(@NonNull Context context) {
        // The application context is used so no Activity context is held by the preferences
        // lookup.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    private static String normalizeCode(@Nullable String raw) {
        if (raw == null) {
            return "";
        }
        // For " 0xab-12cd " this trims, drops the leading 0x, uppercases to AB-12CD and strips the
        // dash, giving AB12CD.
        String code = raw.trim().replaceFirst("^0x", "").toUpperCase(Locale.ROOT).replaceAll("[^A-F0-9]", "");
        if (code.length() > 8) {
            // A longer code keeps its first eight characters: 123456789A becomes 12345678.
            code = code.substring(0, 8);
        }
        return code;
    }
}

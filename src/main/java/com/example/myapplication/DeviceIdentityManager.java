package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdentityManager {
    private static final String PREFS = "ctb_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private final SharedPreferences prefs;

    public DeviceIdentityManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Created on the first call and reused afterwards; an empty stored value counts as absent.
     */
    public String getDeviceId() {
        String current = prefs.getString(KEY_DEVICE_ID, "");
        if (!current.isEmpty()) {
            return current;
        }
        // The result is "android-" followed by 32 hex characters, since the UUID's dashes are
        // removed.
        String next = "android-" + UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString(KEY_DEVICE_ID, next).apply();
        return next;
    }
}

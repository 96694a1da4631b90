package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

/**
 * Persists the app language and theme in the "ctb_settings" preferences and pushes them to
 * AppCompat.
 */
public class AppSettingsManager {
    private static final String PREFS = "ctb_settings";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_THEME_MODE = "theme_mode";

    private final SharedPreferences prefs;

    public AppSettingsManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Any stored theme other than "dark" gives light mode; with nothing stored, the default "dark"
     * gives night mode.
     */
    public void applySavedSettings() {
        String language = getLanguage();
        String mode = getThemeMode();
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language));
        AppCompatDelegate.setDefaultNightMode(
                "dark".equals(mode) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO
        );
    }

    public void setLanguage(String languageTag) {
        // The value is saved before it is applied, and apply() writes asynchronously.
        prefs.edit().putString(KEY_LANGUAGE, languageTag).apply();
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTag));
    }

    public String getLanguage() {
        // With nothing stored, the language defaults to "zh".
        return prefs.getString(KEY_LANGUAGE, "zh");
    }

    public void setThemeMode(String mode) {
        prefs.edit().putString(KEY_THEME_MODE, mode).apply();
        AppCompatDelegate.setDefaultNightMode(
                "dark".equals(mode) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO
        );
    }

    public String getThemeMode() {
        return prefs.getString(KEY_THEME_MODE, "dark");
    }
}

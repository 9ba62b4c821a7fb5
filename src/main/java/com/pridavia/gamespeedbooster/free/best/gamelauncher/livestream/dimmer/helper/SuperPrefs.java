/*
 * Opens the private preferences file dimmer_prefs through the application context, so every
 * instance from newInstance, in any component, reads and writes the same values.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the screen dimmer: "key_dim" (dimmer on/off) and "key_dim_value" (level 0-255),
 * written by the in-game panel and read by ScreenDimmer.
 */
public class SuperPrefs {
    private static final String PREFS_NAME = "dimmer_prefs";
    private final SharedPreferences prefs;

    private SuperPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SuperPrefs newInstance(Context context) {
        return new SuperPrefs(context);
    }

    public void setBool(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later get in this process already sees the value.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A key never written reads as false, so the dimmer counts as off until set.
     */
    public Boolean getBool(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}

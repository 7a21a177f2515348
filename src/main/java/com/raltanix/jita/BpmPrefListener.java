/*
 * Passes each new haptics delay value to the settings' primary player and ignores changes to any
 * other preference key.
 */
package com.raltanix.jita;

import android.content.SharedPreferences;

/**
 * Applies a changed haptics delay to the haptics player.
 */
final class BpmPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    BpmPrefListener(BpmSettings settings) {
        this.settings = settings;
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if(BpmSettings.delayKey.equals(key)) {
            // If the key has no stored value, 60 is passed instead.
            settings.primaryPlayer.a(prefs.getInt(key, 60));
        }
    }

    private BpmSettings settings;
}

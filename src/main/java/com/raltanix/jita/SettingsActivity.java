/*
 * Settings screen built from the preferences XML resource, on the crash-handling preference
 * activity base.
 */
package com.raltanix.jita;

import android.os.Bundle;

/**
 * 设置：显示 res/xml/preferences.xml
 */
public class SettingsActivity extends CrashHandledPrefActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

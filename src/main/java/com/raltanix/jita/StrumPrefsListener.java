package com.raltanix.jita;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Applies the settings that change the strum screen.
 */
final class StrumPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    StrumPrefsListener(StrumActivity activity) {
        this.activity = activity;
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if(key.equals("ChordBtnSize")) {
            refreshLayout();
            // Applied again on resume, in case AppSettings hears of the change after this listener
            activity.needsReload = true;
        } else if(key.equals("EnableBottomChordBar") || key.equals("LeftyMode")
                || key.equals("MultiTouch") || key.equals("LandscapeMode")) {
            // onAppResume applies them
            activity.needsReload = true;
            activity.needsLoad = true;
        }
    }

    /**
     * Sizes each bar of chord buttons (two rows of five) to 100 dp plus the ChordBtnSize setting.
     */
    final void refreshLayout() {
        // ChordBtnSize 25 at density 2 gives (100 + 25) * 2 = 250 px.
        int height = (int) ((100 + AppSettings.instance.chordBtnSize) * activity.getResources().getDisplayMetrics().density);
        setHeight(activity.findViewById(R.id.topLayout), height);
        setHeight(activity.findViewById(R.id.btmLayout), height);
    }

    private static void setHeight(View bar, int height) {
        // A bar missing from the current layout is skipped.
        if(bar != null) {
            bar.getLayoutParams().height = height;
            // Changing the layout params alone does not lay the bar out again.
            bar.requestLayout();
        }
    }

    private StrumActivity activity;
}

package com.raltanix.jita;

import android.content.Context;

/**
 * Stand-in for the ad service that showed a banner on the strum screen. No ads are fetched or
 * shown: it only records whether the banner would be visible.
 */
public final class AdManager {

    public static final AdManager adManagerInstance = new AdManager();

    /** Whether the banner would be shown */
    public boolean visible;

    public final void initialize(Context context) {
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}

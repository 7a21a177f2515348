/*
 * Sets up effect players from the com.immersion.uhl library and plays named effects from an effect
 * file. The static hapticsAvailable records whether setup succeeded. The constructor does all the
 * work, and only on SDK level 7 or higher. It opens a primary player and one player per count from
 * i.a().b(), then picks a file suffix. It loads the effect bytes from external storage, the files
 * directory, a plain path or the assets, in that order. Finally it registers a BpmPrefListener.
 * Any Throwable during setup leaves hapticsAvailable false, and play and release swallow every
 * error.
 */
package com.raltanix.jita;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class BpmSettings {
    /**
     * Static, so the most recently constructed instance decides its value for all readers.
     */
    public static boolean hapticsAvailable = false;
    /**
     * Same key and default (60) as AppSettings.hapticsDelay.
     */
    public static String delayKey = "Haptics_Delay";
    com.immersion.uhl.c primaryPlayer = null;
    private com.immersion.uhl.c[] devicePlayers = null;
    private com.immersion.uhl.g effect = null;
    private Context context = null;
    /** Held here: the preferences keep their listeners only weakly. */
    private BpmPrefListener prefListener;

    /**
     * filename is a base name; the constructor appends "-galaxy.ivt" or "-piezoerm.ivt" before
     * loading.
     */
    public BpmSettings(Context context, String filename) {
        try {
            // Build.VERSION.SDK is a string; if it does not parse, the exception reaches the outer
            // catch and haptics stay unavailable.
            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 7) {
                this.context = context;

                try {
                    // If the one-argument form throws a RuntimeException, the two-argument form
                    // with index 0 is tried instead.
                    primaryPlayer = com.immersion.uhl.c.a(context);
                } catch (RuntimeException e) {
                    primaryPlayer = com.immersion.uhl.c.a(context, 0);
                }

                int deviceCount = com.immersion.uhl.i.a().b();
                devicePlayers = new com.immersion.uhl.c[deviceCount];

                // One player per index from 0 to deviceCount - 1, so the array has no null slots
                // after this loop.
                for (int i = 0; i < deviceCount; ++i) {
                    devicePlayers[i] = com.immersion.uhl.c.a(this.context, i);
                }

                String ivtFormat = "-galaxy.ivt";
                // pick the effect file variant from the first two devices
                if (com.immersion.uhl.i.a().b() >= 2) {
                    if (devicePlayers[0].b() == 4) {
                        if (devicePlayers[1].b() == 0) {
                            ivtFormat = "-piezoerm.ivt";
                        }
                    }
                }


                // Get the effect
                effect = new com.immersion.uhl.g(readEffectBytes(context, filename + ivtFormat));
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.registerOnSharedPreferenceChangeListener(prefListener = new BpmPrefListener(this));
                // The stored delay, or 60 if unset, is passed to the primary player before any
                // effect plays.
                this.primaryPlayer.a(prefs.getInt(delayKey, 60));

                // Set only after every step above has returned without throwing.
                hapticsAvailable = true;
            } else {
                hapticsAvailable = false;
            }
        } catch (Throwable t) {
            hapticsAvailable = false;
        }
    }

    public final void release() {
        try {
            primaryPlayer.a();

            if (devicePlayers != null) {
                for (int i = 0; i < devicePlayers.length; ++i) {
                    if (devicePlayers[i] != null) {
                        // Each slot is released once and then nulled, so a second release skips
                        // it.
                        devicePlayers[i].a();
                        devicePlayers[i] = null;
                    }
                }

                devicePlayers = null;
            }
        } catch (Throwable t) {
        }
    }

    public final void play(String effect) {
        try {
            if (this.effect != null) {
                // Which primary player call is used depends on whether c() returns more than 0;
                // both get the index that this.effect.a(effect) returns for the name.
                if (primaryPlayer.c() > 0) {
                    primaryPlayer.b(this.effect, this.effect.a(effect));
                } else {
                    primaryPlayer.a(this.effect, this.effect.a(effect));
                }
            }
        } catch (Throwable t) {
            t.toString();
        }
    }


    /**
     * Returns null when the path is missing or unreadable, so callers only need a null check.
     */
    private static File resolveFile(final String fileName) {
        File f = new File(fileName);
        if (!f.exists() || !f.canRead()) {
            f = null;
        }
        return f;
    }

    private static InputStream openEffectStream(final Context context, final String filename) {
        InputStream is = null;

        try {
            File f = null;
            // First candidate: "<external storage root>/<package name>.<filename>", e.g.
            // ".../com.raltanix.jita.beat-galaxy.ivt" for the package shown in this file.
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName() + "." + filename;
            f = resolveFile(fileName);

            if (f == null || !f.exists()) {
                // try the files directory
                fileName = context.getFilesDir() + File.separator + filename;
                f = resolveFile(fileName);

                if (f == null || !f.exists()) {
                    // try using filesystem path directly
                    fileName = filename;
                    f = resolveFile(fileName);

                    if (f == null || !f.exists()) {
                        f = null;
                    }
                }
            }

            // When no file path matched, the name is opened from the APK assets. If that also
            // fails, the exception is swallowed and null is returned.
            if (f != null) {
                // open file for reading
                is = new FileInputStream(f);
            } else {
                // open asset for reading
                is = context.getAssets().open(filename);
            }
        } catch (Throwable t) {
        }

        return is;
    }

    private static byte[] readEffectBytes(final Context context, final String filename) {
        byte[] output = null;

        // A null stream makes available() throw inside the try, which yields a null result;
        // try-with-resources skips closing a null resource.
        try (InputStream inputStream = openEffectStream(context, filename)) {
            // The buffer size comes from available() and is filled by a single read call.
            output = new byte[inputStream.available()];
            inputStream.read(output);
        } catch (Throwable t) {
        }

        return output;
    }
}

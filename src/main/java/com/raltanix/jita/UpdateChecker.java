package com.raltanix.jita;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads the newest version from the update server: a UTF-8 text file with three lines,
 * versionCode, versionName and the download URL of the update file.
 */
final class UpdateChecker {

    /** The newer version's information, or null when the installed version is current; throws when the server can't be read. */
    ChordInfo checkForUpdate(Context context) throws Exception {
        ChordInfo info = new ChordInfo(this);
        BufferedReader in = new BufferedReader(new InputStreamReader(new URL("http://downloads.example/update/version.txt").openStream(), "UTF-8"));
        try {
            // A first line that is not a number throws NumberFormatException; the reader is still
            // closed.
            info.versionCode = Integer.parseInt(in.readLine().trim());
            info.versionName = in.readLine().trim();
            info.downloadUrl = in.readLine().trim();
        } finally {
            in.close();
        }
        // Equal codes mean no update; only a strictly higher server code is returned.
        if (info.versionCode <= context.getPackageManager().getPackageInfo("com.raltanix.jita", 0).versionCode) {
            return null;
        }
        return info;
    }
}

package com.raltanix.jita;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;

/**
 * Fills the chord buttons from the 20 rows of the chord layout, hands the chords to the player
 * and reselects a chord.
 */
final class ChordLayoutLoader implements Runnable {

    ChordLayoutLoader(StrumActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public final void run() {
        ArrayList chords = new ArrayList();
        ArrayList btnList = new ArrayList();
        ArrayList chordPos = new ArrayList();
        boolean[] hidden = new boolean[20];
        boolean bottomBar = AppSettings.instance.bottomChordBar;
        String disabled = context.getString(R.string.disabled_strings);

        Cursor cursor = activity.storage.getLayout();
        // Layout must hold at least 20 rows; columns 2 and 3 are Title and Signature.
        cursor.moveToFirst();
        for(int i = 0; i < 20; i++) {
            String title = cursor.getString(2);
            chords.add(cursor.getString(3));
            // A disabled chord keeps its cell, so the other buttons stay in place
            hidden[i] = title.equals(disabled) || (i >= 10 && !bottomBar);
            btnList.add(hidden[i] ? "" : title);
            if(i >= 10 && !bottomBar) {
                // Positions 10 to 19 are recorded only when the bottom bar is off.
                chordPos.add(i);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Rows 0 to 9 fill the top bar and rows 10 to 19 the bottom one.
        activity.populateChordBoxes(activity.findViewById(R.id.topLayout), R.id.stub_chords_top, false, 10, chords, btnList, chordPos, hidden);
        View btm = activity.findViewById(R.id.btmLayout);
        // With the bar off, loaded bottom buttons are hidden too, so they are not reselected
        if(bottomBar || btm != null) {
            activity.populateChordBoxes(btm, R.id.stub_chords_btm, false, 20, chords, btnList, chordPos, hidden);
        }
        if(!bottomBar && btm != null) {
            btm.setVisibility(View.GONE);
        }
        activity.settingsListener.refreshLayout();

        // The player gets all 20 signatures, hidden ones included, so its indices match the layout
        // rows.
        ChordPlayer.instance.loadChords(chords);
        // needsLoad is cleared before the selection is refreshed.
        activity.needsLoad = false;
        activity.refreshChordSelection();
    }

    private StrumActivity activity;
    private final Context context;
}

/*
 * Overwrites the stored chord at the editor's rowId with its current group, name and signature
 * through ChordDatabase.INSTANCE, then closes the editor.
 */
package com.raltanix.jita;

import android.view.View;

final class ReplaceClickListener implements View.OnClickListener {
    private ChordEditorActivity activity;

    ReplaceClickListener(ChordEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ChordDatabase.INSTANCE.updateChord(activity.rowId, activity.group,
                activity.chordName, activity.signature);

        this.activity.finish();
    }
}

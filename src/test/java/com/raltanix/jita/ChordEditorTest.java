/*
 * Robolectric tests of the chord editor, opened from the layout editor's menu on a fresh install.
 * One test adds a chord and finds it in its group. The other edits the layout's first chord and
 * checks the stored row.
 */
package com.raltanix.jita;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class ChordEditorTest {
    @After public void close() { ChordDatabase.INSTANCE.close(); }

    /** Opens the chord editor from the layout editor's menu, on a fresh install. */
    private static ChordEditorActivity editor(int menuItem) throws Exception {
        // Waits for the chord sets, so the layout editor opens on an installed library and layout.
        ChordDatabaseTest.start();
        LayoutEditorActivity layoutEditor = Robolectric.buildActivity(LayoutEditorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(layoutEditor).clickMenuItem(menuItem);
        // The editor is built from the intent the layout editor started, so it gets the same
        // extras as in the app.
        Intent intent = shadowOf(layoutEditor).getNextStartedActivity();
        ChordEditorActivity editor = Robolectric.buildActivity(ChordEditorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        return editor;
    }

    private static Spinner fret(ChordEditorActivity editor, int string) {
        // Relies on the six fret spinner ids being consecutive, with string 0 first.
        return (Spinner) editor.findViewById(R.id._1_frets_spinner + string);
    }

    private static void setFrets(ChordEditorActivity editor, String signature) {
        // The spinner position is parseFret's value plus one, so a value of -1 lands on the first
        // item.
        for (int i = 0; i < 6; i++) fret(editor, i).setSelection(ChordPlayer.parseFret(signature, i) + 1);
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        // After idling, the diagram's signature must equal the one set, which shows that the
        // spinners feed it.
        assertEquals(signature, editor.chordImage.signature);
    }

    @Test public void addedChordIsInItsGroup() throws Exception {
        ChordEditorActivity editor = editor(R.id.menu_chord_add_new);
        assertEquals(View.GONE, editor.findViewById(R.id.chord_replace_btn).getVisibility());
        ((EditText) editor.findViewById(R.id.chord_name_edit)).setText("Cadd9");
        ((Spinner) editor.findViewById(R.id.chord_group_spinner)).setSelection(2);
        setFrets(editor, "x3203a");
        editor.findViewById(R.id.chord_save_btn).performClick();
        assertTrue(editor.isFinishing());
        // Group item 2, selected above, must be "C" for this query to find the chord.
        Cursor found = ChordDatabase.INSTANCE.getChordsByGroupTitleSignature("C", "Cadd9", "x3203a");
        assertEquals(1, found.getCount());
        found.close();
        // A touch on the diagram plays the chord's frets
        editor.chordImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The sleep gives the playback started by the touch time to happen before the sound pool
        // is checked.
        Thread.sleep(500);
        ShadowSoundPool pool = shadowOf((SoundPool) ChordPlayer.instance.player);
        assertTrue(pool.wasResourcePlayed(R.raw.t8) && pool.wasResourcePlayed(R.raw.t34));
    }

    @Test public void editedChordKeepsItsNewFrets() throws Exception {
        // The layout editor selects its first button's chord: Bm of Hotel California
        ChordEditorActivity editor = editor(R.id.menu_chord_edit);
        assertEquals(View.GONE, editor.findViewById(R.id.chord_save_btn).getVisibility());
        String frets = "";
        // The selected items joined give the signature, here the stored "x24432".
        for (int i = 0; i < 6; i++) frets += fret(editor, i).getSelectedItem();
        assertEquals("x24432", frets);
        setFrets(editor, "x2443x");
        editor.findViewById(R.id.chord_replace_btn).performClick();
        // Replace updates the same row by rowId; group and title stay, and only the signature
        // changes.
        Cursor chord = ChordDatabase.INSTANCE.getChordById(editor.rowId);
        assertEquals("B Bm x2443x", chord.getString(1) + " " + chord.getString(2) + " " + chord.getString(3));
        chord.close();
    }
}

/*
 * Robolectric tests of the chord data installed on first start: the bundled chord library, the
 * default layout and the saved chord-set files.
 */
package com.raltanix.jita;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChordDatabaseTest {
    /**
     * The database is a singleton, so it is closed after each test and no test leaves it open for
     * the next.
     */
    @After public void close() { ChordDatabase.INSTANCE.close(); }

    /** Starts the app on a fresh install and waits for the chord sets to be installed. */
    static StrumActivity start() throws Exception {
        StrumActivity activity = Robolectric.buildActivity(StrumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File last = new File(activity.getFilesDir(), "G Minor Triads");
        // The chord sets appear in the background; the loop waits up to 100 × 50 ms, 5 s, for the
        // file taken to be written last.
        for (int i = 0; i < 100 && !last.exists(); i++) Thread.sleep(50);
        return activity;
    }

    @Test public void freshInstallHasLibraryHotelCaliforniaAndChordSets() throws Exception {
        StrumActivity activity = start();
        ChordDatabase db = ChordDatabase.INSTANCE;
        // The bundled library holds ChordData's chords, row for row (group X: only the disabled chord)
        Cursor chords = db.getAllChords();
        for (int g = 0; g < ChordData.allChordTables.length; g++) {
            for (String[] chord : ChordData.allChordTables[g]) {
                assertTrue(chords.moveToNext());
                // Rows come out in table order: the group name from chordNames by table index,
                // then the title and the signature.
                assertArrayEquals(new String[] {LayoutEditorActivity.chordNames[g], chord[0], chord[1]},
                        new String[] {chords.getString(1), chords.getString(2), chords.getString(3)});
            }
        }
        // No rows exist beyond those tables.
        assertFalse(chords.moveToNext());
        chords.close();
        assertArrayEquals(new String[][] {{"禁用", "xxxxxx"}}, ChordData.allChordTables[7]);

        Cursor layout = db.getLayout();
        String titles = "";
        while (layout.moveToNext()) titles += layout.getString(2) + " ";
        layout.close();
        // The titles of the layout's buttons, joined with spaces, must begin with this sequence.
        assertTrue(titles, titles.startsWith("Bm F# A E G D Em F# 禁用 "));

        CharSequence[] sets = db.listSavedFiles();
        assertEquals(19, sets.length);
        // Every chord of every chord set is in the library, so the layout editor finds it
        for (CharSequence set : sets) {
            // Each saved set is loaded as the layout in turn, and each of its buttons must match
            // exactly one library chord by group, title and signature.
            db.importLayoutFromFile(activity, set.toString(), false);
            layout = db.getLayout();
            while (layout.moveToNext()) {
                Cursor found = db.getChordsByGroupTitleSignature(layout.getString(1), layout.getString(2), layout.getString(3));
                assertEquals(set + " " + layout.getString(2), 1, found.getCount());
                found.close();
            }
            layout.close();
        }
    }

    /**
     * A file named like a bundled set and written before start keeps its content and adds no
     * twentieth entry.
     */
    @Test public void savedLayoutOfTheSameNameIsKept() throws Exception {
        File mine = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Majors");
        FileOutputStream out = new FileOutputStream(mine);
        out.write("mine".getBytes());
        out.close();
        start();
        assertEquals("mine", new String(Files.readAllBytes(mine.toPath())));
        assertEquals(19, ChordDatabase.INSTANCE.listSavedFiles().length);
    }
}

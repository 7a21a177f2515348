/*
 * Checks LayoutEditorActivity as reached from StrumActivity. It covers picking chords for layout
 * buttons, choosing the listed group with the group and accidental buttons, saving, loading and
 * deleting named layouts, backup and restore, and deleting a library chord. open() starts the
 * strum screen and waits for its first-run files, and edit() opens the editor from the strum menu
 * and keeps the request intent. back() returns the editor's result code to that same strum screen.
 * The shared ChordDatabase singleton is closed after each test.
 */
package com.raltanix.jita;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.ToggleButton;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The layout editor, opened from the strum screen (fresh install: Bm, F#, ...). */
@RunWith(RobolectricTestRunner.class)
public class LayoutEditorTest {
    /**
     * Kept across open, edit and back so that one strum screen receives every editor result.
     */
    private ActivityController<StrumActivity> strum;
    /**
     * Request intent of the latest editor launch; receiveResult pairs the result with this
     * request.
     */
    private Intent intent;

    @After public void close() { ChordDatabase.INSTANCE.close(); }

    private ActivityController<LayoutEditorActivity> open() throws Exception {
        strum = Robolectric.buildActivity(StrumActivity.class).setup();
        // Polls for this file up to 100 times at 50 ms, so for at most 5 s, and carries on without
        // failing if it never appears.
        File last = new File(strum.get().getFilesDir(), "G Minor Triads");
        for (int i = 0; i < 100 && !last.exists(); i++) Thread.sleep(50);
        // Then runs main-looper tasks due within the next 300 ms, so work posted by the strum
        // screen has finished before the editor opens.
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        return edit();
    }

    private ActivityController<LayoutEditorActivity> edit() {
        shadowOf(strum.get()).clickMenuItem(R.id.menu_chord_layout);
        intent = shadowOf(strum.get()).getNextStartedActivity();
        // Pauses the strum screen before the editor is built in front of it, matching the activity
        // lifecycle order.
        strum.pause();
        return Robolectric.buildActivity(LayoutEditorActivity.class, intent).setup();
    }

    /** Hands the finished editor's result to the strum screen; returns its first button's text. */
    private String back(ActivityController<LayoutEditorActivity> editor) {
        editor.pause();
        // Only the result code is handed back; the data intent is null.
        shadowOf(strum.get()).receiveResult(intent, shadowOf(editor.get()).getResultCode(), null);
        strum.resume();
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        return ((ChordBoxBtn) strum.get().findViewById(R.id.chord_box_btn1)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs whatever the click posted to the main looper before the test reads the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes only when the view has a height and its bottom edge lies inside the dialog's decor
     * view. For example, a top at 500 with a height of 60 in a decor 600 high gives 560 <= 600,
     * which passes.
     */
    private static void assertShown(AlertDialog dialog, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.getHeight() > 0);
        assertTrue(at[1] + view.getHeight() <= dialog.getWindow().getDecorView().getHeight());
    }

    private static String text(LayoutEditorActivity editor, int id) {
        return ((ChordBoxBtn) editor.findViewById(id)).getText().toString();
    }

    private static String group(LayoutEditorActivity editor) {
        // Column 1 of the first list row is taken as the group the list currently shows.
        return ((Cursor) editor.getListAdapter().getItem(0)).getString(1);
    }

    /**
     * Searches the list linearly for the row whose column 2 equals title. Returns -1 when no row
     * matches, which the deleted-chord test relies on.
     */
    private static int position(LayoutEditorActivity editor, String title) {
        ListAdapter list = editor.getListAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            if (((Cursor) list.getItem(i)).getString(2).equals(title)) return i;
        }
        return -1;
    }

    @Test public void pickedChordGoesOnTheButtonAndTheStrumScreen() throws Exception {
        ActivityController<LayoutEditorActivity> controller = open();
        LayoutEditorActivity editor = controller.get();
        assertEquals("Bm", text(editor, R.id.chord_layout_b1));
        editor.findViewById(R.id.chord_group_d).performClick();
        int dsus4 = position(editor, "Dsus4");
        // Passes the row's own id along with its position, as a real tap would.
        editor.getListView().performItemClick(null, dsus4, editor.getListAdapter().getItemId(dsus4));
        assertEquals("Dsus4", text(editor, R.id.chord_layout_b1));
        // Back finishes the editor, and back() then delivers its result and reads the strum
        // screen's first button.
        editor.onBackPressed();
        assertEquals("Dsus4", back(controller));
    }

    @Test public void groupAndAccidentalChooseTheListedGroup() throws Exception {
        LayoutEditorActivity editor = open().get();
        ImageButton sharp = (ImageButton) editor.findViewById(R.id.btn_sharp);
        assertEquals("B", group(editor));
        // With flat chosen, the sharp button carries a colour filter; choosing sharp later clears
        // it.
        editor.findViewById(R.id.btn_flat).performClick();
        assertEquals("Bb", group(editor));
        assertNotNull(sharp.getColorFilter());
        // Switching to E keeps the flat accidental, which gives Eb, and unchecks the B group
        // toggle.
        editor.findViewById(R.id.chord_group_e).performClick();
        assertEquals("Eb", group(editor));
        assertFalse(((ToggleButton) editor.findViewById(R.id.chord_group_b)).isChecked());
        // No E# group: plain E
        sharp.performClick();
        assertEquals("E", group(editor));
        assertNull(sharp.getColorFilter());
        // Resets the accidental to natural before picking group X.
        editor.findViewById(R.id.btn_natural).performClick();
        editor.findViewById(R.id.chord_group_x).performClick();
        assertEquals("X", group(editor));
        // Clicking a layout button lists that button's group, which is F# for button 2 on a fresh
        // install.
        editor.findViewById(R.id.chord_layout_b2).performClick();
        assertEquals("F#", group(editor));
    }

    @Test public void savedLayoutIsListedLoadsBackAndDeletes() throws Exception {
        LayoutEditorActivity editor = open().get();
        // A load dialog seen before the save lists the saved layout after it
        shadowOf(editor).clickMenuItem(R.id.menu_load_layout);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(editor).clickMenuItem(R.id.menu_save_layout);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        // Idles so the save dialog is laid out before the positions of its views are measured.
        shadowOf(Looper.getMainLooper()).idle();
        // Below the 19 listed sets, the name field and 保存 are on the screen
        assertShown(save, save.findViewById(R.id.dialog_layoutname_edit));
        assertShown(save, save.getButton(BUTTON_POSITIVE));
        ((EditText) save.findViewById(R.id.dialog_layoutname_edit)).setText("Mine");
        press(save, BUTTON_POSITIVE);
        // Clearing empties button 1, so the later load has a visible effect.
        shadowOf(editor).clickMenuItem(R.id.menu_clear_layout);
        assertEquals("", text(editor, R.id.chord_layout_b1));
        shadowOf(editor).clickMenuItem(R.id.menu_load_layout);
        AlertDialog load = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the row by name, because the position of Mine among the listed sets is not fixed.
        shadowOf(load).clickOnItem(Arrays.asList(shadowOf(load).getItems()).indexOf("Mine"));
        assertEquals("Bm", text(editor, R.id.chord_layout_b1));

        // A picked name fills the field; delete removes it
        shadowOf(editor).clickMenuItem(R.id.menu_save_layout);
        save = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) save.findViewById(R.id.dialog_layoutname_edit);
        shadowOf(save).clickOnItem(Arrays.asList(shadowOf(save).getItems()).indexOf("Majors"));
        assertEquals("Majors", name.getText().toString());
        // The neutral button deletes the named layout; this is checked against the database
        // listing rather than the dialog.
        press(save, BUTTON_NEUTRAL);
        assertFalse(Arrays.asList(ChordDatabase.INSTANCE.listSavedFiles()).contains("Majors"));
    }

    @Test public void restoreBringsBackTheBackedUpLayout() throws Exception {
        ActivityController<LayoutEditorActivity> controller = open();
        LayoutEditorActivity editor = controller.get();
        shadowOf(editor).clickMenuItem(R.id.menu_bak_backup);
        assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
        shadowOf(editor).clickMenuItem(R.id.menu_clear_layout);
        // Returning with a cleared layout leaves the strum screen's first button not visible.
        editor.onBackPressed();
        back(controller);
        ChordBoxBtn first = (ChordBoxBtn) strum.get().findViewById(R.id.chord_box_btn1);
        assertNotEquals(View.VISIBLE, first.getVisibility());
        // Reopens the editor from the same strum screen; edit() stores the new request intent for
        // back().
        controller = edit();
        editor = controller.get();
        shadowOf(editor).clickMenuItem(R.id.menu_bak_restore);
        // Confirming the restore makes the editor finish itself.
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // After the result arrives, the first button is Bm again and is visible and checked.
        assertEquals("Bm", back(controller));
        assertTrue(ShadowToast.showedToast("还原成功"));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertTrue(first.isChecked());
    }

    @Test public void deletedChordLeavesItsGroupButNotTheLayout() throws Exception {
        LayoutEditorActivity editor = open().get();
        // A PopupMenu supplies a real Menu, so onCreateOptionsMenu and onPrepareOptionsMenu can be
        // driven and their items inspected.
        Menu menu = new PopupMenu(editor, null).getMenu();
        editor.onCreateOptionsMenu(menu);
        // Deletes the chord currently selected, Bm, after confirming.
        shadowOf(editor).clickMenuItem(R.id.menu_chord_del);
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        // The list still shows group B, but Bm is no longer one of its rows.
        assertEquals("B", group(editor));
        assertEquals(-1, position(editor, "Bm"));
        editor.onPrepareOptionsMenu(menu);
        // Button 1 keeps Bm, now outside the library: no list chord selected
        editor.findViewById(R.id.chord_layout_b2).performClick();
        // Clicking b2 and then b1 reselects button 1, so its chord is shown from the button and
        // not from the list.
        editor.findViewById(R.id.chord_layout_b1).performClick();
        assertEquals("Bm", editor.chordViewText.getText().toString());
        // The fingering signature still comes from the layout button.
        assertEquals("x24432", editor.chordImage.signature);
        editor.onPrepareOptionsMenu(menu);
        // With no list chord selected, item 1 of the first item's submenu is disabled.
        assertFalse(menu.getItem(0).getSubMenu().getItem(1).isEnabled());
    }
}

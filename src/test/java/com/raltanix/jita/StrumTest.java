/*
 * Plays the strum screen and checks its sounds through ShadowSoundPool. start() runs AsyncTasks on
 * the calling thread, builds StrumActivity and settles the main looper. swipe() drags horizontally
 * across the middle of the strum area, with positions given as fractions of its width.
 * assertPlayed checks which raw samples the shared ChordPlayer's pool played.
 * ChordPlayer.fretOffset is static, so it is reset after each test together with the database.
 */
package com.raltanix.jita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

/** The strum screen after a fresh install: the Hotel California layout, first chord Bm (x24432). */
@RunWith(RobolectricTestRunner.class)
public class StrumTest {
    /**
     * Kept so tests can pause and resume the same screen.
     */
    private ActivityController<StrumActivity> controller;

    @After public void tearDown() {
        // Static, so a capo set by one test would otherwise carry into the next.
        ChordPlayer.fretOffset = 0;
        ChordDatabase.INSTANCE.close();
    }

    private StrumActivity start() {
        // Background work (InstrumentLoadTask) runs at once
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            // Runs each task synchronously on the caller, so its results are ready when setup
            // returns.
            public void execute(Runnable work) { work.run(); }
        });
        controller = Robolectric.buildActivity(StrumActivity.class).setup();
        settle();
        return controller.get();
    }

    private static void settle() {
        // Runs tasks due within the next 300 ms, then anything still queued at that point.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(StrumActivity activity, float from, float to) {
        View strings = activity.findViewById(R.id.strumArea);
        // Touches at the vertical centre; x is scaled by the width, so 0 is the left edge and 1
        // the right edge.
        float y = strings.getHeight() / 2f;
        strings.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from * strings.getWidth(), y, 0));
        // Event times of 0, 10 and 20 ms keep down, move and up in order.
        strings.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to * strings.getWidth(), y, 0));
        strings.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to * strings.getWidth(), y, 0));
    }

    private static ShadowSoundPool pool() {
        // The pool shadow records every resource played, across all swipes in a test.
        return shadowOf(ChordPlayer.instance.player);
    }

    /** Sample n is the note n semitones above the low E string. */
    private static void assertPlayed(int[] raws, boolean played) {
        for (int raw : raws) {
            // The resource entry name is the assertion message, so a failure names the sample.
            assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(raw), played, pool().wasResourcePlayed(raw));
        }
    }

    @Test public void pickedChordPlaysItsStrings() {
        StrumActivity activity = start();
        // Layout row 5 (G, 320003) is the last button of the top bar's first row
        TextView g = (TextView) activity.findViewById(R.id.chord_box_btn9);
        assertEquals("G", g.getText().toString());
        // A touch-down on the G button selects that chord before the swipe.
        g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        swipe(activity, 0, 1);
        // For G 320003, with sample n being n semitones above low E: E3=3, A(5)+2=7, D10, G15,
        // B19, high E(24)+3=27.
        assertPlayed(new int[] {R.raw.t3, R.raw.t7, R.raw.t10, R.raw.t15, R.raw.t19, R.raw.t27}, true);
        // Other notes on the same strings, such as the B string at fret 3 (22), stay silent.
        assertPlayed(new int[] {R.raw.t14, R.raw.t22, R.raw.t26}, false);
    }

    @Test public void anotherInstrumentPlaysItsOwnSamples() {
        StrumActivity activity = start();
        // Selecting the classical instrument swaps the strings drawable and the sample set.
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_classic));
        settle();
        ImageView strings = (ImageView) activity.findViewById(R.id.strumArea);
        assertEquals(R.drawable.classical, shadowOf(((BitmapDrawable) strings.getDrawable()).getBitmap()).getCreatedFromResId());
        // A right-to-left swipe plays the crossed strings from the classical samples.
        swipe(activity, 1, 0);
        assertPlayed(new int[] {R.raw.c0, R.raw.c7, R.raw.c14, R.raw.c19, R.raw.c22, R.raw.c26}, true);
    }

    @Test public void capoLabelShowsTheCapo() {
        StrumActivity activity = start();
        TextView capo = (TextView) activity.findViewById(R.id.capoPos);
        // At offset 0 the capo label is gone.
        assertEquals(View.GONE, capo.getVisibility());
        ChordPlayer.fretOffset = 2;
        // The label is refreshed on resume, so the static offset is changed before a pause and
        // resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, capo.getVisibility());
        assertEquals("弦枕: 2", capo.getText().toString());
    }

    @Test public void mutedStringsStaySilentAndLeftyMirrorsTheStrings() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("MuteStrings", true).putBoolean("LeftyMode", true).commit();
        StrumActivity activity = start();
        // Mirrored, the left third holds the high E and B strings
        swipe(activity, 0, 0.34f);
        // For Bm x24432: high E at fret 2 gives 24+2=26 and B at fret 3 gives 19+3=22. The G
        // string (19) and A string (7) lie outside this swipe.
        assertPlayed(new int[] {R.raw.t26, R.raw.t22}, true);
        assertPlayed(new int[] {R.raw.t19, R.raw.t7}, false);
        swipe(activity, 0, 1);
        // A full swipe adds G 15+4=19, D 10+4=14 and A 5+2=7.
        assertPlayed(new int[] {R.raw.t19, R.raw.t14, R.raw.t7}, true);
        // The low E is marked x in Bm
        assertPlayed(new int[] {R.raw.t0}, false);
    }

    @Test public void stringsPlayTheirHapticEffectsAndTheAdFollowsTheScreen() {
        StrumActivity activity = start();
        // Effects are attached to the strum area directly, so the test can read the player's
        // state.
        BpmSettings haptics = new BpmSettings(activity, "effects");
        ((StrumArea) activity.findViewById(R.id.strumArea)).setHapticEffects(haptics);
        swipe(activity, 0, 0.2f);
        // Only the low E string was crossed: effect String6, line 5 of the effect file
        assertEquals(5, haptics.primaryPlayer.lastEffect);
        // A committed preference reaches the player's delay without a restart.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("Haptics_Delay", 90).commit();
        assertEquals(90, haptics.primaryPlayer.delay);

        // The ad is visible while the screen is resumed and hidden once it pauses.
        assertTrue(AdManager.adManagerInstance.visible);
        controller.pause();
        assertFalse(AdManager.adManagerInstance.visible);
    }
}

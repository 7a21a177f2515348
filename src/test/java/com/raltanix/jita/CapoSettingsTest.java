/*
 * Robolectric tests that drive the strum screen through its menu. open starts a screen from a menu
 * item and pauses the strum screen. back hands that screen's result to the strum screen and
 * resumes it, so changes take effect the way onResume applies them. One test sets capo frets; the
 * other changes settings by list clicks and slider key presses.
 */
package com.raltanix.jita;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CapoSettingsTest {
    private ActivityController<StrumActivity> strum;
    private Intent request;

    @Before public void setUp() {
        strum = Robolectric.buildActivity(StrumActivity.class).setup();
        settle();
    }

    @After public void tearDown() {
        // fretOffset is static, so a capo left over would shift later tests; the chord database
        // singleton is closed so no test leaves it open for the next.
        ChordPlayer.fretOffset = 0;
        ChordDatabase.INSTANCE.close();
    }

    /**
     * Three 300 ms idles let delayed posts run, including ones queued by earlier posts, before any
     * assertion.
     */
    static void settle() {
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(300, MILLISECONDS);
    }

    private <T extends Activity> T open(int menuItem, Class<T> screen) {
        shadowOf(strum.get()).clickMenuItem(menuItem);
        request = shadowOf(strum.get()).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        strum.pause();
        T activity = Robolectric.buildActivity(screen, request).setup().get();
        settle();
        return activity;
    }

    private void back(Activity screen) {
        // The result goes back under the intent saved by open, so open must run first.
        shadowOf(strum.get()).receiveResult(request, shadowOf(screen).getResultCode(), null);
        strum.resume();
        settle();
    }

    private void capo(int fret) {
        CapoActivity capo = open(R.id.menu_add_capo, CapoActivity.class);
        ((NumberPicker) capo.findViewById(R.id.capo_fret)).setValue(fret);
        capo.findViewById(R.id.capo_ok).performClick();
        assertTrue(capo.isFinishing());
        back(capo);
    }

    /** Strums one string and returns how the player played it */
    static Playback strum(int string) {
        ChordPlayer p = ChordPlayer.instance;
        p.playString(string);
        // The player's samples are resources named "t" plus the string's sampleId; the latest
        // playback of that resource is the one just made.
        List<Playback> plays = shadowOf(p.player).getResourcePlaybacks((Integer) p.resourceIds.get("t" + p.strings[string].sampleId));
        return plays.get(plays.size() - 1);
    }

    @Test public void capoMovesTheSamplesUpAndATooHighOneIsRefused() {
        int[] before = new int[6];
        for (int i = 0; i < 6; i++) before[i] = ChordPlayer.instance.strings[i].sampleId;

        capo(2);
        TextView label = (TextView) strum.get().findViewById(R.id.capoPos);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("弦枕: 2", label.getText().toString());
        // A capo at fret 2 raises each of the six strings' sample ids by exactly 2.
        for (int i = 0; i < 6; i++) assertEquals(before[i] + 2, ChordPlayer.instance.strings[i].sampleId);
        strum(5);

        capo(12);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("和弦加载错误"));
    }

    private static void slide(SettingsActivity settings, String key, int keyCode) {
        // getView builds and binds a fresh row, so onBindView gives the bar its listener, max and
        // progress. The key press then counts as a user move, and SliderChangeListener persists
        // it.
        SeekBar bar = (SeekBar) settings.getPreferenceScreen().findPreference(key)
                .getView(null, settings.getListView()).findViewById(R.id.slider);
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test public void settingsChangedOnTheScreenApplyAfterGoingBack() {
        SettingsActivity settings = open(R.id.menu_settings, SettingsActivity.class);
        ListView list = settings.getListView();
        Object bar = settings.getPreferenceScreen().findPreference("EnableBottomChordBar");
        // The list position of the bottom-bar preference is searched for, and one click toggles
        // it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == bar) list.performItemClick(null, i, 0);
        }
        slide(settings, "GuitarVolume", KeyEvent.KEYCODE_DPAD_LEFT); // 50 -> 45 of 100
        slide(settings, "ChordBtnSize", KeyEvent.KEYCODE_DPAD_RIGHT); // 25 -> 28 of 50
        back(settings);

        assertEquals(View.VISIBLE, strum.get().findViewById(R.id.btmLayout).getVisibility());
        // 128 is 100 dp plus the new ChordBtnSize of 28, the height refreshLayout gives each chord
        // bar.
        assertEquals((int) (128 * strum.get().getResources().getDisplayMetrics().density),
                strum.get().findViewById(R.id.topLayout).getLayoutParams().height);
        assertEquals(0.45f, strum(0).leftVolume, 0f);
    }
}

/*
 * Exercises the music player on the strum screen. pick() drives the content picker through the
 * menu and, for a real song, registers 60 s of media info for its Uri with ShadowMediaPlayer
 * before returning OK with that Uri. A null song cancels the pick instead. One test follows
 * NowPlaying through a cancel, two picks, a touch, a volume preference change, a recreation and a
 * pause.
 */
package com.raltanix.jita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    @After public void tearDown() {
        ChordDatabase.INSTANCE.close();
    }

    private static void pick(StrumActivity strum, Uri song) {
        shadowOf(strum).clickMenuItem(R.id.menu_play_music);
        Intent request = shadowOf(strum).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Media info must be registered before the activity sets the source. A cancelled pick has
        // no Uri, so this step is skipped.
        if (song != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        shadowOf(strum).receiveResult(request, song == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                song == null ? null : new Intent().setData(song));
    }

    @Test public void pickedSongsPlayAlongWithTheStrumScreen() {
        ActivityController<StrumActivity> controller = Robolectric.buildActivity(StrumActivity.class).setup();
        CapoSettingsTest.settle();
        StrumActivity strum = controller.get();

        pick(strum, null);
        // A cancelled pick creates no player view at all.
        assertNull(strum.nowPlaying);

        pick(strum, Uri.parse("content://media/external/audio/media/1"));
        NowPlaying nowPlaying = strum.nowPlaying;
        assertEquals(View.VISIBLE, nowPlaying.getVisibility());
        ShadowMediaPlayer player = shadowOf(nowPlaying.player);
        assertTrue(player.isReallyPlaying());
        // Playback starts at 0.75 volume on the left channel.
        assertEquals(0.75f, player.getLeftVolume(), 0f);

        Uri second = Uri.parse("content://media/external/audio/media/2");
        // The second pick reuses the same player, switching its source while it keeps playing.
        pick(strum, second);
        assertEquals(second, player.getSourceUri());
        assertTrue(player.isReallyPlaying());

        // A touch on the view shows its media controller.
        nowPlaying.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(nowPlaying.controller.isShowing());

        // Committing the preference alone changes the player volume, with no restart or resume in
        // between.
        PreferenceManager.getDefaultSharedPreferences(strum).edit().putFloat("MusicVolume", 0.3f).commit();
        assertEquals(0.3f, player.getLeftVolume(), 0f);

        // Recreation releases the old player, which ends in state END, and the new screen's player
        // resumes the last picked song.
        controller.recreate();
        CapoSettingsTest.settle();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        player = shadowOf(controller.get().nowPlaying.player);
        assertEquals(second, player.getSourceUri());
        assertTrue(player.isReallyPlaying());
        // Pausing the screen stops playback.
        controller.pause();
        assertFalse(player.isReallyPlaying());
    }
}

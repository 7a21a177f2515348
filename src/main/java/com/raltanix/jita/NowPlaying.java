/*
 * Plays one song at a time through a MediaPlayer and implements MediaPlayerControl, so the
 * attached MediaController drives that player through the methods at the end. initialize must run
 * before playUri or any control call, because it creates both the player and the controller and
 * registers the touch and volume listeners. When the view leaves its window, the volume listener
 * is unregistered, the controller hidden and the player released, so the view cannot play again
 * after that.
 */
package com.raltanix.jita;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 正在播放：播放用户选择的歌曲，触摸时显示媒体控制条
 */
public final class NowPlaying extends LinearLayout implements MediaController.MediaPlayerControl {
    /**
     * Anchored to this view in initialize, so it appears over the bar.
     */
    MediaController controller;
    MediaPlayer player;
    /** Kept here because the preferences hold their listeners only weakly */
    private VolumeListener volumeListener;

    public NowPlaying(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void initialize(StrumActivity activity) {
        player = new MediaPlayer();
        controller = new MediaController(activity);
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        setOnTouchListener(new NowPlayingTouchListener(this));

        volumeListener = new VolumeListener(this);
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .registerOnSharedPreferenceChangeListener(volumeListener);
    }

    /** Plays the song in place of the one playing */
    final void playUri(Uri uri, StrumActivity activity) {
        TextView title = (TextView) findViewById(R.id.now_playing_title);
        // The URI text stays shown until a display name is found, and remains if the query has
        // none or playback fails.
        title.setText(uri.toString());
        // reset returns the player to idle, so a new source can be set even while a song is
        // playing.
        player.reset();
        try {
            player.setDataSource(activity, uri);
            // prepare is synchronous and blocks until the song is ready to start.
            player.prepare();
            // The same music volume is applied to the left and right channels.
            float vol = AppSettings.instance.musicVolume;
            player.setVolume(vol, vol);
            player.start();

            // A provider may return null here, or a cursor with no row, and then the URI text
            // stays.
            Cursor cursor = activity.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    title.setText(cursor.getString(0));
                }
                cursor.close();
            }
        } catch(Exception ex) {
            // Any failure, from an unreadable file to a failed query, ends here with only this
            // toast.
            Toast.makeText(activity, "无法播放此音乐文件", Toast.LENGTH_SHORT).show();
        }
    }

    final void pausePlayback() {
        // MediaPlayer treats a pause outside the started state as an error, so it is checked
        // first.
        if(player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The activity is gone: free the player, a recreated activity starts its own
        PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(volumeListener);
        // The controller is hidden before the release, since it reads the player through the
        // methods below.
        controller.hide();
        player.release();
        super.onDetachedFromWindow();
    }

    /**
     * These calls forward straight to the player with no state checks, so they assume a prepared
     * song.
     */
    public final void start() { player.start(); }
    public final void pause() { player.pause(); }
    public final int getDuration() { return player.getDuration(); }
    public final int getCurrentPosition() { return player.getCurrentPosition(); }
    public final void seekTo(int pos) { player.seekTo(pos); }
    public final boolean isPlaying() { return player.isPlaying(); }
    /**
     * This always reports full buffering.
     */
    public final int getBufferPercentage() { return 100; }
    public final boolean canPause() { return true; }
    public final boolean canSeekBackward() { return true; }
    public final boolean canSeekForward() { return true; }
    public final int getAudioSessionId() { return player.getAudioSessionId(); }
}

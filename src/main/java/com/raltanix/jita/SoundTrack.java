/*
 * Tracks one sample for a ChordPlayer, along with the last stream played from it, and honours the
 * owner's mute flag. play() first pauses or resumes the earlier stream, then starts a new one.
 * Both methods are synchronized on the instance.
 */
package com.raltanix.jita;

import android.util.Log;

public final class SoundTrack {

  public SoundTrack(ChordPlayer guitar) {
    
    owner = guitar;
  }

  public final synchronized void setTrackId(int track) {
    trackId = track;
  }


  
  
  public final synchronized void play() {
    try {
      boolean muted = owner.muted;
      // Zero means no stream has been started yet.
      if (streamId != 0) {
        if (muted) {
          owner.player.setVolume(streamId, 0f, 0f);
          owner.player.pause(streamId);
        } else {
          owner.player.resume(streamId);
        }
      }
      // Zero means no sample is set, so nothing new plays.
      if (trackId != 0) {
        // When muted, the new stream plays silently.
        float vol = muted ? 0f : AppSettings.instance.guitarVolume;
        int id = owner.player.play(trackId, vol, vol, 10, 0, 1f);
        if (muted) {
          // When muted, the earlier stream is stopped and the new, silent stream id is kept.
          owner.player.stop(streamId);
        }
        streamId = id;
      }
    } catch (Exception ex) {
      Log.e("Bang", "Error playing track");
      ex.printStackTrace();
    }
  }

  private ChordPlayer owner;
  public int sampleId;
  public boolean lifted;
  public boolean silenced;
  private int streamId;
  private int trackId;
  
}

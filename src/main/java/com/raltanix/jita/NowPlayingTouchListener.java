/*
 * Shows the now-playing controller on every touch of its view and returns true, consuming each
 * event.
 */
package com.raltanix.jita;

import android.view.MotionEvent;
import android.view.View;

final class NowPlayingTouchListener implements View.OnTouchListener {

  NowPlayingTouchListener(NowPlaying nowplaying) {
    playing = nowplaying;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    playing.controller.show();
    return true;
  }

  private NowPlaying playing;
}

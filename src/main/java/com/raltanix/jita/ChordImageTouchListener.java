package com.raltanix.jita;

import android.view.MotionEvent;
import android.view.View;

final class ChordImageTouchListener implements View.OnTouchListener {

  ChordImageTouchListener(ChordImage chordImage) {
    image = chordImage;
  }
  
  /** {@inheritDoc} */
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // Plays on finger-down only, so a chord sounds without waiting for release.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      image.chordPlayer.playChord(image.signature, false);
    }
    // Returning true consumes every event, so no click events follow.
    return true;
  }  
  
  private ChordImage image;

  
}

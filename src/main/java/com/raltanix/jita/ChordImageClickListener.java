package com.raltanix.jita;

import android.view.View;

final class ChordImageClickListener implements View.OnClickListener {

  ChordImageClickListener(ChordImage chordImage) {
    image = chordImage;
  }
  
  /** {@inheritDoc} */
  @Override
  public final void onClick(View view) {
    // Tapping the chord image plays its signature without the capo.
    image.chordPlayer.playChord(image.signature, false);
  }
  
  private ChordImage image;

  
}

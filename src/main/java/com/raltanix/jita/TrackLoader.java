package com.raltanix.jita;

/**
 * Applies a chord to the player, then stops each string whose sample is not yet loaded.
 */
final class TrackLoader implements Runnable {

  TrackLoader(ChordPlayer owner, boolean edit, String chordSignature) {
    this.owner = owner;
    this.edit = edit;
    this.chordSignature = chordSignature;
  }

  /** {@inheritDoc} */
  @Override
  public final void run() {
    try {
      if (edit) {
        owner.setChord(chordSignature);
      } else {
        // When not editing, the chord is applied with the shared fret offset forced to zero and
        // the previous offset put back afterwards.
        int offset = ChordPlayer.fretOffset;
        ChordPlayer.fretOffset = 0;
        owner.setChord(chordSignature);
        ChordPlayer.fretOffset = offset;
      }
      
      for (int i = 0; i < 6; ++i) {

        SoundTrack track = owner.strings[i];
        if (track.loaded == false) {
          owner.stopString(i);
          // A 35 ms pause between stops spaces out calls to the player; the interrupt ends the
          // loop and is only logged.
          Thread.sleep(35);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private ChordPlayer owner;
  private final boolean edit;
  private final String chordSignature;
  
}

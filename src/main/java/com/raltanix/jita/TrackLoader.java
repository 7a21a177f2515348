package com.raltanix.jita;

/**
 * Applies a chord to the player, then plays each string that the chord does not lift.
 */
final class TrackLoader implements Runnable {

  TrackLoader(ChordPlayer owner, boolean withCapo, String chordSignature) {
    this.owner = owner;
    this.withCapo = withCapo;
    this.chordSignature = chordSignature;
  }

  /** {@inheritDoc} */
  @Override
  public final void run() {
    try {
      if (withCapo) {
        owner.setChord(chordSignature);
      } else {
        // Without the capo, the chord is applied with the shared fret offset forced to zero and
        // the previous offset put back afterwards.
        int offset = ChordPlayer.fretOffset;
        ChordPlayer.fretOffset = 0;
        owner.setChord(chordSignature);
        ChordPlayer.fretOffset = offset;
      }
      
      for (int i = 0; i < 6; ++i) {

        SoundTrack track = owner.strings[i];
        if (track.lifted == false) {
          owner.playString(i);
          // A 35 ms pause between strings spaces out calls to the player; the interrupt ends the
          // loop and is only logged.
          Thread.sleep(35);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private ChordPlayer owner;
  private final boolean withCapo;
  private final String chordSignature;
  
}

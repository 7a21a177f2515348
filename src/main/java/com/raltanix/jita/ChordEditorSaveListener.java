/*
 * Saves the chord being edited when its view is clicked, then closes the editor.
 */
package com.raltanix.jita;

import android.view.View;

final class ChordEditorSaveListener implements View.OnClickListener {

  ChordEditorSaveListener(ChordEditorActivity chordEditorActivity) {
    activity = chordEditorActivity;
  }
  
  /** {@inheritDoc} */
  @Override
  public final void onClick(View view) {
    // The values are read from the activity at click time, before it finishes.
    ChordDatabase.INSTANCE.insertChord(activity.group, activity.chordName, activity.signature);
    activity.finish();
  }
  
  private ChordEditorActivity activity;

  
}

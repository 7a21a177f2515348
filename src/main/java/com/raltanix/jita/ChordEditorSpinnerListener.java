/*
 * Rebuilds a chord's six-character signature from six fret spinners whenever any selection
 * changes. It stores the signature on the editor and redraws its diagram.
 */
package com.raltanix.jita;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public final class ChordEditorSpinnerListener implements AdapterView.OnItemSelectedListener {

	private ChordEditorActivity activity;

	public ChordEditorSpinnerListener(final ChordEditorActivity activity) {
		this.activity = activity;
	}

	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Refresh the chord signature and diagram
		int strSel;
		String strSig = "";
		for (int i = 0; i < 6; i++) {
			strSel = ((Spinner) this.activity.findViewById(R.id._1_frets_spinner + i))
					.getSelectedItemPosition();
			// Position 0 gives x, 1 to 10 give digits 0 to 9, and 11 to 13 give a to c. For
			// example, positions 0,4,3,1,2,1 give x32010.
			switch (strSel) {
			case 0:
				strSig += 'x';
				break;
			case 11:
				strSig += 'a';
				break;
			case 12:
				strSig += 'b';
				break;
			case 13:
				strSig += 'c';
				break;
			default:
				strSig += strSel - 1;
				break;
			}
		}
		this.activity.signature = strSig;
		this.activity.chordImage.setChord(strSig, false);
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}

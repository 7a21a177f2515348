/*
 * Handles a tap on one of the chord layout buttons in the layout editor. It loads that layout's
 * row, moves the highlight from the previous button to the tapped one, and selects the matching
 * chord group and accidental. It then either clicks the matching chord in the list or shows the
 * layout's own title and shape with no list selection.
 */
package com.raltanix.jita;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ToggleButton;

final class ChordButtonListener implements View.OnClickListener
{
 
	ChordButtonListener(LayoutEditorActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v)
    {
        int buttonId = v.getId();
        int layoutId;
        // The arithmetic relies on two runs of consecutive ids: b1 to b10 give layouts 1 to 10 and
        // b11 onward give 11 upward, so b3 maps to 3 and b12 to 12.
        if(buttonId < R.id.chord_layout_b11)
            layoutId = buttonId - R.id.chord_layout_b1 + 1;
        else
            layoutId = (buttonId - R.id.chord_layout_b11) + 10 + 1;
        Cursor layoutCursor = activity.chordDB.getLayoutById(layoutId);
        String title = layoutCursor.getString(2);
        // The previous button is unchecked, and it gets the off drawable only when its on-text is
        // empty; otherwise it keeps the normal toggle drawable.
        activity.chordBox.setChecked(false);
        boolean isOff = activity.chordBox.getTextOn().toString().equals("");
        activity.chordBox.setBackgroundResource(isOff ? R.drawable.btn_chordtoggle_off : R.drawable.btn_chordtoggle);
        activity.chordBox = (ChordBoxBtn)v;
        activity.chordBox.setBackgroundResource(R.drawable.btn_chordtoggle);
        activity.chordBox.setChecked(true);
        String groupName = layoutCursor.getString(1);
        // Only the first character of the group name picks the chord group, and the rest picks the
        // accidental.
        String firstChar = String.valueOf(groupName.charAt(0));
        String chordNames[] = LayoutEditorActivity.chordNames;
        for(int i = 0; i < chordNames.length; i++)
        {
            if(!chordNames[i].equals(firstChar))
                continue;
            activity.accidentalButton.setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
            // The old accidental loses its highlight by being tinted black. A one-character group
            // name then picks natural, a second character '#' picks sharp and anything else picks
            // flat, so "C#" gives sharp and "Bb" gives flat.
            activity.accidentalButton = (ImageButton)activity.findViewById(groupName.length() != 1 ? groupName.charAt(1) != '#' ? R.id.btn_flat : R.id.btn_sharp : R.id.btn_natural);
            final int idx = R.id.chord_group_a + i;
            ToggleButton tb = (ToggleButton)activity.findViewById(idx);
            // performClick runs the group toggle's own listener, as a user tap would.
            tb.performClick();
            break;
        }

        String signature = layoutCursor.getString(3);
        Cursor chordCursor = activity.chordDB.getChordsByGroupTitleSignature(groupName, title, signature);
        if(chordCursor.getCount() > 0) {
            // Column 4 holds a 1-based position, so it is reduced by one for the list, and the row
            // is scrolled 110 pixels from the top before the item click is simulated.
            int index = chordCursor.getInt(4) - 1;
            int id = chordCursor.getInt(0);
            ListView list = activity.getListView();
            list.setSelectionFromTop(index, 110);
            View child = activity.cursorAdapter.getView(index, null, null);
            activity.onListItemClick(list, child, index, id);
        } else {
            // No chord row matched, so the layout's title and shape are shown directly and any
            // list selection is cleared.
            Cursor cursor = activity.chordDB.getLayoutById(layoutId);
            activity.chordViewText.setText(cursor.getString(2));
            activity.chordImage.setChord(cursor.getString(3), true);
            this.activity.clearChordSelection();
            cursor.close();
        }
        chordCursor.close();
        layoutCursor.close();
    }

	private LayoutEditorActivity activity;
}

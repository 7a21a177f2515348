/*
 * Edits one chord's name, group and six frets. The fields start as defaults (the first group, an
 * empty name, all strings muted), or come from the intent's row id, signature, group and name when
 * the activity is opened with Activity Type menu_chord_edit. The listeners write the user's
 * changes back into these fields, and the diagram is drawn from signature. Editing shows the
 * replace button and hides save, and adding does the reverse.
 */
package com.raltanix.jita;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Adds a chord to the library, or edits one: its name, group and the fret of each string.
 */
public class ChordEditorActivity extends CrashHandledActivity {

	String group = LayoutEditorActivity.chordNames[0];
	String chordName = "";
	String signature = "xxxxxx";
	/**
	 * -1 stands for a new chord that has no database row yet.
	 */
	long rowId = -1;
	ChordImage chordImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chord_editor);

		// The database is a shared instance, and it may not be open yet when this activity is the
		// first to use it.
		if (!ChordDatabase.INSTANCE.isOpen())
			ChordDatabase.INSTANCE.initialize(getApplicationContext());

		Intent intent = getIntent();
		boolean editing = intent.getIntExtra("Activity Type", 0) == R.id.menu_chord_edit;
		if (editing) {
			rowId = intent.getLongExtra("RowId", -1);
			signature = intent.getStringExtra("Signature");
			group = intent.getStringExtra("Group");
			chordName = intent.getStringExtra("ChordName");
		}

		chordImage = (ChordImage) findViewById(R.id.chord_editor_image);
		chordImage.setChord(signature, false);

		// Spinner position 0 is x (muted), position p is fret p-1
		ChordEditorSpinnerListener fretListener = new ChordEditorSpinnerListener(this);
		for (int i = 0; i < 6; i++) {
			// This relies on the six fret spinner ids being consecutive from _1_frets_spinner. A
			// muted string, parsed as -1, selects position 0, and fret 3 selects position 4.
			Spinner fretSpinner = (Spinner) findViewById(R.id._1_frets_spinner + i);
			fretSpinner.setSelection(ChordPlayer.parseFret(signature, i) + 1);
			fretSpinner.setOnItemSelectedListener(fretListener);
		}

		ChordFieldListener fieldListener = new ChordFieldListener(this);
		EditText nameEdit = (EditText) findViewById(R.id.chord_name_edit);
		nameEdit.setText(chordName);
		nameEdit.addTextChangedListener(fieldListener);

		ArrayAdapter<String> groups = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, LayoutEditorActivity.chordNames);
		groups.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner groupSpinner = (Spinner) findViewById(R.id.chord_group_spinner);
		groupSpinner.setAdapter(groups);
		// The group is mapped to its index in chordNames, the same array the adapter lists and
		// ChordFieldListener indexes.
		groupSpinner.setSelection(Arrays.asList(LayoutEditorActivity.chordNames).indexOf(group));
		groupSpinner.setOnItemSelectedListener(fieldListener);

		View saveButton = findViewById(R.id.chord_save_btn);
		saveButton.setOnClickListener(new ChordEditorSaveListener(this));
		saveButton.setVisibility(editing ? View.GONE : View.VISIBLE);
		View replaceButton = findViewById(R.id.chord_replace_btn);
		replaceButton.setOnClickListener(new ReplaceClickListener(this));
		replaceButton.setVisibility(editing ? View.VISIBLE : View.GONE);
	}
}

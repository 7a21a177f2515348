/*
 * Lets the user assign library chords to 20 layout buttons, with ChordDatabase.INSTANCE as the
 * shared store. The selected layout button is held in chordBox, and the group toggles fill the
 * list through showChordGroup. A list tap writes that chord into the selected slot through
 * updateLayout and repaints the button. The options menu adds, edits and deletes chords and loads,
 * saves or clears layouts through numbered dialogs. It can also copy saved layout files and the
 * GuitarData database to external storage, and restoreBackup copies them back.
 */
package com.raltanix.jita;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * LayoutEditorActivity:
 * 
 * Editor for the 20-button chord layout. A chord picked from the chord list
 * is assigned to the currently selected layout button; the menu manages the
 * chord library, saved layouts and backups.
 */
public class LayoutEditorActivity extends ListActivity {
	
	/**
	 * Index i holds the button for layout slot i+1. refreshChordButtons fills the buttons in this
	 * order from the layout rows, and onListItemClick maps a 1-based slot back through
	 * buttonIndex-1.
	 */
	private static int[] chordButtonIds = { 
		R.id.chord_layout_b1,  R.id.chord_layout_b2,  R.id.chord_layout_b3,  R.id.chord_layout_b4,
		R.id.chord_layout_b5,  R.id.chord_layout_b6,  R.id.chord_layout_b7,  R.id.chord_layout_b8,
		R.id.chord_layout_b9, 	R.id.chord_layout_b10, R.id.chord_layout_b11, R.id.chord_layout_b12,
		R.id.chord_layout_b13, R.id.chord_layout_b14, R.id.chord_layout_b15, R.id.chord_layout_b16,
		R.id.chord_layout_b17, R.id.chord_layout_b18, R.id.chord_layout_b19, R.id.chord_layout_b20
	};
	
	public static final String[] chordNames = { 
		"A", "B", "C", "D", "E", "F", "G",
		"X", "Ab","A#","Bb","C#","Db","D#","Eb","F#","Gb","G#"
	};

	ChordDatabase chordDB;
	ToggleButton chordGroupToggle = null;
	SimpleCursorAdapter cursorAdapter;
	ChordBoxBtn chordBox = null;
	ImageButton accidentalButton;
	TextView chordViewText;				// Computed chord name indicator
	ChordImage chordImage;			// Quick preview of chordbox
	
	/**
	 * -1 means no library chord is selected. clearChordSelection sets it, and onPrepareOptionsMenu
	 * then disables edit and delete.
	 */
	long selectedRowId = -1;			// Row ID for currently selected chord
	/**
	 * This is static and shared by all instances, and each onCreate replaces it.
	 */
	private static CrashHandler crashHandler; 
	
	/** 初始化活动，打开和弦数据库并设置按钮监听器
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		crashHandler = new CrashHandler();
		crashHandler.attach(this);
		setContentView(R.layout.chord_layout);
		
        chordDB = ChordDatabase.INSTANCE;
        // The singleton database is initialized only when it is not already open. onPause closes
        // it, and the backup menu item reinitializes it.
        if(!chordDB.isOpen())
        	chordDB.initialize(getApplicationContext());
        
        // Set up button listeners
        ChordToggleListener chordgroup_listener = new ChordToggleListener(this);
        // The ids from chord_group_a onward must be eight consecutive resource integers. Likewise
        // the three accidental buttons must be consecutive from btn_sharp.
        for(int i=0;i<8;i++)					// There are 8 toggles
        	((ToggleButton) findViewById(R.id.chord_group_a + i)).setOnClickListener(chordgroup_listener);
        
        AccidentalClickListener accidental_listener = new AccidentalClickListener(this);
        for(int i=0; i<3; i++)
        	((ImageButton) findViewById(R.id.btn_sharp + i)).setOnClickListener(accidental_listener);
        
        ChordButtonListener button_listener = new ChordButtonListener(this);
        for(int id: chordButtonIds)
        	((ToggleButton) findViewById(id)).setOnClickListener(button_listener);
         
        
        // Single-choice mode keeps the tapped chord highlighted. clearChordSelection relies on
        // this to clear the highlight.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        chordViewText = (TextView) findViewById(R.id.chordViewText);
        chordImage = (ChordImage) findViewById(R.id.chordViewImg);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		crashHandler.attach(this);
		try {
			refreshChordButtons();
			// On the first resume the defaults are layout button b1, group toggle C and the
			// natural accidental. Later resumes keep the previous selection.
			if(chordBox == null) {
				chordBox = (ChordBoxBtn) findViewById(R.id.chord_layout_b1);
				chordGroupToggle = (ToggleButton) findViewById(R.id.chord_group_c);
				accidentalButton = (ImageButton) findViewById(R.id.btn_natural);
			}
			// performClick runs the button's ChordButtonListener exactly as a user tap would.
			chordBox.performClick();			// Select the first chord button
			
			// Determine if we should show the extra options/toggle section at the bottom
			findViewById(R.id.btmLayout).setVisibility(AppSettings.instance.bottomChordBar ? View.VISIBLE : View.GONE);
			
		} catch(Exception e) {
			// Any failure while refreshing is only printed. Resuming continues, and the hint toast
			// below can still show.
			e.printStackTrace();
		}
		
		// The hint appears on every resume while this flag is set. onPrepareOptionsMenu writes
		// false to the ShowChordsMenuHint preference the first time the menu opens.
		if(AppSettings.instance.showChordsMenuHint)
			Toast.makeText(this, "点击菜单以获取更多选项",
					           Toast.LENGTH_LONG).show();

	}
	
	@Override
	public void onPause() {
		super.onPause();
		chordDB.close();
		crashHandler.detach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		crashHandler.detach();
	}
	   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.chord_chart_menu, menu);
	    return true;
	}
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){   
		Intent intent;
        switch (item.getItemId()){
        	case R.id.menu_chord_add_new:
        		intent = new Intent(this, ChordEditorActivity.class);
        		intent.putExtra("Activity Type", R.id.menu_chord_add_new);
        		startActivity(intent);
                return true;
                
        	case R.id.menu_chord_edit:
        		intent = new Intent(this, ChordEditorActivity.class);
        		intent.putExtra("Activity Type", R.id.menu_chord_edit);

        		// Cursor column 1 is the group, 2 the chord name and 3 the signature, here and in
        		// every other getChordById read. Edit is reachable only when onPrepareOptionsMenu
        		// has enabled it, which requires selectedRowId != -1.
        		Cursor chordCursor = chordDB.getChordById(selectedRowId);
        		intent.putExtra("RowId", selectedRowId);
        		intent.putExtra("Signature", chordCursor.getString(3));
        		intent.putExtra("Group", chordCursor.getString(1));
        		intent.putExtra("ChordName", chordCursor.getString(2));
        		chordCursor.close();
        		startActivity(intent);
                return true;
                
        	case R.id.menu_chord_del:
        		
                showDialog(DIALOG_CHORD_DEL);
                return true;
                
        	case R.id.menu_bak_backup:
				String tmpSavedLayout;
				boolean backupSucceeded = false;
        		// If external storage is not writable, nothing is copied, backupSucceeded stays
        		// false and the toast reports failure.
        		File storageDir = Environment.getExternalStorageDirectory();
        		try {
        			if(storageDir.canWrite()) {
        				chordDB.close();
        				tmpSavedLayout = storageDir.getAbsolutePath() + "/Solo/Backup/";

						// Make sure we have a directory to work on
						File backupDir = new File(tmpSavedLayout);


        				// Files left by an earlier backup are deleted first, so layouts that have
        				// since been removed do not survive into the new backup.
        				if(backupDir.exists()) {		// Clear contents from a previous backup attempt
        					for(File doomedFile: backupDir.listFiles())
        						doomedFile.delete();
        				} else
        					backupDir.mkdirs();

        				ArrayList<CharSequence> backupFilenames = new ArrayList<CharSequence>(Arrays.asList(chordDB.listSavedFiles()));
        				// The database name must stay last. The loop reads every earlier entry
        				// from getFilesDir() and only the last from the database folder.
        				backupFilenames.add("GuitarData");						// Must MATCH EXACTLY the GuitarData constant

        				int bkpSize = backupFilenames.size();
        				File currentFile;
        	    		for(int i=0; i<bkpSize; i++) {
        	    			// Example: with two saved layouts bkpSize is 3. Entries i=0 and 1 come
        	    			// from the files directory, and i=2, GuitarData, comes from the
        	    			// database directory.
        	    			currentFile = new File((i<bkpSize-1
        	    									? getFilesDir() : getDatabasePath("GuitarData").getParentFile()),
        	    								backupFilenames.get(i).toString());
        	    			File saveFile = new File(tmpSavedLayout + backupFilenames.get(i));

							// The input channel opens outside the inner try. If opening the output
							// fails, finally still closes the input. A failure to open the input
							// jumps straight to the outer catch.
							FileChannel inChannel = new FileInputStream(currentFile).getChannel();
							FileChannel outChannel = null;
							try
							{
								outChannel = new FileOutputStream(saveFile).getChannel();
								inChannel.transferTo(0, inChannel.size(), outChannel);
							}
							finally
							{
								if (inChannel != null)
									inChannel.close();
								if (outChannel != null)
									outChannel.close();
							}

        	    		}
        	    		// Because GuitarData is always appended, bkpSize is at least 1. Any pass
        	    		// that reaches this line therefore reports success.
        	    		backupSucceeded = (bkpSize > 0);
        			}
        		} catch(Exception e) {
        			e.printStackTrace();
        		}
        		chordDB.initialize(getApplicationContext());
        		Toast.makeText(this, backupSucceeded ? "备份成功" : "备份失败", Toast.LENGTH_SHORT).show();
        		return true;
                
        	case R.id.menu_bak_restore:
        		showDialog(DIALOG_BAK_RESTORE);
                return true;
                
        	case R.id.menu_help:
                showDialog(DIALOG_HELP);
                return true;
                
        	case R.id.menu_clear_layout:
                // resetLayout changes only the database, so the buttons must be repainted from it
                // afterwards.
                chordDB.resetLayout();
                refreshChordButtons();
                return true;
                
        	case R.id.menu_load_layout:
                showDialog(DIALOG_LAYOUT_LOAD);
                return true;
                
        	case R.id.menu_save_layout:
                showDialog(DIALOG_LAYOUT_SAVE);
                return true;
                
        }
        return super.onMenuItemSelected(featureId, item);
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		String selectedItem;
		// Item 0 is the chord submenu. Its item 1 is edit and item 2 is delete, while the add item
		// is left enabled.
		MenuItem chordSubmenu = menu.getItem(0);
		boolean chordSelected = (selectedRowId != -1);
		
		if(chordSelected) {
			Cursor chordCursor = chordDB.getChordById(selectedRowId);
			selectedItem = chordCursor.getString(2);
			chordCursor.close();
		} else
			selectedItem = "(Chord Deleted)";
		
		// Disable menu options if blank chord, but NOT disable add chord
		if(selectedItem.equals("禁用"))
			chordSelected = false;
		
		// Edit chord
		chordSubmenu.getSubMenu().getItem(1)
							.setEnabled(chordSelected)
							.setTitle("编辑 " + selectedItem);
		
		// Delete chord
		chordSubmenu.getSubMenu().getItem(2)
							.setEnabled(chordSelected)
							.setTitle("删除 " + selectedItem);
		
		// The preference is written only while the hint flag is set, so the hint is switched off
		// the first time the menu is prepared.
		if(AppSettings.instance.showChordsMenuHint) {
			SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(
												getApplicationContext()).edit();
			prefsEditor.putBoolean("ShowChordsMenuHint", false);
			prefsEditor.commit();
		}
        return true;
	}
	
	/**
	 * These ids are passed to showDialog. The crash dialog uses the separate id 1234567890.
	 */
	private static final int DIALOG_LAYOUT_LOAD = 0;
	private static final int DIALOG_LAYOUT_SAVE = 1;
	private static final int DIALOG_HELP = 2;
	private static final int DIALOG_CHORD_DEL = 3;
	private static final int DIALOG_BAK_RESTORE = 4;
	
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog retDialog = null;
    	
    	AlertDialog.Builder dlgBld;
    	LayoutInflater factory;
    	View dialogView;
    	CharSequence[] layoutNames;
    	TextView visibleTextArea;
    	
    	switch(id) {
    		
    	case 1234567890:    // crash dialog
        	retDialog = crashHandler.createDialog(); 
        	break;
    		
    	case DIALOG_LAYOUT_LOAD:
    		// With no saved layouts, the dialog shows a text view saying so in place of an item
    		// list. Otherwise setView receives null and the names are listed.
    		layoutNames = chordDB.listSavedFiles();
    		if(layoutNames == null || layoutNames.length == 0) {
    			visibleTextArea = new TextView(this);
    			visibleTextArea.setText(R.string.no_layouts_saved);
    			visibleTextArea.setPadding(5,5,5,5);
    		} else
    			visibleTextArea = null;

    		retDialog = new AlertDialog.Builder(this)
	    		.setIcon(android.R.drawable.ic_menu_upload)
	    		.setTitle(R.string.load_layout_dialog_title)
	    		.setItems(layoutNames, new LayoutLoadListener(this, layoutNames))
	    		.setView(visibleTextArea)
	    		.setNegativeButton(android.R.string.cancel, null)
	    		.create();
    		break;
    		
    	case DIALOG_LAYOUT_SAVE:
    		layoutNames = chordDB.listSavedFiles();
    		
    		dlgBld = new AlertDialog.Builder(this);
    		factory = LayoutInflater.from(getApplicationContext());
			dialogView = factory.inflate(R.layout.save_layout_dialog,
					(ViewGroup) findViewById(R.id.dialog_save_layout_root));
			
			EditText layoutNameField = (EditText) dialogView.findViewById(R.id.dialog_layoutname_edit);
    		
    		dlgBld.setIcon(android.R.drawable.ic_menu_save)
    		 .setTitle(R.string.save_layout_dialog_title)
    		 .setSingleChoiceItems(layoutNames, -1, new TextSetListener(this, layoutNameField, layoutNames))
    		 .setView(dialogView)
    		 .setPositiveButton(R.string.save, new LayoutSaveListener(this, dialogView))
    		 .setNeutralButton(R.string.delete, new LayoutDeleteListener(this, dialogView))
    		 .setNegativeButton(android.R.string.cancel, null);
    		retDialog = dlgBld.create();
    		break;
    		
    	case DIALOG_HELP:
    		factory = LayoutInflater.from(this);
			dialogView = factory.inflate(R.layout.help_chords, (ViewGroup) findViewById(R.id.help_dialog_root));
			
    		retDialog = new AlertDialog.Builder(this)
    			.setView(dialogView)
    			.setTitle("和弦库帮助信息")
    			.setPositiveButton(android.R.string.ok, null)
    			.create();
    		break;
    		
    	case DIALOG_CHORD_DEL:
    		retDialog = new AlertDialog.Builder(this)
    			.setTitle("确认删除")
    			.setMessage("是否确定要删除此和弦?")
    			.setPositiveButton(android.R.string.ok, new EditorConfirmListener(this))
    			.setNegativeButton(android.R.string.cancel, null)
    			.create();
    		break;
    		
    	case DIALOG_BAK_RESTORE:
    		retDialog = new AlertDialog.Builder(this)
    			.setTitle("还原确认")
    			.setMessage("您确定要还原和弦与布局吗?\n\n"
    					+ "这意味着整个和弦库会被您的备份覆盖，您将丢失上次备份至今所有自定义或编辑的和弦。在您上次备份前创建的新布局仍然可以使用，但是您对布局所做的任何修改会被备份完全覆盖。")
    			.setPositiveButton(android.R.string.ok, new LayoutCancelListener(this))
    			.setNegativeButton(android.R.string.cancel, null)
    			.create();
    		break;
    	}
    	
    	// Every dialog built here, the crash dialog included, is made fullscreen.
    	retDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

    	return retDialog;
    }
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// onCreateDialog builds each dialog only once. This method runs before every showing, so
    	// it refreshes the delete prompt with the currently selected chord's name.
    	switch(id) {
    	case DIALOG_CHORD_DEL:
    		Cursor chordCursor = chordDB.getChordById(selectedRowId);
    		String chordName = chordCursor.getString(2);
    		chordCursor.close();
    		
    		((AlertDialog) dialog).setMessage("您确定要从和弦库中将 " + chordName + " 永久删除吗?"
    				+ "\n\n(如果您只是想将该和弦从当前布局中移除，可以在 X 组中将这个按钮设为 '禁用' 而不是删除它哦)");
    		
    		break;
    	}
    }
	
	/** Assigns the clicked chord to the currently selected layout button.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// SimpleCursorAdapter passes the cursor row id as id, so selectedRowId becomes the chord's
		// database row.
		selectedRowId = id;
		Cursor chordCursor = chordDB.getChordById(id);
		String tmpChordName = chordCursor.getString(2);
		String tmpSignature = chordCursor.getString(3);
        String tmpOldGroup = chordCursor.getString(1);
		chordCursor.close();
		
		int tmpId = chordBox.getId();
		// Ids b1 to b10 and b11 to b20 are each assumed to be consecutive. Example: tapping b13
		// gives 13 - 11 + 11 = 13, and the button repainted is chordButtonIds[12].
		int buttonIndex = (tmpId < R.id.chord_layout_b11 
								? tmpId - R.id.chord_layout_b1 + 1
								: tmpId - R.id.chord_layout_b11 + 11);
		// The chord's own group is stored with the slot, so the slot records where the chord came
		// from.
		chordDB.updateLayout(buttonIndex, tmpOldGroup, tmpChordName, tmpSignature);
		setChordButtonText(chordButtonIds[buttonIndex-1], tmpChordName);
		
		chordViewText.setText(tmpChordName);
		chordImage.setChord(tmpSignature,false);
	}
	
	/** Shows the chords of the given group in the list.
	 */
	void showChordGroup(String group) {
		Cursor oldCursor = null;
		// When the database returns the same cursor, it stays managed. A different cursor replaces
		// the old one, which is unmanaged and closed first so only one group cursor is open.
		if(cursorAdapter != null)
			oldCursor = cursorAdapter.getCursor();
		Cursor groupCursor = chordDB.getChordsByGroup(group);
		if(!groupCursor.equals(oldCursor)) {
			if(oldCursor != null) {
				stopManagingCursor(oldCursor);
				oldCursor.close();
			}
			startManagingCursor(groupCursor);
		}
		// Title maps to text1 and Signature to text2. A new adapter is set on every call, even
		// when the cursor is reused.
		String[] columns = {"Title", "Signature"};
		cursorAdapter = new SimpleCursorAdapter(this, R.layout.list_item_selected_chord, groupCursor, columns,
				new int[]{android.R.id.text1, android.R.id.text2});
		setListAdapter(cursorAdapter);
	}
	
	/** The selected layout button's chord is not in the library: no chord of the list is selected.
	 */
	void clearChordSelection() {
		getListView().clearChoices();
		selectedRowId = -1;
	}
	
	final boolean refreshChordButtons() {
		boolean twoRowChords = false;
		
		String chordName;
		Cursor chordLayout = chordDB.getLayout();
		// The layout cursor is read from its first row and must hold at least 20 rows. Column 2 of
		// each row is the chord name.
		chordLayout.moveToFirst();
		
		for(int i=0; i<LayoutEditorActivity.chordButtonIds.length; i++) {
			chordName = chordLayout.getString(2);
			setChordButtonText(LayoutEditorActivity.chordButtonIds[i], chordName);
			// This returns true when any of buttons 11 to 20 holds a chord other than the disabled
			// placeholder. Example: if only b1 to b10 are set, the result is false.
			if(i>=10 && !twoRowChords && !chordName.equals(getString(R.string.disabled_strings)))
				twoRowChords = true;
			chordLayout.moveToNext();
		}
		
		chordLayout.close();
		return twoRowChords;
	}
	
	private void setChordButtonText(int btnId, String chordName) {
		ChordBoxBtn button = ((ChordBoxBtn) findViewById(btnId));
		// A disabled slot shows no label. It gets the off background unless it is the checked
		// button, which keeps the normal toggle look.
		boolean disabled = chordName.equals(getString(R.string.disabled_strings));

		button.setLabel(disabled ? "" : chordName);
		button.setBackgroundResource(disabled && !button.isChecked()
				? R.drawable.btn_chordtoggle_off
				: R.drawable.btn_chordtoggle);
	}
	

	/**
	 * Copies the backup files from external storage back into the app's
	 * files and databases folders.
	 * @return Successful or not
	 */
	public static boolean restoreBackup(Context context) {
		boolean bakSuccessful = false;
		File savedLayout;
		
		File storageDir = Environment.getExternalStorageDirectory();
		try {
			// Unreadable storage or a missing backup folder returns false without copying
			// anything.
			if(storageDir.canRead()) {
				String tmpSavedLayout = storageDir.getAbsolutePath() + "/Solo/Backup/";
				File backupDir = new File(tmpSavedLayout);
				if(backupDir.exists()) {
					// The assumption at this point is that the user has been
					// warned about the effects of restoring a backup!
					
					File sdCard = Environment.getExternalStorageDirectory();
					String backupPath = sdCard.getAbsolutePath() + "/Solo/Backup/";
					
					backupDir = new File(backupPath);
					// list returns null if the folder cannot be read. Arrays.sort then throws, and
					// the catch below turns that into false.
					String[] backups = backupDir.list(new NoDotFilter(ChordDatabase.INSTANCE));
					Arrays.sort(backups);
					
					ArrayList<CharSequence> chordBackups 
						= new ArrayList<CharSequence>(Arrays.asList(backups));
					
					int bkpSize = chordBackups.size();
					File currentFile;
		    		for(int i=0; i<bkpSize; i++) {
		    			savedLayout = new File(tmpSavedLayout + chordBackups.get(i));
		    			// GuitarData is written into the database folder and every other backup
		    			// file into the files directory, overwriting what is there.
		    			currentFile = new File((chordBackups.get(i).equals("GuitarData")
												 ? context.getDatabasePath("GuitarData").getParentFile()
												 : context.getFilesDir()),
												 chordBackups.get(i).toString());

						FileChannel inChannel = new FileInputStream(savedLayout).getChannel();
						FileChannel outChannel = null;
						try
						{
							outChannel = new FileOutputStream(currentFile).getChannel();
							inChannel.transferTo(0, inChannel.size(), outChannel);
						}
						finally
						{
							if (inChannel != null)
								inChannel.close();
							if (outChannel != null)
								outChannel.close();
						}
		    		}
					// True is reached only after every file is copied. A failure midway returns
					// false, but files copied before it stay overwritten.
					bakSuccessful = true;
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return bakSuccessful;
	}
}

package com.raltanix.jita;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class StrumActivity extends CrashHandledActivity implements View.OnTouchListener {
    private RelativeLayout main_home;

    /** Controls the the visibility of the adHolder layout */
    private AdManager adManager = AdManager.adManagerInstance;

    /** Used to change the strums depending on the chosen instrument */
    private StrumArea strumArea;

    /** All the buttons that appear above the strum area */
    private ChordBoxBtn[] chordBoxes;
    private ChordBoxBtn selectedBtn;

    /** Shows the song picked from the music library */
    NowPlaying nowPlaying;

    WebActivity.MyWebView overlayWeb;
    private boolean overlayVisible;
    private boolean overlayAdjusting;

    /** The currently selected chord */
    String selectedChord;

    /** True if the chord buttons need to be reloaded */
    boolean needsLoad = true;

    /** The chord database */
    ChordDatabase storage;

    ChordPlayer chordPlayer;

    private BpmSettings hapticEffects;

    /** Fade in animation for the chord buttons */
    private Animation fadeIn;

    /** Passes multi point touches on to the strum area and the buttons */
    MultiTouchController multiTouchView;

    /** Listens for changes to the shared preferences and applies them to this activity */
    StrumPrefsListener settingsListener;

    boolean needsReload = true;

    /** State kept for onSaveInstanceState to recreate the overlay and the now playing view */
    private Bundle savedState = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        main_home = (RelativeLayout) findViewById(R.id.main_root);
        showAd();

        // Load the haptic effects
        try {
            Context context = getApplicationContext();
            hapticEffects = new BpmSettings(context, "effects");
        }
        catch(Exception ex) { ex.printStackTrace(); }

        // With readAgain false, defaults are only written the first time, so existing user choices
        // are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        AppSettings.instance.init(getApplicationContext());

        // Install the default chord sets in the background
        String[] chordSets = {"Majors", "Minors", "Basic Chords", "Hotel California", "Hallelujah", "A Major Triads",
                "A Minor Triads", "B Major Triads", "B Minor Triads", "C Major Triads", "C Minor Triads",
                "D Major Triads", "D Minor Triads", "E Major Triads", "E Minor Triads", "F Major Triads",
                "F Minor Triads", "G Major Triads", "G Minor Triads"};
        // Installing the chord sets runs off the UI thread, so startup does not wait for it.
        new Thread(new ChordSetLoader(this, chordSets)).start();

        // Open the chord database
        storage = ChordDatabase.INSTANCE;
        // The database is shared through a singleton and may still be open from an earlier
        // activity instance.
        if(!storage.isOpen()) {
            storage.initialize(getApplicationContext());
        }

        // Refuse to run a debuggable build
        try {
            // Any lookup failure is ignored, so the check only acts when the flag is actually set.
            // The toast still shows after finish because it uses the application context.
            if((getApplicationContext().getPackageManager().getApplicationInfo("com.raltanix.jita", 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                finish();
                Toast.makeText(getApplicationContext(), "Debug check failed, please reintstall the app.", Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception ex) {}

        ChordPlayer player = ChordPlayer.instance;
        player.instrument = AppSettings.instance.lastLoadedInstrument;
        player.initialize(getApplicationContext());
        // The player is kept not ready while the activity wires up views and applies preferences.
        // It is set ready again at the end of onCreate.
        player.ready = false;
        chordPlayer = player;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AppSettings.instance.masterVolume, 0);
        }

        adManager.initialize(getApplicationContext());
        strumArea = (StrumArea) findViewById(R.id.strumArea);
        strumArea.setHapticEffects(hapticEffects);
        adManager.setVisible(AppSettings.instance.showAds);
        new StartupTask(this).execute();

        // There are 20 slots: indices 0..9 for the top layout and 10..19 for the bottom, matching
        // chordBoxIds.
        chordBoxes = new ChordBoxBtn[20];
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // Apply the preferences now and whenever they change
        settingsListener = new StrumPrefsListener(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(settingsListener);
        // Calling the listener once by hand applies the stored button size now, since registering
        // the listener does not fire it.
        settingsListener.onSharedPreferenceChanged(prefs, "ChordBtnSize");

        chordPlayer.ready = true;
    }

    @Override
    public final void onAppDestroy() {
        // Release the haptic effects
        hapticEffects.release();

        // Stop hearing of preference changes
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(settingsListener);

        // Close the chord database
        if(storage != null) {
            if(storage.isOpen()) {
                storage.close();
            }
        }

        // Delete the overlay cache and cache directory
        try {
            File cacheDir = getCacheDir();
            if(cacheDir != null) {
                if(cacheDir.isDirectory()) {
                    // This removes the cache directory itself as well as the overlay picture cache
                    // written under it.
                    deleteRecursive(cacheDir);
                }
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    @Override
    public final void onAppPause() {
        if(nowPlaying != null) {
           nowPlaying.pausePlayback();
        }

        adManager.setVisible(false);
    }

    @Override
    public final void onAppResume() {
        // Reopen the chord database if it is closed
        if(storage != null) {
            // onAppPause does not close the database, but onAppDestroy and the layout restore may.
            // This reopens it whenever it is found closed.
            if (!storage.isOpen()) {
                storage.initialize(getApplicationContext());
            }
        }

        // Reload the button layout based on preferences after adding a capo, editing layout, etc.
        if(needsReload) {
            // Multi point touch
            if (AppSettings.instance.multiTouch && MultiTouch.hasMultiTouch()) {
                if (multiTouchView == null) {
                    // A ViewStub can be inflated only once, so the controller is created on first
                    // use and afterwards only shown or hidden.
                    multiTouchView = (MultiTouchController) ((ViewStub)findViewById(R.id.stub_multi_touch_contoller)).inflate();
                    multiTouchView.strumArea = strumArea;
                    multiTouchView.setOnTouchListener(multiTouchView);
                    // With these bounds the controller accepts touches from the top edge down to
                    // any realistic screen height.
                    multiTouchView.minY = 0;
                    multiTouchView.maxY = 100000;
                }
                multiTouchView.setVisibility(View.VISIBLE);
            } else {
                if (multiTouchView != null) {
                    multiTouchView.setVisibility(View.GONE);
                }
            }

            // Refresh the size of the chord buttons
            settingsListener.refreshLayout();

            needsReload = false;
        }

        // A true result means a new orientation was just requested. The layout, ad and instrument
        // work is skipped because it will be done again once that orientation applies.
        if(!toggleOrientation()) {
            hideChordLayouts();
            // Show ad depending on layout size
            adManager.setVisible(AppSettings.instance.showAds);
            setInstrument(chordPlayer.instrument);
        }

        // Update the capo label
        TextView tv = (TextView) findViewById(R.id.capoPos);
        if(ChordPlayer.fretOffset > 0) {
            // The label is only shown for a capo on fret 1 or higher. At fret 0 it is hidden.
            tv.setText("弦枕: " + Integer.toString(ChordPlayer.fretOffset));
            tv.setVisibility(View.VISIBLE);
        }
        else {tv.setVisibility(View.GONE);}

        // Alert the user about changes (based on version numbers) after updating the app
        try {
            // The changelog dialog appears on every resume until whatsNewVersion matches the
            // installed versionCode.
            if(this.getPackageManager().getPackageInfo("com.raltanix.jita", 0).versionCode != AppSettings.instance.whatsNewVersion) {
                showDialog(R.id.menu_changelog);
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }

        if(AppSettings.instance.showMainMenuHint) {
            Toast.makeText(this, "点击菜单按钮以获取更多选项", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This is needed because the views are not saved
        outState.putAll(savedState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // These keys must match the ones written by showOverlay and showNowPlaying.
            Bundle overlayState = savedInstanceState.getBundle("com.raltanix.jita.Overlay");
            if(overlayState != null) {
                showOverlay(overlayState, savedInstanceState.getString("com.raltanix.jita.OverlayURL"));
            }

            String uri = savedInstanceState.getString("com.raltanix.jita.NowPlayingURI");
            if(uri != null) {
                showNowPlaying(Uri.parse(uri));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_options_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_classic:
                setInstrument('c');
                return true;
            case R.id.menu_acoustic:
                setInstrument('t');
                return true;
            case R.id.menu_electric_soft:
                setInstrument('f');
                return true;
            case R.id.menu_electric_hard:
                setInstrument('v');
                return true;
            case R.id.menu_help:
                showDialog(R.layout.help_main);
                return true;

            case R.id.menu_play_music:
                try {
                    // Call the media pickers
                    Intent getMusicIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    getMusicIntent.setType("audio/*");
                    getMusicIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(getMusicIntent, R.id.menu_play_music);
                } catch (Exception e) {
                    Toast.makeText(this, "无法加载音乐文件列表",  Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menu_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), R.id.menu_settings);
                return true;
            case R.id.menu_search_www:
                Intent i = new Intent("com.raltanix.jita.action.OVERLAY");

                // Make sure the overlay can be handled
                if(getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                    if(overlayWeb != null) {
                        // The overlay's page state and picture are handed to the overlay activity.
                        // The picture file lives under the cache directory that onAppDestroy
                        // deletes.
                        File cacheDir = new File(this.getCacheDir(), "overlay");
                        Bundle webState = new Bundle();
                        overlayWeb.saveState(webState);
                        overlayWeb.savePicture(webState, cacheDir);
                        i.putExtra("com.raltanix.jita.Overlay", webState);
                        i.putExtra("com.raltanix.jita.OverlayURL", overlayWeb.getUrl());
                        i.putExtra("com.raltanix.jita.InLandscapeMode", AppSettings.instance.landscapeMode);
                        // The button size is sent offset by 100, so a stored size of 0 arrives as
                        // 100.
                        i.putExtra("com.raltanix.jita.ChordBtnSizes", 100 + AppSettings.instance.chordBtnSize);
                    }
                    startActivityForResult(i, R.id.menu_search_www);
                } else {
                    // Can't handle the overlay, start the add-on market
                    startActivity(new Intent(this, InstallAddOnActivity.class));
                }
                return true;
            case R.id.menu_overlay_show_hide:
                setOverlayVisible(!overlayVisible);
                return true;
            case R.id.menu_overlay_adjust:
                boolean turnAdjustmentOn = !overlayAdjusting;

                // The strum area is not dimmed while adjusting so the page shows through.
                // Otherwise it is dimmed by 0.4.
                strumArea.setDimAmount(turnAdjustmentOn ? 0f : 0.4f);

                overlayAdjusting = turnAdjustmentOn;

                // Show the overlay
                overlayVisible = turnAdjustmentOn ? true : overlayVisible;

                if(overlayWeb != null) {
                    // Switch the overlay's adjustment mode
                    overlayWeb.setAdjusting(turnAdjustmentOn);

                    // Make it visible
                    if(overlayVisible)
                        overlayWeb.setVisibility(View.VISIBLE);
                }

                if(multiTouchView != null && AppSettings.instance.multiTouch) {
                    // The multi touch layer is removed while adjusting so touches reach the
                    // overlay page.
                    multiTouchView.setVisibility(turnAdjustmentOn ? View.GONE : View.VISIBLE);
                }
                return true;
            case R.id.menu_chord_layout:
                // Don't hide the buttons until returning to the activity
                needsLoad = true;
                startActivityForResult(new Intent(this, LayoutEditorActivity.class), R.id.menu_chord_layout);
                return true;
            case R.id.menu_add_capo:
                // Spawn the add Capo window
                needsLoad = true;
                startActivityForResult(new Intent(this, CapoActivity.class), R.id.menu_add_capo);
                return true;
            case R.id.menu_changelog:
                showDialog(R.id.menu_changelog);
                return true;

            case R.id.menu_update:
                Intent updatingIntent = new Intent(this, AutoUpdateActivity.class);
                startActivity(updatingIntent);
                return true;
            case R.id.menu_email_dev:
                String emailTo[] = new String[] { "developer@mail.example" };
                String versionNumber = "";

                try {
                    PackageInfo pi = getPackageManager().getPackageInfo("com.raltanix.jita", 0);
                    versionNumber = getPackageManager().getApplicationLabel(pi.applicationInfo) + " v" + pi.versionName;
                } catch (Exception ex) {}

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, versionNumber);
                emailIntent.setType("message/rfc822");

                startActivity(Intent.createChooser(emailIntent, "选择 E-Mail 应用程序"));
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The positions are fixed by main_options_menu: the fourth item holds the overlay submenu,
        // whose second and third items are show/hide and adjust.
        SubMenu overlayMenu = menu.getItem(3).getSubMenu();
        boolean showingOverlay = overlayWeb != null && overlayWeb.getUrl() != null;
        // Both overlay actions stay disabled until a page with a URL has been loaded.
        overlayMenu.getItem(1).setTitle(overlayVisible ? R.string.web_overlay_hide : R.string.web_overlay_show).setEnabled(showingOverlay);
        overlayMenu.getItem(2).setTitle(overlayAdjusting ? R.string.web_overlay_stop_adjust : R.string.web_overlay_adjust).setEnabled(showingOverlay);

        // The hint is cleared the first time the menu opens. The preference listener is expected
        // to pick up the change.
        if(AppSettings.instance.showMainMenuHint) {
            SharedPreferences.Editor pe = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            pe.putBoolean("ShowMainMenuHint", false);
            pe.commit();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case R.id.menu_chord_layout:
                // Result code 10 from the layout editor asks for the backup layout. The database
                // is closed while the backup is restored and reopened afterwards. With no button
                // shown selectedBtn is null, and the reload below selects a chord.
                if(resultCode == 10) {
                    storage.close();

                    // Restore the backup chord layout
                    boolean success = LayoutEditorActivity.restoreBackup(this);

                    // Reopen the chord database
                    storage.initialize(getApplicationContext());

                    // Reselect the chord
                    if(selectedBtn != null)
                        selectedBtn.performClick();

                    String message = "还原" + (success ? "成功" : "失败");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                hideChordLayouts();
                break;
            case R.id.menu_play_music:
                // A cancelled picker returns null data, so nothing is played.
                if(data != null) {
                    Uri song = data.getData();
                    showNowPlaying(song);
                }
                break;
            case R.id.menu_search_www:
                // Add the overlay
                if(data != null) {
                    showOverlay(data.getBundleExtra("com.raltanix.jita.Overlay"), data.getStringExtra("com.raltanix.jita.OverlayURL"));
                }
                break;
            case R.id.menu_settings:
                // There is no break here on purpose: returning from settings first applies the
                // orientation preference, then falls into the capo case so the chord buttons are
                // hidden and reloaded too.
                toggleOrientation();
            case R.id.menu_add_capo:
                // Hide the buttons
                hideChordLayouts();
                break;
        }
    }

    private void showNowPlaying(Uri uri) {
        // Add the song to the now playing window and start playback
        if(nowPlaying == null) {
            nowPlaying = (NowPlaying) ((ViewStub)findViewById(R.id.stub_now_playing)).inflate();
            nowPlaying.initialize(this);
        }

        nowPlaying.playUri(uri, this);

        // Register the UI with the multi touch
        if(multiTouchView != null) {
            // The now playing view joins the multi touch regions so its controls still receive
            // touches.
            multiTouchView.addRegionView(false, nowPlaying);
        }

        // Refresh the size of the chord buttons
        settingsListener.refreshLayout();

        // Save the uri for the next recreate
        savedState.putString("com.raltanix.jita.NowPlayingURI", uri.toString());
    }

    private void showOverlay(Bundle overlayState, String url) {
        // Load the page in the background
        new LoadPageTask(this, url, overlayState).execute();

        // Save the views for the next recreate
        savedState.putBundle("com.raltanix.jita.Overlay", overlayState);
        savedState.putString("com.raltanix.jita.OverlayURL", url);
    }

    /**
     * Requests the orientation chosen in the preferences, returns true if it had to be changed
     */
    private boolean toggleOrientation()
    {
        // Load the user orientation preferences
        boolean needsToggle = false;
        // Only the two explicit orientations are switched. Any other requested value, such as
        // unspecified, is left unchanged and returns false.
        int currentOrientation = getRequestedOrientation();

        if(AppSettings.instance.landscapeMode && currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            needsToggle = true;
        }
        else if(!AppSettings.instance.landscapeMode && currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            needsToggle = true;
        }

        return needsToggle;
    }

    public final void setOverlayVisible(boolean isVisible) {
        if(isVisible) {
            overlayVisible = true;
            // An alpha of 100 out of 255 lets the overlay show through the strum area. 255 makes
            // the area fully opaque again.
            strumArea.setAlpha(100);
        }
        else {
            overlayVisible = false;
            strumArea.setVisibility(View.VISIBLE);
            strumArea.setAlpha(255);
            if(multiTouchView != null && AppSettings.instance.multiTouch)  multiTouchView.setVisibility(View.VISIBLE);
        }

        // Hiding the overlay always ends adjustment mode. Showing it keeps the current mode.
        overlayAdjusting = isVisible ? overlayAdjusting : false;

        if(overlayWeb != null) {
            // INVISIBLE is used rather than GONE, so the web view keeps its layout while it is
            // hidden.
            overlayWeb.setVisibility(overlayVisible ? View.VISIBLE : View.INVISIBLE);
        }

        if(overlayAdjusting && multiTouchView != null) {
            multiTouchView.setVisibility(View.GONE);
        }
    }

    // Using the back button when web page adjustment is enabled
    boolean goingBack;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While adjusting, a back press that the page can handle is consumed. It is not passed up,
        // so the activity does not close.
        if(overlayWeb != null && overlayAdjusting && keyCode == KeyEvent.KEYCODE_BACK && overlayWeb.canGoBack()) {
            goingBack = true;
            new Thread(new DelayedFinisher(this)).start();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(overlayWeb != null && overlayAdjusting && keyCode == KeyEvent.KEYCODE_BACK) {
            if(overlayWeb.canGoBack()) {
                // The page goes back on release. This still runs when back is released and
                // onKeyDown did not consume the press.
                overlayWeb.goBack();
            }

            // The oposite of onKeyDown
            goingBack = false;

            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only try to play the chord on an initial press of the button
        if(motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Uncheck the last selected button
            ChordBoxBtn selectedBox = (ChordBoxBtn) view;
            if(selectedBtn != null)
                selectedBtn.setChecked(selectedBtn == selectedBox);

            if(selectedBtn != selectedBox) {
                // New button, change the chord and button
                selectedBtn = selectedBox;
                // Only a newly chosen button updates selectedChord and the player's chord.
                selectedBtn.setChecked(true);
                selectedChord = selectedBox.signature;
                chordPlayer.setChord(selectedBox.signature);
            }

            // Play the chord right away if enabled
            if (AppSettings.instance.strumOnChordSelection) {
                // The chord is played on every press, even when the same button is pressed again.
                chordPlayer.playChord(selectedBox.signature, true);
            }
        }
        return true;
    }

    public final void hideChordLayouts() {
        // Hide the buttons now and reload them shortly after
        if(needsLoad) {
            Toast.makeText(this, "正在加载和弦...", Toast.LENGTH_SHORT).show();

            // Hide the button layouts if needing to load
            View top = findViewById(R.id.topLayout);
            if(top != null) {
                top.setVisibility(View.GONE);
            }
            top = findViewById(R.id.btmLayout);
            if(top != null) {
                top.setVisibility(View.GONE);
            }

            // Load the chord buttons and update the UI after a short delay
            final Context context = getApplicationContext();
            // The post goes through strumArea, so the loader runs on the UI thread about 250 ms
            // later, after the hidden layouts have been laid out.
            strumArea.postDelayed(new ChordLayoutLoader(this, context), 250);
        }
    }

    /**
     * Does chord button setup
     */
    final void populateChordBoxes(View topLayout, int layout, boolean needsLoad, int totalChords, ArrayList chords, ArrayList btnList, ArrayList chordPos, boolean[] visibility)
    {
        // Inflate the chord buttons layout if needed
        if(!needsLoad && topLayout == null){
            topLayout = ((ViewStub)findViewById(layout)).inflate();
            topLayout.setVisibility(View.VISIBLE);
        }
        else if(topLayout != null) {
            topLayout.setVisibility(needsLoad ? View.GONE : View.VISIBLE);
        }

        if(!needsLoad) {
            // Set all of the chord button labels
            for(int i = totalChords - 10; i < totalChords; i++) {
                ChordBoxBtn chordBox = chordBoxes[i];

                // Set up the buttons that are shown
                if(chordPos.indexOf(i) == -1) {
                    // Find the button if it is not loaded yet
                    if(chordBox == null) {
                        chordBoxes[i] = (ChordBoxBtn) topLayout.findViewById(chordBoxIds[i]);
                        chordBox = chordBoxes[i];
                    }

                    chordBox.setLabel((CharSequence)btnList.get(i));
                    chordBox.setChecked(false);
                    chordBox.signature = (String) chords.get(i);
                    chordBox.setOnTouchListener(this);

                    // Add the button to the multi touch
                    if(multiTouchView != null) {
                        // Indices 0..9 go to the left region of the multi touch controller and
                        // 10..19 to the right.
                        boolean isLeft = i < 10;
                        multiTouchView.addRegionView(isLeft, chordBox);
                    }
                }

                if(chordBox != null) {
                    // Show the button's parent only if the button is used
                    ((View)chordBox.getParent()).setVisibility(chordPos.indexOf(i) == -1 ? View.VISIBLE : View.GONE);

                    // In visibility, true means hidden. The button may stay inside a visible cell
                    // but not be drawn.
                    chordBox.setVisibility(visibility[i] ? View.GONE : View.VISIBLE);

                    // Fade in the visible buttons
                    if(!visibility[i]) {
                        chordBox.startAnimation(fadeIn);
                    }
                }
            }
        }
    }

    /**
     * Static array of resource ids of the buttons for assigning touch listeners in code
     */
    private static final int[] chordBoxIds = {
    	R.id.chord_box_btn1, R.id.chord_box_btn3, R.id.chord_box_btn5,
        R.id.chord_box_btn7, R.id.chord_box_btn9,
        R.id.chord_box_btn2, R.id.chord_box_btn4, R.id.chord_box_btn6,
        R.id.chord_box_btn8, R.id.chord_box_btn10,
        R.id.chord_box_btn11, R.id.chord_box_btn13, R.id.chord_box_btn15,
        R.id.chord_box_btn17, R.id.chord_box_btn19,
        R.id.chord_box_btn12, R.id.chord_box_btn14, R.id.chord_box_btn16,
        R.id.chord_box_btn18, R.id.chord_box_btn20
    };

    private void showAd() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        final double density = metrics.density;
        int width = (int) (320 * density);
        // x centres a 320 by 48 dp banner. At density 2 the banner is 640 px wide, so on a 1080 px
        // screen x is (1080 - 640) / 2 = 220.
        int x = (metrics.widthPixels - width) >> 1;
        AppSettings.instance.showAds = x >= 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setInstrument(char instrument) {
        // A different instrument is loaded in the background. The same instrument only redraws the
        // background image.
        if(instrument != chordPlayer.instrument) {
            new InstrumentLoadTask(this, this, instrument).execute(new Character[] {instrument});
        } else {
            setBackgroundImage(this, instrument);
        }
    }

    public final void setBackgroundImage(Context context, char instrument) {
        int imgSrc;
        switch(instrument) {
            case 'c':
                imgSrc = R.drawable.classical;
                break;
            case 'v':
            // The soft and hard electric instruments share one background. Any character not
            // listed falls back to the acoustic image.
            case 'f':
                imgSrc = R.drawable.electric;
                break;
            default:
                imgSrc = R.drawable.acoustic;
        }

        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgSrc);

            if(AppSettings.instance.leftyMode) {
                // Flip the image for lefties
                Matrix reverseHorizontalMatrix = new Matrix();
                // A scale of -1 on x mirrors the bitmap horizontally for left-handed players.
                reverseHorizontalMatrix.preScale(-1.0f, 1.0f);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), reverseHorizontalMatrix, false);
            }

            strumArea.setImageBitmap(bitmap);
        }
        catch(Exception ex) {
            Toast.makeText(context, "Unable to change background due to low device memory.", Toast.LENGTH_LONG).show();
        }
    }

    final void refreshChordSelection() {
        ChordBoxBtn selectedChord = null, c;
        // This is passed to the player when no visible button exists, so setChord always receives
        // a non-null name.
        String selectedChordName = "000000";

        // Best case, the chord button is still available
        String label = this.selectedChord;
        String currentChordName = null;

        //  Choose the previous chord if it still exists, or the first chord seen
        for(int i = 0; i < 20; i++) {
            c = chordBoxes[i];
            if(c != null) {
                currentChordName = c.signature;

                // Skip chords that are not displayed
                if(c.getVisibility() != View.VISIBLE)
                    continue;

                // Remember the first visible chord
                if(selectedChord == null) {
                    selectedChord = c;
                    selectedChordName = currentChordName;
                }

                // Reselect the previously selected chord if it is still shown
                if(label != null && label.equals(currentChordName)) {
                    selectedBtn = c;
                    this.selectedChord = currentChordName;
                    c.setChecked(true);
                    selectedChordName = currentChordName;
                    break;
                }
            }
        }

        // If none of the buttons are available
        if(selectedChord == null) {
            selectedBtn = null;
            this.selectedChord = null;
        } else if (selectedChordName == selectedChord.signature)
        {// Update the selected chord and chord button
            selectedChord.setChecked(true);
            selectedBtn = selectedChord;
            this.selectedChord = selectedChord.signature;
        }

        ChordPlayer.instance.setChord(selectedChordName);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = super.onCreateDialog(id);
        if(dialog == null) {

            LayoutInflater inflater = LayoutInflater.from(this);

            switch(id) {
                case R.layout.help_main:
                    View root = inflater.inflate(R.layout.help_main, ((ViewGroup)findViewById(R.id.help_dialog_root)));

                    dialog = new AlertDialog.Builder(this).setView(root)
                            .setTitle("帮助信息")
                            .setPositiveButton(android.R.string.ok, null)
                            .create();

                    break;
                case R.id.menu_changelog:

                    dialog = WhatsNewDialog.create(this);

                    if(dialog == null) {
                        dialog = new AlertDialog.Builder(this).setTitle("What's New")
                            .setMessage("Unable to load change log. Please see the Solo Market page for recent changes.")
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    }

                    break;
            }
        }

        // This runs for every dialog id, including dialogs built by the superclass. It requires
        // the dialog to be non-null at this point.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    private boolean deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their directory because File.delete only removes empty
        // directories. The first failure stops the walk and returns false.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
        for (String child : fileOrDirectory.list())
            if(!deleteRecursive(new File(fileOrDirectory, child))) {
                return false;
            }

        return fileOrDirectory.delete();
    }
}

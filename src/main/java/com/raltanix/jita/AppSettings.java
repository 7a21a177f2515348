/*
 * Holds the app's preference values as public fields of one shared instance, loaded by init and
 * kept current by a change listener. init stores the application context and registers the
 * instance on the default SharedPreferences. It then reads each key with its default.
 * onSharedPreferenceChanged rereads only the key that changed, using the same key and default as
 * init. Other classes read the fields directly, so init must run first; until then the fields hold
 * plain Java defaults (false, 0, '\0'). Turning accelerometer strumming on also shows a toast
 * through the stored context.
 */
package com.raltanix.jita;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public final class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener
{
	// singleton instance of this class
	public static AppSettings instance = new AppSettings();
	
	/**
	 * Application context from init, used by the listener to show the accelerometer toast; null
	 * until init runs.
	 */
	private Context context;
	
	public boolean bottomChordBar;
	public int chordBtnSize;
	public boolean strumOnChordSelection, strumOnAccelerometer, strumOnAccelerometerAvailable;
	public float musicVolume, guitarVolume; 
	public int masterVolume;
	public boolean landscapeMode, muteStrings, animateStrings, enableVibration;
	public char lastLoadedInstrument; 
	private long expiryDate;
	private int dismissedNoticeNo;
	public boolean multiTouch;
	public int whatsNewVersion;
	public boolean leftyMode, hapticsEnabled;
	private boolean hapticsStopPrev;
	private int hapticsDelay;
	public boolean audioProcessing, autoUpdate;
	private boolean integrityCheck; 
	public boolean showMainMenuHint, showChordsMenuHint;
	public boolean showAds;
	
	/**
	 *  Protected constructor to ensure only one (singleton) instance of the class is created. 
	 */
	protected AppSettings() {}
	
	/**
	 * Initializes shared preferences and reads in preference values. 
	 */
	public final void init(final Context context)
	{
		// The application context lives as long as the process, so the static instance holds no
		// reference to a short-lived activity.
		this.context = context.getApplicationContext();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		// SharedPreferences keeps its listeners only weakly, and the static instance field keeps
		// this one reachable. Registering again on a second init adds no second callback, because
		// the same listener object is registered.
		sp.registerOnSharedPreferenceChangeListener(this);
		
		bottomChordBar = sp.getBoolean("EnableBottomChordBar", false);
		// Default button size is 25 when the key has never been written.
		chordBtnSize = sp.getInt("ChordBtnSize", 25);
		strumOnChordSelection = sp.getBoolean("StrumOnChordSelection", false);
		strumOnAccelerometer = sp.getBoolean("StrumOnAccelerometer", false);
		strumOnAccelerometerAvailable = sp.getBoolean("StrumOnAccelerometerAvailable", false);
		
		// The two mix volumes are floats with defaults 0.75 and 0.5, while masterVolume below is
		// an int with default 12.
		musicVolume = sp.getFloat("MusicVolume", 0.75f);
		guitarVolume = sp.getFloat("GuitarVolume", 0.5f);
		masterVolume = sp.getInt("MasterVolume", 12);

		landscapeMode = sp.getBoolean("LandscapeMode", false);
		muteStrings = sp.getBoolean("MuteStrings", false);
		animateStrings = sp.getBoolean("AnimateStrings", false);
		enableVibration = sp.getBoolean("EnableVibration", true);
		// Only the first character of the stored string is kept, so "t" or "tabs" both give 't'.
		// An empty stored string would make charAt(0) throw, so the value must have at least one
		// character.
		lastLoadedInstrument = sp.getString("LastLoadedInstrument", "t").charAt(0);
		// A missing key gives 0.
		expiryDate = sp.getLong("ExpiryDate", 0); 
		dismissedNoticeNo = sp.getInt("DismissedNoticeNo", 0);
		multiTouch = sp.getBoolean("MultiTouch", false);
		whatsNewVersion = sp.getInt("WhatsNewVersion", 0);
		leftyMode = sp.getBoolean("LeftyMode", false);
		hapticsEnabled = sp.getBoolean("Haptics_Enabled", true);
		hapticsStopPrev = sp.getBoolean("Haptics_StopPrev", false);
		hapticsDelay = sp.getInt("Haptics_Delay", 60);
		audioProcessing = sp.getBoolean("AudioProcessing", false);
		autoUpdate = sp.getBoolean("AutoUpdate", false);
		integrityCheck = sp.getBoolean("IntegrityCheck", false);
		showMainMenuHint = sp.getBoolean("ShowMainMenuHint", true);
		showChordsMenuHint = sp.getBoolean("ShowChordsMenuHint", true);
	}

	/**
	 * Keys not tested below are ignored. Each branch repeats init's default, so a removed key
	 * resets its field to the same value init would give.
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sp, String key) 
	{
		// check which key matches and warrants action 
		if (key.equals("EnableBottomChordBar")) bottomChordBar = sp.getBoolean("EnableBottomChordBar", false); 
		else if (key.equals("ChordBtnSize")) chordBtnSize = sp.getInt("ChordBtnSize", 25);
		else if (key.equals("StrumOnChordSelection")) strumOnChordSelection = sp.getBoolean("StrumOnChordSelection", false);
		else if (key.equals("StrumOnAccelerometer")) {
			strumOnAccelerometer = sp.getBoolean("StrumOnAccelerometer", false);
			
			// The toast appears only when the option is switched on, not when it is switched off.
			if (strumOnAccelerometer) {
				// tell the user how accelerometer strumming is done
				Toast.makeText(context, "通过手机上下翻转移动弹奏和弦", Toast.LENGTH_LONG).show();
			}
		} 
		else if (key.equals("MusicVolume")) musicVolume = sp.getFloat("MusicVolume", 0.75f);
		else if (key.equals("GuitarVolume")) guitarVolume = sp.getFloat("GuitarVolume", 0.5f);
		else if (key.equals("MasterVolume")) masterVolume = sp.getInt("MasterVolume", 12);
		else if (key.equals("StrumOnAccelerometerAvailable")) strumOnAccelerometerAvailable = sp.getBoolean("StrumOnAccelerometerAvailable", false);
		else if (key.equals("LandscapeMode")) landscapeMode = sp.getBoolean("LandscapeMode", false);
		else if (key.equals("MuteStrings")) muteStrings = sp.getBoolean("MuteStrings", false);
		else if (key.equals("AnimateStrings")) animateStrings = sp.getBoolean("AnimateStrings", false);
		else if (key.equals("EnableVibration")) enableVibration = sp.getBoolean("EnableVibration", true);
		else if (key.equals("LastLoadedInstrument")) lastLoadedInstrument = sp.getString("LastLoadedInstrument", "t").charAt(0);
		else if (key.equals("ExpiryDate")) expiryDate = sp.getLong("ExpiryDate", 0);
		else if (key.equals("DismissedNoticeNo")) dismissedNoticeNo = sp.getInt("DismissedNoticeNo", 0);
		else if (key.equals("MultiTouch")) multiTouch = sp.getBoolean("MultiTouch", false);
		else if (key.equals("WhatsNewVersion")) whatsNewVersion = sp.getInt("WhatsNewVersion", 0);
		else if (key.equals("LeftyMode")) leftyMode = sp.getBoolean("LeftyMode", false);
		else if (key.equals("Haptics_Enabled")) hapticsEnabled = sp.getBoolean("Haptics_Enabled", true);
		else if (key.equals("Haptics_StopPrev")) hapticsStopPrev = sp.getBoolean("Haptics_StopPrev", false);
		else if (key.equals("Haptics_Delay")) hapticsDelay = sp.getInt("Haptics_Delay", 60);
		else if (key.equals("AudioProcessing")) this.audioProcessing = sp.getBoolean("AudioProcessing", false);
		else if (key.equals("AutoUpdate")) this.autoUpdate = sp.getBoolean("AutoUpdate", false);
		else if (key.equals("IntegrityCheck")) {
			integrityCheck = sp.getBoolean("IntegrityCheck", false);
		}
		else if (key.equals("ShowMainMenuHint")) {
			this.showMainMenuHint = sp.getBoolean("ShowMainMenuHint", true);
		}
		else if (key.equals("ShowChordsMenuHint")) {
			this.showChordsMenuHint = sp.getBoolean("ShowChordsMenuHint", true);
		}
	}

}

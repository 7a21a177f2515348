package com.raltanix.jita;

import android.content.SharedPreferences;

/**
 * 
 *         音量设置变化时更新播放器音量
 */
final class VolumeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private NowPlaying activity;

	VolumeListener(NowPlaying activity) {
		this.activity = activity;
	}

	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (key.equals("MusicVolume")) {
			float vol = sharedPreferences.getFloat("MusicVolume", 0.75f);
			activity.player.setVolume(vol, vol);
		}
	}
}

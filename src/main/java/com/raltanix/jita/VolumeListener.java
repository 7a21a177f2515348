/*
 * Applies the MusicVolume preference to both channels of the now-playing player whenever that key
 * changes, falling back to 0.75 when it is unset; other keys are ignored.
 */
package com.raltanix.jita;

import android.content.SharedPreferences;

/**
 * 
 *         音量设置变化时更新播放器音量
 */
final class VolumeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private NowPlaying nowPlaying;

	VolumeListener(NowPlaying nowPlaying) {
		this.nowPlaying = nowPlaying;
	}

	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (key.equals("MusicVolume")) {
			float vol = sharedPreferences.getFloat("MusicVolume", 0.75f);
			nowPlaying.player.setVolume(vol, vol);
		}
	}
}

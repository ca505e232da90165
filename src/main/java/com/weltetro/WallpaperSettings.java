package com.weltetro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.SakuraLiveWallpaperHQ.R;

/**
 * The wallpaper's settings screen. Its preferences are kept in the prefsName file, which holds
 * the lock flags and which the wallpaper listens to.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(WallpaperActivity.prefsName);
		addPreferencesFromResource(R.xml.settings);
	}
}

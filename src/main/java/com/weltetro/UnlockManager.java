package com.weltetro;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceActivity;

import ads.RewardedVideo;

/**
 * Plays rewarded videos. A video watched to the end unlocks the row that the settings screen's
 * background dialog offered it for.
 */
public class UnlockManager {

	private static UnlockManager instance;

	public static UnlockManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new UnlockManager();
		}
		return instance;
	}

	public boolean isVideoReady(Context context) {
		return RewardedVideo.isLoaded();
	}

	public void showVideo(final Activity activity) {
		RewardedVideo.show(activity, () -> {
			PartSelectableList list = (PartSelectableList) ((PreferenceActivity) activity).findPreference("optionBackground");
			if (list.isDialogOpen()) {
				list.unlockSelected();
			}
		});
	}
}

/*
 * Stand-in for the rewarded-video ad service, which is not rebuilt here. It has no video loaded
 * unless a test's own call to load() loads one; showing a loaded video ends it at once as
 * watched and calls back the reward.
 */
package ads;

import android.app.Activity;

public class RewardedVideo {

	private static boolean loaded;

	/** Only a test calls this. */
	public static void load() {
		loaded = true;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	public static void show(Activity activity, Runnable onReward) {
		if (loaded) {
			loaded = false;
			onReward.run();
		}
	}
}

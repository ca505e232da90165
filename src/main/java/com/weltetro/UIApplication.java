/*
 * Holds app-wide counters and, on first launch, seeds the lock flag of each background. Background
 * names come from reflection over the public fields of BackgroundResources whose names start with
 * "bg", sorted by their number. Each name gets a "backgrounds_<name>" boolean in the
 * WallpaperActivity.prefsName file, where true means locked. onCreate runs initPreferences, which
 * sets notificationCount and backgroundCount before writing the flags.
 */
package com.weltetro;

import android.app.Application;
import android.content.Context;

import com.SakuraLiveWallpaperHQ.R;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class UIApplication extends Application {

	/**
	 * Written by the wallpaper engine's visibility callback.
	 */
	public static boolean wallpaperVisible = true;
	/**
	 * Defaults only; initPreferences overwrites both at startup, and the settings list sizes its
	 * rows from backgroundCount.
	 */
	public static int backgroundCount = 10;
	public static int notificationCount = 5;

    /**
     * Get the bgN... field names of the BackgroundResources class
     *
     */
	public static HashSet getBackgroundNames(){
		// A set, so each field name appears once; its order is unspecified, hence sortByIndex.
		HashSet drawableNames = new HashSet();

		for (Field field : BackgroundResources.class.getFields()) {
			try {

				if(field.getName().startsWith("bg")) {
					drawableNames.add(field.getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return drawableNames;
	}

    /**
     * Sort bgX names based on their numeric index
     *
     */
	public static TreeSet sortByIndex(HashSet bgBeforeSort) {
		TreeSet bg = new TreeSet();
		bg.addAll(bgBeforeSort);
		// Compares the digits after "bg": "bg2" against "bg10" gives 2 − 10 = −8, so bg2 sorts
		// first, whereas string order would put bg10 first. A suffix that is not a number throws
		// NumberFormatException, and "bg01" and "bg1" compare equal, so only one is kept.
		TreeSet sortedBg = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				String name1 = (String)o1;
				String name2 = (String)o2;
				int index1 = name1.indexOf("bg");
				int index2 = name2.indexOf("bg");
				Integer i1 = Integer.parseInt(name1.substring(index1 + 2));
				Integer i2 = Integer.parseInt(name2.substring(index2 + 2));
				return i1 - i2;
			}
		});
		sortedBg.addAll(bg);
		return sortedBg;
	}

    /**
     * Get the first locked background, or null if none is locked
     *
     */
	public static String getSelectedBackground(Context context)
	{
		// Walks the names in numeric order; a name with no stored flag counts as unlocked.
		TreeSet bgSorted = sortByIndex(getBackgroundNames());

		for (Iterator it = bgSorted.iterator(); it.hasNext();) {
			String bg = (String)it.next();

			boolean locked = context.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).getBoolean("backgrounds_" + bg, false);
			if (locked)
				return bg;
		}
		return null;
	}

	void initPreferences() {

		// The string resource must hold a decimal integer, or parseInt throws during startup.
		notificationCount = Integer.parseInt(getApplicationContext().getResources().getString(R.string.number_of_notifications));
		backgroundCount = UIApplication.getBackgroundNames().size();
		// Seeds only when bg1 has no flag yet, so unlocks made on later runs are not reset.
		if (!getSharedPreferences(WallpaperActivity.prefsName, MODE_PRIVATE).contains("backgrounds_bg1")) {
			int counter = 0;
			TreeSet bgSorted = sortByIndex(UIApplication.getBackgroundNames());
			for (Iterator it = bgSorted.iterator(); it.hasNext();) {
				// make first (backgroundCount - notificationCount) backgrounds unlocked
				// make the last (notificationCount) backgrounds locked
				counter++;
				String bg = (String)it.next();
				// With 10 backgrounds and 5 notifications, bg1 to bg5 are unlocked and bg6 to bg10
				// locked; if notificationCount is at least backgroundCount, every background is
				// locked.
				if (counter <= backgroundCount - notificationCount) {
					getSharedPreferences(WallpaperActivity.prefsName, MODE_PRIVATE).edit().putBoolean("backgrounds_" + bg, false).apply();
				}
				else {
					getSharedPreferences(WallpaperActivity.prefsName, MODE_PRIVATE).edit().putBoolean("backgrounds_" + bg, true).apply();
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		initPreferences();
	}
}

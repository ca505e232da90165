package com.weltetro;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric's own WallpaperManager shadow, which at sdk 35 names a class that
 * android-all 15 lacks and so breaks attaching a wallpaper engine.
 */
@Implements(WallpaperManager.class)
public class PlainWallpaperManagerShadow {
}

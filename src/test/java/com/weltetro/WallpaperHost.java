package com.weltetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.util.ArrayMap;
import android.view.Display;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Does the system's part for the wallpaper: binds the service, attaches an engine as Android does,
 * gives it a surface size and makes it visible.
 */
final class WallpaperHost {

	static WallpaperActivity.WallpaperEngine start(boolean preview, int width, int height) throws Exception {
		return start(Robolectric.buildService(WallpaperActivity.class).create().get(), preview, width, height);
	}

	static WallpaperActivity.WallpaperEngine start(WallpaperActivity service, boolean preview, int width, int height) throws Exception {
		Binder window = new Binder();
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(new IWallpaperConnection.Default(), window, WindowManager.LayoutParams.TYPE_WALLPAPER,
						preview, width, height, new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		shadowOf(Looper.getMainLooper()).idle();
		ArrayMap<?, ?> attached = ReflectionHelpers.getField(service, "mActiveEngines");
		WallpaperActivity.WallpaperEngine engine = ReflectionHelpers.getField(attached.get(window), "mEngine");
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Runs the main looper for count frames of the 40 ms draw loop. */
	static void frames(int count) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40L * count));
	}

	/** Draws the engine's next frame into a 360x640 bitmap, as its surface would show it. */
	static Bitmap draw(WallpaperActivity.WallpaperEngine engine) {
		Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		engine.drawFrame(new Canvas(frame));
		return frame;
	}
}

/*
 * Robolectric tests of UIApplication's lock-flag seeding and of the wallpaper engine that
 * WallpaperHost attaches. They read the same prefs file the engine and the settings use, check
 * drawn pixels against the chosen background, and step the main looper in 40 ms frames to see when
 * sprites change.
 */
package com.weltetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE);

	@Test
	public void firstStartSeedsLockFlagsAndLaterStartsKeepThem() {
		for (int i = 1; i <= 10; i++) {
			// The default passed is the opposite of the expected value, so a key that was never
			// written fails the assert.
			assertEquals("bg" + i, i > 5, prefs.getBoolean("backgrounds_bg" + i, !(i > 5)));
		}
		// With bg6 to bg10 locked, the expected selection is "bg6"; once bg6 is unlocked and
		// onCreate runs again, it becomes "bg7".
		assertEquals("bg6", UIApplication.getSelectedBackground(RuntimeEnvironment.getApplication()));

		// commit writes synchronously, so the second onCreate sees bg6 as unlocked and must not
		// seed it again.
		prefs.edit().putBoolean("backgrounds_bg6", false).commit();
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(prefs.getBoolean("backgrounds_bg6", true));
		assertEquals("bg7", UIApplication.getSelectedBackground(RuntimeEnvironment.getApplication()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void frameShowsChosenBackgroundAndSpritesAndFollowsPrefs() throws Exception {
		WallpaperActivity.WallpaperEngine engine = WallpaperHost.start(true, 360, 640);
		Bitmap frame = WallpaperHost.draw(engine);
		// With nothing stored, pixel (1, 1) shows the default background's colour.
		assertEquals(Color.parseColor("#1E3A8A"), frame.getPixel(1, 1));
		for (Sprite sprite : engine.sprites) {
			double turn = Math.toRadians(sprite.rotation);
			// Takes the point 20 by 20 in from the sprite's origin, turned by rotation and scaled;
			// for example x = 100, y = 200, scale 1 and rotation 90 give (80, 220).
			int centreX = (int) (sprite.x + sprite.scale * 20 * (Math.cos(turn) - Math.sin(turn)));
			int centreY = (int) (sprite.y + sprite.scale * 20 * (Math.sin(turn) + Math.cos(turn)));
			// Centres past the right or bottom edge of the 360x640 frame are skipped.
			if (centreX < 360 && centreY < 640) {
				assertNotEquals(Color.parseColor("#1E3A8A"), frame.getPixel(centreX, centreY));
			}
		}

		// The next draw shows bg3's colour without restarting the engine.
		prefs.edit().putString("optionBackground", "bg3").commit();
		assertEquals(Color.parseColor("#7C2D12"), WallpaperHost.draw(engine).getPixel(1, 1));
	}

	@Test
	public void touchDownPutsASpriteAtTheTouchPoint() throws Exception {
		WallpaperActivity.WallpaperEngine engine = WallpaperHost.start(true, 360, 640);
		// One frame after a touch down at (123, 321), exactly one sprite must sit at that point,
		// full-size and fully opaque.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 123, 321, 0));
		WallpaperHost.frames(1);
		int placed = 0;
		for (Sprite sprite : engine.sprites) {
			if (sprite.x == 123 && sprite.y == 321) {
				placed++;
				assertTrue(sprite.scale >= 1 && sprite.alpha >= 255);
			}
		}
		assertEquals(1, placed);
	}

	@Test
	public void loopRunsOnlyWhileVisible() throws Exception {
		WallpaperActivity service = Robolectric.buildService(WallpaperActivity.class).create().get();
		// Attaching with preview false leaves UIApplication.wallpaperVisible false, yet one frame
		// still steps the sprite's scale by 0.02.
		WallpaperActivity.WallpaperEngine engine = WallpaperHost.start(service, false, 360, 640);
		assertFalse(UIApplication.wallpaperVisible);
		Sprite sprite = engine.sprites.get(0);
		float scale = sprite.scale;
		WallpaperHost.frames(1);
		assertEquals(0.02f, Math.abs(sprite.scale - scale), 1e-4f);

		// While hidden, ten frames leave the scale unchanged, but an offset change still moves it.
		engine.onVisibilityChanged(false);
		scale = sprite.scale;
		WallpaperHost.frames(10);
		assertEquals(scale, sprite.scale, 0f);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertNotEquals(scale, sprite.scale, 0f);

		// After the surface is destroyed, frames no longer change the scale, while a touch down
		// still does.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		scale = sprite.scale;
		WallpaperHost.frames(10);
		assertEquals(scale, sprite.scale, 0f);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNotEquals(scale, sprite.scale, 0f);

		// A second engine on the same service, shown and then hidden, leaves the frame loop
		// stepping the first engine's sprite.
		WallpaperHost.start(service, true, 360, 640).onVisibilityChanged(false);
		scale = sprite.scale;
		WallpaperHost.frames(1);
		assertNotEquals(scale, sprite.scale, 0f);

		// A later start with preview true leaves UIApplication.wallpaperVisible true.
		WallpaperHost.start(true, 360, 640);
		assertTrue(UIApplication.wallpaperVisible);
	}
}

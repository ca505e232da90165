/*
 * Prints which backgrounds UIApplication left locked, then attaches a visible 360x640 preview
 * engine, runs 1.2 s of frames around one touch and saves a frame. It then opens the background
 * dialog, saves a picture of it, prints each row's label, lock and check state, picks row 3 and
 * saves a second frame. The same prefs file is read throughout, so both frame lines report the
 * background stored at that moment.
 */
package com.weltetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.SakuraLiveWallpaperHQ.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host. Robolectric starts UIApplication from the manifest; this does the
 * system's part for the wallpaper and the settings screen and writes what they show under
 * target/. Run by the README's start command, not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	/**
	 * The path is relative to the working directory, so target/ must already exist or the stream
	 * constructor throws; PNG is lossless, so the quality argument of 100 does not change the
	 * output.
	 */
	private static void write(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE);
		StringBuilder locked = new StringBuilder();
		// A missing flag reads as false, so only backgrounds whose stored flag is true are listed
		// as locked.
		for (int i = 1; i <= UIApplication.backgroundCount; i++) {
			locked.append(prefs.getBoolean("backgrounds_bg" + i, false) ? " bg" + i : "");
		}
		System.out.println("UIApplication started: " + UIApplication.backgroundCount + " backgrounds, locked:" + locked);

		WallpaperActivity.WallpaperEngine engine = WallpaperHost.start(true, 360, 640);
		// At 40 ms a frame, 1 s runs 25 frames, and the later 200 ms runs 5 more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A down followed by an up at (180, 320), the centre of the 360x640 surface.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 320, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 180, 320, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		System.out.println("Wallpaper: engine attached to a visible 360x640 preview, 1.2 s of frames run, touched at (180, 320)");
		writeFrame(engine, prefs, "target/wallpaper-frame.png");

		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		settings.getListView().performItemClick(null, 0, 0);
		// Idling lets the dialog lay out, so its decor view has a non-zero size before
		// createBitmap is called, which rejects a zero width or height.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ((PartSelectableList) settings.findPreference("optionBackground")).getDialog();
		View decor = dialog.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		write(shot, "target/background-dialog.png");
		System.out.println("Settings: background dialog opened and written to target/background-dialog.png; its rows:");
		LinearLayout rows = dialog.findViewById(R.id.bgSelectionMain);
		for (int i = 0; i < rows.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			// Children 0, 1 and 2 of a row are the label, the lock icon and the radio button.
			System.out.println("  " + ((TextView) row.getChildAt(0)).getText()
					+ (row.getChildAt(1).getVisibility() == View.VISIBLE ? ", locked" : "")
					+ (((RadioButton) row.getChildAt(2)).isChecked() ? ", checked" : ""));
		}
		// Row index 2 is bg3, which is unlocked, so the pick goes through without an alert.
		rows.getChildAt(2).performClick();
		System.out.println("Picked row 3: optionBackground = " + prefs.getString("optionBackground", null));
		writeFrame(engine, prefs, "target/wallpaper-frame-after-pick.png");
	}

	private static void writeFrame(WallpaperActivity.WallpaperEngine engine, SharedPreferences prefs, String path) throws Exception {
		write(WallpaperHost.draw(engine), path);
		// "bg1" is printed when no background has been stored yet.
		System.out.println("Wallpaper: frame of " + prefs.getString("optionBackground", "bg1") + " with "
				+ engine.sprites.size() + " sprites written to " + path);
	}
}

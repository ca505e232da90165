/*
 * Robolectric tests of the background chooser and the speed option on the settings screen. Each
 * test builds a WallpaperSettings activity, opens the optionBackground dialog and checks its rows
 * against the shared preferences file the screen writes to. Each row is a LinearLayout holding the
 * label, the lock icon and the radio button at children 0, 1 and 2, which the helpers pick out.
 * The locked-row test also drives the RewardedVideo class, which has no video until load() is
 * called and ends a shown video at once, firing the reward.
 */
package com.weltetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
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
import org.robolectric.shadows.ShadowAlertDialog;

import ads.RewardedVideo;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE);
	/**
	 * JUnit builds a fresh instance for each test, so every test gets its own activity and dialog.
	 */
	private final WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	private final PartSelectableList list = (PartSelectableList) settings.findPreference("optionBackground");

	private LinearLayout openDialog() {
		// The optionBackground entry sits at list position 0, so clicking that item opens its
		// dialog; no view is passed.
		settings.getListView().performItemClick(null, 0, 0);
		return list.getDialog().findViewById(R.id.bgSelectionMain);
	}

	private static RadioButton radio(LinearLayout rows, int row) {
		return (RadioButton) ((LinearLayout) rows.getChildAt(row)).getChildAt(2);
	}

	private static View lockIcon(LinearLayout rows, int row) {
		return ((LinearLayout) rows.getChildAt(row)).getChildAt(1);
	}

	@Test
	public void dialogListsBackgroundsAndPickStoresTheChoice() {
		LinearLayout rows = openDialog();
		assertEquals(10, rows.getChildCount());
		for (int i = 0; i < 10; i++) {
			assertEquals("Background " + (i + 1), ((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(0)).getText().toString());
			// Rows 5 to 9 (bg6 to bg10) show the lock icon, matching the seeded lock flags.
			assertEquals(i >= 5, lockIcon(rows, i).getVisibility() == View.VISIBLE);
			assertEquals(i == 0, radio(rows, i).isChecked());
		}

		// Row 2 is unlocked, so the click stores "bg3", moves the check and closes the dialog.
		rows.getChildAt(2).performClick();
		assertEquals("bg3", prefs.getString("optionBackground", null));
		assertTrue(radio(rows, 2).isChecked());
		assertFalse(radio(rows, 0).isChecked());
		assertFalse(list.getDialog().isShowing());
	}

	@Test
	public void chosenSpeedChangesTheRunningEngineStep() throws Exception {
		WallpaperActivity.WallpaperEngine engine = WallpaperHost.start(true, 360, 640);
		((ListPreference) settings.findPreference("optionTwo")).setValue("0.04");
		Sprite sprite = engine.sprites.get(0);
		float scale = sprite.scale;
		WallpaperHost.frames(1);
		assertEquals(0.04f, Math.abs(sprite.scale - scale), 1e-4f);
	}

	@Test
	public void lockedRowShowsTheAlertOrUnlocksAfterAVideo() {
		LinearLayout rows = openDialog();
		// No video is loaded yet, so the locked row only raises the locked alert and bg8's lock
		// flag stays true.
		rows.getChildAt(7).performClick();
		assertEquals(settings.getString(R.string.alert_background_locked_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(prefs.getBoolean("backgrounds_bg8", false));

		RewardedVideo.load();
		rows.getChildAt(7).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.alert_watch_video_to_unlock_message), shadowOf(offer).getMessage().toString());
		// Declining the offer leaves the video loaded and the row still locked.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the button click posted before the asserts read
		// state.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RewardedVideo.isLoaded());
		assertTrue(prefs.getBoolean("backgrounds_bg8", false));

		rows.getChildAt(7).performClick();
		// Accepting calls show, which ends the video at once and runs the reward; that unlocks the
		// row the dialog offered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default of true means the assert passes only if false was actually stored.
		assertFalse(prefs.getBoolean("backgrounds_bg8", true));
		assertEquals("bg8", prefs.getString("optionBackground", null));
		assertTrue(radio(rows, 7).isChecked());
		assertFalse(radio(rows, 0).isChecked());
		assertEquals(View.INVISIBLE, lockIcon(rows, 7).getVisibility());
	}

	@Test
	public void unlockRowLetsTheRowSelect() {
		LinearLayout rows = openDialog();
		// Index 6 is the row for bg7.
		list.unlockRow(6);
		assertFalse(prefs.getBoolean("backgrounds_bg7", true));
		assertEquals(View.INVISIBLE, lockIcon(rows, 6).getVisibility());
		rows.getChildAt(6).performClick();
		assertEquals("bg7", prefs.getString("optionBackground", null));
	}
}

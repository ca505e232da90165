/*
 * Shows a settings dialog with one row per background and saves the chosen one as
 * "optionBackground" in the preference's SharedPreferences. Each row holds a label, a lock icon
 * and a radio button. Each time the dialog is bound, onBindDialogView rebuilds every row. It reads
 * "backgrounds_bgN" flags from the WallpaperActivity.prefsName file, where true means locked.
 * Locked rows lead into the unlock alerts and unlocked rows into selectBackground. The radios,
 * rows and icons arrays exist only after that first bind, so unlockRow, unlockSelected and
 * updateRadioButtons must not run before it. selectedIndex carries the row picked in
 * showUnlockDialog so that a later unlockSelected call acts on that row.
 */
package com.weltetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import com.SakuraLiveWallpaperHQ.R;

public class PartSelectableList extends DialogPreference {
	RadioButton[] radios;
	LinearLayout[] rows;
	LinearLayout container;
	TextView labels[];
	
	/**
	 * One-based key such as "bg3", matched against backgroundKeys to pick the checked radio; it
	 * must be non-null before updateRadioButtons runs.
	 */
	String selectedKey;
	String[] backgroundKeys;
	String[] titles;

	SharedPreferences prefs = getSharedPreferences();
	Context context;
	View.OnClickListener clickListener;
	/**
	 * Zero-based row index, so row 2 maps to key "bg3" and flag "backgrounds_bg3".
	 */
	int selectedIndex;

    /**
     * Called when an unlocked row is clicked: stores the chosen background and closes the dialog.
     *
     * @param v the clicked row, tagged with its index
     */
	private void selectBackground(View v) {

        try {
            // Row tags hold the zero-based index as a string, so tag "0" becomes key "bg1". If
            // parsing fails, selectedKey keeps its earlier value and that value is still saved and
            // the dialog still closes.
            int bgIndex = Integer.parseInt((String) v.getTag()) + 1;
            selectedKey = "bg" + bgIndex;
        } catch (Exception e) {
            Log.i("MyWallp", "selectedBg parsing int exception");
        }

		updateRadioButtons();

		SharedPreferences.Editor prefEditor = prefs.edit();

		// This write goes through the preference's own SharedPreferences, which the settings
		// screen keeps in the prefsName file that the wallpaper listens to.
		prefEditor.putString("optionBackground", selectedKey);
		prefEditor.commit();

		// Dismissing runs onDismiss, which passes selectedKey to the change listener.
		getDialog().dismiss();
	}
		
	public PartSelectableList(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
	}

	private void onLockedRowClicked(View v)
	{
		//offer the video only if it can be shown
		if(UnlockManager.getInstance((Activity)context).isVideoReady(v.getContext()))
		{
			// Kept zero-based; showUnlockDialog stores it unchanged in selectedIndex.
			int bgIdx = Integer.parseInt((String) v.getTag());

			showUnlockDialog((Activity) context, bgIdx);
		}
		else
		{
			showLockedAlert();
		}
	}

	private void showLockedAlert()
	{
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.alert_background_locked_title))
		.setMessage(context.getString(R.string.alert_background_locked_message))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					// Empty handler: the button only closes the alert.
					public void onClick(DialogInterface dialog, int which) {
					}
				})
		.setCancelable(false)
		.setIcon(R.drawable.ic_launcher).show();
	}
	
	private void showUnlockDialog(final Activity a, int bgIdx) {
		// Stored now because the dialog callbacks do not receive the row, and unlockSelected reads
		// it later.
		selectedIndex = bgIdx;

		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.alert_background_locked_title))
				.setMessage(context.getString(R.string.alert_watch_video_to_unlock_message))
				.setPositiveButton(android.R.string.yes, (dialog, which) -> onUnlockConfirmed(a, dialog, which))
				.setNegativeButton(android.R.string.no, (dialog, which) -> onUnlockCancelled(dialog, which))
				.setCancelable(false)
				.setIcon(R.drawable.ic_launcher).show();
	}

	private void onUnlockConfirmed(final Activity a, DialogInterface dialogInterface, int w)
	{
		UnlockManager.getInstance((Activity) context).showVideo(a);
	}

	private static void onUnlockCancelled(DialogInterface dialogInterface, int w) {
	}

	
	/**
	 * Takes a zero-based row and clears flag backgrounds_bg(row+1). It swaps in the selecting
	 * listener and hides the lock icon, but does not change the current selection.
	 */
	public void unlockRow(int row)
	{
		rows[row].setOnClickListener(clickListener);
		icons[row].setVisibility(View.INVISIBLE);

        context.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).edit().putBoolean("backgrounds_bg" + (row + 1), false).apply();

	}
	
	/**
	 * Clears the lock flag of the row remembered by showUnlockDialog, saves it as
	 * "optionBackground" and rewires that row to the selecting listener.
	 */
	public void unlockSelected()
	{
        context.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).edit().putBoolean("backgrounds_bg" + (selectedIndex + 1), false).apply();

		//SELECT IT
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString("optionBackground", "bg" + (selectedIndex + 1));
		prefEditor.commit();

		rows[selectedIndex].setTag(selectedIndex + "");

		rows[selectedIndex].setOnClickListener(clickListener);
		icons[selectedIndex].setVisibility(View.INVISIBLE);
		
		//SET TO SELECTED
		radios[selectedIndex].setChecked(true);
		// Unchecks every radio and then checks only selectedIndex, so exactly one radio stays
		// checked.
		for(int b = 0; b < radios.length; b++)
			radios[b].setChecked(false);
		
		radios[selectedIndex].setChecked(true);
	}

	/**
	 * Checks at most one radio: the first key equal to selectedKey, ignoring case, so "BG3"
	 * matches backgroundKeys[2]. A key with no match leaves every radio unchecked.
	 */
	void updateRadioButtons() {

		for (int i = 0; i < radios.length; i++) {
			radios[i].setChecked(false);
		}

		for (int i = 0; i < radios.length; i++) {
			if (selectedKey.equalsIgnoreCase(backgroundKeys[i])) {
				radios[i].setChecked(true);
				break;
			}
		}
	}
	
	ImageView icons[];
	
	@Override
	protected void onBindDialogView(View view) {

		// Re-read at bind time; the field initialiser runs before the preference is attached and
		// may not have a store yet.
		prefs = getSharedPreferences();

		//first check the names	and create the user notions of backgrounds
		titles = new String[UIApplication.backgroundCount];
		backgroundKeys = new String[UIApplication.backgroundCount];

		String backgroundName = context.getResources().getString(R.string.optionOneTitle);

		// For b = 2 this gives the title "<optionOneTitle> 3" and the key "bg3", matching the
		// one-based flag names.
		for(int b = 0; b < titles.length; b++)
		{
			titles[b] = backgroundName + " " + (b + 1);
			backgroundKeys[b] = "bg" + (b+1);
		}


		// With no saved choice, the first background is shown as selected.
		selectedKey = prefs.getString("optionBackground", backgroundKeys[0]);



		int count = UIApplication.backgroundCount;

		container = view.findViewById(R.id.bgSelectionMain);


		rows = new LinearLayout[count];
		radios = new RadioButton[count];
		labels = new TextView[count];
		icons = new ImageView[count];

		
		LayoutParams rLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not density-scaled.
		rLP.setMargins(20, 5, 20, 5);
		rLP.gravity = Gravity.CENTER;
		
		// Width 0 with weight 8, against the icon's weight 2, splits the space left over after the
		// radio 80/20 between label and icon.
		LayoutParams lLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lLP.leftMargin = 5;
		lLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		lLP.weight = 8;


		LayoutParams rbLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rbLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		LayoutParams iLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		iLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		iLP.weight = 2;

		
		//CLICK LISTENER
		clickListener = v -> selectBackground(v);

        View.OnClickListener unlockRowClickListener = v -> onLockedRowClicked(v);
		
		
		//CREATE THEM
		for(int i = 0; i < count; i++)
		{
			rows[i] = new LinearLayout(context);
			rows[i].setLayoutParams(rLP);
			rows[i].setOrientation(LinearLayout.HORIZONTAL);
			rows[i].setClickable(true);
			
			labels[i] = new TextView(context);
			labels[i].setTextSize(20);
			labels[i].setLayoutParams(lLP);
			labels[i].setClickable(false);
			labels[i].setText(titles[i]);
			
			icons[i] = new ImageView(context);
			icons[i].setLayoutParams(iLP);
			icons[i].setImageResource(R.drawable.katanac1);
			icons[i].setAdjustViewBounds(true);
			
			radios[i] = new RadioButton(context);
			radios[i].setLayoutParams(rbLP);
			// Radios and labels are not clickable, so taps fall through to the row's listener.
			radios[i].setClickable(false);
			
			//ICONS FOR LOCKED
			if(context.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).getBoolean("backgrounds_bg"+(i+1), false)) {
				rows[i].setOnClickListener(unlockRowClickListener);
				// The radio is disabled only to show the lock; the row's click still opens the
				// unlock flow.
				radios[i].setEnabled(false);
			}
			else {
				rows[i].setOnClickListener(clickListener);
				icons[i].setVisibility(View.INVISIBLE);
			}
			
			// The tag is the only way the shared listeners learn which row was tapped.
			rows[i].setTag(i + "");
			
			rows[i].addView(labels[i]);
			rows[i].addView(icons[i]);
			rows[i].addView(radios[i]);
			
			
			
			container.addView(rows[i]);
		}

        updateRadioButtons();
		super.onBindDialogView(view);
	}

	/**
	 * Runs on any close, including back-press, so listeners may get an unchanged key.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		callChangeListener(selectedKey);
		dialogOpen = false;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		// Removing the positive button leaves tapping a row as the only way to confirm a choice.
		builder.setPositiveButton(null, null);
	}

	/**
	 * Set in showDialog and cleared in onDismiss.
	 */
	boolean dialogOpen = false;
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		
		dialogOpen = true;
	}
	
	public boolean isDialogOpen()
	{
		return dialogOpen;
	}
}

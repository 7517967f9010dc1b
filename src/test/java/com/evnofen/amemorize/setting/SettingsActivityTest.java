/*
 * Drives the settings screen from the main menu. It picks an audio folder through the directory
 * picker, cancelling once, and edits and resets custom review delays. A second test starts with
 * storage unmounted and mounts it before picking. The helper press clicks the entry labelled by a
 * string resource and starts the activity it launched for a result, without consuming that launch.
 * The helper back consumes the launch and returns the callee's result to settings. So each press
 * must be paired with one back, or a later back would pick up a stale intent.
 */
package com.evnofen.amemorize.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evnofen.amemorize.MainActivity;
import com.evnofen.amemorize.R;
import com.evnofen.amemorize.Screens;
import com.evnofen.amemorize.helper.DirectoryFinderHelperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Assumes every touchable view in the settings window is a TextView, and clicks each one whose
	 * text matches the resource string.
	 */
	private static <T extends Activity> T press(SettingsActivity settings, int text, Class<T> screen) {
		for (View view : settings.getWindow().getDecorView().getTouchables()) {
			if (((TextView) view).getText().toString().equals(settings.getString(text))) {
				view.performClick();
			}
		}
		return Screens.start(screen, shadowOf(settings).peekNextStartedActivityForResult().intent);
	}

	private static void back(SettingsActivity settings, Activity callee) {
		Screens.returnResult(settings, shadowOf(settings).getNextStartedActivityForResult().intent, callee);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setDelay(SettingsCustomReviewStyleActivity custom, int level, String days) {
		// Row position is taken to equal the level number, and the preference key for that row is
		// "delay_after_level_" plus the level.
		custom.getListView().performItemClick(null, level, level);
		EditTextPreference delay = (EditTextPreference) custom.findPreference("delay_after_level_" + level);
		delay.getEditText().setText(days);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	@Test
	public void audioDirectoryAndCustomDelays() throws Exception {
		MainActivity main = Screens.launchAgain();
		shadowOf(main).clickMenuItem(R.id.general_settings);
		SettingsActivity settings = Screens.startNext(main, SettingsActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// With no AudioDir stored, the label shows "/mnt/sdcard".
		assertEquals("/mnt/sdcard", text(settings, R.id.set_audio_dir));

		File storage = Environment.getExternalStorageDirectory();
		File audio = new File(storage, "Audio");
		audio.mkdirs();
		// A second folder means the picker lists two entries, so the test must find the right row.
		new File(storage, "Books").mkdirs();
		DirectoryFinderHelperActivity picker = press(settings, R.string.main_pref_audio_directory,
				DirectoryFinderHelperActivity.class);
		// Cancelling returns without a change, so the label keeps its old text.
		picker.findViewById(R.id.jml_cancel_directory).performClick();
		back(settings, picker);
		assertEquals("/mnt/sdcard", text(settings, R.id.set_audio_dir));

		picker = press(settings, R.string.main_pref_audio_directory, DirectoryFinderHelperActivity.class);
		ListAdapter folders = picker.getListAdapter();
		assertEquals(2, folders.getCount());
		// The listing order of the folders isn't fixed, so the row of "Audio" is looked up.
		int at = "Audio".equals(folders.getItem(0)) ? 0 : 1;
		picker.getListView().performItemClick(null, at, at);
		picker.findViewById(R.id.jml_open_directory_button).performClick();
		back(settings, picker);
		// The chosen folder's absolute path is stored under "AudioDir" and shown in the label.
		assertEquals(audio.getAbsolutePath(), prefs.getString("AudioDir", null));
		assertEquals(audio.getAbsolutePath(), text(settings, R.id.set_audio_dir));

		SettingsCustomReviewStyleActivity custom = press(settings, R.string.main_pref_review_title,
				SettingsCustomReviewStyleActivity.class);
		setDelay(custom, 0, "2");
		setDelay(custom, 9, "50");
		// Backing out finishes the custom screen, so back has a result to deliver; the labels then
		// show 2 and 50.
		custom.onBackPressed();
		back(settings, custom);
		assertEquals("Delay after level 0: 2", text(settings, R.id.set_dal0));
		assertEquals("Delay after level 9: 50", text(settings, R.id.set_dal9));

		// Reset restores the defaults, e.g. level 0 back to "1" and level 9 to 100.
		settings.findViewById(R.id.set_custom_reset).performClick();
		assertEquals("1", prefs.getString("delay_after_level_0", null));
		assertEquals("Delay after level 9: 100", text(settings, R.id.set_dal9));
	}

	@Test
	public void picksAudioDirectoryOnStorageMountedAfterOpening() throws Exception {
		MainActivity main = Screens.launchAgain();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf(main).clickMenuItem(R.id.general_settings);
		SettingsActivity settings = Screens.startNext(main, SettingsActivity.class);
		// Storage unmounted when settings opens shows the unavailable text in place of a path.
		assertEquals(settings.getString(R.string.set_sdcard_state_unavailable), text(settings, R.id.set_audio_dir));

		Screens.mountStorage();
		File audio = new File(Environment.getExternalStorageDirectory(), "Audio");
		audio.mkdirs();
		DirectoryFinderHelperActivity picker = press(settings, R.string.main_pref_audio_directory,
				DirectoryFinderHelperActivity.class);
		// "Audio" is the only folder, so row 0 is it; the label still updates, so storage mounted
		// after opening is picked up.
		picker.getListView().performItemClick(null, 0, 0);
		picker.findViewById(R.id.jml_open_directory_button).performClick();
		back(settings, picker);
		assertEquals(audio.getAbsolutePath(), text(settings, R.id.set_audio_dir));
	}
}

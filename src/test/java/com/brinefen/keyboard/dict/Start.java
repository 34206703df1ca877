/*
 * Builds device state from three system properties and launches the pt_br package's launcher
 * activity under Robolectric. The installed and enabled properties are package lists; default is
 * written as the default input method. The test then prints each preference row, with its summary
 * if any, and any dialog still showing. Nothing is asserted; the printed lines are the result.
 */
package com.brinefen.keyboard.dict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, which stands in for the device, and prints its screen. The
 * device state comes from system properties: installed and enabled (comma-separated packages) and
 * default (an input method id).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		for (String p : list("installed"))
			shadowOf(pm).addPackage(p);
		List<InputMethodInfo> enabled = new ArrayList<>();
		// Each enabled package yields one input method whose class is the package name plus
		// ".Ime". The built list then replaces the manager's enabled list.
		for (String p : list("enabled"))
			enabled.add(new InputMethodInfo(p, p + ".Ime", p, null));
		shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(enabled);
		// When default is unset, getProperty returns null, and that null is what gets written.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, System.getProperty("default"));

		// The launcher is resolved from the package manager's launch intent, not named directly.
		// Its class is loaded and narrowed to Activity so Robolectric can build it.
		Intent launch = pm.getLaunchIntentForPackage("com.brinefen.keyboard.dict.pt_br");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast requires the launcher to be a PreferenceActivity. setup() runs create through
		// resume before the rows are read.
		PreferenceScreen screen = ((PreferenceActivity) Robolectric.buildActivity(launcher, launch).setup().get()).getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference row = screen.getPreference(i);
			System.out.println("row: " + row.getTitle() + (row.getSummary() == null ? "" : " - " + row.getSummary()));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog is printed only while it is still showing: its title, message and both button
		// labels.
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage()
					+ "\n  [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
	}

	static String[] list(String property) {
		String value = System.getProperty(property, "");
		// A missing or empty property yields an empty array instead of splitting; "a,b" yields
		// {"a", "b"}, with no trimming of spaces.
		return value.isEmpty() ? new String[0] : value.split(",");
	}
}

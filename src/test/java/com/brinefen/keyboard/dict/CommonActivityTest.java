/*
 * Tests CommonActivity under Robolectric by faking three pieces of device state: installed
 * packages, the enabled input method list and the secure default-input-method setting. Each test
 * sets that state before open() runs the full create-to-resume setup. It then checks which
 * preference rows, summaries, dialogs and started intents result. click() runs a row's listener
 * and returns the next intent the application recorded. The Picker shadow records picker calls in
 * a static flag. The last test calls KeyboardDetector directly.
 */
package com.brinefen.keyboard.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brinefen.keyboard.dict.pt_br.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommonActivityTest.Picker.class)
public class CommonActivityTest {
	/**
	 * MAIN and EMOJI are the keyboard packages the activity looks for. STORE, built from EMOJI, is
	 * where the install row and the dialog's positive button are expected to lead.
	 */
	static final String MAIN = "com.brinefen.keyboard", EMOJI = "emoji.keyboard.emoticonkeyboard";
	static final Uri STORE = Uri.parse("market://details?id=" + EMOJI);
	/**
	 * The secure default_input_method setting's URI, used to count the content observers
	 * registered on it.
	 */
	static final Uri DEFAULT = Uri.parse("content://settings/secure/default_input_method");

	/** Records the picker, which Robolectric's input method manager leaves out. */
	@Implements(InputMethodManager.class)
	public static class Picker extends ShadowInputMethodManager {
		/**
		 * Static, so it outlives a single test; defaultRowOpensPicker clears it before relying on
		 * it.
		 */
		static boolean shown;

		@Implementation
		protected void showInputMethodPicker() {
			shown = true;
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can drive later lifecycle steps (pause, resume, destroy) on the activity
	 * opened last.
	 */
	ActivityController<CommonActivity> controller;

	void install(String... packages) {
		for (String p : packages)
			shadowOf(app.getPackageManager()).addPackage(p);
	}

	/**
	 * Replaces, rather than extends, the enabled list with one input method from pkg, so calling
	 * it again switches which package counts as enabled.
	 */
	void enable(String pkg) {
		shadowOf(app.getSystemService(InputMethodManager.class))
				.setEnabledInputMethodInfoList(List.of(new InputMethodInfo(pkg, pkg + ".Ime", "ime", null)));
	}

	/**
	 * Ids take the form package/.Class, e.g. EMOJI + "/.Ime".
	 */
	void setDefault(String id) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
	}

	CommonActivity open() {
		controller = Robolectric.buildActivity(CommonActivity.class).setup();
		return controller.get();
	}

	/**
	 * Joins keys in screen order with single spaces, e.g. "enable_inputmethod default_inputmethod
	 * dictionary_manage", so one string comparison checks both which rows exist and their order.
	 */
	String keys(CommonActivity a) {
		PreferenceScreen s = a.getPreferenceScreen();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getPreferenceCount(); i++)
			b.append(s.getPreference(i).getKey()).append(' ');
		return b.toString().trim();
	}

	void assertSummary(int expected, CommonActivity a, String key) {
		assertEquals(a.getString(expected), String.valueOf(a.findPreference(key).getSummary()));
	}

	/**
	 * The listener must return false. The method returns the next started activity, or null when
	 * the click started none.
	 */
	Intent click(CommonActivity a, String key) {
		Preference p = a.findPreference(key);
		assertFalse(p.getOnPreferenceClickListener().onPreferenceClick(p));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void withoutKeyboardOnlyInstallRowAndDialogShow() {
		CommonActivity a = open();
		assertEquals("install_keyboard", keys(a));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("No keyboard installed", shadowOf(d).getTitle().toString());
		assertEquals(a.getString(R.string.get_ime_dialog_msg), shadowOf(d).getMessage().toString());
		assertEquals("Install", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button must dismiss the dialog and start nothing; idling the looper lets
		// the dismissal be processed before the checks.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void goButtonAndInstallRowOpenStore() {
		CommonActivity a = open();
		// Both the positive button and the install row must open STORE with the view action.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent go = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		assertEquals(STORE, go.getData());
		assertEquals(STORE, click(a, "install_keyboard").getData());
	}

	@Test
	public void withKeyboardStatusRowsShowWithoutDialog() {
		install(MAIN);
		CommonActivity a = open();
		assertEquals("enable_inputmethod default_inputmethod dictionary_manage", keys(a));
		// With a keyboard installed, no dialog is expected, and the default row already has a
		// summary on the first resume.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertSummary(R.string.summary_not_default, a, "default_inputmethod");
	}

	@Test
	public void enabledSummaryRefreshesOnResume() {
		install(EMOJI);
		enable("other.ime");
		CommonActivity a = open();
		assertSummary(R.string.summary_disabled, a, "enable_inputmethod");
		// Changing the enabled list while the activity is open changes nothing until a pause and
		// resume recompute the summary.
		enable(EMOJI);
		controller.pause().resume();
		assertSummary(R.string.summary_enabled, a, "enable_inputmethod");
	}

	@Test
	public void defaultSummaryFollowsSettingWhileOpen() {
		install(MAIN);
		setDefault("other.ime/.Ime");
		CommonActivity a = open();
		assertSummary(R.string.summary_not_default, a, "default_inputmethod");
		// The default is changed with no lifecycle step, so only the content observer can update
		// the summary, and idling the main looper delivers its notification. Only MAIN is
		// installed, yet an EMOJI id still counts as default.
		setDefault(EMOJI + "/.Ime");
		ShadowLooper.idleMainLooper();
		assertSummary(R.string.summary_default, a, "default_inputmethod");
	}

	@Test
	public void defaultRowOpensPicker() {
		install(MAIN);
		Picker.shown = false;
		// The default row starts no activity and instead calls showInputMethodPicker, which Picker
		// records.
		assertNull(click(open(), "default_inputmethod"));
		assertTrue(Picker.shown);
	}

	Intent manage(String... packages) {
		install(packages);
		return click(open(), "dictionary_manage");
	}

	@Test
	public void manageRowOpensOnlyInstalledKeyboard() {
		Intent i = manage(MAIN);
		// With only MAIN installed, the intent targets MAIN's dictionary settings activity, and
		// clientId is MAIN + ".latin".
		assertEquals(MAIN + ".dictionarypack.DictionarySettingsActivity", i.getComponent().getClassName());
		assertEquals(MAIN + ".latin", i.getStringExtra("clientId"));
	}

	@Test
	public void manageRowPrefersEmoticonKeyboard() {
		// With both packages installed, EMOJI wins for both the component and clientId.
		Intent i = manage(MAIN, EMOJI);
		assertEquals(EMOJI, i.getComponent().getPackageName());
		assertEquals(EMOJI + ".latin", i.getStringExtra("clientId"));
	}

	@Test
	public void closingUnregistersObserver() {
		install(MAIN);
		open();
		// Exactly one observer is expected while the activity is open, and none after destroy. The
		// second round removes MAIN after opening, so unregistering must not depend on the package
		// still being installed at destroy.
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(DEFAULT).size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(DEFAULT).isEmpty());
		open();
		shadowOf(app.getPackageManager()).removePackage(MAIN);
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(DEFAULT).isEmpty());
	}

	@Test
	public void detectorSumsPackageBits() {
		// Each package adds its own bit, and the value is recomputed from the package manager on
		// every call: none gives 0, MAIN 1, both 3, EMOJI alone 2.
		assertEquals(0, KeyboardDetector.installedKeyboardFlags(app));
		install(MAIN);
		assertEquals(1, KeyboardDetector.installedKeyboardFlags(app));
		install(EMOJI);
		assertEquals(3, KeyboardDetector.installedKeyboardFlags(app));
		shadowOf(app.getPackageManager()).removePackage(MAIN);
		assertEquals(2, KeyboardDetector.installedKeyboardFlags(app));
	}
}

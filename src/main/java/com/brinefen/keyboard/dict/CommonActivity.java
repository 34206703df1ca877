/*
 * Settings screen that shows whether a companion keyboard is enabled and set as the default input
 * method, and links to that keyboard's dictionary settings or its store page. onCreate loads the
 * preferences and asks KeyboardDetector which keyboards are installed. If one is installed, it
 * keeps the status entries and registers SettingsObserver on the default input method setting. If
 * none is, it removes those entries and shows an install dialog. onResume and the observer refresh
 * the summaries, onPreferenceClick routes taps, and onDestroy unregisters the observer only when
 * observerRegistered was set.
 */
package com.brinefen.keyboard.dict;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brinefen.keyboard.dict.pt_br.R;

import java.util.List;

public class CommonActivity extends PreferenceActivity 
    implements OnPreferenceClickListener {
	Preference enableInputMethodPref;
	Preference defaultInputMethodPref;
	Preference dictionaryManagePref, installKeyboardPref;

	/**
	 * Created once in the constructor, but registered only by onCreate when a keyboard is
	 * installed. observerRegistered records that registration so onDestroy pairs it.
	 */
	ContentObserver settingsObserver;
	boolean observerRegistered;
	
	/**
	 * The Handler binds to the thread constructing the activity, so observer callbacks are
	 * delivered there.
	 */
	public CommonActivity(){
		settingsObserver = new SettingsObserver(this, new Handler());
	}

	/**
	 * An exact package-name match against every enabled input method; either keyboard package
	 * counts as enabled.
	 */
	void updateEnabledSummary(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();
        
        boolean enabled = false;
        
        for(InputMethodInfo info: inputMethods){
        	if("com.brinefen.keyboard".equals(info.getPackageName())||"emoji.keyboard.emoticonkeyboard".equals(info.getPackageName())){
        		enabled = true;
        		break;
        	} 
        }

		enableInputMethodPref.setSummary(enabled ? R.string.summary_enabled : R.string.summary_disabled);		
	}
	
	/**
	 * The setting holds a component id that starts with the package name, so a prefix test finds
	 * either keyboard. A missing or empty value leaves def false and shows the not-default
	 * summary.
	 */
	void updateDefaultSummary(){
		String defInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		boolean def = false;
		
		if (!TextUtils.isEmpty(defInputMethod)) {
			if(defInputMethod.startsWith("com.brinefen.keyboard")
					||defInputMethod.startsWith("emoji.keyboard.emoticonkeyboard"))
				def = true;
		}
				
		defaultInputMethodPref.setSummary(def ? R.string.summary_default : R.string.summary_not_default);
	}
	
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        addPreferencesFromResource(R.xml.dict_common);
        
        // Copy preferences references.
        enableInputMethodPref = findPreference("enable_inputmethod");
        defaultInputMethodPref = findPreference("default_inputmethod");
        defaultInputMethodPref.setOnPreferenceClickListener(this);
        dictionaryManagePref = findPreference("dictionary_manage");
        dictionaryManagePref.setOnPreferenceClickListener(this);
        installKeyboardPref = findPreference("install_keyboard");
        installKeyboardPref.setOnPreferenceClickListener(this);
        // The flags are 1, 2 or 3 when at least one keyboard exists. A value of 0 keeps only the
        // install entry and opens the dialog.
        if (KeyboardDetector.installedKeyboardFlags(this) > 0)
        {
            getPreferenceScreen().removePreference(installKeyboardPref);
            // With descendants set to true, changes below this setting's URI are also reported.
            // Only the default summary reacts to them; the enabled summary waits for onResume.
            getContentResolver().registerContentObserver(
                    Uri.parse(Settings.Secure.CONTENT_URI + "/" + Settings.Secure.DEFAULT_INPUT_METHOD),
                    true, settingsObserver);
            observerRegistered = true;
        }
        else
        {
            getPreferenceScreen().removePreference(enableInputMethodPref);
            getPreferenceScreen().removePreference(defaultInputMethodPref);
            getPreferenceScreen().removePreference(dictionaryManagePref);
            // The dialog is built by onCreateDialog, called with this same id.
            showDialog(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only id 0 is handled, and any other id yields null. The positive button opens the store
        // listing, and the negative button only dismisses the dialog.
        switch (id) {
            case 0:
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.get_ime_dialog_title)
                .setMessage(R.string.get_ime_dialog_msg)
                .setPositiveButton(R.string.get_ime_dialog_go, new MarketClickListener(this))
                .setNegativeButton(R.string.get_ime_dialog_cancel, null)
                .create();
                break;
        }
        return dialog;
    }
	
	@Override
	public void onDestroy(){
        // Follows the registration in onCreate, even if the keyboard was uninstalled since.
        if (observerRegistered)
		    getContentResolver().unregisterContentObserver(settingsObserver);
		super.onDestroy();
	}
	
	/**
	 * Returns false on every path, so the click is never reported as consumed.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ("default_inputmethod".equals(preference.getKey())) {
			// Show default input method picker
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
		} else if ("dictionary_manage".equals(preference.getKey()))
        {
            // The flags are 2 or 3 when the emoticon keyboard is installed, so that keyboard wins
            // even when both are present. A value of 1 means only the other one is installed.
            if (KeyboardDetector.installedKeyboardFlags(this) >= 2)
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("emoji.keyboard.emoticonkeyboard", "emoji.keyboard.emoticonkeyboard.dictionarypack.DictionarySettingsActivity");
                intent.putExtra("clientId", "emoji.keyboard.emoticonkeyboard.latin");
                startActivity(intent);
            }
            else if (KeyboardDetector.installedKeyboardFlags(this) == 1)
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.brinefen.keyboard", "com.brinefen.keyboard.dictionarypack.DictionarySettingsActivity");
                intent.putExtra("clientId", "com.brinefen.keyboard.latin");
                startActivity(intent);
            }
        } else if ("install_keyboard".equals(preference.getKey()))
        {
            MarketLauncher.openUrl(this, "market://details?id=emoji.keyboard.emoticonkeyboard");
        }
		
		return false;
	}
	
	@Override
	protected void onResume(){
        // The status entries are off the screen when nothing is installed, so the refresh runs
        // only when a keyboard is present. It also catches changes made in system settings while
        // the activity was paused.
        if (KeyboardDetector.installedKeyboardFlags(this) > 0)
        {
		    updateEnabledSummary();
		    updateDefaultSummary();
        }
		super.onResume();
	}
}

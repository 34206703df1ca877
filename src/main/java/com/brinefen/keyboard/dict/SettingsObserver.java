/*
 * Passes changes to the default input method setting to the activity, which refreshes its default
 * summary. It runs on the Handler the activity's constructor supplies.
 */
package com.brinefen.keyboard.dict;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver extends ContentObserver {
	final CommonActivity activity;
	
    SettingsObserver(CommonActivity activity, Handler handler) {
        super(handler);
        
        this.activity = activity;
    }

    @Override 
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        
        activity.updateDefaultSummary();
    }
}

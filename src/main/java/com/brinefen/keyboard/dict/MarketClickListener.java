/*
 * Handler for the install dialog's positive button. It opens the emoticon keyboard's store page
 * through MarketLauncher, whichever button index arrives.
 */
package com.brinefen.keyboard.dict;

import android.content.DialogInterface;

class MarketClickListener implements DialogInterface.OnClickListener {
	final CommonActivity activity;
	
	MarketClickListener(CommonActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        MarketLauncher.openUrl(activity, "market://details?id=emoji.keyboard.emoticonkeyboard");
	}
	
}

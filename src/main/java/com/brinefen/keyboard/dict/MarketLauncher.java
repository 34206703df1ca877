/*
 * Hands the URL string to whatever activity handles the view action, starting it from the given
 * context.
 */
package com.brinefen.keyboard.dict;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a store address with the system's view action.
 */
class MarketLauncher {
	static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

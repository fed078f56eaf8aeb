/*
 * Holds the PackageManager it is given and asks it again on every createCallIntent call whether
 * the device has telephony, before it builds the intent.
 */
package me.obvolix.manager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import me.obvolix.Constants;

/**
 * Builds the intent that calls support. A device without telephony gets the dialer instead.
 */
public class CallerManager {
	private final PackageManager packageManager;

	public CallerManager(PackageManager packageManager) {
		this.packageManager = packageManager;
	}

	public Intent createCallIntent() {
		String action = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
				? Intent.ACTION_CALL : Intent.ACTION_DIAL;
		// The support number goes into a tel: URI; ACTION_CALL dials it at once, while ACTION_DIAL
		// only fills it in.
		return new Intent(action, Uri.parse("tel:" + Constants.SUPPORT_PHONE_NUMBER));
	}
}

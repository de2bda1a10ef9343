package mobi.talbevik.swipepad.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Points the addon entries anew when a package has changed.
 */
final class PackageChangeReceiver extends BroadcastReceiver {
	final AddonsActivity activity;

	PackageChangeReceiver(AddonsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.updateIntents();
	}
}

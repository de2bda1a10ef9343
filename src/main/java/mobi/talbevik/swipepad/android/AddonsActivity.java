/*
 * Shows the addon settings screen and points each addon entry either at the installed addon or at
 * its market install page. onCreate inflates the preferences, looks up each entry by key and
 * registers a receiver for a package-changed broadcast; onDestroy unregisters that receiver.
 * updateIntents runs on every resume and skips any entry whose lookup returned null, so the
 * lookups in onCreate must happen first. The restore entry's summary also reports when the backup
 * file was last modified.
 */
package mobi.talbevik.swipepad.android;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.Date;

import mobi.talbevik.swipepad.android.backup.BackupActivity;
import mobi.talbevik.swipepad.android.backup.RestoreActivity;
import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.model.TaskingAddon;
import mobi.talbevik.swipepad.android.model.WidgetPadAddon;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.TrackedPreferenceActivity;

public class AddonsActivity extends TrackedPreferenceActivity {
	PreferenceScreen dynamicPadsScreen;
	PreferenceScreen keypadsScreen;
	PreferenceScreen appWidgetScreen;
	PreferenceScreen moreSpaceScreen;
	PreferenceScreen backupScreen;
	PreferenceScreen restoreScreen;

	BroadcastReceiver packageChangeReceiver = new PackageChangeReceiver(this);

	// Points each addon entry at the addon when it is available, otherwise at its install intent.
	final void updateIntents() {
		Intent intent;

		if (keypadsScreen != null) {
			try {
				intent = getPackageManager().getLaunchIntentForPackage("com.calciumion.keypad");
				if (intent == null) {
					// Throwing here sends a null launch intent into the same catch as any other
					// lookup failure, so the keypads entry falls back to the market intent in both
					// cases.
					throw new NullPointerException();
				}
				keypadsScreen.setIntent(intent);
			} catch (Exception e) {
				keypadsScreen.setIntent(IntentUtils
						.marketIntent("com.calciumion.keypad"));
			}
		}
		if (dynamicPadsScreen != null) {
			// If nothing resolves the tasking configure action, the addon is treated as not
			// installed; when it is installed, the entry instead fires a link action limited to
			// this app's own package.
			if (TaskingAddon.resolveActivity(this, new Intent(
					"mobi.talbevik.swipepad.tasking.android.ACTION_CONFIGURE")) == null) {
				dynamicPadsScreen.setIntent(IntentUtils
						.marketIntent("mobi.talbevik.swipepad.tasking.android"));
			} else {
				dynamicPadsScreen
						.setIntent(new Intent(
								"mobi.talbevik.swipepad.android.ACTION_LINK_DYNAMICPADS")
								.setPackage(getPackageName()));
			}

		}
		if (appWidgetScreen != null) {
			intent = new Intent("com.calciumion.swipepad.addons.widgetpad.ACTION_CONFIGURE")
					.setPackage("com.calciumion.swipepad.addons.widgetpad");
			// The entry gets the widget pad configure intent only if that intent resolves;
			// otherwise it opens the market page for the widget pad package.
			if (WidgetPadAddon.resolveWidgetActivity(this, intent) == null) {
				appWidgetScreen.setIntent(IntentUtils
						.marketIntent("com.calciumion.swipepad.addons.widgetpad"));
			} else {
				appWidgetScreen.setIntent(intent);
			}

		}
		if (moreSpaceScreen != null) {
			if (MoreSpaceAddon.isMoreSpaceInstalled(this)) {
				moreSpaceScreen
						.setIntent(new Intent("com.calciumion.swipepad.android.addons.morespace.ACTION_START")
								.setPackage(getPackageName()));
			} else {
				moreSpaceScreen.setIntent(IntentUtils
						.marketIntent("com.calciumion.swipepad.android.addons.morespace"));
			}
		}

		if (backupScreen != null) {
			intent = new Intent(this, BackupActivity.class);
			// Backup, like restore below, needs the MoreSpace addon, so without it the entry opens
			// the MoreSpace market page instead of BackupActivity.
			if (MoreSpaceAddon.isMoreSpaceInstalled(this)) {
				backupScreen.setIntent(intent);
			} else {
				backupScreen.setIntent(IntentUtils
						.marketIntent("com.calciumion.swipepad.android.addons.morespace"));
			}
		}

		if (restoreScreen != null) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(),
						"swipepad_backup.db");
				// File.lastModified returns 0 for a missing file, so a result of 0 or less jumps
				// to the catch, which appends the no-backup text instead of a date.
				if (file.lastModified() <= 0) {
					throw new Exception("not there");
				}

				restoreScreen.setSummary(getString(R.string.summary_morespace_restore)
						+ " ("
						+ new Date(file.lastModified()).toLocaleString() + ")");
			} catch (Exception e) {
				restoreScreen.setSummary(getString(R.string.summary_morespace_restore)
						+ " (" + getString(R.string.no_backup) + ")");
			}
			// The summary is set whether or not MoreSpace is installed; only the target intent
			// depends on the addon.
			if (MoreSpaceAddon.isMoreSpaceInstalled(this)) {
				restoreScreen
						.setIntent(new Intent(this, RestoreActivity.class));
			} else {
				restoreScreen.setIntent(IntentUtils
						.marketIntent("com.calciumion.swipepad.android.addons.morespace"));
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.addons);

		dynamicPadsScreen = (PreferenceScreen) findPreference(getText(R.string.key_dynamicpads_addon));

		// This key is a literal string rather than a resource, so it must match the key used in
		// the addons XML exactly.
		keypadsScreen = (PreferenceScreen) findPreference("key_kaypads");
		appWidgetScreen = (PreferenceScreen) findPreference(getText(R.string.key_appwidget_addon));
		moreSpaceScreen = (PreferenceScreen) findPreference(getText(R.string.key_morespace_addon));
		backupScreen = (PreferenceScreen) findPreference(getText(R.string.key_morespace_backup));
		restoreScreen = (PreferenceScreen) findPreference(getText(R.string.key_morespace_restore));
		IntentFilter intentFilter = new IntentFilter(
				"calciumion.swipepad.ACTION_PACKAGE_CHANGED");

		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity lifetime.
		registerReceiver(packageChangeReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(packageChangeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputing on every resume makes entries reflect addons installed while the activity
		// was paused, such as after returning from the market.
		updateIntents();
	}

}

/*
 * Shows a panel of actions for one target app. The package comes from an intent extra or, failing
 * that, from the most recent running task that is neither this panel nor DummyActivity. The panel
 * shows the app's label and icon and loads a web page about the package into a WebView in the list
 * footer. It lists share, store, settings, force-close and uninstall actions, and tracks each one.
 * onCreate sends its own intent through onNewIntent, so first launches and repeat launches resolve
 * the target the same way. A quick-start dialog appears once, guarded by a preference flag.
 */
package mobi.talbevik.swipepad.android;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.TrackingListActivity;

public class ContextPanelActivity extends TrackingListActivity {

	LayoutInflater inflater;
	WebView webView;
	/**
	 * Created with the activity itself when the instance is built, before onCreate runs.
	 */
	WebViewClient webViewClient = new ContextWebViewClient(this);
	ImageView iconView;
	TextView titleView;
	ActivityManager activityManager;

	/**
	 * Written in onNewIntent while holding the activity's lock, then read by list clicks and by
	 * the resume tracking event.
	 */
	String targetPackage;
	String appLabel;

	View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_contextpanel);

		// The footer is inflated without a parent because the ListView attaches it below.
		footerView = inflater.inflate(R.layout.footer_contextpanel, null);
		webView = (WebView) footerView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);

		// The footer is added before setListAdapter, which older ListView versions require;
		// passing false as isSelectable keeps it from being a clickable item, so click positions
		// map only to the options.
		getListView().addFooterView(footerView, null, false);
		getListView().setFooterDividersEnabled(true);

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.context_options)));

		iconView = (ImageView) findViewById(R.id.appIconView);
		titleView = (TextView) findViewById(R.id.appTitleView);

		// Must run after the views and activityManager above are set, because onNewIntent uses
		// titleView, iconView, webView and activityManager.
		onNewIntent(getIntent());

		// The flag is written right after the dialog is shown, so later launches skip it even if
		// the user never reads it.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"mobi.talbevik.swipepad.android.context.CONTEXT_HELP_SHOWN", false)) {
			showDialog(0);
			PreferenceManager
					.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("mobi.talbevik.swipepad.android.context.CONTEXT_HELP_SHOWN",
							true).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		synchronized (this) {
			targetPackage = intent
					.getStringExtra("swipepad.context.EXTRA_PACKAGENAME");
			if (targetPackage == null) {
				ComponentName toplevelActivity = null;
				// Asks for at most 6 running tasks; the loop below takes the first whose top
				// activity is not this panel or DummyActivity.
				List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
						.getRunningTasks(6);
				// Pick the first task that is neither this panel nor the dummy activity
				if (runningTasks != null && runningTasks.size() > 0) {
					for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
						String className = taskInfo.topActivity.getClassName();
						if (!className.equals(getClass().getName())
								&& !className.equals(DummyActivity.class
										.getName())) {
							toplevelActivity = taskInfo.topActivity;
							break;
						}
					}
				}

				if (toplevelActivity != null) {
					targetPackage = toplevelActivity.getPackageName();
				}
			}
		}

		ApplicationInfo appInfo = null;
		PackageManager pm = getPackageManager();

		try {
			appInfo = pm.getApplicationInfo(targetPackage, 0);
		} catch (PackageManager.NameNotFoundException exception) {
			// When the package is unknown, the trace is printed, appInfo stays null, and the check
			// below shows a toast and closes the panel.
			exception.printStackTrace();
		}

		if (appInfo == null) {
			Toast.makeText(this, "Cannot find " + targetPackage,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		appLabel = appInfo.loadLabel(pm).toString();
		titleView.setText(appLabel);
		iconView.setImageDrawable(appInfo.loadIcon(pm));

		// The package and the device language are both URI-encoded; for example, an English locale
		// adds "&lang=en".
		String url = "https://appinfo.example/app.jsp?pname="
				+ Uri.encode(targetPackage) + "&lang="
				+ Uri.encode(Locale.getDefault().getLanguage());
		webView.loadUrl(url);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the order of the entries in R.array.context_options, and the
		// unselectable footer never reaches this switch.
		switch (position) {
		case 0:
			IntentUtils.shareApp(this, targetPackage, appLabel,
					"contextpanel");
			trackEvent("Context", "Share", targetPackage);
			break;
		case 1:
			IntentUtils.openInPlayStore(this, targetPackage,
					"contextpanel");
			trackEvent("Context", "Market", targetPackage);
			break;
		case 2:
			IntentUtils.openAppSettings(this, targetPackage);
			trackEvent("Context", "Details", targetPackage);
			break;
		case 3:
			// From API level 8 (Froyo) this opens the app's settings page; on older devices
			// restartPackage is called directly, and no event is tracked.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				IntentUtils.openAppSettings(this, targetPackage);
				trackEvent("Context", "Force Close", targetPackage);
			} else {
				activityManager.restartPackage(targetPackage);
			}
			break;
		case 4:
			// NO_HISTORY keeps the uninstall screen out of the back stack once the user leaves it.
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts(
					"package", targetPackage, null)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			trackEvent("Context", "Uninstall", targetPackage);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setTitle(R.string.quick_start)
				.setMessage(R.string.contextual_explain)
				.setNegativeButton(android.R.string.ok, null).create();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fires on every resume, including a return from a launched action, using whichever
		// package onNewIntent resolved last.
		trackEvent("Context", "On", targetPackage);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Passing true also deletes the WebView's disk cache, and this happens before the
			// activity is torn down.
			webView.clearCache(true);
		}
		super.onDestroy();
	}

}

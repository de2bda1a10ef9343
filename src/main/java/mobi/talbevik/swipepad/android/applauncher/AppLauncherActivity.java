/*
 * Shows installed apps in a grid backed by a managed cursor over AppsContract, sorted either by
 * title or by most recent change. The chosen order is kept in the activity's private preferences
 * and is switched by two tab views. The selected icon pack is read from Prefs on create and
 * checked again on resume, and AppGridAdapter pulls it through getIconPack while binding cells. A
 * click launches the LauncherEntry stored in the cell's tag, and a long-press opens a menu for app
 * details, sharing, the Play Store page or uninstall, with these actions reported through
 * trackEvent. AppLoadTask is started at the end of onCreate to sync the app table in the
 * background.
 */
package mobi.talbevik.swipepad.android.applauncher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.AppsContract;
import mobi.talbevik.swipepad.android.model.HasIconPack;
import mobi.talbevik.swipepad.android.model.IconPack;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.TrackingActivity;

public class AppLauncherActivity
		extends TrackingActivity
		implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HasIconPack {

	//---------------------------------------------------------------------------------------------------------------
	GridView gridView;
	/**
	 * Replaced, together with the adapter, whenever the sort tab changes; AppLoadTask reads its
	 * row count before syncing.
	 */
	Cursor cursor;
	View tabTitle;
	View tabRecent;
	/**
	 * Holds the ORDER_TITLE or ORDER_RECENT key and decides which tab is shown as selected.
	 */
	String sortOrder;
	/**
	 * Null when no pack is chosen or loading it failed; AppGridAdapter reads it on every bind.
	 */
	IconPack iconPack;

	//---------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applauncher);
	
		// get references to views
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnScrollListener(this);
		tabTitle = findViewById(R.id.tabTitle);
		tabRecent = findViewById(R.id.tabRecent);
	
		// set listeners
		tabTitle.setOnClickListener(this);
		tabRecent.setOnClickListener(this);
	
		// load display order configuration
		sortOrder = getPreferences(MODE_PRIVATE)
			.getString("mobi.talbevik.swipepad.android.applauncher.STORE_ORDER", "mobi.talbevik.swipepad.android.applauncher.ORDER_TITLE");
	
		// Any stored value other than ORDER_TITLE, including ORDER_RECENT, selects the recent
		// ordering by modifiedDate, newest first.
		if ( TextUtils.equals(sortOrder, "mobi.talbevik.swipepad.android.applauncher.ORDER_TITLE")) {
			cursor = managedQuery(AppsContract.CONTENT_URI, null, null, null, "titleCapital");
			tabTitle.setSelected(true);
		} else {
			cursor = managedQuery(AppsContract.CONTENT_URI, null, null, null, "modifiedDate DESC");
			tabRecent.setSelected(true);
		}
	
		// create adapter for gridView
		gridView.setAdapter(new AppGridAdapter(this, cursor));
		gridView.setOnItemClickListener(this);
		registerForContextMenu(gridView);
	
		// check icon pack
		String pack = Prefs.getPairValue(this, "selectedIconpack");
		// On a fresh instance iconPack is still null, so a non-empty selection always tries to
		// load the pack. A missing package removes the preference so it is not tried again, while
		// any other failure leaves the field null.
		if (TextUtils.isEmpty(pack)) {
			iconPack = null;
		} else if ( (iconPack == null) || !TextUtils.equals(pack, iconPack.packageName)) {
			try {
				iconPack = new IconPack(this, pack);
			} catch (PackageManager.NameNotFoundException e) {
				Prefs.deletePairValue(this, "selectedIconpack");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		// Started last because AppLoadTask.onPreExecute reads cursor.getCount(), so the cursor
		// must already be assigned.
		new AppLoadTask(this).execute();
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
	
		// check icon pack
		boolean reload = false;
		String pack = Prefs.getPairValue(this, "selectedIconpack" );
		if (TextUtils.isEmpty( pack ) ) {
			// Clearing a pack that was set also needs a rebind, so reload is true exactly when one
			// was set.
			reload = iconPack != null;
			iconPack = null;
		} else if ( (iconPack == null) || !TextUtils.equals(pack, iconPack.packageName)) {
			try {
				iconPack = new IconPack(this, pack);
				reload = true;
			} catch (PackageManager.NameNotFoundException e) {
				Prefs.deletePairValue(this, "selectedIconpack");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		// notifyDataSetChanged rebinds the visible cells, so bindView picks up the new pack
		// through getIconPack.
		if (reload && gridView.getAdapter() != null) {
			((AppGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Keeps the activity alive in the background instead of finishing it, so the grid and its
		// cursor are still there on return.
		moveTaskToBack( true );
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if( Intent.ACTION_SEARCH.equals( intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			trackEvent("AllApps", "Search", query);
			try {
				// The query is URL-encoded before it goes into the Play Store search URI; if no
				// activity handles it, a toast is shown instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="+ Uri.encode(query) +"&c=apps"))
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
								| Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch(Exception e ) {
				Toast.makeText(this, "Cannot open Google Play Store", Toast.LENGTH_SHORT).show();
			}
		}
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		unregisterForContextMenu(gridView);
		super.onDestroy();
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is set by AppGridAdapter.bindView; a null tag from an unparseable intent is
		// ignored here.
		Object obj = view.getTag();
		if(obj instanceof LauncherEntry ) {
			LauncherEntry entry = (LauncherEntry) obj;

			// send start intent to launcher
			try {
				startActivity(entry.intent);
			} catch( Exception e ) {
				Toast.makeText( this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			// Tracking runs after the launch attempt, whether or not the launch succeeded.
			trackEvent("AllApps", "Launch", entry.intent.getComponent().flattenToString());
		}
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every dialog request, including showDialog(0) from AppLoadTask,
		// builds this help dialog.
		return new AlertDialog.Builder(this)
			.setTitle(R.string.quick_start)
			.setMessage(R.string.help_text)
			.setNegativeButton(android.R.string.ok, null)
			.create();
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater mi = new MenuInflater( this );
		mi.inflate(R.menu.context_launcher, menu);

		// add context menu for slots
		if (v instanceof GridView) {
			// The tag of the long-pressed cell, set in AppGridAdapter.bindView, supplies the app;
			// menuInfo is an AdapterContextMenuInfo because the grid is an AdapterView.
			LauncherEntry info = (LauncherEntry) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
			if (info == null) {
				// no app to act on, so no menu is shown
				menu.clear();
				return;
			}
			menu.setHeaderTitle(info.title);
			trackEvent("AllApps", "CreateContext", info.intent.getComponent().getPackageName());
		}
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// get actual data
			LauncherEntry info = (LauncherEntry) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView.getTag();
			String packageName = info.intent.getComponent().getPackageName();
	
			int id = item.getItemId();
			if (id == R.id.mi_appinfo) {
				IntentUtils.openAppSettings(this, packageName);
				trackEvent("AllApps", "Details", packageName);
				return true;
			} else if (id == R.id.mi_share) {
				IntentUtils.shareApp(this, packageName, info.title, "applauncher");
				trackEvent("AllApps", "Share", packageName);
				return true;
			} else if (id == R.id.mi_market) {
				IntentUtils.openInPlayStore(this, packageName, "applauncher");
				trackEvent("AllApps", "Market", packageName);
				return true;
			} else if (id == R.id.mi_uninstall ) {
				// Asks the system to uninstall the package; NO_HISTORY keeps that screen out of
				// the back stack once it is left.
				startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null))
						.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
						);
				trackEvent("AllApps", "Uninstall", packageName);
				return true;
			}
	
		} catch( Exception e ) {
			// just bail out...
		}
		return super.onContextItemSelected(item);
	}


	//---------------------------------------------------------------------------------------------------------------
	//button handlers
	public void search(View v) {
		onSearchRequested();
	}

	public void manage( View v ) {    	
		// Opens the system app management list in its own task and keeps it out of recents.
		Intent intent = new Intent( Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS );
		intent.setFlags(
			Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
		trackEvent("AllApps", "Manage Apps", "");
	}

	//---------------------------------------------------------------------------------------------------------------
	public void prevAd( View v ) {
	}

	public void nextAd( View v ) {
	}

	public void showAd( View v ) {
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each tab acts only when its order is not already the current one, so tapping the
			// selected tab does nothing.
			case R.id.tabTitle: {
				if(!TextUtils.equals(sortOrder, "mobi.talbevik.swipepad.android.applauncher.ORDER_TITLE")) {
					// The old cursor is unmanaged before it is closed, so the activity does not
					// try to requery or close it again later.
					if (cursor != null) {
						stopManagingCursor(cursor);
						cursor.close();
					}
	
					cursor = managedQuery(AppsContract.CONTENT_URI, null, null, null, "titleCapital");
					// A new adapter is needed because AppGridAdapter reads its column indexes from
					// the cursor it is built with.
					gridView.setAdapter( new AppGridAdapter(this, cursor));
					tabTitle.setSelected(true);
					tabRecent.setSelected(false);
					sortOrder = "mobi.talbevik.swipepad.android.applauncher.ORDER_TITLE";
	
					// commit writes the choice synchronously, so the next onCreate reopens on this
					// tab.
					getPreferences(MODE_PRIVATE).edit().putString( "mobi.talbevik.swipepad.android.applauncher.STORE_ORDER", sortOrder ).commit();
				}
			}
				break;
	
			case R.id.tabRecent: {
				if(!TextUtils.equals(sortOrder, "mobi.talbevik.swipepad.android.applauncher.ORDER_RECENT")) {
					if (cursor != null) {
						stopManagingCursor(cursor);
						cursor.close();
					}
					cursor = managedQuery( AppsContract.CONTENT_URI, null, null, null, "modifiedDate DESC");
					gridView.setAdapter( new AppGridAdapter(this, cursor));
					tabTitle.setSelected(false);
					tabRecent.setSelected(true);
					sortOrder = "mobi.talbevik.swipepad.android.applauncher.ORDER_RECENT";
	
					getPreferences(MODE_PRIVATE).edit().putString( "mobi.talbevik.swipepad.android.applauncher.STORE_ORDER", sortOrder ).commit();
				}
			}
				break;
		}
	}

	@Override
	public final IconPack getIconPack() {
		// May return null; AppGridAdapter then falls back to the icon stored in the cursor.
		return iconPack;
	}
}

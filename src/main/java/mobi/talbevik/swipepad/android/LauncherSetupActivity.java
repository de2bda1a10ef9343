package mobi.talbevik.swipepad.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.LauncherItem;
import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.model.ShortcutItem;
import mobi.talbevik.swipepad.android.model.WidgetPadAddon;
import mobi.talbevik.swipepad.android.settings.BitmapScaler;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.BitmapIconDrawable;

/**
 * Setup of one cell: what it holds, picked by the type codes of OptionsAdapter, is saved into the
 * cell, or added to the group that EXTRA_ADD_TO_GROUP names. Apps and shortcuts are picked with
 * IntentPickerActivity; the clear button empties the cell.
 */
public class LauncherSetupActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	static final int REQUEST_APP = 1, REQUEST_SHORTCUT_ACTIVITY = 2, REQUEST_SHORTCUT = 3, REQUEST_GROUP = 4;

	long portalId;
	long containerId;
	long addToGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launchersetup);

		Intent intent = getIntent();
		portalId = intent.getLongExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", -1);
		containerId = intent.getLongExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINER_ID", -1);
		addToGroup = intent.getLongExtra("mobi.talbevik.swipepad.android.EXTRA_ADD_TO_GROUP", -1);

		TextView titleView = (TextView) findViewById(R.id.activityTitle);
		View clearButton = findViewById(R.id.btnClear);
		if (addToGroup >= 0) {
			titleView.setText(getString(R.string.add_to_group_format,
					intent.getStringExtra("mobi.talbevik.swipepad.android.EXTRA_GROUP_TITLE")));
			clearButton.setVisibility(View.GONE);
		} else {
			titleView.setText(getString(R.string.title_portal_format,
					intent.getIntExtra("mobi.talbevik.swipepad.android.EXTRA_POSITION", 0) + 1));
			clearButton.setOnClickListener(this);
		}

		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new OptionsAdapter(this, addToGroup >= 0));
		grid.setOnItemClickListener(this);
	}

	/**
	 * The id of an option is its type code.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch ((int) id) {
		case 0:
			pick(new Intent(Intent.ACTION_CREATE_SHORTCUT), REQUEST_SHORTCUT_ACTIVITY);
			break;
		case 1:
			pick(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), REQUEST_APP);
			break;
		case 2: {
			Intent widget = new Intent("com.calciumion.swipepad.addons.widgetpad.ACTION_SHOW_APPWIDGET")
					.setPackage("com.calciumion.swipepad.addons.widgetpad");
			if (WidgetPadAddon.resolveWidgetActivity(this, widget) == null) {
				IntentUtils.openInPlayStore(this, "com.calciumion.swipepad.addons.widgetpad", "setup");
			} else {
				save(getText(R.string.title_appwidget_addon),
						widget.putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", portalId), 0);
			}
		}
			break;
		case 3: {
			Intent keypad = getPackageManager().getLaunchIntentForPackage("com.calciumion.keypad");
			if (keypad == null) {
				IntentUtils.openInPlayStore(this, "com.calciumion.keypad", "setup");
			} else {
				save("Keypad S", keypad, 0);
			}
		}
			break;
		case 4:
			save(getText(R.string.applauncher_title), new Intent(
					"com.calciumion.swipepad.addons.applauncher.ACTION_START").setPackage(getPackageName()), 0);
			break;
		case 5:
			if (!MoreSpaceAddon.isMoreSpaceInstalled(this)) {
				MoreSpaceAddon.promptMoreSpaceAddon(this);
			} else {
				startActivityForResult(new Intent(this, GroupNameActivity.class)
						.putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", portalId)
						.putExtra("swipepad.portal.group.EXTRA_NEW", true), REQUEST_GROUP);
			}
			break;
		case 6:
			save(getText(R.string.quick_post), new Intent("swipepad.social.ACTION_QUICK_UPDATE"), 0);
			break;
		case 7:
			save(getText(R.string.contextual), new Intent("swipepad.context.ACTION_OPEN_CONTEXTPANEL"), 0);
			break;
		case 8:
			save(getText(R.string.home), new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
			break;
		}
	}

	private void pick(Intent picked, int requestCode) {
		startActivityForResult(new Intent(this, IntentPickerActivity.class).putExtra(Intent.EXTRA_INTENT, picked),
				requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_APP: {
			ResolveInfo info = getPackageManager().resolveActivity(data, 0);
			save(info == null ? "" : info.loadLabel(getPackageManager()), data, 0);
		}
			break;
		case REQUEST_SHORTCUT_ACTIVITY:
			startActivityForResult(data, REQUEST_SHORTCUT);
			break;
		case REQUEST_SHORTCUT:
		case REQUEST_GROUP: {
			Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
			ShortcutItem item = new ShortcutItem(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
					(Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT),
					icon == null ? null : new BitmapIconDrawable(BitmapScaler.scaleBitmap(icon, this)), false,
					icon != null,
					(Intent.ShortcutIconResource) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
			save(item);
		}
			break;
		}
	}

	private void save(CharSequence title, Intent intent, int itemType) {
		ShortcutItem item = new ShortcutItem(title, intent, null, false, false, null);
		item.itemType = itemType;
		save(item);
	}

	/**
	 * Writes the item into this cell, or appends it to the group and redraws the group's icon.
	 */
	private void save(ShortcutItem item) {
		if (addToGroup >= 0) {
			long container = -1000 - addToGroup;
			Cursor items = getContentResolver().query(FavoritesContract.CONTENT_URI, new String[] { "_id" },
					"container=?", new String[] { String.valueOf(container) }, null);
			ContentValues values = new ContentValues();
			item.setContainer(container);
			item.fillValues(values);
			values.put("flags", 0);
			values.put("position", items.getCount());
			items.close();
			getContentResolver().insert(FavoritesContract.CONTENT_URI, values);
			LauncherItem.refreshIconCache(this, addToGroup);
		} else {
			item.setLocation(portalId, containerId);
			Prefs.enableItem(this, item);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		Prefs.disableItem(this, portalId);
		setResult(RESULT_OK);
		finish();
	}
}
